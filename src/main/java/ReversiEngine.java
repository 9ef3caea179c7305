/**
 * Runs a Reversi-style game on an 8x8 int board where 1 and -1 are the two sides and level data
 * places extra cell values, several of which count as the opponent's pieces for whichever side is
 * moving. onState drives the game: state 0 builds the board and a positional score grid, state 1
 * passes the turn and reports whether a side must pass, state 2 resets the idle count and cursor,
 * and state 3 counts moves. hasMoves fills the moveRows/moveCols list that the cursor methods,
 * chooseMove and simulateMoves all read, so it has to run before them. commitCursorMove plays the
 * cursor's candidate. chooseMove picks a move by score, looking one reply ahead after move 12, and
 * playBestMove places it; both paths then let evaluateMove flip lines and detect captured special
 * cells. Loop counters and intermediate results are instance fields shared between methods, so
 * nested calls overwrite each other's scratch values.
 */
public class ReversiEngine {
    static int[] edgeWeights = new int[]{1500, -500, 120, 100, 100, 120, -500, 1500, -500, -1000, 20, 10, 10, 20, -1000, -500, 120, 20, 50, 30, 30, 50, 20, 120, 100, 10, 30, 0, 0, 30, 10, 100, 100, 10, 30, 0, 0, 30, 10, 100, 120, 20, 50, 30, 30, 50, 20, 120, -500, -1000, 20, 10, 10, 20, -1000, -500, 1500, -500, 120, 100, 100, 120, -500, 1500};
    static int[] centerMask = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static int[] cellValues = new int[]{750, 250, 60, 50, 50, 60, 250, 750, 250, 500, 10, 5, 5, 10, 500, 250, 60, 10, 25, 15, 15, 25, 10, 60, 50, 5, 15, 0, 0, 15, 5, 50, 50, 5, 15, 0, 0, 15, 5, 50, 60, 10, 25, 15, 15, 25, 10, 60, 250, 500, 10, 5, 5, 10, 500, 250, 750, 250, 60, 50, 50, 60, 250, 750};
    static final int CELL_EMPTY = 0;
    static final int CELL_MINE = 1;
    static final int CELL_THEIRS = 2;
    static final int MODE_IDLE = 0;
    static final int MODE_ACTIVE = 1;
    static final int FLIP_NONE = -1;
    static final int CELL_HINT = 2;
    static final int CELL_MARK = 3;
    static final int DIR_NORTH = 4;
    static final int DIR_SOUTH = 5;
    static final int DIR_EAST = 6;
    static final int DIR_WEST = 7;
    static final int DIR_DIAG = 8;
    static final int DIR_BOARD = 9;
    static final int SCORE_STEP = 10;
    static int NO_BONUS = 0;
    static int BONUS_FLAG = 1;
    public GameCanvas canvas;
    int[][] savedBoard = new int[8][8];
    /**
     * Cell values are 0 for empty, 1 and -1 for the two sides, and 3 as a cell no line passes; the
     * level values 2, 4, 5, 7, 9 and 10 are read by cellValue as the opponent of the side to move.
     */
    int[][] board = new int[8][8];
    /**
     * Scratch copy that evaluateMove flips one direction at a time, so a line that is not closed
     * can be undone.
     */
    int[][] trialBoard = new int[8][8];
    /**
     * Positional score for each cell, used by chooseMove; it is built in state 0, partly
     * overwritten by setCornerScores and temporarily lowered by simulateMoves.
     */
    int[][] scoreGrid = new int[8][8];
    /**
     * A cell holding 1 is skipped by hasMoves until clearAround zeroes it next to a placed piece.
     */
    int[][] playableGrid = new int[8][8];
    int[][] boardBackup = new int[8][8];
    int[][] playableBackup = new int[8][8];
    int[][] scoreBackup = new int[8][8];
    /**
     * Legal moves of the side last checked by hasMoves. The four centre cells are never empty, so
     * 60 entries are enough.
     */
    int[] moveRows = new int[60];
    int[] moveCols = new int[60];
    int[] savedRows = new int[60];
    int[] savedCols = new int[60];
    /**
     * Shuffled positions into moveRows/moveCols, used by chooseMove and playBestMove to break ties
     * at random.
     */
    int[] moveOrder = new int[60];
    /**
     * Penalty for each candidate computed by simulateMoves and subtracted from its score.
     */
    int[] moveValues = new int[60];
    /**
     * Side to move, 1 or -1; togglePlayer negates it.
     */
    int turn;
    int moveCount;
    int idleTicks;
    int moveNumber;
    int cursorRow;
    int cursorCol;
    /**
     * While this is 1, hasMoves reports true even when it found no move.
     */
    int simulating;
    int flipFound;
    int scanRow;
    int scanCol;
    int dirIndex;
    int stepCount;
    int copyCol;
    int dirRow;
    int dirCol;
    int nextRow;
    int nextCol;
    int bestScore;
    int candidateIndex;
    int candidateScore;
    int swapA;
    int swapB;
    int swapTmp;
    int committed;
    int bonusTotal;
    int cornerValue;
    int edgeValue;
    int simCount;
    int rowIndex;
    int cellIndex;
    int savedWhite;
    int whiteCount;
    int balance;
    int sumIndex;
    int fixIndex;
    int countCol;
    int countRow;
    int countResult;
    int tally;
    int spare;
    int lastDelta;

    public ReversiEngine(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public int randomBelow(int max) {
        return this.canvas.nextRandomBelow(max);
    }

    /**
     * Writes the flag only into an in-range cell that is empty on the board and still zero in
     * scoreGrid, so the first mark a cell receives is the one it keeps.
     */
    public void markCell(int row, int col, int flag) {
        if (row < 0 || row >= 8 || col < 0 || col >= 8) {
            return;
        }
        if (this.scoreGrid[row][col] != 0 || this.board[row][col] != 0) {
            return;
        }
        this.scoreGrid[row][col] = flag;
    }

    public void clearGrid(int[][] grid) {
        for (int row = 0; row < 8; ++row) {
            for (int col = 0; col < 8; ++col) {
                grid[row][col] = 0;
            }
        }
    }

    /**
     * Clears 60 entries, the full length of every move array here.
     */
    public void clearArray(int[] arr) {
        for (int row = 0; row < 60; ++row) {
            arr[row] = 0;
        }
    }

    // Level data is a sequence of (value, row, col) digit triples terminated by '0'
    public void loadLevel(String data) {
        // Each value and coordinate is one character minus '0'. The string must end with a '0'
        // token, and coordinates must be 0 to 7 because they index the board. Example: "5340"
        // stores 5 at board[3][4] and stops.
        int pos = 0;
        int token;
        do {
            token = data.charAt(pos++) - '0';
            if (token == 0) continue;
            this.cursorRow = data.charAt(pos++) - '0';
            this.cursorCol = data.charAt(pos++) - '0';
            // Value 6 is never stored: it becomes 10 for result 0, 7 for result 1 and 9 for any
            // other result of nextRandomBelow(3).
            if (token == 6) {
                switch (this.canvas.nextRandomBelow(3)) {
                    case 0: {
                        this.board[this.cursorRow][this.cursorCol] = 10;
                        break;
                    }
                    case 1: {
                        this.board[this.cursorRow][this.cursorCol] = 7;
                        break;
                    }
                    default: {
                        this.board[this.cursorRow][this.cursorCol] = 9;
                    }
                }
                continue;
            }
            this.board[this.cursorRow][this.cursorCol] = token;
        } while (token != 0);
    }

    public void initBoard() {
        this.clearGrid(this.board);
        // The starting pieces go down before loadLevel runs, so level data can overwrite them.
        this.board[3][3] = 1;
        this.board[4][3] = -1;
        this.board[3][4] = -1;
        this.board[4][4] = 1;
    }

    /**
     * Swaps every 1 and -1, leaving other values alone, and returns the new count of 1 minus the
     * count of -1. For example, 10 ones and 6 minus-ones before gives 6 - 10 = -4. Its own loop
     * counters leave simulateMoves' cellIndex alone.
     */
    public int flipAll() {
        int col = 0;
        while (col < 8) {
            int row = 0;
            while (row < 8) {
                if (this.board[row][col] == 1) {
                    this.board[row][col] = -1;
                } else if (this.board[row][col] == -1) {
                    this.board[row][col] = 1;
                }
                ++row;
            }
            ++col;
        }
        return this.countPieces(1) - this.countPieces(-1);
    }

    public int onState(int state) {
        if (state == 0) {
            // Clears every grid, list and scratch field so that nothing from a previous level
            // carries over.
            this.clearGrid(this.savedBoard);
            this.clearGrid(this.board);
            this.clearGrid(this.trialBoard);
            this.clearGrid(this.scoreGrid);
            this.clearGrid(this.playableGrid);
            this.clearGrid(this.boardBackup);
            this.clearGrid(this.playableBackup);
            this.clearGrid(this.scoreBackup);
            this.clearArray(this.moveRows);
            this.clearArray(this.moveCols);
            this.clearArray(this.savedRows);
            this.clearArray(this.savedCols);
            this.clearArray(this.moveOrder);
            this.clearArray(this.moveValues);
            this.nextRow = 0;
            this.nextCol = 0;
            this.dirRow = 0;
            this.dirCol = 0;
            this.copyCol = 0;
            this.stepCount = 0;
            this.dirIndex = 0;
            this.scanRow = 0;
            this.scanCol = 0;
            this.flipFound = 0;
            this.simulating = 0;
            this.cursorRow = 0;
            this.cursorCol = 0;
            this.moveNumber = 0;
            this.idleTicks = 0;
            this.moveCount = 0;
            this.turn = 0;
            this.balance = 0;
            this.whiteCount = 0;
            this.savedWhite = 0;
            this.cellIndex = 0;
            this.rowIndex = 0;
            this.simCount = 0;
            this.edgeValue = 0;
            this.cornerValue = 0;
            this.bonusTotal = 0;
            this.committed = 0;
            this.swapTmp = 0;
            this.swapB = 0;
            this.swapA = 0;
            this.candidateScore = 0;
            this.candidateIndex = 0;
            this.bestScore = 0;
            this.countRow = 0;
            this.countCol = 0;
            this.fixIndex = 0;
            this.sumIndex = 0;
            this.spare = 0;
            this.tally = 0;
            this.countResult = 0;
            this.lastDelta = 0;
            this.initBoard();
            this.loadLevel(GameScreen.LEVEL_DATA[this.canvas.currentLevel % 1]);
            this.rowIndex = 0;
            // Each 3 marks its four orthogonal neighbours with 1. This pass runs before the
            // distance-two pass, and markCell keeps the first mark, so a cell reached by both
            // passes keeps 1.
            while (this.rowIndex < 8) {
                this.cellIndex = 0;
                while (this.cellIndex < 8) {
                    if (this.board[this.cellIndex][this.rowIndex] == 3) {
                        this.markCell(this.cellIndex, this.rowIndex - 1, 1);
                        this.markCell(this.cellIndex - 1, this.rowIndex, 1);
                        this.markCell(this.cellIndex + 1, this.rowIndex, 1);
                        this.markCell(this.cellIndex, this.rowIndex + 1, 1);
                    }
                    ++this.cellIndex;
                }
                ++this.rowIndex;
            }
            this.rowIndex = 0;
            // Cells two steps away from a 3 in all eight directions are marked -1.
            while (this.rowIndex < 8) {
                this.cellIndex = 0;
                while (this.cellIndex < 8) {
                    if (this.board[this.cellIndex][this.rowIndex] == 3) {
                        this.markCell(this.cellIndex - 2, this.rowIndex - 2, -1);
                        this.markCell(this.cellIndex, this.rowIndex - 2, -1);
                        this.markCell(this.cellIndex + 2, this.rowIndex - 2, -1);
                        this.markCell(this.cellIndex - 2, this.rowIndex, -1);
                        this.markCell(this.cellIndex + 2, this.rowIndex, -1);
                        this.markCell(this.cellIndex - 2, this.rowIndex + 2, -1);
                        this.markCell(this.cellIndex, this.rowIndex + 2, -1);
                        this.markCell(this.cellIndex + 2, this.rowIndex + 2, -1);
                    }
                    ++this.cellIndex;
                }
                ++this.rowIndex;
            }
            this.bonusTotal = 0;
            this.countResult = 0;
            // Turn the marks into positional scores using the weight tables
            this.rowIndex = 0;
            while (this.rowIndex < 8) {
                this.cellIndex = 0;
                while (this.cellIndex < 8) {
                    // An unmarked cell keeps its edgeWeights entry, a 1 mark adds the cellValues
                    // entry and a -1 mark subtracts it; for a corner (1500 and 750) that gives
                    // 1500, 2250 or 750.
                    this.scoreGrid[this.cellIndex][this.rowIndex] = this.scoreGrid[this.cellIndex][this.rowIndex] * cellValues[this.countResult] + edgeWeights[this.countResult];
                    ++this.countResult;
                    ++this.cellIndex;
                }
                ++this.rowIndex;
            }
            this.countResult = 0;
            this.rowIndex = 0;
            while (this.rowIndex < 8) {
                this.cellIndex = 0;
                while (this.cellIndex < 8) {
                    // Cells where centerMask holds 1 start unplayable.
                    this.playableGrid[this.cellIndex][this.rowIndex] = centerMask[this.countResult++];
                    ++this.cellIndex;
                }
                ++this.rowIndex;
            }
            // The first onState(1) call negates this to 1 before it looks for moves.
            this.turn = -1;
            this.saveBoard();
            return 0;
        }
        if (state == 1) {
            // When GameScreen.isSupported() is true, 30 counted moves return 2 at once, without
            // toggling the turn.
            if (GameScreen.isSupported() && this.moveNumber >= 30) {
                return 2;
            }
            // If the new side has no move, the turn goes back to the other side; if that side can
            // move, the turn is toggled again and 1 is returned with turn on the side that has no
            // move. If neither side can move, 2 is returned with turn on the side that moved last.
            this.togglePlayer();
            if (!this.hasMoves()) {
                this.togglePlayer();
                if (this.hasMoves()) {
                    this.togglePlayer();
                    return 1;
                }
                return 2;
            }
        }
        if (state == 2) {
            this.idleTicks = 0;
            // Side -1 keeps its candidateIndex, which chooseMove sets anew.
            if (this.turn != -1) {
                this.resetCursor();
            }
        }
        if (state == 3) {
            ++this.moveNumber;
        }
        return 0;
    }

    // Called once a tick; onState(2) resets the count at the start of each turn.
    public void update() {
        ++this.idleTicks;
    }

    public void togglePlayer() {
        this.turn = -this.turn;
    }

    public void saveBoard() {
        int row;
        int col = 0;
        while (col < 8) {
            row = 0;
            while (row < 8) {
                this.savedBoard[row][col] = this.board[row][col];
                ++row;
            }
            ++col;
        }
    }

    /**
     * Uses cursorRow and cursorCol as loop counters, so both end at 8 and any cursor position must
     * be set again afterwards. moveCount and the move lists are rebuilt from zero on every call.
     */
    public boolean hasMoves() {
        this.moveCount = 0;
        for (this.cursorRow = 0; this.cursorRow < 8; ++this.cursorRow) {
            for (this.cursorCol = 0; this.cursorCol < 8; ++this.cursorCol) {
                if (this.board[this.cursorRow][this.cursorCol] != 0 || this.playableGrid[this.cursorRow][this.cursorCol] == 1) continue;
                this.scanDirection();
            }
        }
        if (this.moveCount == 0 && this.simulating == 0) {
            return false;
        }
        return true;
    }

    /**
     * Values 2, 4, 5, 6, 7, 9 and 10 read as the opponent of the side to move, so either side can
     * flip and capture them. Other values are returned unchanged, and a 3 matches neither side,
     * which ends any line through it.
     */
    public int cellValue(int[][] grid, int row, int col) {
        int val = grid[row][col];
        switch (val) {
            case 10:
            case 2:
            case 5:
            case 9:
            case 4:
            case 6:
            case 7: {
                return -this.turn;
            }
        }
        return val;
    }

    // Records the cursor cell as a legal move if any direction flips pieces
    public void scanDirection() {
        // A direction counts when one or more opponent cells are followed directly by a cell of
        // the side to move. Example with turn 1 looking west: -1, -1, 1 succeeds on the second
        // step, while -1, 0 fails.
        this.flipFound = 0;
        this.scanRow = this.cursorRow;
        this.scanCol = this.cursorCol;
        this.dirIndex = 0;
        do {
            this.setDirection();
            ++this.dirIndex;
            this.stepCount = 0;
            do {
                ++this.stepCount;
                // Setting stepCount to 8 is the stop signal for this loop; no line on this board
                // needs 8 steps.
                if (this.scanRow + this.dirRow >= 0 && this.scanRow + this.dirRow <= 7 && this.scanCol + this.dirCol >= 0 && this.scanCol + this.dirCol <= 7) {
                    this.scanRow += this.dirRow;
                    this.scanCol += this.dirCol;
                    if (this.cellValue(this.board, this.scanRow, this.scanCol) != -this.turn) {
                        this.stepCount = 8;
                    } else if (this.scanRow + this.dirRow >= 0 && this.scanRow + this.dirRow <= 7 && this.scanCol + this.dirCol >= 0 && this.scanCol + this.dirCol <= 7) {
                        if (this.cellValue(this.board, this.scanRow + this.dirRow, this.scanCol + this.dirCol) == this.turn) {
                            this.stepCount = 8;
                            // Setting dirIndex to 8 ends the outer loop as well, so scanning stops
                            // at the first direction that flips.
                            this.dirIndex = 8;
                            this.flipFound = 1;
                        }
                    } else {
                        this.stepCount = 8;
                    }
                } else {
                    this.stepCount = 8;
                }
            } while (this.stepCount != 8);
            // Every direction starts again from the candidate cell.
            this.scanRow = this.cursorRow;
            this.scanCol = this.cursorCol;
        } while (this.dirIndex != 8);
        if (this.flipFound == 1) {
            this.moveRows[this.moveCount] = this.cursorRow;
            this.moveCols[this.moveCount] = this.cursorCol;
            ++this.moveCount;
        }
    }

    /**
     * Maps dirIndex 0 to 7 to the eight neighbour offsets (row, col), from (0, -1) through (1,
     * -1), (1, 0) and round to (-1, -1). Any other index leaves dirRow and dirCol unchanged.
     */
    public void setDirection() {
        switch (this.dirIndex) {
            case 0: {
                this.dirRow = 0;
                this.dirCol = -1;
                break;
            }
            case 1: {
                this.dirRow = 1;
                this.dirCol = -1;
                break;
            }
            case 2: {
                this.dirRow = 1;
                this.dirCol = 0;
                break;
            }
            case 3: {
                this.dirRow = 1;
                this.dirCol = 1;
                break;
            }
            case 4: {
                this.dirRow = 0;
                this.dirCol = 1;
                break;
            }
            case 5: {
                this.dirRow = -1;
                this.dirCol = 1;
                break;
            }
            case 6: {
                this.dirRow = -1;
                this.dirCol = 0;
                break;
            }
            case 7: {
                this.dirRow = -1;
                this.dirCol = -1;
            }
        }
    }

    public void resetCursor() {
        this.candidateIndex = 0;
        this.cellIndex = this.candidateIndex;
    }

    /**
     * The piece is placed before evaluateMove runs, and its before count already includes it, so
     * lastDelta counts flipped cells only. Example: 5 pieces after placing and 3 flips give a
     * delta of 3 and 300 points. The return value is evaluateMove's BONUS_FLAG or NO_BONUS.
     */
    public int commitCursorMove() {
        this.committed = 2;
        this.cellIndex = this.candidateIndex;
        this.candidateIndex = this.moveCount;
        this.board[this.moveRows[this.cellIndex]][this.moveCols[this.cellIndex]] = this.turn;
        this.setCornerScores(this.moveRows[this.cellIndex], this.moveCols[this.cellIndex]);
        this.cursorRow = this.moveRows[this.cellIndex];
        this.cursorCol = this.moveCols[this.cellIndex];
        this.clearAround(this.cursorRow, this.cursorCol);
        int rc = this.evaluateMove(true);
        this.committed = 0;
        this.bonusTotal = 0;
        return rc;
    }

    public void nextCandidate() {
        ++this.candidateIndex;
        if (this.candidateIndex >= this.moveCount) {
            this.candidateIndex = 0;
        }
        this.cellIndex = this.candidateIndex;
    }

    public void previousCandidate() {
        --this.candidateIndex;
        if (this.candidateIndex < 0) {
            // With no moves, previousCandidate leaves candidateIndex at -1, and nextCandidate
            // leaves it at 0.
            this.candidateIndex = this.moveCount - 1;
        }
        this.cellIndex = this.candidateIndex;
    }

    /**
     * Flips every closed line around the cursor cell for the side to move, unlike scanDirection,
     * which stops at the first. The two snapshots count the cells holding 2 or 7 and 4 or 9; a
     * flip overwrites such a cell with the side's value, which lowers its count.
     */
    public int evaluateMove(boolean commit) {
        int before = this.countPieces(this.turn);
        int snapA = this.countPieces(2) + this.countPieces(7);
        int snapB = this.countPieces(4) + this.countPieces(9);
        this.copyGrid(this.board, this.trialBoard);
        this.flipFound = 0;
        this.scanRow = this.cursorRow;
        this.scanCol = this.cursorCol;
        this.dirIndex = 0;
        do {
            this.setDirection();
            ++this.dirIndex;
            this.stepCount = 0;
            do {
                ++this.stepCount;
                if (this.scanRow + this.dirRow >= 0 && this.scanRow + this.dirRow <= 7 && this.scanCol + this.dirCol >= 0 && this.scanCol + this.dirCol <= 7) {
                    this.scanRow += this.dirRow;
                    this.scanCol += this.dirCol;
                    if (this.cellValue(this.trialBoard, this.scanRow, this.scanCol) != -this.turn) {
                        this.stepCount = 8;
                    } else {
                        // A flipped special cell takes the plain side value here, so it stops
                        // being special.
                        this.trialBoard[this.scanRow][this.scanCol] = this.turn;
                        if (this.scanRow + this.dirRow >= 0 && this.scanRow + this.dirRow <= 7 && this.scanCol + this.dirCol >= 0 && this.scanCol + this.dirCol <= 7) {
                            if (this.cellValue(this.trialBoard, this.scanRow + this.dirRow, this.scanCol + this.dirCol) == this.turn) {
                                this.stepCount = 8;
                                this.flipFound = 1;
                            }
                        } else {
                            this.stepCount = 8;
                        }
                    }
                } else {
                    this.stepCount = 8;
                }
            } while (this.stepCount != 8);
            // Keep the flips of this direction only if they were closed off
            if (this.flipFound == 1) {
                // Only closed directions reach board; the others are undone by copying board back
                // into trialBoard.
                this.copyGrid(this.trialBoard, this.board);
                this.flipFound = 0;
            } else {
                this.copyGrid(this.board, this.trialBoard);
            }
            this.scanRow = this.cursorRow;
            this.scanCol = this.cursorCol;
        } while (this.dirIndex != 8);
        this.lastDelta = this.countPieces(this.turn) - before;
        if (commit) {
            this.canvas.addScore(this.lastDelta * 100);
        }
        // Capturing a 2 or 7 cell adds 500 points and swaps the two sides through flipAll.
        // lastDelta becomes a band of the new balance: below 0 gives -1, 0 stays 0, 1 to 4 gives 4
        // and above 4 gives 6.
        if (snapA != this.countPieces(2) + this.countPieces(7)) {
            if (commit) {
                this.canvas.addScore(500);
            }
            this.lastDelta = this.flipAll();
            if (this.lastDelta < 0) {
                this.lastDelta = -1;
            } else if (this.lastDelta > 4) {
                this.lastDelta = 6;
            } else if (this.lastDelta > 0) {
                this.lastDelta = 4;
            }
        }
        // Capturing a 4 or 9 cell adds 200 points and returns BONUS_FLAG; one move can trigger
        // both checks.
        if (snapB != this.countPieces(4) + this.countPieces(9)) {
            if (commit) {
                this.canvas.addScore(200);
            }
            return BONUS_FLAG;
        }
        return NO_BONUS;
    }

    /**
     * Uses the stepCount and copyCol fields as counters and leaves stepCount at 8. evaluateMove
     * calls it only between directions, after its inner loop has already set stepCount to 8 and
     * before it resets it to 0.
     */
    public void copyGrid(int[][] src, int[][] dst) {
        this.stepCount = 0;
        while (this.stepCount < 8) {
            this.copyCol = 0;
            while (this.copyCol < 8) {
                dst[this.stepCount][this.copyCol] = src[this.stepCount][this.copyCol];
                ++this.copyCol;
            }
            ++this.stepCount;
        }
    }

    /**
     * Makes the eight in-range neighbours of a placed piece playable; dirIndex ends at 8.
     */
    public void clearAround(int row, int col) {
        this.dirIndex = 0;
        while (this.dirIndex < 8) {
            this.setDirection();
            this.nextRow = row + this.dirRow;
            this.nextCol = col + this.dirCol;
            if (this.nextRow >= 0 && this.nextRow <= 7 && this.nextCol >= 0 && this.nextCol <= 7) {
                this.playableGrid[this.nextRow][this.nextCol] = 0;
            }
            ++this.dirIndex;
        }
    }

    /**
     * Picks among the moves hasMoves last listed, using scoreGrid, and leaves candidateIndex as a
     * position in moveOrder for playBestMove. After move 12, simulateMoves lowers each candidate's
     * score first.
     */
    public void chooseMove() {
        if (this.moveNumber > 12) {
            this.simulateMoves();
        }
        int third = -3000;
        int second = -3000;
        this.bestScore = -3000;
        this.candidateIndex = 0;
        while (this.candidateIndex < this.moveCount) {
            this.candidateScore = this.scoreGrid[this.moveRows[this.candidateIndex]][this.moveCols[this.candidateIndex]];
            // The scores shift only on a new or equal maximum, so second and third are the maxima
            // displaced in scan order. Example: scores 100, 300, 200 give best 300, second 100 and
            // third -3000, where -3000 marks a slot never filled.
            if (this.candidateScore >= this.bestScore) {
                third = second;
                second = this.bestScore;
                this.bestScore = this.candidateScore;
            }
            ++this.candidateIndex;
        }
        // Lower difficulties sometimes settle for a weaker move
        if (this.canvas.difficulty == 0) {
            // A roll above 25 at difficulty 0, or above 50 at difficulty 1, settles for a
            // displaced score; any other difficulty always keeps the best.
            if (this.canvas.nextRandomBelow(100) > 25) {
                if (third != -3000) {
                    this.bestScore = third;
                } else if (second != -3000) {
                    this.bestScore = second;
                }
            }
        } else if (this.canvas.difficulty == 1 && this.canvas.nextRandomBelow(100) > 50 && second != -3000) {
            this.bestScore = second;
        }
        this.candidateIndex = 0;
        while (this.candidateIndex < this.moveCount) {
            this.moveOrder[this.candidateIndex] = this.candidateIndex;
            ++this.candidateIndex;
        }
        this.candidateIndex = 0;
        // moveCount random pair swaps shuffle moveOrder, so ties on bestScore are broken at random
        // by the search below.
        while (this.candidateIndex < this.moveCount) {
            this.swapA = this.randomBelow(this.moveCount);
            this.swapB = this.randomBelow(this.moveCount);
            this.swapTmp = this.moveOrder[this.swapA];
            this.moveOrder[this.swapA] = this.moveOrder[this.swapB];
            this.moveOrder[this.swapB] = this.swapTmp;
            ++this.candidateIndex;
        }
        this.candidateIndex = 0;
        // Stops at the first shuffled candidate whose score equals bestScore, so bestScore must be
        // the score of some candidate.
        while (this.scoreGrid[this.moveRows[this.moveOrder[this.candidateIndex]]][this.moveCols[this.moveOrder[this.candidateIndex]]] != this.bestScore) {
            ++this.candidateIndex;
        }
    }

    /**
     * Places the move chooseMove selected for the side in turn; evaluateMove gets false, so no
     * score is added.
     */
    public int playBestMove() {
        this.board[this.moveRows[this.moveOrder[this.candidateIndex]]][this.moveCols[this.moveOrder[this.candidateIndex]]] = this.turn;
        this.cursorRow = this.moveRows[this.moveOrder[this.candidateIndex]];
        this.cursorCol = this.moveCols[this.moveOrder[this.candidateIndex]];
        // After move 12, the scores that simulateMoves lowered are restored from scoreBackup
        // before setCornerScores writes into them.
        if (this.moveNumber > 12) {
            this.copyGrid(this.scoreBackup, this.scoreGrid);
        }
        this.setCornerScores(this.moveRows[this.moveOrder[this.candidateIndex]], this.moveCols[this.moveOrder[this.candidateIndex]]);
        // Turns candidateIndex into an index into the unshuffled moveRows. The placed cell is the
        // only candidate holding turn, because every candidate was empty.
        this.candidateIndex = 0;
        while (this.board[this.moveRows[this.candidateIndex]][this.moveCols[this.candidateIndex]] != this.turn) {
            ++this.candidateIndex;
        }
        this.clearAround(this.cursorRow, this.cursorCol);
        int rc = this.evaluateMove(false);
        this.committed = 0;
        this.bonusTotal = 0;
        return rc;
    }

    /**
     * When a corner is played, the two cells beside it along the edges get cornerValue and its
     * diagonal neighbour gets edgeValue, replacing their scores. Turn -1 uses 800 and 500, the
     * other side 500 and 300; moves off the corners change nothing.
     */
    public void setCornerScores(int row, int col) {
        if (this.turn == -1) {
            this.cornerValue = 800;
            this.edgeValue = 500;
        } else {
            this.cornerValue = 500;
            this.edgeValue = 300;
        }
        if (row == 0 && col == 0) {
            this.scoreGrid[1][0] = this.cornerValue;
            this.scoreGrid[0][1] = this.cornerValue;
            this.scoreGrid[1][1] = this.edgeValue;
        } else if (row == 0 && col == 7) {
            this.scoreGrid[0][6] = this.cornerValue;
            this.scoreGrid[1][7] = this.cornerValue;
            this.scoreGrid[1][6] = this.edgeValue;
        } else if (row == 7 && col == 0) {
            this.scoreGrid[6][0] = this.cornerValue;
            this.scoreGrid[7][1] = this.cornerValue;
            this.scoreGrid[6][1] = this.edgeValue;
        } else if (row == 7 && col == 7) {
            this.scoreGrid[7][6] = this.cornerValue;
            this.scoreGrid[6][7] = this.cornerValue;
            this.scoreGrid[6][6] = this.edgeValue;
        }
    }

    // Looks one move ahead for each candidate and lowers its score by the opponent's replies
    public void simulateMoves() {
        this.simulating = 1;
        // hasMoves below overwrites moveCount and the move lists with replies, so the candidates
        // are saved here and restored after the loop.
        this.simCount = this.moveCount;
        this.rowIndex = 0;
        while (this.rowIndex < this.simCount) {
            this.savedRows[this.rowIndex] = this.moveRows[this.rowIndex];
            this.savedCols[this.rowIndex] = this.moveCols[this.rowIndex];
            ++this.rowIndex;
        }
        this.cellIndex = 0;
        while (this.cellIndex < this.simCount) {
            // Each candidate is tried as side -1 on the live board, with board and playableGrid
            // backed up first and restored at the end of the iteration. evaluateMove leaves
            // scoreGrid untouched, so scoreGrid needs no backup per candidate.
            this.turn = -1;
            this.copyGrid(this.board, this.boardBackup);
            this.copyGrid(this.playableGrid, this.playableBackup);
            this.countBoth();
            this.savedWhite = this.whiteCount;
            this.board[this.savedRows[this.cellIndex]][this.savedCols[this.cellIndex]] = this.turn;
            this.cursorRow = this.savedRows[this.cellIndex];
            this.cursorCol = this.savedCols[this.cellIndex];
            this.clearAround(this.cursorRow, this.cursorCol);
            this.evaluateMove(false);
            this.countBoth();
            // moveNumber / 50 is integer division: below move 50 the factor is 0, so balance is
            // just the count of 1 cells before the move.
            this.balance = this.savedWhite - this.whiteCount * (this.moveNumber / 50);
            this.turn = 1;
            // Lists side 1's replies to the trial position into moveRows/moveCols.
            this.hasMoves();
            this.moveValues[this.cellIndex] = this.balance;
            this.sumIndex = 0;
            while (this.sumIndex < this.moveCount) {
                this.moveValues[this.cellIndex] = this.moveValues[this.cellIndex] + this.scoreGrid[this.moveRows[this.sumIndex]][this.moveCols[this.sumIndex]];
                ++this.sumIndex;
            }
            // The penalty is balance plus the replies' scores, averaged over the reply count plus
            // one. Example: balance 10 and replies scored 100 and 50 give (10 + 100 + 50) / 3 =
            // 53.
            this.moveValues[this.cellIndex] = this.moveValues[this.cellIndex] / (this.moveCount + 1);
            this.copyGrid(this.boardBackup, this.board);
            this.copyGrid(this.playableBackup, this.playableGrid);
            ++this.cellIndex;
        }
        this.moveCount = this.simCount;
        this.rowIndex = 0;
        while (this.rowIndex < this.moveCount) {
            this.moveRows[this.rowIndex] = this.savedRows[this.rowIndex];
            this.moveCols[this.rowIndex] = this.savedCols[this.rowIndex];
            ++this.rowIndex;
        }
        // The unadjusted scores are kept in scoreBackup for playBestMove to restore.
        this.copyGrid(this.scoreGrid, this.scoreBackup);
        this.fixIndex = 0;
        while (this.fixIndex < this.moveCount) {
            // Example: a candidate scored 1500 with a penalty of 53 drops to 1447.
            this.scoreGrid[this.moveRows[this.fixIndex]][this.moveCols[this.fixIndex]] = this.scoreGrid[this.moveRows[this.fixIndex]][this.moveCols[this.fixIndex]] - this.moveValues[this.fixIndex];
            ++this.fixIndex;
        }
        this.simulating = 0;
        // Leaves turn at -1 whatever it was before the call.
        this.turn = -1;
    }

    /**
     * Counts exact matches of value, so a special cell counts only when its own number is asked
     * for. The counters are fields, so countResult is overwritten on every call.
     */
    public int countPieces(int value) {
        this.countResult = 0;
        for (this.countCol = 0; this.countCol < 8; ++this.countCol) {
            for (this.countRow = 0; this.countRow < 8; ++this.countRow) {
                if (this.board[this.countRow][this.countCol] != value) continue;
                ++this.countResult;
            }
        }
        return this.countResult;
    }

    public void countBoth() {
        // The count of 1 goes to whiteCount and the count of -1 to balance, replacing whatever
        // balance held.
        this.whiteCount = this.countPieces(1);
        this.balance = this.countPieces(-1);
    }
}
