import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** RMS round trips of SaveStore and SaveStore2, and GameBoard's level scores kept in SaveStore. */
public class StoreTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(true, false);
    }

    @AfterClass
    public static void stop() throws Exception {
        Phone.stop();
    }

    @Test
    public void saveStoreKeepsItsBufferInRecordOne() throws Exception {
        Object store = Phone.type("SaveStore").getConstructor(int.class, String.class, String.class)
                .newInstance(8, "T", "x");
        assertFalse((Boolean) Phone.type("SaveStore").getMethod("hasRecords").invoke(store));
        Object data = Phone.field(store.getClass(), "data").get(store);
        data.getClass().getMethod("writeIntAt", int.class, int.class).invoke(data, 42, 4);
        store.getClass().getMethod("save").invoke(store);
        store.getClass().getMethod("save").invoke(store);
        Object again = store.getClass().getConstructor(int.class, String.class, String.class).newInstance(2, "T", "x");
        assertTrue((Boolean) again.getClass().getMethod("hasRecords").invoke(again));
        again.getClass().getMethod("load").invoke(again);
        data = Phone.field(store.getClass(), "data").get(again);
        assertEquals(42, data.getClass().getMethod("readIntAt", int.class).invoke(data, 4));
        assertEquals(1, RecordStore.openRecordStore("T_x", false).getNumRecords());
    }

    @Test
    public void saveStore2KeepsItsFiveValues() throws Exception {
        String[] names = {"currentLevel", "height", "globalScore", "maxCombo", "winnings"};
        for (int i = 0; i < names.length; i++) {
            Phone.set("SaveStore2", names[i], i + 3);
        }
        Phone.call("SaveStore2", "save");
        Phone.call("SaveStore2", "reset");
        Phone.call("SaveStore2", "load");
        assertEquals(0, Phone.get("SaveStore2", "currentLevel"));
        Phone.set("SaveStore2", "store", RecordStore.openRecordStore("wg", true));
        Phone.call("SaveStore2", "load");
        for (int i = 0; i < names.length; i++) {
            assertEquals(i + 3, Phone.get("SaveStore2", names[i]));
        }
    }

    @Test
    public void levelScoresKeepTheBestTimeAndCountPerTheme() throws Exception {
        assertTrue((Boolean) Phone.call("GameBoard", "isLevelAvailable", 16, 900));
        Phone.call("GameBoard", "setLevelScore", 16, 300);
        assertTrue((Boolean) Phone.call("GameBoard", "isLevelAvailable", 16, 299));
        assertFalse((Boolean) Phone.call("GameBoard", "isLevelAvailable", 16, 300));
        Phone.call("GameBoard", "setLevelScore", 15, 1);
        Phone.call("GameBoard", "setLevelScore", 29, 1799);
        Phone.call("GameBoard", "setLevelScore", 30, 5);
        assertEquals(3, Phone.call("GameBoard", "countFilledCells", 1));
        assertEquals(1, Phone.call("GameBoard", "countFilledCells", 2));
        Phone.call("GameBoard", "setLevelTime", 89, 2800);
        Phone.call("GameBoard", "setLevelScore", 89, 77);
        assertEquals(2800, Phone.call("GameBoard", "getLevelTime", 89));
        assertEquals(77, Phone.call("GameBoard", "getLevelScore", 89));
        assertEquals(300, Phone.call("GameBoard", "getLevelScore", 16));
    }
}
