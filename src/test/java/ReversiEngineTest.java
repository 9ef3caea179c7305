/*
 * Tests ReversiEngine on boards it builds itself, each engine tied to the shared canvas, whose
 * scoreTarget and difficulty the tests read and set. On these boards 1 is the mover's counter and
 * -1 the other side's. The tests cover move finding and flipping, the solid block, star and heart
 * counters, passing and the end of the game, the CPU's choice by difficulty, and the score grid
 * the CPU weighs moves with. play finds a listed candidate by its square and commits it as the
 * player's cursor move.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ReversiEngineTest {
    /**
     * A new engine's board holds no counters until a test places them or calls onState(0), which
     * loads a level.
     */
    static ReversiEngine engine() {
        return new ReversiEngine(Phone.start());
    }

    static Set<Integer> set(Integer... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    /** Lists turn's moves and plays the one at (row, col) as the player's cursor move. */
    static int play(ReversiEngine e, int row, int col) {
        // hasMoves fills moveRows, moveCols and moveCount for turn; the search below reads them.
        assertTrue(e.hasMoves());
        e.candidateIndex = 0;
        while (e.moveRows[e.candidateIndex] != row || e.moveCols[e.candidateIndex] != col) {
            e.candidateIndex++;
            // Fails rather than read past the listed moves when the square is no candidate.
            assertTrue("no move at " + row + "," + col, e.candidateIndex < e.moveCount);
        }
        return e.commitCursorMove();
    }

    @Test
    public void movesAreFoundAndCountersFlippedInAllEightDirections() {
        // Each offset is {row step, col step}: the other side's counter sits one step from (3,3)
        // and the mover's two steps, so (3,3) is the only move and flips exactly one counter.
        int[][] dirs = {{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
        for (int[] d : dirs) {
            ReversiEngine e = engine();
            e.board[3 + d[0]][3 + d[1]] = -1;
            e.board[3 + 2 * d[0]][3 + 2 * d[1]] = 1;
            e.turn = 1;
            assertEquals(ReversiEngine.NO_BONUS, play(e, 3, 3));
            assertEquals(1, e.moveCount);
            assertEquals(1, e.board[3 + d[0]][3 + d[1]]);
            // lastDelta is 1 after a plain capture; the star case below shows the other values.
            assertEquals(1, e.lastDelta);
        }
    }

    @Test
    public void aSolidBlockStopsALineWhereOtherSpecialCountersAreFlanked() {
        // Squares (3,4) to (3,6) per row, with (3,3) empty: a 3 stops the line whether it is
        // flanked or adjacent, while a 5 or a 10 can be flanked as the other side's counters are.
        int[][] lines = {{-1, 3, 1}, {3, 1, 0}, {5, 1, 0}, {-1, 10, 1}};
        boolean[] legal = {false, false, true, true};
        for (int i = 0; i < lines.length; i++) {
            ReversiEngine e = engine();
            for (int k = 0; k < 3; k++) {
                e.board[3][4 + k] = lines[i][k];
            }
            e.turn = 1;
            assertEquals("line " + i, legal[i], e.hasMoves());
        }
    }

    @Test
    public void capturingAStarInvertsTheColoursAndSetsLastDelta() {
        // With 3 counters of the mover after the capture and m of the other side, the inverted
        // balance is m - 3: below 0 gives -1, 0 stays 0, 1 to 4 gives 4 and over 4 gives 6.
        int[] others = {0, 3, 5, 8};
        // Star values 2 and 7 alternate so both are covered; the other side's counters go along
        // row 7, away from the line.
        int[] stars = {2, 7, 2, 7};
        // For example, with others 5 the inverted balance is 5 - 3 = 2, which lies in 1 to 4, so
        // lastDelta is 4.
        int[] delta = {-1, 0, 4, 6};
        for (int i = 0; i < others.length; i++) {
            ReversiEngine e = engine();
            e.board[3][4] = stars[i];
            e.board[3][5] = 1;
            for (int k = 0; k < others[i]; k++) {
                e.board[7][k] = -1;
            }
            e.turn = 1;
            int score = e.canvas.scoreTarget;
            assertEquals(ReversiEngine.NO_BONUS, play(e, 3, 3));
            // A star capture here adds 600 to scoreTarget, against 300 for the heart below.
            assertEquals(600, e.canvas.scoreTarget - score);
            assertEquals(-1, e.board[3][4]);
            assertEquals(3, e.countPieces(-1));
            assertEquals(others[i], e.countPieces(1));
            assertEquals(delta[i], e.lastDelta);
        }
    }

    @Test
    public void capturingAHeartGivesTheBonusAndAFreeTurn() {
        // Both heart values, 4 and 9, give BONUS_FLAG and 300 points.
        for (int heart : new int[] {4, 9}) {
            ReversiEngine e = engine();
            e.board[3][4] = heart;
            e.board[3][5] = 1;
            e.board[2][3] = -1;
            e.turn = 1;
            int score = e.canvas.scoreTarget;
            assertEquals(ReversiEngine.BONUS_FLAG, play(e, 3, 3));
            assertEquals(300, e.canvas.scoreTarget - score);
            // As GameCanvas does on the bonus: the turn is handed back before the next onState(1).
            e.onState(3);
            e.togglePlayer();
            assertEquals(0, e.onState(1));
            assertEquals(1, e.turn);
        }
    }

    @Test
    public void theRandomCounterBecomesSevenNineOrTen() {
        ReversiEngine e = engine();
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            // The same level string is loaded 60 times so that all three outcomes at (3,4) turn
            // up.
            e.loadLevel("6340");
            seen.add(e.board[3][4]);
        }
        assertEquals(set(7, 9, 10), seen);
    }

    @Test
    public void aSideWithNoMovePassesAndTheGameEndsWhenNeitherCanOrAfterThirtyMoves() {
        ReversiEngine e = engine();
        // Neither side can capture here: onState(1) returns 1 for a pass and hands the turn to -1,
        // then returns 0 as the turn comes back to 1.
        e.board[0][0] = 1;
        e.board[0][1] = -1;
        e.turn = 1;
        assertEquals(1, e.onState(1));
        assertEquals(-1, e.turn);
        assertEquals(0, e.onState(1));
        assertEquals(1, e.turn);

        // Move 30 gives 2, the end of the game.
        e.moveNumber = 30;
        assertEquals(2, e.onState(1));

        e.moveNumber = 0;
        // With (0,1) cleared only the mover's colour is left, which gives 2 again with moveNumber
        // back at 0.
        e.board[0][1] = 0;
        assertEquals(2, e.onState(1));
    }

    @Test
    public void theCpuChoiceFollowsTheDifficulty() {
        ReversiEngine e = engine();
        // Each of rows 0, 3 and 6 gives the CPU one capture at (row, 0), so three moves are
        // listed.
        for (int row : new int[] {0, 3, 6}) {
            e.board[row][1] = 1;
            e.board[row][2] = -1;
        }
        e.turn = -1;
        assertTrue(e.hasMoves());
        assertEquals(3, e.moveCount);
        e.scoreGrid[0][0] = 100;
        e.scoreGrid[3][0] = 200;
        e.scoreGrid[6][0] = 300;
        // In list order 100, 200, 300: the best is 300, the one before it 200, and before that 100.
        Object[] expected = {set(100, 300), set(200, 300), set(300)};
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            e.canvas.difficulty = difficulty;
            Set<Integer> chosen = new HashSet<>();
            for (int i = 0; i < 40; i++) {
                e.chooseMove();
                // chooseMove leaves candidateIndex as a position in moveOrder, whose entry indexes
                // the move lists.
                int k = e.moveOrder[e.candidateIndex];
                chosen.add(e.scoreGrid[e.moveRows[k]][e.moveCols[k]]);
            }
            assertEquals("difficulty " + difficulty, expected[difficulty], chosen);
        }
    }

    @Test
    public void aCornerMoveScoresItsThreeNeighbours() {
        // Each row holds a corner, its two edge neighbours, then its diagonal neighbour.
        int[][] corners = {{0, 0, 1, 0, 0, 1, 1, 1}, {0, 7, 0, 6, 1, 7, 1, 6}, {7, 0, 6, 0, 7, 1, 6, 1}, {7, 7, 7, 6, 6, 7, 6, 6}};
        for (int[] k : corners) {
            for (int turn = -1; turn <= 1; turn += 2) {
                ReversiEngine e = engine();
                e.turn = turn;
                e.setCornerScores(k[0], k[1]);
                // The -1 side gets 800 beside the corner and 500 diagonally; the 1 side gets 500
                // and 300.
                int side = turn == -1 ? 800 : 500, diagonal = turn == -1 ? 500 : 300;
                assertEquals(side, e.scoreGrid[k[2]][k[3]]);
                assertEquals(side, e.scoreGrid[k[4]][k[5]]);
                assertEquals(diagonal, e.scoreGrid[k[6]][k[7]]);
                int total = 0;
                for (int[] row : e.scoreGrid) {
                    for (int v : row) {
                        total += v;
                    }
                }
                // A total equal to those three scores shows that no other square was touched.
                assertEquals(2 * side + diagonal, total);
            }
        }
        ReversiEngine e = engine();
        // (0,3) is not a corner, so no non-zero digit appears anywhere in the grid.
        e.setCornerScores(0, 3);
        assertFalse(Arrays.deepToString(e.scoreGrid).matches(".*[1-9].*"));
    }

    @Test
    public void eachSolidBlockMarksAllFourNeighbours() {
        ReversiEngine e = engine();
        // onState(0) loads the level, whose solid block at (1,1) is asserted next.
        e.onState(0);
        assertEquals(3, e.board[1][1]);
        // A marked cell scores cellValues + edgeWeights; an unmarked one edgeWeights alone.
        assertEquals(250 - 500, e.scoreGrid[1][0]);
        assertEquals(250 - 500, e.scoreGrid[0][1]);
        // (1,0) and (0,1) lie on the board's edge; (2,1) and (1,2) lie inside.
        assertEquals(10 + 20, e.scoreGrid[2][1]);
        assertEquals(10 + 20, e.scoreGrid[1][2]);
    }

    @Test
    public void simulateMovesPenalisesEachCandidateAsIfPlayedAlone() {
        // With a star at (2,3), the first candidate (1,3) captures it and inverts the colours.
        for (int star : new int[] {0, 7}) {
            // Star 0 leaves the square empty and 7 places a star; both start from the level
            // onState(0) loads.
            ReversiEngine all = engine();
            all.onState(0);
            all.board[2][3] = star;
            all.hasMoves();
            int count = all.moveCount;
            // More than two candidates make sure the moves listed after the star capture are
            // compared too.
            assertTrue(count > 2);
            // Copies are taken before simulateMoves, so each single-candidate run uses the squares
            // as first listed.
            int[] rows = all.moveRows.clone(), cols = all.moveCols.clone();
            all.simulateMoves();
            for (int i = 0; i < count; i++) {
                ReversiEngine alone = engine();
                alone.onState(0);
                alone.board[2][3] = star;
                alone.moveRows[0] = rows[i];
                alone.moveCols[0] = cols[i];
                alone.moveCount = 1;
                alone.simulateMoves();
                // Equal values show that simulating one candidate leaves nothing behind that
                // changes the next one's result, even after a star has inverted the colours.
                assertEquals("star " + star + ", candidate " + i, alone.moveValues[0], all.moveValues[i]);
                assertEquals(alone.scoreGrid[rows[i]][cols[i]], all.scoreGrid[rows[i]][cols[i]]);
            }
        }
    }
}
