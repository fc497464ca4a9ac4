/** Opens the first puzzle and plays it through the keys, reading its solution from the screen's fields. */
final class Puzzles {

    /** From the start to the board of the first level, with the help text left. */
    static void open(boolean sound) throws Exception {
        open(sound, 0);
    }

    /**
     * From the start to the board of the first unsolved level of the theme on a page of theme
     * select, after storing a score for each of the given levels.
     */
    static void open(boolean sound, int page, int... solved) throws Exception {
        Phone.toMenu(true, sound);
        for (int level : solved) {
            Phone.storeTime(level, 100);
        }
        Phone.press(Phone.FIRE);
        Phone.waitScene(6);
        for (int i = 0; i < page; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.waitScene(13);
        Phone.press(Phone.FIRE);
        Phone.waitScene(64);
        if ((Integer) Phone.get("BaseScreen", "state") == 8) {
            Phone.press(Phone.LEFT_SOFT);
        }
        waitForBoard();
    }

    static void waitForBoard() throws Exception {
        Phone.waitFor(() -> (Integer) Phone.get("BaseScreen", "state") == 0);
    }

    /** Moves the cursor to a cell with the arrow keys. */
    static void moveTo(int row, int col) throws Exception {
        while ((Integer) Phone.get(null, "cursorCol") != col) {
            Phone.press((Integer) Phone.get(null, "cursorCol") < col ? Phone.RIGHT : Phone.LEFT);
        }
        while ((Integer) Phone.get(null, "cursorRow") != row) {
            Phone.press((Integer) Phone.get(null, "cursorRow") < row ? Phone.DOWN : Phone.UP);
        }
    }

    /** Fills every solution cell with FIRE. */
    static void solve() throws Exception {
        byte[][] solution = (byte[][]) Phone.get(null, "solution");
        for (int row = 0; row < solution.length; row++) {
            for (int col = 0; col < solution.length; col++) {
                if (solution[row][col] == 1) {
                    moveTo(row, col);
                    Phone.press(Phone.FIRE);
                    Phone.waitFor(() -> (Integer) Phone.get("BaseScreen", "state") != 1);
                }
            }
        }
    }

    /** Marks every solution cell but the last as filled, then fills that one with FIRE. */
    static void finish() throws Exception {
        byte[][] solution = (byte[][]) Phone.get(null, "solution");
        byte[][] marks = (byte[][]) Phone.get(null, "marks");
        int last = 0;
        for (int i = 0; i < solution.length * solution.length; i++) {
            if (solution[i / solution.length][i % solution.length] == 1) {
                marks[i / solution.length][i % solution.length] = 1;
                last = i;
            }
        }
        marks[last / solution.length][last % solution.length] = 0;
        moveTo(last / solution.length, last % solution.length);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> (Integer) Phone.get("BaseScreen", "state") == 10);
        Phone.waitFor(() -> (Integer) Phone.get(null, "resultPhase") == 1);
    }

    /** The first cell that is not in the solution, as row and column. */
    static int[] wrongCell(int skip) throws Exception {
        byte[][] solution = (byte[][]) Phone.get(null, "solution");
        for (int i = 0; i < solution.length * solution.length; i++) {
            if (solution[i / solution.length][i % solution.length] != 1 && skip-- == 0) {
                return new int[] {i / solution.length, i % solution.length};
            }
        }
        throw new AssertionError("no empty cell");
    }
}
