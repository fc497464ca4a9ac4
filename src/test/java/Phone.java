import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the packaged game in MicroEmulator as the phone does, presses its keys and reads the
 * game's own classes through the MIDlet's class loader.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final String JAD = "target/picture-logic.jad";

    static ClassLoader game;

    /** Starts the MIDlet from the JAD, with or without WAP-LINK, RMS in memory or in files. */
    static void start(boolean link, boolean fileRms) throws Exception {
        start(link ? JAD : jad(null), fileRms);
    }

    static void start(String jad, boolean fileRms) throws Exception {
        stop();
        Headless.main(new String[] {"--rms", fileRms ? "file" : "memory", "--resizableDevice", "240", "320", jad});
        game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** A copy of the JAD with WAP-LINK set to wapLink, or without it when wapLink is null. */
    static String jad(String wapLink) throws Exception {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(JAD).toPath())) {
            if (!line.startsWith("WAP-LINK")) {
                lines.add(line.replace("MIDlet-Jar-URL: ", "MIDlet-Jar-URL: " + new File("target").toURI()));
            }
        }
        if (wapLink != null) {
            lines.add("WAP-LINK: " + wapLink);
        }
        File copy = File.createTempFile("link", ".jad");
        copy.deleteOnExit();
        Files.write(copy.toPath(), lines);
        return copy.getPath();
    }

    /** Starts and answers the sound question, then waits for the title scene 4. */
    static void toTitle(boolean link, boolean sound) throws Exception {
        start(link, false);
        answerSound(sound);
    }

    static void answerSound(boolean sound) throws Exception {
        waitFor(() -> (Boolean) get("GameCanvas", "menuPhase") && !(Boolean) get("GameCanvas", "splashPhase"));
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitScene(4);
    }

    /** Starts without sound and opens the main menu. */
    static void toMenu(boolean link) throws Exception {
        toMenu(link, false);
    }

    static void toMenu(boolean link, boolean sound) throws Exception {
        toTitle(link, sound);
        press('5');
        waitScene(5);
    }

    /** Ends the game's loop, the intro's too, and waits for its thread, which destroys the MIDlet. */
    static void stop() throws Exception {
        if (game != null) {
            set("GameCanvas", "menuPhase", false);
            set("GameCanvas", "logoPhase", false);
            call("GameCanvas", "stop");
            Object canvas = field(type("GsMainApp"), "canvas").get(get("GameCanvas", "midlet"));
            ((Thread) field(type("GameCanvas"), "thread").get(canvas)).join(15000);
        }
        game = null;
    }

    static boolean isRunning() {
        return MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getClassLoader() == game;
    }

    /** Presses a key, holds it until the game has read it and a frame has passed, and releases it. */
    static void press(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        long end = System.currentTimeMillis() + 2000;
        while ((Integer) call("StateTableFacade", "findActiveValue") != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(80);
        display.keyReleased(key);
        Thread.sleep(60);
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            press(key);
        }
    }

    /** The scene on screen: SudokuScreen's id, or 64 and up for PuzzleScreen; -1 while changing. */
    static int scene() throws Exception {
        Object scene = get("SceneManager", "scene");
        if (scene == null || (Integer) get("SceneManager", "state") != 2) {
            return -1;
        }
        int id = (Integer) get("BaseScreen", "packedSceneState");
        return scene.getClass().getName().equals("PuzzleScreen") ? 64 + id : id;
    }

    static void waitScene(int id) throws Exception {
        waitFor(() -> scene() == id);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out, scene " + scene());
            }
            Thread.sleep(20);
        }
        Thread.sleep(60);
    }

    /**
     * Stores a level's time in the settings bytes where setLevelTime puts it, without the
     * buffer's cursor, which the game thread's paint moves at the same time.
     */
    static void storeTime(int level, int time) throws Exception {
        Object bits = field(type("SaveStore"), "data").get(get("GameBoard", "store"));
        byte[] settings = (byte[]) field(bits.getClass(), "data").get(bits);
        settings[20 + 2 * level] = (byte) (time >> 8);
        settings[21 + 2 * level] = (byte) time;
    }

    static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, game);
    }

    /** A static field of a game class, or a field of the current scene when cls is null. */
    static Object get(String cls, String name) throws Exception {
        Object owner = cls == null ? get("SceneManager", "scene") : null;
        return field(cls == null ? owner.getClass() : type(cls), name).get(owner);
    }

    static void set(String cls, String name, Object value) throws Exception {
        Object owner = cls == null ? get("SceneManager", "scene") : null;
        field(cls == null ? owner.getClass() : type(cls), name).set(owner, value);
    }

    static Field field(Class<?> type, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a static method of a game class, or a method of the current scene when cls is null. */
    static Object call(String cls, String name, Object... args) throws Exception {
        Object owner = cls == null ? get("SceneManager", "scene") : null;
        for (Method m : (cls == null ? owner.getClass() : type(cls)).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(owner, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The device's display as the player sees it. */
    static BufferedImage screen() {
        Object image = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return (BufferedImage) ((J2SEMutableImage) image).getImage();
    }
}
