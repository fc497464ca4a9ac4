/*
 * Checks StateTableFacade, a static key table that initialize empties before each test. Tests feed
 * key codes with add and read the single active id with findActiveValue. promoteAll, confirmEntry
 * and ticks of update decide when a row stops reporting and when it leaves the table.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The key table the screens read: a press acts once, the latest wins, released rows expire. */
public class StateTableTest {

    @Before
    public void clear() {
        StateTableFacade.initialize();
    }

    @Test
    public void aPressActsOnceAndTheLatestWins() {
        StateTableFacade.add(-5);
        assertEquals(17, StateTableFacade.findActiveValue());
        StateTableFacade.add(-1);
        assertEquals(13, StateTableFacade.findActiveValue());
        // After promoteAll the earlier presses no longer report an id, so each press is seen once.
        StateTableFacade.promoteAll();
        assertEquals(0, StateTableFacade.findActiveValue());
    }

    @Test
    public void keysMapToTheScreensIdsAndUnknownKeysToNone() {
        int[] keys = {48, 57, 42, 35, -2, -3, -4, -7, -6, 21, -22, 999};
        int[] ids = {1, 10, 11, 12, 14, 15, 16, 22, 23, 23, 22, 0};
        for (int i = 0; i < keys.length; i++) {
            StateTableFacade.add(keys[i]);
            assertEquals(ids[i], StateTableFacade.findActiveValue());
        }
    }

    @Test
    public void releasedRowsExpireSoTheTableNeverFills() {
        for (int press = 0; press < 200; press++) {
            StateTableFacade.add(53);
            StateTableFacade.confirmEntry(53);
            assertEquals(0, StateTableFacade.findActiveValue());
            // Eleven ticks between presses; 200 presses would fill the table if released rows
            // stayed, and the final assert shows a fresh key still gets a row.
            for (int tick = 0; tick < 11; tick++) {
                StateTableFacade.update();
            }
        }
        StateTableFacade.add(54);
        // This press is never confirmed, and twenty ticks leave it active.
        for (int tick = 0; tick < 20; tick++) {
            StateTableFacade.update();
        }
        assertEquals(7, StateTableFacade.findActiveValue());
    }
}
