/*
 * Runs one MIDlet, with RMS in memory, for the whole class and calls into its classes by
 * reflection through Phone. It checks the resource index and its images, decodes a palette image
 * built here, and does save and load round trips for both stores and for GameBoard's per-level
 * times and scores. All tests share that one game, so values written by one test can still be
 * there in the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ResourceLoader's index, PngImage's decoding of the packed palette images, the RMS round trips
 * of SaveStore and SaveStore2 and GameBoard's level scores kept in SaveStore.
 */
public class DataTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(true, false);
    }

    @AfterClass
    public static void stop() throws Exception {
        Phone.stop();
    }

    @Test
    public void indexEntriesServeTheirBytes() throws Exception {
        // Entry 149 is read as a level table: byte 0 is the level count, then one side length per
        // level, then side times side cell bytes for each level.
        byte[] levels = (byte[]) Phone.call("ResourceLoader", "getEntryBytes", 149);
        int cells = 0;
        for (int level = 0; level < levels[0]; level++) {
            cells += levels[1 + level] * levels[1 + level];
        }
        assertEquals(90, levels[0]);
        assertEquals(1 + 90 + cells, levels.length);
        byte[] menu = (byte[]) Phone.call("ResourceLoader", "getEntryBytes", 151);
        assertEquals(20, menu.length);
        assertEquals(11, menu[19]);
        // An entry that exists can be empty, and an id outside the index gives null instead of
        // throwing.
        assertEquals(0, ((byte[]) Phone.call("ResourceLoader", "getEntryBytes", 7)).length);
        assertNull(Phone.call("ResourceLoader", "getEntryBytes", 999));
        assertEquals(312, ((Image) Phone.call("ResourceLoader", "loadImage", 2, "P6")).getWidth());
        // Skin sheets 12 to 14: the first pixel column keeps one colour down to just above half
        // height and changes exactly at the half.
        for (int sheet = 12; sheet < 15; sheet++) {
            Image cellSheet = (Image) Phone.call("GameBoard", "loadSkinImage", sheet);
            int[] column = new int[cellSheet.getHeight()];
            cellSheet.getRGB(column, 0, 1, 0, 0, 1, column.length);
            assertEquals(column[0], column[column.length / 2 - 1]);
            assertFalse(column[0] == column[column.length / 2]);
        }
        // Releasing the same id twice does not throw, and entries are still served afterwards.
        Phone.call("ResourceLoader", "release", 2);
        Phone.call("ResourceLoader", "release", 2);
        assertEquals(20, ((byte[]) Phone.call("ResourceLoader", "getEntryBytes", 151)).length);
    }

    @Test
    public void packedImagesDecodeToTheirSizeColoursAndTransparency() throws Exception {
        // Two palettes over one pixel grid. Pixel i uses index i % 3, so pixel 1 is index 1 and
        // pixel 5 is index 2.
        byte[] packed = pack(3, 2, new int[][] {{0xFF00FF, 0xFF0000, 0x0000FF}, {0x00FF00, 0xFF00FF, 0x000000}});
        Object png = Phone.type("PngImage").getConstructor(byte[].class).newInstance((Object) packed);
        Image image = (Image) png.getClass().getMethod("getImage", String.class, boolean.class)
                .invoke(png, "P0", true);
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        int[] rgb = new int[6];
        image.getRGB(rgb, 0, 3, 0, 0, 3, 2);
        // With true, pixel 0 (index 0, 0xFF00FF in palette P0) comes out with alpha 0. The other
        // pixels are opaque.
        assertEquals(0, rgb[0] >>> 24);
        assertEquals(0xFFFF0000, rgb[1]);
        assertEquals(0xFF0000FF, rgb[5]);
        // P1 selects the second palette, and with false its 0xFF00FF at index 1 stays opaque.
        image = (Image) png.getClass().getMethod("getImage", String.class, boolean.class).invoke(png, "P1", false);
        image.getRGB(rgb, 0, 3, 0, 0, 3, 2);
        assertEquals(0xFF00FF00, rgb[0]);
        assertEquals(0xFFFF00FF, rgb[1]);
    }

    /** A 3-colour image, pixel i taking colour i % 3, in the packed format with depth-2 palettes. */
    private static byte[] pack(int w, int h, int[][] palettes) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Each row starts with PNG filter byte 0, so the raw data is 2 rows of 1 + 3 bytes, 8
            // in all.
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write((y * w + x) % 3);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        // Eight bytes of zlib input compress well within 256 bytes. deflate returns the number of
        // bytes used.
        byte[] idat = new byte[256];
        int length = deflater.deflate(idat);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Width, height and the compressed length are stored as value minus one.
        out.writeShort(w - 1);
        out.writeShort(h - 1);
        out.writeByte(8);
        out.writeByte(2);
        out.writeByte(palettes.length);
        for (int[] palette : palettes) {
            out.writeByte(2);
            for (int colour : palette) {
                // Each colour is three bytes: red, then the low 16 bits as green and blue.
                out.writeByte(colour >> 16);
                out.writeShort(colour);
            }
        }
        out.writeShort(length - 1);
        out.write(idat, 0, length);
        return bytes.toByteArray();
    }

    @Test
    public void saveStoreKeepsItsBufferInRecordOne() throws Exception {
        Object store = Phone.type("SaveStore").getConstructor(int.class, String.class, String.class)
                .newInstance(8, "T", "x");
        // A fresh store "T_x" has no records until the first save.
        assertFalse((Boolean) Phone.type("SaveStore").getMethod("hasRecords").invoke(store));
        Object data = Phone.field(store.getClass(), "data").get(store);
        data.getClass().getMethod("writeIntAt", int.class, int.class).invoke(data, 42, 4);
        store.getClass().getMethod("save").invoke(store);
        store.getClass().getMethod("save").invoke(store);
        Object again = store.getClass().getConstructor(int.class, String.class, String.class).newInstance(2, "T", "x");
        assertTrue((Boolean) again.getClass().getMethod("hasRecords").invoke(again));
        again.getClass().getMethod("load").invoke(again);
        data = Phone.field(store.getClass(), "data").get(again);
        // Byte 4 is readable after load even though this instance was created with size 2.
        assertEquals(42, data.getClass().getMethod("readIntAt", int.class).invoke(data, 4));
        assertEquals(1, RecordStore.openRecordStore("T_x", false).getNumRecords());
    }

    @Test
    public void saveStore2KeepsItsFiveValues() throws Exception {
        String[] names = {"unlockedSkin", "height", "globalScore", "maxCombo", "winnings"};
        for (int i = 0; i < names.length; i++) {
            // The five static fields are set to 3 to 7 so each has a different value.
            Phone.set("SaveStore2", names[i], i + 3);
        }
        Phone.call("SaveStore2", "save");
        Phone.call("SaveStore2", "reset");
        Phone.call("SaveStore2", "load");
        // After reset, load restores nothing, and it only reads the values back once store holds
        // the reopened "wg" store again.
        assertEquals(0, Phone.get("SaveStore2", "unlockedSkin"));
        Phone.set("SaveStore2", "store", RecordStore.openRecordStore("wg", true));
        Phone.call("SaveStore2", "load");
        for (int i = 0; i < names.length; i++) {
            assertEquals(i + 3, Phone.get("SaveStore2", names[i]));
        }
        // A save before any load found a record adds one, the newest, which load then reads.
        Phone.set("SaveStore2", "recordId", 0);
        Phone.set("SaveStore2", "winnings", 9);
        Phone.call("SaveStore2", "save");
        Phone.set("SaveStore2", "store", RecordStore.openRecordStore("wg", true));
        Phone.call("SaveStore2", "load");
        assertEquals(9, Phone.get("SaveStore2", "winnings"));
    }

    @Test
    public void levelScoresKeepTheBestTimeAndCountPerTheme() throws Exception {
        // A level without a time counts any time as better. Once 300 is stored, only a strictly
        // smaller time beats it.
        assertTrue((Boolean) Phone.call("GameBoard", "isBetterTime", 16, 900));
        Phone.call("GameBoard", "setLevelTime", 16, 300);
        assertTrue((Boolean) Phone.call("GameBoard", "isBetterTime", 16, 299));
        assertFalse((Boolean) Phone.call("GameBoard", "isBetterTime", 16, 300));
        Phone.call("GameBoard", "setLevelTime", 15, 1);
        Phone.call("GameBoard", "setLevelTime", 29, 1799);
        Phone.call("GameBoard", "setLevelTime", 30, 5);
        // Themes hold 15 levels: theme 1 is levels 15 to 29, which has three timed, and theme 2
        // starts at level 30.
        assertEquals(3, Phone.call("GameBoard", "countSolvedLevels", 1));
        assertEquals(1, Phone.call("GameBoard", "countSolvedLevels", 2));
        Phone.call("GameBoard", "setLevelScore", 89, 2800);
        Phone.call("GameBoard", "setLevelTime", 89, 77);
        // Level 89, the last of 90, keeps its score and time apart, and level 16's time is
        // untouched.
        assertEquals(2800, Phone.call("GameBoard", "getLevelScore", 89));
        assertEquals(77, Phone.call("GameBoard", "getLevelTime", 89));
        assertEquals(300, Phone.call("GameBoard", "getLevelTime", 16));
    }
}
