/*
 * Drives the packaged game in MicroEmulator through Phone as a player would: it presses keys,
 * waits for scene ids, and reads or sets the game's fields to check each job's effect. Every test
 * starts its own MIDlet and the After method stops it, so no state carries over except what file
 * RMS keeps. Scene ids checked here are 4 for the title, 5 for the main menu, 6 for theme select,
 * 13 for puzzle select and 64 and up for a puzzle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** One test a job of the game, each started from the MIDlet in MicroEmulator. */
public class JobsTest {

    @After
    public void stop() throws Exception {
        // Stops the MIDlet each test started, so the next start finds no running game thread.
        Phone.stop();
    }

    @Test
    public void introAsksForSoundAndOpensTheTitleThenTheMainMenu() throws Exception {
        Phone.start(true, false);
        // The splash is showing right after start.
        assertTrue((Boolean) Phone.get("GameCanvas", "splashPhase"));
        Phone.toTitle(true, true);
        assertTrue((Boolean) Phone.get("GameCanvas", "soundOn"));
        assertFalse((Boolean) Phone.get("GameCanvas", "introActive"));
        // With sound chosen, the music player becomes active before the menu opens.
        Phone.waitFor(() -> (Boolean) Phone.get("MusicPlayer", "active"));
        Phone.press('5');
        Phone.waitScene(5);
    }

    @Test
    public void mainMenuMovesOverTwoColumnsAndOpensTheItemsScene() throws Exception {
        Phone.toMenu(true);
        assertEquals(6, Phone.get(null, "itemCount"));
        // The menu has two columns: right goes to 1, then down goes to 3.
        Phone.press(Phone.RIGHT, Phone.DOWN);
        assertEquals(3, Phone.get(null, "cursor"));
        Phone.press(Phone.FIRE);
        Phone.waitScene(9);
        // Without WAP-LINK the menu has one item fewer, so cursor 3, reached here from the digit
        // keys, opens scene 10 instead of 9.
        Phone.toMenu(false);
        assertEquals(5, Phone.get(null, "itemCount"));
        Phone.press('6', '8', '5');
        Phone.waitScene(10);
    }

    @Test
    public void themeSelectKeepsLockedPagesClosedAndStoresTheTheme() throws Exception {
        Phone.toMenu(true);
        Phone.press(Phone.FIRE);
        Phone.waitScene(6);
        // Page 1 is locked, so fire leaves the page at 1 and stays in theme select.
        Phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(1, Phone.get(null, "currentPage"));
        assertEquals(6, Phone.scene());
        for (int level = 0; level < 15; level++) {
            // Gives all 15 levels of the first theme a time, which opens page 1.
            Phone.storeTime(level, 100);
        }
        Phone.press(Phone.LEFT, Phone.RIGHT, Phone.FIRE);
        Phone.waitScene(13);
        // After page 1 is chosen, slot 0 holds 5.
        assertEquals(5, Phone.call("GameBoard", "getSlot", 0));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScene(6);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScene(5);
    }

    @Test
    public void puzzleSelectReachesSolvedLevelsAndTheFirstUnsolvedOne() throws Exception {
        Phone.toMenu(true);
        Phone.storeTime(0, 100);
        Phone.press(Phone.FIRE);
        Phone.waitScene(6);
        Phone.press(Phone.FIRE);
        Phone.waitScene(13);
        // With only level 0 timed, selection opens on level 1, the first unsolved level.
        assertEquals(1, Phone.get(null, "selectedLevel"));
        // Right and down do not move past the first unsolved level, while left still reaches the
        // solved level 0.
        Phone.press(Phone.RIGHT, Phone.DOWN);
        assertEquals(1, Phone.get(null, "selectedLevel"));
        Phone.press(Phone.LEFT);
        assertEquals(0, Phone.get(null, "selectedLevel"));
        Phone.press(Phone.FIRE);
        Phone.waitScene(64);
        // Scene 64 is PuzzleScreen with id 0, and slot 1 records level 0.
        assertEquals(0, Phone.call("GameBoard", "getSlot", 1));
    }

    @Test
    public void solvingAPuzzleShowsTheResultAndSavesItsScores() throws Exception {
        Puzzles.open(false);
        Puzzles.solve();
        // State 10 follows a solved grid.
        Phone.waitFor(() -> (Integer) Phone.get("BaseScreen", "state") == 10);
        int elapsed = (Integer) Phone.get(null, "elapsedTicks");
        assertEquals(elapsed, Phone.call("GameBoard", "getLevelTime", 0));
        // The level score is the remaining time, 1800 minus elapsed ticks, plus 250 for the grid
        // size. For example, 400 ticks gives 1650.
        assertEquals(1800 - elapsed + 250, Phone.call("GameBoard", "getLevelScore", 0));
        Phone.waitFor(() -> (Integer) Phone.get(null, "resultPhase") == 1);
        Phone.press(Phone.LEFT_SOFT);
        // The first left soft in result phase 1 shows the time bonus alone.
        assertEquals(1800 - elapsed, Phone.get(null, "bonusScore"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScene(13);
    }

    @Test
    public void inGameMenuStopsTheMusicTogglesSoundShowsHelpAndLeaves() throws Exception {
        Puzzles.open(true);
        Object music = Phone.get("GameCanvas", "music");
        assertNotNull(((Object[]) Phone.field(music.getClass(), "music").get(music))[0]);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue((Boolean) Phone.get("PuzzleScreen", "menuOpen"));
        // Opening the in-game menu clears the first music slot.
        assertNull(((Object[]) Phone.field(music.getClass(), "music").get(music))[0]);
        Phone.press(Phone.DOWN, Phone.FIRE);
        // Toggling sound sets settings byte 2 to 1, and the player goes inactive.
        assertEquals((byte) 1, Phone.call("GameBoard", "readByteAt", 2));
        assertFalse((Boolean) Phone.get("MusicPlayer", "active"));
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertTrue((Boolean) Phone.get("PuzzleScreen", "helpOpen"));
        Phone.press(Phone.RIGHT);
        // Right turns the help page, which shares SudokuScreen's category index.
        assertEquals(1, Phone.get("SudokuScreen", "categoryIndex"));
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.get("PuzzleScreen", "helpOpen"));
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitScene(5);
    }

    @Test
    public void highScoresPageThroughThemesAndScroll() throws Exception {
        Phone.toMenu(true);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitScene(8);
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, Phone.get("SudokuScreen", "categoryIndex"));
        Phone.press(Phone.DOWN, Phone.DOWN);
        // Two presses down scroll high scores to 38, while in help one press gives -19, so the
        // direction differs between the pages.
        assertEquals(38, Phone.get("SudokuScreen", "scrollY"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScene(5);
    }

    @Test
    public void optionsTurnSoundPickUnlockedSkinsAndOpenAboutAndCredits() throws Exception {
        Phone.toMenu(true);
        Phone.press(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        Phone.waitScene(9);
        // Up reaches the sound row; right writes 1 and left writes 0 into settings byte 2.
        Phone.press(Phone.UP, Phone.RIGHT);
        assertEquals((byte) 1, Phone.call("GameBoard", "readByteAt", 2));
        Phone.press(Phone.LEFT);
        assertEquals((byte) 0, Phone.call("GameBoard", "readByteAt", 2));
        Phone.set("SaveStore2", "unlockedSkin", 1);
        // With only skin 1 unlocked, two presses right still leave settings byte 3 at 1.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT);
        assertEquals((byte) 1, Phone.call("GameBoard", "readByteAt", 3));
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        Phone.waitScene(14);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScene(9);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitScene(15);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScene(9);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScene(5);
    }

    @Test
    public void helpTurnsSevenPagesAndScrollsPageThree() throws Exception {
        Phone.toMenu(true);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitScene(10);
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.DOWN);
        // On page 3, one press down scrolls to -19.
        assertEquals(-19, Phone.get("SudokuScreen", "scrollY"));
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        // Seven pages run from 0 to 6.
        assertEquals(6, Phone.get("SudokuScreen", "categoryIndex"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScene(5);
    }

    @Test
    public void moreGamesOpensTheLinkAndEnds() throws Exception {
        Phone.toMenu(true);
        // A phone that refuses the request once: the main menu comes back and the link still works.
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        List<String> requests = new CopyOnWriteArrayList<String>();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requests.add((String) args[0]);
                        throw new SecurityException();
                    }
                    return method.invoke(emulator, args);
                }));
        try {
            Phone.press(Phone.RIGHT, Phone.FIRE);
            Phone.waitFor(() -> !requests.isEmpty());
            // After the refusal the game returns to the main menu and keeps running.
            Phone.waitScene(5);
        } finally {
            MIDletBridge.setMicroEmulator(emulator);
        }
        // Exactly one request was made, carrying the JAD's link.
        assertEquals(Arrays.asList("http://localhost/games"), requests);
        assertFalse((Boolean) Phone.get("GameCanvas", "suppressPause"));
        Phone.press(Phone.RIGHT, Phone.FIRE);
        // With the real emulator back, the request goes through and the game ends, with
        // suppressPause set.
        Phone.waitFor(() -> !Phone.isRunning());
        assertTrue((Boolean) Phone.get("GameCanvas", "suppressPause"));
        // WAP-LINK NO shows the item but opens nothing.
        Phone.start(Phone.jad("NO"), false);
        Phone.answerSound(false);
        Phone.press('5');
        Phone.waitScene(5);
        // Keeps the current menu object so the wait below can see a new main menu being built.
        Object menu = Phone.get("SceneManager", "scene");
        Phone.press(Phone.RIGHT, Phone.FIRE);
        Phone.waitFor(() -> Phone.scene() == 5 && Phone.get("SceneManager", "scene") != menu);
        assertTrue(Phone.isRunning());
        assertFalse((Boolean) Phone.get("GameCanvas", "suppressPause"));
    }

    @Test
    public void exitShowsItsPicturesAndEndsTheGame() throws Exception {
        Phone.toMenu(true);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.FIRE);
        Phone.waitScene(11);
        assertTrue((Boolean) Phone.get("GameCanvas", "exitPromptShown"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScene(5);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.FIRE);
        Phone.waitScene(11);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue((Boolean) Phone.get("GameCanvas", "promoActive"));
        // The pixel at the centre of the 240 by 320 screen shows the promo colour.
        assertEquals(0xFF402030, Phone.screen().getRGB(120, 160));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> !Phone.isRunning());
    }

    @Test
    public void pauseStopsTheLoopAndTheKeyThatResumesDoesNothingElse() throws Exception {
        Phone.toMenu(true);
        MIDletBridge.getMIDletAccess().pauseApp();
        int ticks = (Integer) Phone.get(null, "stateTicks");
        Thread.sleep(200);
        // While paused, stateTicks does not advance.
        assertEquals(ticks, Phone.get(null, "stateTicks"));
        MIDletBridge.getMIDletAccess().startApp();
        // Waits until the top-left pixel is black before pressing.
        Phone.waitFor(() -> Phone.screen().getRGB(5, 5) == 0xFF000000);
        Phone.press(Phone.RIGHT);
        // The first key after resuming moves nothing; only the second one moves the cursor.
        assertEquals(0, Phone.get(null, "cursor"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.get(null, "cursor"));
    }

    @Test
    public void progressAndSettingsSurviveARestart() throws Exception {
        File stores = new File(System.getProperty("user.home"), ".microemulator");
        if (stores.exists()) {
            // Deleting in reverse path order removes files before their folders, so file RMS
            // starts empty.
            Files.walk(stores.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        Phone.start(true, true);
        assertEquals(0, Phone.call("GameBoard", "getLevelTime", 7));
        Phone.call("GameBoard", "setLevelTime", 7, 321);
        Phone.call("GameBoard", "writeByte", 2, 1);
        Phone.set("SaveStore2", "unlockedSkin", 4);
        Phone.call("SaveStore2", "save");
        Phone.waitFor(() -> !(Boolean) Phone.get("GameCanvas", "splashPhase"));
        Phone.press(Phone.RIGHT_SOFT);
        // Right soft answers the sound question, which leads on to the title.
        Phone.waitScene(4);
        Phone.start(true, true);
        // After a restart on file RMS, the level time, the settings byte and the unlocked skin are
        // all read back.
        assertEquals(321, Phone.call("GameBoard", "getLevelTime", 7));
        assertEquals((byte) 1, Phone.call("GameBoard", "readByteAt", 2));
        assertEquals(4, Phone.get("SaveStore2", "unlockedSkin"));
    }

    @Test
    public void savesFromTheKeyThreadAndTheGameThreadNeverOverlap() throws Exception {
        Phone.start(true, true);
        Throwable[] failure = new Throwable[1];
        Thread keys = new Thread(() -> {
            try {
                for (int i = 0; i < 100; i++) {
                    // This thread and the test thread each save 100 times at once. Any exception
                    // here is kept in failure, since a throw would not reach JUnit from this
                    // thread.
                    Phone.call("GameBoard", "save");
                }
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        keys.start();
        for (int i = 0; i < 100; i++) {
            Phone.call("GameBoard", "save");
        }
        keys.join();
        assertNull(failure[0]);
    }

    @Test
    public void musicPlaysItsTracksWhileSoundIsOnAndTheGameGoesOn() throws Exception {
        Phone.toMenu(true, true);
        // With sound on, the menu plays track 0 and its music slot is filled.
        assertEquals(0, Phone.get("MusicPlayer", "currentMusic"));
        Object music = Phone.get("GameCanvas", "music");
        assertNotNull(((Object[]) Phone.field(music.getClass(), "music").get(music))[0]);
        Phone.press(Phone.FIRE);
        Phone.waitScene(6);
    }
}
