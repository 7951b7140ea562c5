/*
 * Drives each game job through the real game object and its walkers on a headless emulated screen,
 * checking positions, headings, frames and painted pixels. setUp gives every test a fresh black
 * screen from Phone.install and a new game. Helpers build a walker at a chosen spot and heading,
 * match a heading against one of the game's direction tables, and turn a game action into a key
 * press on the canvas. Most tests call render directly, one call per frame, rather than relying on
 * the frame loop, so results can be traced frame by frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game's jobs, each through the game class and Walker as the game joins them. Tiles are 16
 * pixels: the patch of tile 1 is columns 3-7, rows 4-6 (x 48-127, y 64-111), with tile 2 on the
 * rows above and below it and tile 3 on the columns beside it.
 */
public class MissionVietnam_N60Test {

    private MissionVietnam_N60 game;
    private Graphics g;

    @Before
    public void setUp() throws Exception {
        // This must come before the game is constructed, since the constructor creates images and
        // the first install registers the emulated device; it also gives a black screen so pixel
        // checks never see drawing from an earlier test.
        g = Phone.install();
        game = new MissionVietnam_N60();
    }

    /**
     * The heading is written after construction so each test starts from a known direction
     * whatever the constructor chose.
     */
    private Walker walker(int x, int y, int heading) {
        Walker w = new Walker(game, g, x, y, 100);
        w.direction = (byte) heading;
        return w;
    }

    private static void assertIn(byte[] table, byte heading) {
        for (int i = 0; i < table.length; i++) {
            if (table[i] == heading) {
                return;
            }
        }
        throw new AssertionError("heading " + heading + " is not in the table");
    }

    /**
     * The key code comes from the canvas itself, so getGameAction inside keyPressed resolves it
     * back to the same action.
     */
    private void press(int gameAction) {
        game.screen.keyPressed(game.screen.getKeyCode(gameAction));
    }

    @Test
    public void startAppShowsTheCanvasAndRunsTheFrameLoop() throws Exception {
        MIDletBridge.setCurrentMIDlet(game); // as the host does when it starts the MIDlet
        game.startApp();
        // Half a second is about a dozen 40 ms frames, enough for every walker's frame counter to
        // move; destroyApp nulls the loop field and the second wait lets the loop thread notice
        // and stop.
        Thread.sleep(500);
        game.destroyApp(true);
        Thread.sleep(200);
        assertSame(game.screen, Display.getDisplay(game).getCurrent());
        assertTrue(game.walkers.length > 0);
        for (int i = 0; i < game.walkers.length; i++) {
            Walker w = game.walkers[i];
            assertTrue(w.frame > 0);
            // Repaints land on Phone.screen, so white just above each walker's feet shows its
            // blank frame was drawn there.
            assertEquals(0xFFFFFF, Phone.pixel(w.xPos, w.yPos - 1));
        }
    }

    @Test
    public void aWalkerStepsByItsHeadingWithItsWalkFrames() throws Exception {
        // heading: x step, y step, first walk frame
        int[][] steps = {{0, 2, 0}, {-2, 0, 2}, {2, 0, 2}, {-1, 1, 4}, {1, 1, 4}, {0, -2, 6}, {-1, -1, 8}, {1, -1, 8}};
        // Each heading starts from (88, 30), column 5 row 1, regular ground away from the patch
        // and the edges, on a fresh screen.
        for (int heading = 0; heading < 8; heading++) {
            g = Phone.install();
            Walker w = walker(88, 30, heading);
            w.render(g);
            assertEquals("x, heading " + heading, 88 + steps[heading][0], w.xPos);
            assertEquals("y, heading " + heading, 30 + steps[heading][1], w.yPos);
            assertEquals("frame, heading " + heading, steps[heading][2], w.frameBase);
            // The sprite's bottom sits at the feet: the row above yPos is white sprite, the row
            // below is still black background.
            assertEquals(0xFFFFFF, Phone.pixel(w.xPos, w.yPos - 1));
            assertEquals(0x000000, Phone.pixel(w.xPos, w.yPos + 1));
        }
    }

    @Test
    public void aWalkerPausesAfterItsWalkThenTakesANewHeading() throws Exception {
        // With moveTimer 1 the walk ends after one step down to y 32, and the walker then stays
        // there while pausing.
        Walker w = walker(88, 30, 0);
        w.moveTimer = 1;
        w.render(g);
        w.render(g);
        assertTrue(w.pausing);
        int length = w.pauseLength;
        assertTrue(length >= 10 && length <= 15);
        int frames = 0;
        while (w.pausing && frames < 100) {
            w.render(g);
            frames++;
            if (w.pausing) {
                assertEquals(88, w.xPos);
                assertEquals(32, w.yPos);
            }
        }
        // A pause lasts about three frames per unit of pauseLength, so a length of 12 holds the
        // walker 34 to 36 frames before a new walk timer of 25 to 35 is set.
        assertTrue("paused " + frames + " frames for " + length, frames >= 3 * length - 2 && frames <= 3 * length);
        assertTrue(w.moveTimer >= 25 && w.moveTimer <= 35);
    }

    @Test
    public void alternateTilesSwitchTheWalkersMode() throws Exception {
        // (88, 90) is column 5 row 5, tile 1; the second frame already uses the walk frames from
        // 10.
        Walker w = walker(88, 90, 0); // inside the patch
        w.render(g);
        assertTrue(w.alternate);
        w.render(g);
        assertEquals(10, w.frameBase);

        // x 47 is column 2 and the step right reaches 49, column 3, both on row 5.
        w = walker(47, 90, 2); // one step from tile 3 onto tile 1
        w.render(g);
        assertFalse(w.alternate);

        // One step down reaches (88, 32), column 5 row 2, regular ground, which clears the flag
        // set by hand.
        w = walker(88, 30, 0);
        w.alternate = true;
        w.render(g);
        assertFalse(w.alternate);
    }

    @Test
    public void specialTilesRepickTheHeadingFromTheirTables() throws Exception {
        // The step right reaches (49, 59), column 3 row 3.
        Walker w = walker(47, 59, 2); // from tile 0 onto tile 2
        w.render(g);
        assertIn(game.directionsFromRegularTile, w.direction);

        w = walker(88, 68, 5); // from tile 1 onto tile 2
        w.render(g);
        assertIn(game.directionsFromAlternateTile, w.direction);

        // Only headings 1 and 2 are accepted, the same pair directionsFromAlternateTile holds.
        w = walker(48, 90, 3); // from tile 1 onto tile 3
        w.render(g);
        assertTrue(w.direction == 1 || w.direction == 2);

        // The step down-left reaches (23, 31), column 1 row 1.
        w = walker(24, 30, 3); // onto tile 4
        w.render(g);
        assertIn(game.tile4Directions, w.direction);

        w = walker(152, 30, 0); // onto tile 5
        w.render(g);
        assertIn(game.tile5Directions, w.direction);
    }

    @Test
    public void aStepOutOfThePlayAreaIsPutBackAndBounced() throws Exception {
        // The first step right takes x from 165 to 167, past the edge; the next frame returns the
        // walker to 165 at the same height and takes its heading from the table for the right
        // edge.
        Walker w = walker(165, 100, 2);
        w.render(g);
        assertEquals(167, w.xPos);
        w.render(g);
        assertEquals(165, w.xPos);
        assertEquals(100, w.yPos);
        assertIn(game.bounceRight, w.direction);
    }

    @Test
    public void theCountdownShowsAShrinkingRingThenTheIdlePose() throws Exception {
        // At (165, 140) and moving left, the walker stays on row 8 regular ground for the whole
        // test, and moveTimer 200 keeps it from pausing.
        Walker w = walker(165, 140, 1); // walks left on regular ground all the test long
        w.moveTimer = 200;
        w.timeLeft = 7;
        // After 12 frames the ring is 50 wide, and the 13th frame takes timeLeft from 7 to 6; 30
        // frames later the ring has shrunk to a 23 by 23 circle.
        for (int i = 0; i < 12; i++) {
            w.render(g);
        }
        assertEquals(50, w.ellipseWidth);
        w.render(g); // frame 13
        assertEquals(6, w.timeLeft);
        for (int i = 0; i < 30; i++) {
            w.render(g);
        }
        assertEquals(23, w.ellipseWidth);
        assertEquals(23, w.ellipseHeight);
        // A fresh screen isolates one frame's rings: offsets 11 and 9 are half the widths of 23
        // and 18, rounded down.
        g = Phone.install();
        w.render(g);
        // the red ring and the green one 5 pixels smaller, both centred 3 right of and 18 above the feet
        assertEquals(0xFF0000, Phone.pixel(w.xPos + 3 - 11, w.yPos - 18));
        assertEquals(0x00FF00, Phone.pixel(w.xPos + 3 - 9, w.yPos - 18));

        // A solid blue frame in slot 24 of walkerFrames makes the idle pose distinguishable from
        // the white blank frames.
        Image idle = Image.createImage(16, 24);
        Graphics paint = idle.getGraphics();
        paint.setColor(0x0000FF);
        paint.fillRect(0, 0, 16, 24);
        game.walkerFrames[24] = idle;
        w.timeLeft = 1;
        while (w.timeLeft > 0) {
            w.render(g);
        }
        assertEquals(0x0000FF, Phone.pixel(w.xPos, w.yPos - 1));
        // the pose stays once the time falls below 0, here for a pausing walker
        w.pausing = true;
        // Thirteen frames, the count that took the time down one step earlier, bring it to -1.
        for (int i = 0; i < 13; i++) {
            w.render(g);
        }
        g = Phone.install();
        w.render(g);
        assertEquals(-1, w.timeLeft);
        assertEquals(0x0000FF, Phone.pixel(w.xPos, w.yPos - 1));
    }

    @Test
    public void theDirectionKeysMoveTheCrosshairWithinThePlayArea() throws Exception {
        // The crosshair starts at (88, 95): one LEFT moves it to 84, and 50 DOWN presses would
        // reach 295 but stop at 175.
        press(Canvas.LEFT);
        assertEquals(88 - MissionVietnam_N60.CROSSHAIR_STEP, game.crossX);
        for (int i = 0; i < 50; i++) {
            press(Canvas.DOWN);
        }
        assertEquals(175, game.crossY);
    }

    @Test
    public void aShotWalkerPlaysItsDeathAnimationToTheEnd() throws Exception {
        // Walker 0 is at (40, 40), so the 16-pixel-wide sprite centred on x covers x 32 to 47 and
        // y 16 to 39: crossX 48 misses and 47 hits.
        Walker w = game.walkers[0];
        game.crossX = w.xPos + 8; // just beside the sprite
        game.crossY = w.yPos - 10;
        press(Canvas.FIRE);
        assertTrue(w.alive);

        game.crossX = w.xPos + 7;
        press(Canvas.FIRE);
        assertFalse(w.alive);
        // Two frames bring the death animation to step 1 with a white frame still drawn; 20 more
        // reach step 8, and after that the walker draws nothing above its feet.
        w.render(g);
        w.render(g);
        assertEquals(1, w.animStep);
        assertEquals(0xFFFFFF, Phone.pixel(w.xPos, w.yPos - 1));
        for (int i = 0; i < 20; i++) {
            w.render(g);
        }
        assertEquals(8, w.animStep);
        g = Phone.install();
        w.render(g);
        assertEquals(0x000000, Phone.pixel(w.xPos, w.yPos - 1));
    }

    @Test
    public void aWalkerShotOnAnAlternateTileDriftsLeft() throws Exception {
        // Walker 2 starts at (88, 100), column 5 row 6, tile 1; two steps down to y 104 keep it
        // there and set the alternate mode.
        Walker w = game.walkers[2]; // starts inside the patch, heading down
        w.render(g);
        w.render(g);
        assertTrue(w.alternate);
        game.crossX = w.xPos;
        game.crossY = w.yPos - 10;
        press(Canvas.FIRE);
        int x = w.xPos;
        for (int i = 0; i < 20; i++) {
            w.render(g);
        }
        assertTrue(w.xPos < x);
    }
}
