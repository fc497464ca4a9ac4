/*
 * Opens the first level through Puzzles and checks PuzzleScreen's rules by pressing keys or
 * setting fields and calling methods directly. Mark values read here are 0 for empty, 1 for filled
 * and 2 for crossed. BaseScreen.state gives the screen's phase: 5 is the warning, 11 is time up,
 * and 6 and 7 are the end-of-theme texts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** PuzzleScreen's rules on the first level: clue runs, marks, penalties, the clock and scores. */
public class PuzzleRulesTest {

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    private static int state() throws Exception {
        return (Integer) Phone.get("BaseScreen", "state");
    }

    private static byte mark(int[] cell) throws Exception {
        // A cell is given as {row, column}.
        return ((byte[][]) Phone.get(null, "marks"))[cell[0]][cell[1]];
    }

    @Test
    public void cluesCountTheRunsOfEachLine() throws Exception {
        Puzzles.open(false);
        byte[][] solution = {{1, 1, 0, 1, 0}, {1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {1, 0, 1, 0, 1}, {0, 1, 1, 0, 1}};
        // A hand-made grid replaces the level's solution, and the runs are recomputed from it.
        Phone.set(null, "solution", solution);
        Phone.call(null, "computeRowRuns");
        Phone.call(null, "computeColumnRuns");
        // Row 0 (1 1 0 1 0) has runs 2 and 1, row 1 has one run of 5, and the empty row 2 has no
        // runs.
        assertArrayEquals(new byte[] {2, 1, 0, 3, 2}, (byte[]) Phone.get(null, "rowRunCount"));
        byte[][] rowRuns = (byte[][]) Phone.get(null, "rowRuns");
        assertArrayEquals(new byte[] {2, 1}, new byte[] {rowRuns[0][0], rowRuns[0][1]});
        assertEquals(5, rowRuns[1][0]);
        assertArrayEquals(new byte[] {2, 1}, new byte[] {rowRuns[4][0], rowRuns[4][1]});
        assertArrayEquals(new byte[] {2, 2, 2, 1, 2}, (byte[]) Phone.get(null, "colRunCount"));
        byte[][] colRuns = (byte[][]) Phone.get(null, "colRuns");
        assertArrayEquals(new byte[] {2, 1}, new byte[] {colRuns[0][0], colRuns[0][1]});
        // Column 4 reads 0 1 0 1 1 from top to bottom, so its runs are 1 then 2.
        assertArrayEquals(new byte[] {1, 2}, new byte[] {colRuns[4][0], colRuns[4][1]});
    }

    @Test
    public void wrongPicksChargeGrowingPenaltiesAndCrossTheCell() throws Exception {
        Puzzles.open(false);
        // Each wrong pick charges double the previous one, up to 480 ticks. The check allows two
        // extra ticks for frames that pass during the press.
        int[] expected = {120, 240, 480, 480};
        for (int pick = 0; pick < 4; pick++) {
            int[] cell = Puzzles.wrongCell(pick);
            Puzzles.moveTo(cell[0], cell[1]);
            int before = (Integer) Phone.get(null, "elapsedTicks");
            Phone.press(Phone.FIRE);
            Puzzles.waitForBoard();
            int charged = (Integer) Phone.get(null, "elapsedTicks") - before;
            assertTrue(charged + " for pick " + pick, charged >= expected[pick] && charged <= expected[pick] + 2);
            assertEquals(2, mark(cell));
        }
    }

    @Test
    public void starAndHashCrossAndEraseAndFireFillsOnlySolutionCells() throws Exception {
        Puzzles.open(false);
        int[] cell = Puzzles.wrongCell(0);
        Puzzles.moveTo(cell[0], cell[1]);
        // Star crosses the cell, and hash erases it.
        Phone.press('*');
        Puzzles.waitForBoard();
        assertEquals(2, mark(cell));
        Phone.press('#');
        Puzzles.waitForBoard();
        assertEquals(0, mark(cell));
        Phone.press('#', Phone.FIRE);
        Puzzles.waitForBoard();
        assertEquals(0, mark(cell));
        // Hash then fire leaves the wrong cell empty and records no wrong pick.
        assertEquals(0, Phone.get(null, "wrongPicks"));
        byte[][] solution = (byte[][]) Phone.get(null, "solution");
        int row = cell[0];
        assertFalse((Boolean) Phone.call(null, "isRowClear", row));
        for (int col = 0; col < 5; col++) {
            if (solution[row][col] == 1) {
                Puzzles.moveTo(row, col);
                Phone.press(Phone.FIRE);
                Puzzles.waitForBoard();
                assertEquals(1, mark(new int[] {row, col}));
                Phone.press('*');
                Puzzles.waitForBoard();
                // Star does not cross a cell that is already filled.
                assertEquals(1, mark(new int[] {row, col}));
            }
        }
        // The row counts as clear once every solution cell in it is filled.
        assertTrue((Boolean) Phone.call(null, "isRowClear", row));
    }

    @Test
    public void theClockWarnsAtOneMinuteLeftAndTimeUpReturnsToPuzzleSelect() throws Exception {
        Puzzles.open(false);
        // At 1739 ticks the screen enters warning state 5, and it returns to 0 on its own.
        Phone.set(null, "elapsedTicks", 1739);
        Phone.waitFor(() -> state() == 5);
        Phone.waitFor(() -> state() == 0);
        Phone.set(null, "elapsedTicks", 1799);
        // At 1799 ticks it reaches time-up state 11 and then returns to puzzle select.
        Phone.waitFor(() -> state() == 11);
        Phone.waitScene(13);
    }

    @Test
    public void scoresAddTheRemainingTimeToTheGridSizesScore() throws Exception {
        Puzzles.open(false);
        int[] sizes = {5, 10, 15};
        int[] scores = {250, 500, 1000};
        for (int i = 0; i < 3; i++) {
            Phone.set(null, "difficulty", sizes[i]);
            Phone.set(null, "elapsedTicks", 300);
            Phone.call(null, "saveScores");
            // With 300 ticks used, the level score is 1500 plus the size score: 5, 10 and 15 give
            // 250, 500 and 1000. For example, size 10 gives 2000.
            assertEquals(1500 + scores[i], Phone.call("GameBoard", "getLevelScore", 0));
            // totalScore holds only the size score, not the time bonus.
            assertEquals(scores[i], Phone.get(null, "totalScore"));
            assertEquals(300, Phone.call("GameBoard", "getLevelTime", 0));
        }
    }

    @Test
    public void aThemesLastLevelUnlocksTheNextSkinAndTheLastThemeEndsInTheAllSolvedText() throws Exception {
        // With levels 0 to 13 solved, theme 0 opens on level 14, its last level.
        Puzzles.open(false, 0, levels(0, 14));
        assertEquals(14, Phone.get(null, "levelIndex"));
        Puzzles.finish();
        Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertEquals(6, state());
        // Finishing a theme's last level shows state 6 and writes 1 into settings byte 3.
        assertEquals((byte) 1, Phone.call("GameBoard", "readByteAt", 3));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScene(6);
        int[] before = new int[29];
        System.arraycopy(levels(15, 15), 0, before, 0, 15);
        System.arraycopy(levels(45, 14), 0, before, 15, 14);
        // Levels 15 to 29 and 45 to 58 are solved, so theme 5 opens on level 59.
        Puzzles.open(false, 5, before);
        assertEquals(59, Phone.get(null, "levelIndex"));
        Puzzles.finish();
        Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        // Finishing it shows state 7 and leads back to the main menu instead of theme select.
        assertEquals(7, state());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScene(5);
    }

    /**
     * Returns count consecutive level numbers starting at first.
     */
    private static int[] levels(int first, int count) {
        int[] levels = new int[count];
        for (int i = 0; i < count; i++) {
            levels[i] = first + i;
        }
        return levels;
    }
}
