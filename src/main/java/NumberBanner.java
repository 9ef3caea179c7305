/*
 * Shows a timed banner image chosen by a state number, and for state 0 it also draws a level label
 * from a digit strip image. show loads the images and arms a 20-tick timer. tickTimer counts the
 * timer down once per call, and paintBanner draws only while the timer is positive. States 9 and
 * above never expire, and negative states drop both images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NumberBanner {
    public GameCanvas canvas;
    Image background;
    Image digitSheet;
    int state;
    int timer;
    /**
     * Left edges of glyphs in the digit strip: indices 0 to 9 are the digits, 10 is used for any
     * other character, and entry 11 closes glyph 10, so glyph i spans offsets i to i+1; digit 0 is
     * 15 px wide.
     */
    static int[] digitOffsets = new int[]{0, 15, 27, 40, 54, 67, 81, 95, 108, 122, 136, 151};

    public NumberBanner(GameCanvas canvas) {
        this.canvas = canvas;
        this.state = 0;
        this.timer = 0;
        this.digitSheet = null;
        this.background = null;
    }

    public void show(int state) {
        this.state = state;
        if (this.state >= 0) {
            // State n loads image "m" + (n + 1), so state 0 loads m1 plus m2 as the digit strip,
            // and state 11 loads m12.
            String resName = "m" + (this.state + 1);
            this.background = this.canvas.loadImage(resName);
            if (this.state == 0) {
                this.digitSheet = this.canvas.loadImage("m2");
            }
            this.timer = 20;
        } else {
            this.digitSheet = null;
            this.background = null;
        }
    }

    public boolean tickTimer() {
        // States 9 and above hold the timer at 1, so the banner stays until show changes it.
        if (this.state >= 9) {
            this.timer = 1;
            return true;
        }
        if (this.timer > 0) {
            --this.timer;
            if (this.timer <= 0) {
                // Runs once, on the tick the count reaches zero; that tick still returns true, and
                // false starts from the next call.
                this.canvas.pendingKey = -1;
            }
            return true;
        }
        // After expiry both images are released, and every later call returns false until show
        // arms the timer again.
        this.digitSheet = null;
        this.background = null;
        return false;
    }

    public final void drawNumber(Graphics g, int x, int y, String s) {
        for (int i = 0; i < s.length(); ++i) {
            // Characters outside '0'..'9', such as the '-' in the level label, map to glyph 10.
            int idx = s.charAt(i) - '0';
            if (idx < 0 || idx >= 10) {
                idx = 10;
            }
            // Clips to one glyph and shifts the strip left so only that glyph shows. The clip stays
            // on the last glyph afterwards.
            int glyphW = digitOffsets[idx + 1] - digitOffsets[idx];
            g.setClip(x, y, glyphW, this.background.getHeight());
            g.drawImage(this.digitSheet, x - digitOffsets[idx], y, Graphics.LEFT | Graphics.TOP);
            // Steps 2 px less than the glyph width so that neighbouring glyphs overlap;
            // measureNumber uses the same step.
            x += glyphW - 2;
        }
    }

    public final int measureNumber(String s) {
        int width = 0;
        for (int i = 0; i < s.length(); ++i) {
            int idx = s.charAt(i) - '0';
            if (idx < 0 || idx >= 10) {
                idx = 10;
            }
            // Example: "1-2" gives (27-15-2) + (151-136-2) + (40-27-2) = 10 + 13 + 11 = 34.
            width += digitOffsets[idx + 1] - digitOffsets[idx] - 2;
        }
        return width;
    }

    public void paintBanner(Graphics g) {
        if (this.timer <= 0 || this.background == null) {
            return;
        }
        // Restores a full-screen clip, since drawNumber leaves the clip on its last glyph.
        g.setClip(0, 0, GameScreen.getScreenMetric(0), GameScreen.getScreenMetric(1));
        if (this.state == 0) {
            g.drawImage(this.background, GameScreen.getScreenMetric(2) - this.background.getWidth() / 2, GameScreen.getScreenMetric(23), Graphics.LEFT | Graphics.TOP);
            // Level 7 gives "2-3": 7 / 5 + 1 = 2 and 7 % 5 + 1 = 3.
            String s = (this.canvas.currentLevel / 5 + 1) + "-" + (this.canvas.currentLevel % 5 + 1);
            int x = GameScreen.getScreenMetric(2) - measureNumber(s) / 2;
            int y = GameScreen.getScreenMetric(24);
            drawNumber(g, x, y, s);
        } else {
            // State 12 and states 9 to 11 have their own rows; other nonzero states use metric 20.
            int yPos = GameScreen.getScreenMetric(20);
            if (this.state == 12) {
                yPos = GameScreen.getScreenMetric(21);
            } else if (this.state >= 9) {
                yPos = GameScreen.getScreenMetric(22);
            }
            g.drawImage(this.background, GameScreen.getScreenMetric(2) - this.background.getWidth() / 2, yPos, Graphics.LEFT | Graphics.TOP);
        }
    }
}
