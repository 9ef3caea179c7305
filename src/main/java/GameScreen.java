/*
 * Supplies shared helpers for a Nokia full-screen canvas: backlight control, colour-depth and
 * screen-size checks, key-code translation, and lookups of per-size layout numbers.
 * getScreenSizeClass sorts the current canvas width into three bands, and getScreenSizeSuffix,
 * getScreenMetric and getLayoutValue all use that band to choose between parallel small, medium
 * and large data. Every size-dependent call reads CountermoveDemo.canvas (and isMonochrome reads
 * CountermoveDemo.display), so those static fields must be assigned before any of these methods
 * run. The rest of the class is constant tables of state numbers, layout values and on-screen
 * text.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;

public abstract class GameScreen extends FullCanvas {
    /**
     * Full brightness passed to DeviceControl.setLights by setBacklight; the off level is a
     * literal 0 there.
     */
    static final int MAX_LIGHT_LEVEL = 100;
    static final int LIGHT_ON_LEVEL = 1;

    static final int KEY_FLAG_ONE = 1;
    static final int KEY_FLAG_ZERO = 0;

    /**
     * Small int codes for keys and actions; they share one number space with the state codes
     * below, so only context tells them apart.
     */
    static final int NO_ACTION = -1;
    static final int ACTION_NONE = 0;
    static final int ACTION_UP = 1;
    static final int ACTION_DOWN = 2;
    static final int ACTION_LEFT = 3;
    static final int ACTION_RIGHT = 4;
    static final int ACTION_FIRE = 5;
    static final int KEY_6 = 6;
    static final int KEY_7 = 7;
    static final int KEY_8 = 8;
    static final int KEY_9 = 9;
    static final int KEY_STAR = 10;
    static final int KEY_POUND = 11;
    static final int KEY_SOFT_LEFT = 12;
    static final int KEY_SOFT_RIGHT = 13;
    static final int KEY_CLEAR = 14;
    static final int KEY_MENU = 15;
    static final int KEY_BACK = 16;

    /**
     * Top-level state codes; the help, pause, end and menu states that follow continue the same
     * numbering.
     */
    static final int STATE_INIT = 0;
    static final int STATE_MENU = 1;
    static final int STATE_PLAY = 2;

    static final String GAME_TITLE = "CountermoveDemo";

    static final int STATE_HELP_FIRST = 0;
    static final int STATE_HELP_SECOND = 1;
    static final int STATE_HELP_THIRD = 2;
    static final int STATE_HELP_FOURTH = 3;
    static final int STATE_HELP_FIFTH = 4;

    static final int STATE_PAUSE = 5;
    static final int STATE_OVER = 6;
    static final int STATE_WIN = 7;
    static final int STATE_SCORE = 8;
    static final int STATE_OPTIONS = 9;
    static final int STATE_ABOUT = 10;
    static final int STATE_EXIT = 11;

    /**
     * Consecutive ints from 12 to 83, the same range as the indexes getScreenMetric reads from the
     * layout tables beyond its four computed cases.
     */
    static final int SCREEN_WIDTH_KEY = 12;
    static final int SCREEN_HEIGHT_KEY = 13;
    static final int SCREEN_CENTER_X_KEY = 14;
    static final int SCREEN_CENTER_Y_KEY = 15;
    static final int LAYOUT_SMALL_BASE = 16;
    static final int LAYOUT_MEDIUM_BASE = 17;
    static final int LAYOUT_LARGE_BASE = 18;
    static final int TEXT_ROW_FIRST = 19;
    static final int TEXT_ROW_SECOND = 20;
    static final int TEXT_ROW_THIRD = 21;
    static final int TEXT_ROW_FOURTH = 22;
    static final int TEXT_ROW_FIFTH = 23;
    static final int BOARD_SIZE = 24;
    static final int BOARD_ORIGIN_X = 25;
    static final int BOARD_ORIGIN_Y = 26;
    static final int CELL_SIZE = 27;
    static final int CELL_HALF = 28;
    static final int PIECE_EMPTY = 29;
    static final int PIECE_PLAYER_ONE = 30;
    static final int PIECE_PLAYER_TWO = 31;
    static final int PIECE_BLANK = 32;
    static final int PIECE_FREE = 33;
    static final int PIECE_HEART = 34;
    static final int PIECE_STAR = 35;
    static final int PIECE_RANDOM = 36;
    static final int PIECE_SOLID = 37;
    static final int COLOR_ONE = 38;
    static final int COLOR_TWO = 39;
    static final int COLOR_THREE = 40;
    static final int MOVE_LIMIT = 41;
    static final int MOVE_STEP = 42;
    static final int MENU_ITEM_FIRST = 43;
    static final int MENU_ITEM_SECOND = 44;
    static final int MENU_ITEM_THIRD = 45;
    static final int MENU_ITEM_FOURTH = 46;
    static final int MENU_ITEM_FIFTH = 47;
    static final int MENU_ITEM_SIXTH = 48;
    static final int SOUND_ON = 49;
    static final int SOUND_OFF = 50;
    static final int VIBRATE_ON = 51;
    static final int VIBRATE_OFF = 52;
    static final int DIFFICULTY_EASY = 53;
    static final int DIFFICULTY_NORMAL = 54;
    static final int DIFFICULTY_HARD = 55;
    static final int FONT_SMALL = 56;
    static final int FONT_MEDIUM = 57;
    static final int FONT_LARGE = 58;
    static final int ANIM_FRAMES = 59;
    static final int ANIM_DELAY = 60;
    static final int ANIM_STEP = 61;
    static final int TIMER_PERIOD = 62;
    static final int TIMER_DELAY = 63;
    static final int SCORE_UNIT = 64;
    static final int SCORE_BONUS = 65;
    static final int SCORE_PENALTY = 66;
    static final int SCORE_LIMIT = 67;
    static final int HIGHLIGHT_COLOR = 68;
    static final int SHADOW_COLOR = 69;
    static final int BORDER_COLOR = 70;
    static final int BACKGROUND_COLOR = 71;
    static final int TEXT_COLOR = 72;
    static final int SELECT_COLOR = 73;
    static final int CURSOR_SIZE = 74;
    static final int CURSOR_OFFSET = 75;
    static final int CURSOR_STEP = 76;
    static final int HELP_PAGE_COUNT = 77;
    static final int HELP_PAGE_FIRST = 78;
    static final int HELP_PAGE_LAST = 79;
    static final int MENU_SPACING = 80;
    static final int MENU_MARGIN = 81;
    static final int MENU_TITLE_ROW = 82;
    static final int MENU_FOOTER_ROW = 83;

    static final int FLAG_SET = 1;

    static String[] LEVEL_DATA = { "3113613163664414360" };

    /**
     * Marker bits inside layout table entries; getScreenMetric tests them on every table read and
     * keeps only the low 16 bits when either is set.
     */
    static final int FLAG_HIGH_BIT = 0x08000000;
    static final int FLAG_MID_BIT = 0x04000000;

    /**
     * Parallel tables indexed by metric number, one per screen size class; the same index must
     * mean the same quantity in all three, and entries 0 to 3 are never read because
     * getScreenMetric computes those from the canvas.
     */
    static final int[] LAYOUT_SMALL_TABLE = { 96, 65, 48, 32, 0, 0, 0, 1, 80, 1, 0, 64, 17, 1, 20, 4, 8, 8, 134217733, 3, 14, 0, 5, 13, 34, 38, 108, 89, 117, 30, 23, 74, 30, 44, 1, 3, 19, 21, 31, 41, 51, 15, 93, 21, 31, 41, 51, 4, 1, 10, 20, 27, 34, 42, 49, 56, 20, 27, 35, 42, 49, 56, 20, 27, 34, 41, 49, 56, 14, 21, 29, 36, 43, 6, 7, 1, 14, 21, 28, 35, 3, 93, 55, 3 };
    static final int[] LAYOUT_MEDIUM_TABLE = { 128, 128, 64, 64, 0, 0, 0, 1, 116, 1, 0, 106, 67108917, 1, 67108913, 5, 13, 13, 134217732, 6, 33, 8, 19, 34, 56, 38, 108, 89, 117, 30, 32, 94, 50, 68, 8, 16, 20, 45, 58, 71, 84, 17, 110, 45, 58, 71, 84, 5, 2, 13, 35, 45, 55, 70, 80, 90, 35, 45, 58, 68, 78, 88, 35, 45, 55, 65, 80, 90, 23, 33, 45, 55, 65, 15, 9, 3, 32, 41, 50, 59, 4, 124, 116, 5 };
    static final int[] LAYOUT_LARGE_TABLE = { 176, 208, 88, 104, 0, 0, 0, 11, 165, 11, 0, 165, 11, 11, 15, 15, 19, 19, 134217730, 8, 53, 28, 39, 54, 76, 68, 173, 119, 187, 56, 45, 131, 75, 103, 4, 20, 38, 60, 76, 92, 108, 31, 154, 60, 76, 92, 108, 19, 13, 16, 55, 69, 83, 102, 116, 130, 55, 69, 86, 100, 114, 128, 55, 69, 83, 97, 116, 130, 35, 49, 66, 80, 94, 25, 14, 5, 55, 69, 83, 97, 4, 172, 192, 7 };

    static final int HELP_PAGE_TOTAL = 3;

    /**
     * Each inner array is one page of text lines, and every page here ends with an empty string.
     */
    static final String[][] INTRO_TEXT = { { "WELCOME TO THE", "`COUNTERMOVE`", "DEMO", "-", "THIS VERSION", "IS LIMITED TO", "30 MOVES", "" }, { "USE `2` OR `8`", "TO MOVE AROUND", "THE MENUS.", "" }, { "PRESS `5` TO", "SELECT OR", "ADVANCE TO", "THE NEXT SCREEN.", "" } };
    /**
     * Pages of plain text end with an empty string like INTRO_TEXT, while the single-string
     * entries carry no such terminator, so code reading this table cannot treat every entry alike.
     */
    static final String[][] HELP_TEXT_FULL = {
        { "13334433344444543350 " },
        { "PLAYERS TAKE", "TURNS TO CAPTURE", "AN OPPONENTS", "COUNTERS AND", "TURN THEM INTO",
          "THEIR OWN COLOUR.", "" },
        { "TO CAPTURE", "COUNTERS YOU", "MUST TRAP A ROW", "OF YOUR", "OPPONENTS",
          "COUNTERS BETWEEN", "TWO OF YOUR OWN.", "" },
        { "A ROW CAN BE IN", "ANY DIRECTION.", "" },
        { "HORIZONTAL...", "" },
        { "5 6 764 0" },
        { "364354344 5 0" },
        { "VERTICAL...", "" },
        { "5 6 845 0" },
        { "445444 5 0" },
        { "OR DIAGONAL...", "" },
        { "5 6 752 0" },
        { "352343 5 0" },
        { "YOU CAN ALSO", "CAPTURE COUNTERS", "IN MANY",
          "DIRECTIONS WITH", "ONE MOVE.", "" },
        { "PRESS `2` OR", "`8` TO MOVE", "THE HIGHLIGHT", "THROUGH THE", "POSSIBLE MOVES.",
          "" },
        { "PRESS THE `5`", "KEY TO PLACE", "YOUR COUNTER", "ON THE BOARD.", "" },
        { "THE GAME ENDS", "WHEN EITHER", "PLAYER CANNOT", "PLACE A COUNTER.", "" },
        { "THE WINNER IS", "THE PLAYER WITH", "THE MOST", "COUNTERS IN THEIR", "COLOUR.", "" },
        { "10 " },
        { "LOOK OUT FOR", "SPECIAL BLOCKS!", "-", "b", "-", "SOLID", "-", "CANNOT BE",
          "CAPTURED.", "" },
        { "d", "-", "BLANK COUNTER", "-", "FREE COUNTER", "TO BE CAPTURED",
          "BY ANY PLAYER.", "" },
        { "c", "-", "HEART", "-", "CAPTURE THIS", "TO EARN A", "FREE TURN.", "" },
        { "a", "-", "STAR COUNTER", "-", "INVERTS COLOURED", "COUNTERS.", "RED BECOMES",
          "BLUE AND BLUE", "BECOMES RED.", "" },
        { "e", "-", "RANDOM COUNTER", "-", "THIS COULD BE", "A STAR COUNTER,",
          "A BLANK COUNTER", "OR A HEART!", "-", "WHICH WILL IT BE?", "" },
        { "HINT: THE CORNERS", "ARE THE MOST", "VALUABLE PARTS", "OF THE BOARD.", "-",
          "A COUNTER CANNOT", "BE CAPTURED ONCE", "PLACED THERE.", "" }
    };

    static final int DEFAULT_PAGE = 0;

    /**
     * Parallel per-size arrays read by getLayoutValue group 0; each rises from 0, and one index
     * selects the matching entry in whichever array fits the screen.
     */
    static int[] COLUMN_OFFSETS_SMALL = { 0, 6, 12, 18, 24, 30, 36, 42, 48, 51, 57, 63, 69, 76, 82, 88, 94, 100, 106, 112, 119, 125, 132, 139, 146, 153, 159, 165, 170, 176, 182, 188, 194, 200, 206, 212, 218, 223, 227, 230, 233, 236, 242, 245 };
    static int[] COLUMN_OFFSETS_MEDIUM = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 68, 76, 84, 92, 101, 109, 117, 125, 133, 141, 149, 157, 165, 173, 182, 191, 199, 207, 215, 223, 231, 239, 247, 255, 263, 271, 279, 287, 295, 299, 303, 307, 312, 320, 324 };
    static int[] COLUMN_OFFSETS_LARGE = { 0, 10, 20, 30, 40, 50, 60, 70, 80, 85, 95, 105, 115, 127, 137, 147, 157, 167, 177, 187, 198, 208, 218, 230, 240, 250, 260, 270, 279, 289, 299, 309, 319, 329, 339, 349, 359, 366, 370, 374, 378, 382, 392, 396 };

    /**
     * Sets light 0 to full or off; there is no level in between.
     */
    public static void setBacklight(boolean on) {
        DeviceControl.setLights(0, on ? MAX_LIGHT_LEVEL : 0);
    }

    /**
     * Treats any display reporting two colours or fewer as monochrome.
     */
    public static boolean isMonochrome() {
        return CountermoveDemo.display.numColors() <= 2;
    }

    /**
     * Unconditionally reports support; nothing is checked.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Width bands: below 120 gives 0, below 170 gives 1, anything else 2; a 128-pixel-wide canvas
     * falls in band 1 and so uses the medium tables.
     */
    public static int getScreenSizeClass() {
        if (CountermoveDemo.canvas.getWidth() < 120) {
            return 0;
        }
        if (CountermoveDemo.canvas.getWidth() < 170) {
            return 1;
        }
        return 2;
    }

    /**
     * One letter per size band from getScreenSizeClass, so a band-1 screen gets "b".
     */
    public static String getScreenSizeSuffix() {
        switch (getScreenSizeClass()) {
            case 0:
                return "a";
            case 1:
                return "b";
            default:
                return "c";
        }
    }

    /**
     * Returns digits 0 to 9 for the number keys, 14 to 16 for three special key codes, and 10 to
     * 14 for directions and fire, or -1 for anything else.
     */
    public static int mapKeyCode(int keyCode) {
        if (keyCode == -10) return 14;
        if (keyCode == -6) return 15;
        if (keyCode == -7) return 16;

        // Codes 48 to 57 are the character codes of '0' to '9'; they are tested before
        // getGameAction because many devices also map number keys such as 2 or 8 to directions,
        // and the digit must win.
        if (keyCode == 48) return 0;
        if (keyCode == 49) return 1;
        if (keyCode == 50) return 2;
        if (keyCode == 51) return 3;
        if (keyCode == 52) return 4;
        if (keyCode == 53) return 5;
        if (keyCode == 54) return 6;
        if (keyCode == 55) return 7;
        if (keyCode == 56) return 8;
        if (keyCode == 57) return 9;

        // Only keys that are neither special nor digits reach the game-action fallback; FIRE
        // returns 14, the same value as key code -10.
        switch (CountermoveDemo.canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                return 10;
            case Canvas.LEFT:
                return 12;
            case Canvas.RIGHT:
                return 13;
            case Canvas.DOWN:
                return 11;
            case Canvas.FIRE:
                return 14;
            default:
                return -1;
        }
    }

   /**
    * Indexes 0 to 3 are width, height and their halves taken live from the canvas; higher indexes
    * come from the table for the current size band, so a result can change if the canvas is
    * resized.
    */
   public static int getScreenMetric(int metric) {
       switch (metric) {
           case 0: return CountermoveDemo.canvas.getWidth();
           case 1: return CountermoveDemo.canvas.getHeight();
           case 2: return CountermoveDemo.canvas.getWidth() / 2;
           case 3: return CountermoveDemo.canvas.getHeight() / 2;
           default:
               int value;
               switch (getScreenSizeClass()) {
                   case 0:
                       value = LAYOUT_SMALL_TABLE[metric];
                       break;
                   case 1:
                       value = LAYOUT_MEDIUM_TABLE[metric];
                       break;
                   default:
                       value = LAYOUT_LARGE_TABLE[metric];
                       break;
               }

               // High flag: negate the low 16 bits; mid flag: offset back from the horizontal centre
               if ((value & FLAG_HIGH_BIT) != 0) {
                   // A stored value of FLAG_HIGH_BIT | 5 returns -5; any bits above the low 16 are
                   // discarded.
                   return -(value & 0xFFFF);
               }

               // Reached only when the high flag is clear, so an entry with both bits set is
               // negated rather than offset; on a 128-wide canvas, FLAG_MID_BIT | 20 gives 64 - 20
               // = 44.
               if ((value & FLAG_MID_BIT) != 0) {
                   return CountermoveDemo.canvas.getWidth() / 2 - (value & 0xFFFF);
               }

               // Unflagged entries are returned as stored.
               return value;
       }
   }

    /**
     * Only group 0 has data; any other group returns 0 whatever the index, while an index outside
     * the chosen array throws ArrayIndexOutOfBoundsException.
     */
    public static int getLayoutValue(int group, int index) {
        switch (group) {
            case 0:
                switch (getScreenSizeClass()) {
                    case 0:
                        return COLUMN_OFFSETS_SMALL[index];
                    case 1:
                        return COLUMN_OFFSETS_MEDIUM[index];
                    default:
                        return COLUMN_OFFSETS_LARGE[index];
                }
            default:
                return 0;
        }
    }
}
