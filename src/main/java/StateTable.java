/**
 * Fixed-capacity state table.
 * <p>
 * Each row stores 4 ints:
 * [0] = stateId
 * [1] = age
 * [2] = timer
 * [3] = status (0=deleted, 1=created, 2=confirmed)
 */
public final class StateTable {

    /** Max stored rows. */
    private static final int CAPACITY = 64;

    /** Ints per row. */
    private static final int ROW_SIZE = 4;

    /**
     * Rows are packed from row 0, and only the first count rows are live. initTable must run
     * before any other call.
     */
    private static int[] data;
    private static int count;

    /** Allocate internal storage. */
    public static final void initTable() {
        // 64 rows of 4 ints gives 256 ints.
        data = new int[CAPACITY * ROW_SIZE];
    }

    private static int rowOffset(int row) {
        return row * ROW_SIZE;
    }

    private static int getValue(int row, int col) {
        return data[rowOffset(row) + col];
    }

    private static void setValue(int row, int col, int value) {
        data[rowOffset(row) + col] = value;
    }

    private static void incValue(int row, int col) {
        data[rowOffset(row) + col] = data[rowOffset(row) + col] + 1;
    }

    /** Compact data by removing deleted rows (status == 0). */
    private static void collect() {
        // Compaction is stable, so surviving rows keep their order for the first-match and
        // last-match scans.
        int write = 0;
        for (int i = 0; i < count; i++) {
            if (getValue(i, 3) != 0) {
                if (i != write) {
                    // write is below i here, so source and target rows never overlap.
                    BitUtils.arrayCopy(data, i * ROW_SIZE, data, write * ROW_SIZE, ROW_SIZE);
                }
                write++;
            }
        }
        count = write;
    }

    /** Update ages/timers; returns true if any state was deleted. */
    private static boolean tick() {
        boolean deleted = false;

        for (int i = 0; i < count; i++) {
            int status = getValue(i, 3);
            // Created rows only age. Confirmed rows run the timer and are marked deleted on the
            // tick that takes it to 11.
            if (status == 1) {
                incValue(i, 1);
            } else {
                incValue(i, 2);
                if (getValue(i, 2) > 10) {
                    setValue(i, 3, 0);
                    deleted = true;
                }
            }
        }
        return deleted;
    }

    /** Add a new state. */
    public static final void addEntry(int stateId) {
        // New rows go at index count, which must stay below CAPACITY.
        setValue(count, 0, stateId);
        setValue(count, 1, 0);
        setValue(count, 2, 0);
        setValue(count, 3, 1);
        count++;
    }

    /** Confirm the first matching created state (status==1 -> 2). */
    public static final void confirm(int stateId) {
        // Only the earliest created row with this id is confirmed. Duplicates stay created.
        for (int i = 0; i < count; i++) {
            if (getValue(i, 0) == stateId && getValue(i, 3) == 1) {
                setValue(i, 3, 2);
                return;
            }
        }
    }

    /** Advance timers and compact the table if something was deleted. */
    public static final void advance() {
        if (tick()) {
            collect();
        }
    }

    /** Mark all created states as confirmed. */
    public static final void promote() {
        for (int i = 0; i < count; i++) {
            if (getValue(i, 3) == 1) {
                setValue(i, 3, 2);
            }
        }
    }

    /** Returns the stateId of the last active state (status==1), or 0 if none. */
    public static final int findActiveValue() {
        int result = 0;
        // Every row is scanned, so the latest-added created row wins. A stored stateId of 0 also
        // yields 0.
        for (int i = 0; i < count; i++) {
            if (getValue(i, 3) == 1) {
                result = getValue(i, 0);
            }
        }
        return result;
    }
}
