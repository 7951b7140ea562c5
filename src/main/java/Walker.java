/*
 * Moves, animates and draws one wandering figure on a tile map, and a single render call advances
 * all of its state once per frame. Each call ticks a frame counter and a countdown, alternates
 * between walking for a random stretch and pausing before picking a random new heading, and steers
 * by the type of the tile just above its feet. Leaving the fixed playfield rectangle snaps it back
 * to its last position and picks a heading from the game's bounce table for the direction it was
 * going. Once no longer alive it plays a one-shot death animation, and when its countdown runs low
 * it draws shrinking red and green rings around itself.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Sprites, tile map, random helpers and direction tables are all read from the game object on each
 * call.
 */
final class Walker {

    int yPos;
    int xPos;
    /**
     * Heading code 0 to 7: down, left, right, down-left, down-right, up, up-left, up-right, as
     * stepped in render.
     */
    byte direction;
    /**
     * Heading of the last in-bounds step; the bounce branch reads it after the position has been
     * restored.
     */
    byte lastDirection;
    /**
     * Runs 0 to 126, so in each 127-call cycle modulo 13 is zero ten times and modulo 3 is zero 43
     * times.
     */
    byte frame; // frame counter, wraps at 127
    /**
     * Index of the first of two consecutive walkerFrames images for the current heading and tile
     * kind.
     */
    int frameBase;
    int prevY, prevX; // backup of prev. walker position
    /**
     * Pixels subtracted from yPos before the tile lookup: 6 for down-type headings, 3 sideways, 4
     * upward.
     */
    int tileOffset;
    /**
     * True after two consecutive type-1 tile samples; selects the alternate sprites, idle frames
     * and death sequence.
     */
    boolean alternate;
    boolean alive;
    boolean choosing;
    /**
     * Set by a heading step and cleared right after the flipped draw, so it lasts one frame unless
     * set again.
     */
    boolean mirrored;
    boolean pausing;
    /**
     * Calls left in the current walking stretch; at zero a pause begins.
     */
    int moveTimer;
    /**
     * Death animation step; it stops at 8, which draws nothing.
     */
    byte animStep;
    byte index; // randomly chosen index into a direction table
    /**
     * Countdown that gates the walk and pause cycle and, below 7, the warning rings.
     */
    int timeLeft;
    int pauseTicks;
    int pauseLength;
    /**
     * Outer warning ring size, shrunk from 50 down to 23.
     */
    int ellipseWidth;
    int ellipseHeight;
    private final MissionVietnam_N60 game;

    /**
     * The starting heading is down (0), matching the initial frameBase 0 and tileOffset 6.
     */
    public Walker(MissionVietnam_N60 game, Graphics g, int x, int y, int time) {

        this.game = game;
        direction = 0;
        frameBase = 0;
        tileOffset = 6;
        alternate = false;
        alive = true;
        choosing = false;
        mirrored = false;
        pausing = false;
        pauseTicks = 0;

        xPos = x;
        yPos = y;
        // Outside the playfield rectangle until the first in-bounds step stores a real previous
        // position.
        prevX = -10;
        prevY = -10;
        timeLeft = time;
        moveTimer = game.randomBetween(25, 35); // the walker's movement timer
        ellipseWidth = 50;
        ellipseHeight = 50;

        pauseTicks = 0;
        direction = 0;
        alternate = false;
        alive = true;
        choosing = false;
        mirrored = false;
        pausing = false;
    }

    /**
     * Inclusive rectangle of x 15 to 165 and y 15 to 175; for example (165, 175) is inside and
     * (167, 175) is not.
     */
    public final boolean inBounds(int px, int py) {
        if (py >= 15 && py <= 175 && px >= 15 && px <= 165) {
            return true;
        }
        return false;
    }

    /**
     * Does the per-frame update and the drawing together, so each extra call per frame also speeds
     * up movement and timers.
     */
    public final void render(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Pre-increment then reset keeps frame within 0 to 126, below the byte limit.
        if (++this.frame >= 127) {
            this.frame = 0;
        }
        if (this.frame % 13 == 0) {
            timeLeft--;
        }

        // All three phase branches need timeLeft above zero, so once it runs out the walker stays
        // in whichever phase it was in.
        if (!pausing && moveTimer > 0 && timeLeft > 0) {
            moveTimer--;
        } else if (moveTimer == 0 && !pausing && alive && timeLeft > 0) {
            pausing = true;
            pauseLength = game.randomBetween(10, 15); // pause for length time.
        } else if (pausing && alive && timeLeft > 0) {
            if (this.frame % 3 == 0) {
                pauseTicks++;
            }
            if (pauseTicks >= pauseLength) {
                pausing = false;
                direction = (byte) game.randomInt(8);
                pauseTicks = 0;
                moveTimer = game.randomBetween(25, 35);
            }
            // Idle sprite while paused: 24 on regular ground, otherwise 26 one frame in three and
            // 27 the rest.
            if (!alternate) {
                g.drawImage(game.walkerFrames[24], xPos, yPos, g.HCENTER | g.BOTTOM);
            } else if (this.frame % 3 == 0) {

                g.drawImage(game.walkerFrames[26], xPos, yPos, g.HCENTER | g.BOTTOM);
            } else {

                g.drawImage(game.walkerFrames[27], xPos, yPos, g.HCENTER | g.BOTTOM);
            }
        }

        // Steps only from an in-bounds position; a step may leave the rectangle, which the next
        // call catches.
        if (alive && inBounds(xPos, yPos) && !pausing) {
            // Saved before the step so the tile checks and the bounce branch can look at where the
            // walker came from.
            prevX = xPos;
            prevY = yPos; // if inBounds is false, we can reset to this pos
            lastDirection = direction; // same for direction
            // Straight headings move two pixels, diagonals one on each axis; right-facing headings
            // reuse the left sprites flipped on regular ground.
            switch (direction) {

                case 0:             // Go down
                    yPos += 2;

                    if (alternate == false) {
                        frameBase = 0;
                    } else {
                        frameBase = 10;
                    }
                    tileOffset = 6;
                    break;

                case 1:             // Go left
                    xPos -= 2;
                    if (alternate == false) {
                        frameBase = 2;
                    } else {
                        frameBase = 12;
                    }
                    tileOffset = 3;
                    break;

                case 2:             // Go right
                    xPos += 2;
                    if (alternate == false) {
                        frameBase = 2;
                        mirrored = true;
                    } else {
                        frameBase = 14;
                    }
                    tileOffset = 3;
                    break;

                case 3:             // Go down left
                    yPos++;
                    xPos -= 1;
                    if (alternate == false) {
                        frameBase = 4;
                    } else {
                        frameBase = 16;
                    }
                    tileOffset = 6;
                    break;

                case 4:             // Go down right
                    yPos++;
                    xPos++;
                    if (alternate == false) {
                        frameBase = 4;
                        mirrored = true;
                    } else {
                        frameBase = 18;
                    }
                    tileOffset = 6;
                    break;

                case 5:             // Go up
                    yPos -= 2;

                    if (alternate == false) {
                        frameBase = 6;
                    } else {
                        frameBase = 20;
                    }
                    tileOffset = 4;
                    break;

                case 6:             // Go up left
                    yPos -= 1;
                    xPos -= 1;
                    if (alternate == false) {
                        frameBase = 8;
                        mirrored = true;
                    } else {
                        frameBase = 22;
                        mirrored = true;
                    }
                    tileOffset = 4;
                    break;

                case 7:             // Go up right
                    yPos -= 1;
                    xPos += 1;
                    if (alternate == false) {
                        frameBase = 8;
                    } else {
                        frameBase = 22;
                    }
                    tileOffset = 4;
                    break;

            }
            // Samples the tile above the new position, tileOffset pixels higher than the sprite's
            // bottom anchor.
            switch (game.tileMap[game.tileRow(xPos, yPos - tileOffset)][game.tileColumn(xPos, yPos - tileOffset)]) {

                case 0:         // regular tile
                    alternate = false;
                    break;

                case 1:         // alternate tile

                    // The first step onto type 1 keeps the regular sprites; alternate switches on
                    // only when the previous sample was type 1 too.
                    if (game.tileMap[game.tileRow(prevX, prevY - tileOffset)][game.tileColumn(prevX, prevY - tileOffset)] == 1) {
                        alternate = true;
                    }
                    break;

                case 2:
                    // Type 2 chooses a heading only on the step that enters it from a type 0 or 1
                    // tile; later steps on it have a type-2 previous tile and keep their heading.
                    if ((game.tileMap[game.tileRow(prevX, prevY - tileOffset)][game.tileColumn(prevX, prevY - tileOffset)] == 0) && !choosing) {
                        index = (byte) game.randomInt(game.directionsFromRegularTile.length);
                        direction = game.directionsFromRegularTile[index];
                        choosing = true;
                    } else if ((game.tileMap[game.tileRow(prevX, prevY - tileOffset)][game.tileColumn(prevX, prevY - tileOffset)] == 1) && !choosing) {
                        index = (byte) game.randomInt(game.directionsFromAlternateTile.length);
                        direction = game.directionsFromAlternateTile[index];
                        choosing = true;
                    }
                    choosing = false;
                    break;

                case 3:
                    // Entering type 3 from type 1 turns sideways: adding 1 maps a result of 0 or 1
                    // to heading 1 (left) or 2 (right).
                    if ((game.tileMap[game.tileRow(prevX, prevY - tileOffset)][game.tileColumn(prevX, prevY - tileOffset)] == 1) && !choosing) {
                        direction = (byte) game.randomInt(2);
                        direction += 1;
                        choosing = true;
                    }
                    choosing = false;
                    break;

                case 4:
                    // Types 4 and 5 reroll the heading from their tables on every step spent on
                    // them, not only on entry.
                    index = (byte) game.randomInt(game.tile4Directions.length);
                    direction = game.tile4Directions[index];
                    break;

                case 5:
                    index = (byte) game.randomInt(game.tile5Directions.length);
                    direction = game.tile5Directions[index];
                    break;

            }
        } else if (alive && !inBounds(xPos, yPos) && !pausing) {

            // Undo the out-of-bounds step, then pick from the bounce table for lastDirection; at y
            // 175 heading down, the step to 177 fails here on the next call, the walker returns to
            // 175 and draws from bounceDown.
            xPos = prevX;
            yPos = prevY; // get prev pos

            switch (lastDirection) {        // and prev direction
                case 0:             // Go down
                    index = (byte) game.randomInt(game.bounceDown.length);
                    direction = game.bounceDown[index];
                    break;

                case 1:             // Go left
                    index = (byte) game.randomInt(game.bounceLeft.length);
                    direction = game.bounceLeft[index];
                    break;

                case 2:             // Go right
                    index = (byte) game.randomInt(game.bounceRight.length);
                    direction = game.bounceRight[index];
                    break;

                case 3:             // Go down left
                    index = (byte) game.randomInt(game.bounceDownLeft.length);
                    direction = game.bounceDownLeft[index];
                    break;

                case 4:             // Go down right
                    index = (byte) game.randomInt(game.bounceDownRight.length);
                    direction = game.bounceDownRight[index];
                    break;

                case 5:             // Go up
                    index = (byte) game.randomInt(game.bounceUp.length);
                    direction = game.bounceUp[index];
                    break;

                case 6:             // Go up left
                    index = (byte) game.randomInt(game.bounceUpLeft.length);
                    direction = game.bounceUpLeft[index];
                    break;

                case 7:             // Go up right
                    index = (byte) game.randomInt(game.bounceUpRight.length);
                    direction = game.bounceUpRight[index];
                    break;
            }

        } else if (!alive && inBounds(xPos, yPos) && !alternate) {

            // Dead on regular ground: animStep rises on even frames; steps 1 to 3 show deathFrames
            // 0 to 2, steps 4 to 6 hold frame 2, and step 0 or 7 onward draws nothing.
            if (this.frame % 2 == 0 && animStep < 8) {
                animStep++;
            }
            if (animStep < 7) {
                if (animStep == 1)  	 	// animate the enemy
                {

                    g.drawImage(game.deathFrames[animStep - 1], xPos, yPos, g.HCENTER | g.BOTTOM);
                } else if (animStep == 2) {
                    g.drawImage(game.deathFrames[animStep - 1], xPos, yPos, g.HCENTER | g.BOTTOM);
                } else if (animStep == 3) {
                    g.drawImage(game.deathFrames[animStep - 1], xPos, yPos, g.HCENTER | g.BOTTOM);
                } else if (animStep > 3) {
                    g.drawImage(game.deathFrames[2], xPos, yPos, g.HCENTER | g.BOTTOM);
                }

            }

            if (animStep >= 7) {
                animStep = 8;		// don't let the enemy to be repainted
            }

        } else if (!alive && inBounds(xPos, yPos) && alternate) {

            // Dead on alternate ground: steps 1 to 3 add overlayFrames 6 to 8 over deathFrames 0
            // to 2, and step 4 shows deathFrames 3 alone.
            if (this.frame % 2 == 0 && animStep < 8) {
                animStep++;
            }

            if (animStep == 1) {
                g.drawImage(game.deathFrames[animStep - 1], xPos, yPos, g.HCENTER | g.BOTTOM);
                g.drawImage(game.overlayFrames[animStep + 5], xPos, yPos, g.HCENTER | g.BOTTOM);

            } else if (animStep == 2) {
                g.drawImage(game.deathFrames[animStep - 1], xPos, yPos, g.HCENTER | g.BOTTOM);
                g.drawImage(game.overlayFrames[animStep + 5], xPos, yPos, g.HCENTER | g.BOTTOM);

            } else if (animStep == 3) {
                g.drawImage(game.deathFrames[animStep - 1], xPos, yPos, g.HCENTER | g.BOTTOM);
                g.drawImage(game.overlayFrames[animStep + 5], xPos, yPos, g.HCENTER | g.BOTTOM);

            } else if (animStep == 4) {
                g.drawImage(game.deathFrames[animStep - 1], xPos, yPos, g.HCENTER | g.BOTTOM);
            } else if (animStep > 4 && animStep < 7 && xPos > 0) {
                // Slides 3 pixels left on every call during steps 5 and 6, about 12 pixels in all;
                // if xPos falls below 15, inBounds fails and later calls draw nothing.
                xPos -= 3;
                g.drawImage(game.deathFrames[3], xPos, yPos, g.HCENTER | g.BOTTOM);

            }

            if (animStep >= 7) {
                animStep = 8;		// don't let the enemy to be repainted
            }

        }

        // The walking pair shows frameBase one frame in three and frameBase plus 1 otherwise, also
        // on the call that just bounced.
        if (!pausing) {
            if (alive) {
                if (!mirrored) {
                    if (this.frame % 3 == 0) {
                        g.drawImage(game.walkerFrames[frameBase], xPos, yPos, g.HCENTER | g.BOTTOM);
                    } else {
                        g.drawImage(game.walkerFrames[frameBase + 1], xPos, yPos, g.HCENTER | g.BOTTOM);
                    }
                } else {

                    if (this.frame % 3 == 0) {

                        // Nokia DirectGraphics draws the same image mirrored left to right.
                        dg.drawImage(game.walkerFrames[frameBase], xPos, yPos, g.HCENTER | g.BOTTOM,
                                dg.FLIP_HORIZONTAL);
                    } else {
                        dg.drawImage(game.walkerFrames[frameBase + 1], xPos, yPos, g.HCENTER | g.BOTTOM,
                                dg.FLIP_HORIZONTAL);
                    }
                    mirrored = false;
                }
            }
        }

        // With the countdown spent, the idle sprite is drawn over the walking sprite, chosen as
        // during a pause.
        if (timeLeft <= 0 && alive) {
            if (alternate == false) {		// if walker is in the regular idle frame
                g.drawImage(game.walkerFrames[24], xPos, yPos, g.HCENTER | g.BOTTOM);
            } else if (this.frame % 3 == 0) {// otherwise
                g.drawImage(game.walkerFrames[26], xPos, yPos, g.HCENTER | g.BOTTOM);
            } else {
                g.drawImage(game.walkerFrames[27], xPos, yPos, g.HCENTER | g.BOTTOM);
            }
        }

        // Below 7 the red ring shrinks by 3 on even frames, 50, 47 and so on to 26 then 23, where
        // it stops; the green ring is always 5 smaller.
        if (timeLeft < 7 && alive) {
            g.setColor(0xFF0000);
            if (this.frame % 2 == 0 && (ellipseWidth >= 25 || ellipseHeight >= 25)) {
                ellipseWidth -= 3;
                ellipseHeight -= 3;
            }
            // Offset from the bottom-centre anchor so the full 0 to 360 arc surrounds the sprite.
            game.drawArc(g, xPos + 3, yPos - 18, ellipseWidth, ellipseHeight, 0, 360);
            g.setColor(0x00FF00);
            game.drawArc(g, xPos + 3, yPos - 18, ellipseWidth - 5, ellipseHeight - 5, 0, 360);
        }

        // Leaves the Graphics set to white and a small bold system font for whatever draws next on
        // it.
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    }
}
