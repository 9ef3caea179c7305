/*
 * Plays a whole game from the main menu. It moves the cursor with EIGHT and TWO and checks the
 * first move's flips and score, then the CPU's reply. It plays on to the end after 30 moves and
 * the banner for the result, then takes the two FIVE presses back to the intro.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    @Test
    public void movesFlipScoreCpuRepliesAndTheDemoEndsAfterThirtyMoves() {
        GameCanvas c = Phone.start();
        Phone.toMenu();
        Phone.key(Phone.FIVE);
        assertEquals(GameCanvas.STATE_NEXT_TURN, c.state);
        Phone.framesUntil(() -> c.state == GameCanvas.STATE_PICK, 40);
        ReversiEngine b = c.board;
        assertEquals(1, b.turn);

        // From index 0, EIGHT wraps the cursor to the last candidate and TWO wraps it back to 0.
        Phone.key(Phone.EIGHT);
        assertEquals(b.moveCount - 1, b.candidateIndex);
        Phone.key(Phone.TWO);
        assertEquals(0, b.candidateIndex);
        int row = b.moveRows[0], col = b.moveCols[0];
        int mine = b.countPieces(1), theirs = b.countPieces(-1);

        Phone.key(Phone.FIVE);
        Phone.framesUntil(() -> c.state == GameCanvas.STATE_RESOLVE, 30);
        // The placed counter is no flip, hence the minus 1; each flip scores 100, so 2 flips give
        // 200.
        int flipped = b.countPieces(1) - mine - 1;
        assertEquals(1, b.board[row][col]);
        assertTrue(flipped > 0);
        assertEquals(theirs - flipped, b.countPieces(-1));
        assertEquals(100 * flipped, c.scoreTarget);
        Phone.framesUntil(() -> c.state == GameCanvas.STATE_NEXT_TURN, 20);
        assertTrue(c.scoreShown >= c.scoreTarget);

        int before = b.countPieces(-1);
        Phone.framesUntil(() -> c.state == GameCanvas.STATE_PICK, 200);
        assertEquals(2, b.moveNumber);
        assertTrue(b.countPieces(-1) > before);

        Phone.playToEnd();
        assertEquals(30, b.moveNumber);
        assertEquals(b.countPieces(1), b.whiteCount);
        assertEquals(b.countPieces(-1), b.balance);
        // Effects state 9 follows a player win, 10 a CPU win and 11 a draw.
        int won = b.whiteCount > b.balance ? 9 : b.balance > b.whiteCount ? 10 : 11;
        assertEquals(won, c.effects.state);

        Phone.key(Phone.FIVE);
        assertEquals(GameCanvas.STATE_CLOSING_PAGE, c.state);
        assertEquals(won == 9, c.playerWon);
        Phone.key(Phone.FIVE);
        assertEquals(GameCanvas.STATE_INTRO, c.state);
        assertEquals(0, c.scriptLine);
    }
}
