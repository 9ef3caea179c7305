/*
 * Checks GameScreen's two static lookups. mapKeyCode turns device key codes into the game's key
 * numbers, and getScreenMetric reads a layout table entry and adjusts it by flags held in its high
 * bits.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameScreenTest {
    @Test
    public void mapKeyCodeTakesDigitsBeforeGameActionsAndMapsTheSoftKeys() {
        GameCanvas c = Phone.start();
        // Digits give 0 to 9, game actions 10 to 14, the left and right soft keys 15 and 16, and
        // -10 the same 14 as FIRE; an unmapped key such as '#' gives -1.
        for (int digit = 0; digit <= 9; digit++) {
            assertEquals(digit, GameScreen.mapKeyCode('0' + digit));
        }
        int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};
        int[] mapped = {10, 11, 12, 13, 14};
        for (int i = 0; i < actions.length; i++) {
            assertEquals(mapped[i], GameScreen.mapKeyCode(c.getKeyCode(actions[i])));
        }
        assertEquals(15, GameScreen.mapKeyCode(-6));
        assertEquals(16, GameScreen.mapKeyCode(-7));
        assertEquals(14, GameScreen.mapKeyCode(-10));
        assertEquals(-1, GameScreen.mapKeyCode('#'));
    }

    @Test
    public void getScreenMetricDecodesTheHighAndMidFlags() {
        Phone.start();
        assertEquals(176, GameScreen.getScreenMetric(0));
        assertEquals(110, GameScreen.getScreenMetric(3));
        assertEquals(8, GameScreen.getScreenMetric(19));
        assertEquals(-2, GameScreen.getScreenMetric(18));
        int[] table = GameScreen.LAYOUT_LARGE_TABLE;
        // The entry is put back in finally because Phone.start shares one running canvas, and so
        // this table, with every test in the JVM.
        int kept = table[83];
        try {
            table[83] = 0x04000035;
            // With flag 0x04000000 the low value 0x35, that is 53, is taken from 88; with
            // 0x0C000000 the low value 5 comes back negated.
            assertEquals(88 - 53, GameScreen.getScreenMetric(83));
            table[83] = 0x0C000005;
            assertEquals(-5, GameScreen.getScreenMetric(83));
        } finally {
            table[83] = kept;
        }
    }
}
