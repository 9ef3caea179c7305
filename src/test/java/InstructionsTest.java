/*
 * Walks the instruction pages from the main menu to the end. Pages whose first line starts with a
 * digit advance by frames alone, and the others advance on a FIVE key. After three of these
 * self-running pages the test checks the captured counters. The pages must end at the main menu
 * after exactly 17 key presses, with the opening position back on the board, and the right soft
 * key must leave the pages at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InstructionsTest {
    static boolean scripted(int page) {
        char first = GameScreen.HELP_TEXT_FULL[page][0].charAt(0);
        return first >= '0' && first <= '9';
    }

    static void assertOpening(ReversiEngine b) {
        assertEquals(4, b.countPieces(1) + b.countPieces(-1));
        assertEquals(1, b.board[3][3]);
        assertEquals(-1, b.board[4][3]);
    }

    @Test
    public void allPagesInOrderWithTheirDemosThenTheBackKey() {
        GameCanvas c = Phone.start();
        ReversiEngine b = c.board;
        Phone.toMenu();
        Phone.key(Phone.EIGHT, Phone.EIGHT, Phone.FIVE);
        assertEquals(GameCanvas.STATE_INSTRUCTIONS, c.state);

        int page = 0, keys = 0;
        while (c.state == GameCanvas.STATE_INSTRUCTIONS) {
            if (scripted(c.scriptLine)) {
                Phone.frames(1);
            } else {
                Phone.key(Phone.FIVE);
                keys++;
            }
            // Each step may move the page on by at most one, so no page is skipped unseen.
            assertTrue(c.state != GameCanvas.STATE_INSTRUCTIONS || c.scriptLine - page <= 1);
            if (c.scriptLine == 7 && page == 6) {
                // Horizontal: the two CPU counters between (3,4) and (6,4) are captured.
                assertEquals(1, b.board[4][4]);
                assertEquals(1, b.board[5][4]);
            } else if (c.scriptLine == 10 && page == 9) {
                // Vertical: (4,4) is captured by the CPU between (4,3) and (4,5).
                assertEquals(-1, b.board[4][4]);
            } else if (c.scriptLine == 13 && page == 12) {
                // Diagonal: (4,3) is captured between (3,4) and (5,2).
                assertEquals(1, b.board[4][3]);
                assertEquals(1, b.board[5][2]);
            }
            page = c.scriptLine;
            // The cap of 30 keys ends the loop if the pages never return to the menu.
            assertTrue(keys < 30);
        }
        assertEquals(17, keys);
        assertEquals(GameCanvas.STATE_MAIN_MENU, c.state);
        assertOpening(b);

        Phone.key(Phone.FIVE);
        Phone.frames(1);
        Phone.key(Phone.FIVE);
        assertEquals(GameCanvas.STATE_INSTRUCTIONS, c.state);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(GameCanvas.STATE_MAIN_MENU, c.state);
        assertOpening(b);
    }
}
