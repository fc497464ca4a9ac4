/*
 * Runs the game's non-play scenes: timed splash, language and sound prompts, title, main menu,
 * theme pages, level grid, options, score list, help pages, link launch, two static text screens
 * and an exit prompt. Each scene reads one key code per frame from
 * StateTableFacade.findActiveValue, changes its own fields and leaves through
 * SceneManager.requestScene, after which init runs for the new scene number. Settings persist
 * through GameBoard.readByteAt and writeByte: byte 1 is read back as the language row, byte 2
 * holds the sound choice and byte 3 the skin. Progress comes from GameBoard.countSolvedLevels per
 * theme id, and the order array maps page positions to those ids. The help, about and credits
 * screens share static fields with PuzzleScreen, so the help pages can also run as a popup through
 * updateHelpPopup and paintHelp.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Front-end screens for every menu scene. init, update and draw all switch on
 * BaseScreen.packedSceneState, so a new scene needs a case in each. images, levelTable, itemData
 * and menuData live only from init to release.
 */
public final class SudokuScreen extends BaseScreen {
    // =========================================================
    // Launch Flags / App State
    // =========================================================
    public static boolean hasSave;

    // =========================================================
    // Layout State
    // =========================================================
    private static int offsetX;
    /**
     * offsetX and offsetY place a 240 by 320 design area centred on the canvas, and most screens
     * add them to fixed coordinates. initLayout recomputes both on every scene entry; a 240 by 400
     * canvas gives offsetX 0 and offsetY 40, and a canvas smaller than the design size gives
     * negative offsets.
     */
    private static int offsetY;

    // =========================================================
    // Scene State
    // =========================================================
    private Image[] images;

    // =========================================================
    // Menu / Selection State
    // =========================================================
    public static int selectedIndex;
    /**
     * Main menu cursor. initMainMenu does not reset it, so returning to the screen keeps the
     * last item.
     */
    private int cursor;
    /**
     * Number of main menu records in itemData: 6 when the WAP-LINK property is present and 5
     * otherwise, so cursor runs 0..itemCount - 1.
     */
    private int itemCount;
    /**
     * Main menu records, 4 bytes each: x and y relative to the offsets, an item type that picks
     * the icon column and label, and the scene number requested on confirm. Record i starts at i *
     * 4, as in cursor << 2.
     */
    private byte[] itemData;
    /**
     * Theme id order[currentPage], kept so confirmCategory can write it to slot 0 without
     * recomputing it.
     */
    private int pendingTheme;
    /**
     * Category page, 0..5. It is a position in order, not a theme id.
     */
    private int currentPage;
    /**
     * Number of solved levels, 0..15, of the theme being shown.
     */
    private int solvedCount;
    /**
     * Level grid cursor, 0..14, used both as the cell index in paintCells and as the row index
     * into levelTable.
     */
    private int selectedLevel;
    /**
     * Per-level rows built by loadPuzzleData and read through getCell and drawCell. release sets
     * it to null, so the puzzle scene must be initialised again before it paints.
     */
    private int[] levelTable;
    /**
     * Three 4-byte option records, rebuilt by buildOptionData each time the options scene opens.
     */
    private byte[] menuData;

    // =========================================================
    // Scroll / Timer State
    // =========================================================
    private int scrollOffset;
    /**
     * Frames left before the main menu label starts scrolling.
     */
    private int scrollDelay;
    /**
     * Counts title paints; loadScreenImage resets it to 0 on each title visit.
     */
    private int frameCounter;

    // =========================================================
// Category / Theme State
// =========================================================
    public static byte[] order = {0, 5, 2, 4, 1, 3};

    // =========================================================
// About / Menu Flags
// =========================================================
    public static boolean aboutSelected = false;
    /**
     * aboutSelected, creditsSelected and skinSelected mirror selectedIndex 1, 2 and 3.
     * paintOptions recomputes all three on every paint, so a value set elsewhere lasts only until
     * the next paint.
     */
    public static boolean creditsSelected = false;
    public static boolean skinSelected = false;

    // =========================================================
// Help / Scoreboard Screen
// =========================================================
    private static Image bgImage;
    /**
     * Four-frame arrow strip shared by the scoreboard, the help pages and the help popup. Each of
     * their init methods reloads it, and their exit keys set it to null.
     */
    private static Image arrowImage;
    /**
     * Page index shared by the scoreboard, 0..5, and the help pages, 0..6. Both init methods set
     * it to 0.
     */
    private static int categoryIndex;
    /**
     * Vertical scroll of the scoreboard list and help text. The scoreboard and updateHelpPopup
     * keep it in 0..maxScroll, while updateHelp moves it down from 0 and paintHelp adds it to the
     * page 3 line positions.
     */
    private static int scrollY;
    /**
     * Scroll limit. paintHighScore recomputes it each paint from the list height, and paintHelp
     * sets it only while page 3 is drawn, so the update keys always see the value from the last
     * paint.
     */
    private static int maxScroll;
    /**
     * Width of the help background image; paintHelp centres the help box on it inside the 240 px
     * design width.
     */
    private static int helpBoxWidth;
    /**
     * arrowWidth is a quarter of the strip width, rounded down, and arrowHeight the full strip
     * height; both are set again whenever arrowImage is reloaded.
     */
    private static int arrowWidth;
    private static int arrowHeight;
    /**
     * Gates the bottom help arrow. paintHelp sets it whenever page 3 is drawn, and a left or right
     * key in updateHelp or updateHelpPopup clears it.
     */
    public static boolean showHelpArrow;

    /**
     * Vertical offset added to every line of help page 6; only the -1 and -2 keys read in
     * paintHelp change it.
     */
    public static int helpOffset = 0;


    // =========================================================
    // Lifecycle
    // =========================================================
    public final void init() {
        GameBoard.resetScroll();
        // initLayout has to run before the switch because it allocates the images array that every
        // scene loader below writes into; after a release that array is null.
        initLayout();

        // Scene 3 and unknown numbers load nothing here. Scenes 12 and 14 share initAbout, and
        // paint the same text through paintAbout.
        switch (BaseScreen.packedSceneState) {
            case 0:
                loadSplash();
                return;
            case 1:
                initLanguage();
                return;
            case 2:
                initSoundPrompt();
                return;
            case 4:
                loadScreenImage();
                return;
            case 5:
                initMainMenu();
                return;
            case 6:
                initCategory();
                return;
            case 7:
                initWapLink();
                return;
            case 8:
                initHighScore();
                return;
            case 9:
                initOptions();
                return;
            case 10:
                initHelp();
                return;
            case 11:
                initExitConfirm();
                return;
            case 12:
                initAbout();
                return;
            case 13:
                initPuzzle();
                return;
            case 14:
                initAbout();
                return;
            case 15:
                initCredits();
                return;
            default:
                return;
        }
    }

    /**
     * Drops the per-scene images and the three data arrays so they can be collected. Images held
     * in other fields, such as arrowImage, bgImage, screenImage and bannerImage, are cleared by
     * their own scenes' keys instead.
     */
    public final void release() {
        releaseImages();
        levelTable = null;
        itemData = null;
        menuData = null;
    }

    /**
     * Scenes 12 and 14 share updateAbout; scene 3 and unknown numbers do nothing before
     * promoteAll.
     */
    public final void update() {
        switch (BaseScreen.packedSceneState) {
            case 0:
                updateSplashTimer();
                break;
            case 1:
                updateLanguage();
                break;
            case 2:
                updateSoundPrompt();
                break;
            case 4:
                updateScreen();
                break;
            case 5:
                updateMainMenu();
                break;
            case 6:
                updateCategory();
                break;
            case 7:
                updateWapLink();
                break;
            case 8:
                updateHighScore();
                break;
            case 9:
                updateOptions();
                break;
            case 10:
                updateHelp();
                break;
            case 11:
                updateExitConfirm();
                break;
            case 12:
                updateAbout();
                break;
            case 13:
                updatePuzzle();
                break;
            case 14:
                updateAbout();
                break;
            case 15:
                updateCredits();
                break;
            default:
                break;
        }
        // promoteAll runs after every scene's update, including an update that has just requested
        // a new scene.
        StateTableFacade.promoteAll();
    }

    public final void draw() {
        switch (BaseScreen.packedSceneState) {
            case 0:
                paintSplash();
                return;
            case 1:
                paintLanguage();
                return;
            case 2:
                paintSoundPrompt();
                return;
            case 4:
                paintScreen();
                return;
            case 5:
                paintMainMenu();
                return;
            case 6:
                paintCategory();
                return;
            // Scene 7 shares the empty default branch, so the link scene paints nothing while
            // updateWapLink leaves it.
            case 7:
            default:
                return;
            case 8:
                paintHighScore();
                return;
            case 9:
                paintOptions();
                return;
            case 10:
                paintHelp();
                return;
            case 11:
                paintExitConfirm();
                return;
            case 12:
                paintAbout();
                return;
            case 13:
                paintPuzzle();
                return;
            case 14:
                paintAbout();
                return;
            case 15:
                paintCredits();
                return;
        }
    }

    /**
     * The shift halves the spare width; for a 176 px wide canvas (176 - 240) >> 1 is -32, so
     * content laid out for 240 px overflows both sides equally.
     */
    private void initLayout() {
        offsetX = (GameCanvas.width - 240) >> 1;
        offsetY = (GameCanvas.height - 320) >> 1;
        // A new 8-slot array is made on every scene entry. Each scene uses the slot numbers for
        // its own images, and release drops them.
        images = new Image[8];
    }

    /**
     * Returns early when images is already null, so a second release, or one before any init, does
     * nothing.
     */
    private void releaseImages() {
        if (images == null) {
            return;
        }

        // Clears all 8 slots that initLayout allocated before dropping the array itself.
        for (int i = 0; i < 8; i++) {
            images[i] = null;
        }
        images = null;
    }

    // =========================================================
    // Shared Assets / Layout Helpers
    // =========================================================
    private void loadFrontImage() {
        // Slot 0 holds the header image drawn along the top of the category and puzzle screens;
        // paintOptions reloads it after each skin change.
        images[0] = GameBoard.loadSkinImage(9);
    }

    /**
     * Fills a w by h rectangle offset by inset on both axes, as two overlapping rectangles so the
     * four corner pixels stay empty. Callers draw a picture at the same x and y on top, so the
     * frame shows as an inset-wide strip below and to the right of it: 3 px for menu items, 2 px
     * for cells and the preview.
     */
    private void drawFrame(int x, int y, int w, int h, int inset) {
        int color;
        byte style;
        // The frame colour follows stored byte 3, the same byte initOptions reads as the skin.
        // Any value outside 1..5 uses the default colour.
        switch ((style = GameBoard.readByteAt(3))) {
            case 1:
                color = -7323584;
                break;
            case 2:
                color = -11449461;
                break;
            case 3:
                color = -11974327;
                break;
            case 4:
                color = -12616653;
                break;
            case 5:
                color = -9861995;
                break;
            default:
                color = -8492746;
                break;
        }

        // Narrower rectangle: full height, one pixel in from each side.
        Draw.fillRectColor(x + inset + 1, y + inset, w - 2, h, color);
        // Shorter rectangle: full width, one pixel in from top and bottom; together the two leave
        // only the corners unfilled.
        Draw.fillRectColor(x + inset, y + inset + 1, w, h - 2, color);
    }

    /**
     * Stretches a horizontal image to about maxWidth by slicing it into quarters: the first two
     * quarters form the left cap, the third quarter is tiled, and the last quarter forms the right
     * cap. The result is centred on centerX with its top at top, and a null image draws nothing.
     */
    public static final void drawImageFit(Image image, int centerX, int top, int maxWidth) {
        if (image == null) {
            return;
        }

        int imgW = Draw.getImageWidth(image);
        int imgH = Draw.getImageHeight(image);

        // An image at least as wide as the target is drawn whole and centred, never shrunk.
        if (imgW >= maxWidth) {
            Draw.drawImage(image, centerX - (imgW / 2), top);
            return;
        }

        // fixed must be positive, so a narrower image must be at least 4 px wide or the division
        // below divides by zero. Example: imgW 40 and maxWidth 100 give fixed 10, extraWidth 70,
        // tileCount 7 and totalWidth 100, starting 50 px left of centerX.
        int fixed = imgW >> 2;
        int extraWidth = maxWidth - (fixed * 3);
        // The tile count rounds down, so the drawn width can fall short of maxWidth: 105 with
        // fixed 10 still draws 100 px.
        int tileCount = extraWidth / fixed;
        int totalWidth = fixed * 3 + tileCount * fixed;
        int startX = centerX - (totalWidth / 2);

        Draw.drawRegion(image, startX, top, 0, 0, fixed * 2, imgH, 0);

        int drawX = startX + fixed * 2;
        for (int i = 0; i < tileCount; i++) {
            Draw.drawRegion(image, drawX, top, fixed * 2, 0, fixed, imgH, 0);
            drawX += fixed;
        }

        // The right cap starts at imgW - fixed, so when imgW is not a multiple of 4 it still uses
        // the true last pixels. Example: imgW 42 gives fixed 10, and source columns 30 and 31 are
        // never drawn.
        Draw.drawRegion(image, drawX, top, imgW - fixed, 0, fixed, imgH, 0);
    }

    // =========================================================
    // Splash Scene
    // =========================================================
    private void loadSplash() {
        // Slot 1 holds the image shown in the last splash phase. A failed load of either splash
        // resource prints its stack trace, and that field keeps its earlier value.
        images[1] = ResourceLoader.loadDefaultImage(7);

        try
        {
            spImage = Image.createImage("/sp.png");
            moImage = Image.createImage("/mo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void updateSplashTimer() {
        // stateTicks is not declared in this class; scene 2, the sound prompt, is requested once
        // it passes 150, and any value above 150 also meets the first test.
        if (stateTicks >= 16 && stateTicks > 150) {
            SceneManager.requestScene(2);
        }
    }

    /**
     * Three timed phases, each filling the whole screen white before drawing, so a later phase
     * fully covers the earlier one in the same paint: ticks 0..49 show moImage, 50..99 spImage,
     * and 100 onward images[1].
     */
    private void paintSplash() {
        if (stateTicks >= 0) {
            paintMo();
        }

        if (stateTicks >= 50) {
            paintSpImage();
        }

        if (stateTicks >= 100) {
            Draw.fillRectColor(0, 0, GameCanvas.width, GameCanvas.height, -1);
            // The centring assumes images[1] is 160 by 95 and uses the full canvas size, not
            // offsetX and offsetY.
            Draw.drawImage(images[1], (GameCanvas.width - 160) >> 1, (GameCanvas.height - 95) >> 1);
        }
    }

    private void paintSpImage() {
        Draw.fillRectColor(0, 0, GameCanvas.width, GameCanvas.height, -1);
        // Centred from the image's own size; spImage must be loaded, because paintSplash calls
        // this from tick 50 on.
        Draw.drawImage(spImage, (GameCanvas.width - spImage.getWidth()) >> 1, (GameCanvas.height - spImage.getHeight()) >> 1);
    }

    private void paintMo() {
        Draw.fillRectColor(0, 0, GameCanvas.width, GameCanvas.height, -1);
        Draw.drawImage(moImage, (GameCanvas.width - moImage.getWidth()) >> 1, (GameCanvas.height - moImage.getHeight()) >> 1);
    }

    // =========================================================
    // Language / Sound Screens
    // =========================================================
    private void initLanguage() {
        // With a save the language row comes back from byte 1; without one the list starts at the
        // first row.
        if (hasSave) {
            selectedIndex = GameBoard.readByteAt(1);
            return;
        }

        selectedIndex = 0;
    }

    private void updateLanguage() {
        // Across these screens 3 or 13 act as up, 9 or 14 as down, 5 or 15 as left, 7 or 16 as
        // right, 6, 17 or 23 as confirm and 22 as back, as the level grid's -5, -1, +1 and +5
        // moves show.
        int key = StateTableFacade.findActiveValue();
        switch (key) {
            case 3:
            case 13:
                if (selectedIndex <= 0) {
                    return;
                }
                selectedIndex--;
                return;
            // Left and right are read but do nothing on this vertical list.
            case 5:
            case 15:
                return;
            case 6:
            case 17:
            case 23:
                // The chosen row goes to GameBoard.setLanguage before the sound prompt opens.
                GameBoard.setLanguage(selectedIndex);
                SceneManager.requestScene(2);
                return;
            case 7:
            case 16:
                return;
            case 9:
            case 14:
                // Rows run 0..5, matching the six texts drawn in paintLanguage.
                if (selectedIndex >= 5) {
                    return;
                }
                selectedIndex++;
                return;
            default:
                return;
        }
    }

    private void paintLanguage() {
        GameBoard.drawBackground();
        // The wrapped text fills the top of the box. Rows use texts 1..6, 17 px apart from offsetY
        // + 140, so row 2 sits at offsetY + 174 with marker glyph 68 15 px to its left.
        GameBoard.drawFrameBox(offsetX + 24, offsetY + 85, 192, 170);
        GameBoard.drawTextWrapped(offsetX + 29, offsetY + 90, 182, 45, 0, 1, 0);

        int x = offsetX + 79;
        int y = offsetY + 140;
        for (int i = 0; i < 6; i++) {
            GameBoard.drawText(x, y, i + 1, 0);
            if (i == selectedIndex) {
                GameBoard.drawGlyph(offsetX + 64, y, 68, 0);
            }
            y += 17;
        }

        GameBoard.drawArrows(1);
    }

    /**
     * The splash images are not drawn after this point, so their fields are cleared for
     * collection.
     */
    private void initSoundPrompt() {
        spImage = null;
        moImage = null;
        // The prompt row is restored from byte 2, which updateSoundPrompt writes as 0 or 1.
        selectedIndex = GameBoard.readByteAt(2);
    }

    private void updateSoundPrompt() {
        int key = StateTableFacade.findActiveValue();
        switch (key) {
            case 3:
            case 13:
                // Up and down set the row directly instead of stepping it, so the two-row list
                // needs no bounds checks.
                selectedIndex = 0;
                return;
            case 6:
            case 17:
            case 23:
                // Byte 2 stores 0 for the first row (sound on) and 1 otherwise; initSoundPrompt
                // reads it back as the row.
                GameBoard.writeByte(2, selectedIndex == 0 ? 0 : 1);
                // Music follows the same choice at once; row 0 enables it.
                MusicPlayer.setEnabled(selectedIndex == 0);
                // Goes on to scene 4, whose update reapplies the same setting from selectedIndex
                // on every frame.
                SceneManager.requestScene(4);
                return;
            case 9:
            case 14:
                selectedIndex = 1;
                return;
            default:
                return;
        }
    }

    private void paintSoundPrompt() {
        GameBoard.drawBackground();
        GameBoard.drawFrameBox(offsetX + 20, offsetY + 105, 200, 110);
        Draw.graphics.setColor(0);
        Draw.graphics.drawString("\u58f0\u97f3\u5f00\u542f?", offsetX + 25 + 60, offsetY + 110, 0);
        Draw.graphics.drawString("\u662f", offsetX + 100, offsetY + 165, 0);
        Draw.graphics.drawString("\u5426", offsetX + 100, offsetY + 185, 0);

        // Only index 1 places the marker on the second row. Any other value, such as a stored byte
        // above 1, shows it on the first row, yet confirming without moving then stores 1, because
        // only index 0 stores 0.
        int y = selectedIndex == 1 ? 185 : 165;
        GameBoard.drawGlyph(offsetX + 85, offsetY + y, 68, 0);
        GameBoard.drawArrows(1);
    }

    // =========================================================
    // Title Screen
    // =========================================================
    public Image spImage;
    /**
     * spImage and moImage are the splash images, loaded by loadSplash and cleared by
     * initSoundPrompt. screenImage and bannerImage belong to the title scene and are cleared when
     * it moves on.
     */
    public Image moImage;
    private Image screenImage;
    private Image bannerImage;

    /**
     * A failed load is ignored and screenImage keeps its earlier value; the counter restarts for
     * the new title visit.
     */
    private void loadScreenImage() {
        try {
            screenImage = Image.createImage("/screen.png");
        } catch (Exception e) {
        }

        bannerImage = ResourceLoader.loadImage(11, "P5");
        frameCounter = 0;
    }

    private void updateScreen() {
        // When entered from the sound prompt, selectedIndex still holds its row, so music stays
        // enabled only if row 0 was chosen; the call repeats on every title frame.
        MusicPlayer.setEnabled(selectedIndex == 0);

        int key = StateTableFacade.findActiveValue();
        switch (key) {
            // Only code 6 leaves the title; 17 and 23, which confirm on other screens, are ignored
            // here. Both title images are dropped before the main menu loads.
            case 6:
                screenImage = null;
                bannerImage = null;
                SceneManager.requestScene(5);
                return;
            default:
                return;
        }
    }

    private void paintScreen() {
        final int screenHeight = 256;

        Draw.fillRectColor(0, 0, GameCanvas.width, GameCanvas.height, -16777216);
        Draw.drawImage(screenImage, offsetX, offsetY);

        int textWidth = GameBoard.getTextWidth(85);

        // The label block is centred in the 240 px design width using the width of text 85.
        // drawImageFit then stretches bannerImage to that width plus 24.
        int iconX = offsetX + ((240 - textWidth) >> 1);
        int iconY = offsetY + screenHeight;
        // Example: text 85 being 100 px wide puts iconX at offsetX + 70, centres the banner at
        // offsetX + 120 and asks for a 124 px banner at offsetY + 278, with the label 20 px right
        // of iconX.
        int iconW = textWidth + 24;
        int labelY = iconY + 22;
        drawImageFit(bannerImage, iconX + (textWidth >> 1), labelY, iconW);
        Draw.graphics.drawString("\u63095\u952e", iconX + 20, labelY + 3, 0);

        // Incremented once per paint.
        frameCounter++;
    }

    // =========================================================
    // Main Menu
    // =========================================================
    private void initMainMenu() {
        // scrollOffset and scrollDelay restart below so the label begins unscrolled; music track 0
        // starts on each menu entry.
        loadMenuImages();
        GameBoard.loadSkinIcon();
        loadMenuItems();
        scrollOffset = 0;
        scrollDelay = 0;
        GameCanvas.music.play(0);
    }

    /**
     * Items sit two per row: up and down move the cursor by 2, left and right by 1. Down needs
     * cursor < itemCount - 2, so with 5 items cursor 2 can go down to 4 but cursor 3 cannot. Every
     * move restarts the label scroll and holds it for 15 paints.
     */
    private void updateMainMenu() {
        switch (StateTableFacade.findActiveValue()) {
            case 3:
            case 13:
                if (cursor >= 2) {
                    cursor -= 2;
                    scrollOffset = 0;
                    scrollDelay = 15;
                    return;
                }
                return;
            case 5:
            case 15:
                if (cursor <= 0) {
                    return;
                }
                cursor--;
                scrollOffset = 0;
                scrollDelay = 15;
                return;
            case 6:
            case 17:
            case 23:
                GameCanvas.music.replay();
                // Confirm calls music.replay and requests the scene number stored in byte 3 of the
                // current record, so menu targets come from resource entry 150 or 151, not from
                // this code.
                int actionId = itemData[(cursor << 2) + 3];
                SceneManager.requestScene(actionId);
                return;
            case 7:
            case 16:
                if (cursor >= itemCount - 1) {
                    return;
                }
                cursor++;
                scrollOffset = 0;
                scrollDelay = 15;
                return;
            case 9:
            case 14:
                if (cursor >= itemCount - 2) {
                    return;
                }
                cursor += 2;
                scrollOffset = 0;
                scrollDelay = 15;
                return;
            default:
                return;
        }
    }

    /**
     * Paints the background, the floating icon driven by stateTicks, the title image, one framed
     * icon per record and the scrolling label for the selected record.
     */
    private void paintMainMenu() {
        int index = 0;

        GameBoard.drawBackground();

        GameBoard.drawFloatingIcon(stateTicks);

        int titleX = (GameCanvas.width - 184) >> 1;
        int titleY = offsetY + 18;
        // The title x centres a 184 px image on the whole canvas, while its y follows offsetY.
        Draw.drawImage(images[1], titleX, titleY);

        for (int i = 0; i < itemCount; i++) {
            // The & 0xFF reads x and y as 0..255, so positions above 127 are not turned negative
            // by the signed byte.
            int x = offsetX + (itemData[index + 0] & 0xFF);
            int y = offsetY + (itemData[index + 1] & 0xFF);
            byte type = itemData[index + 2];
            drawMenuItem(x, y, type, i == cursor);
            index += 4;
        }

        // The item type picks a text id. Its width sizes the scrolling label, and drawButton
        // maps it to a string. Types outside 0..5 leave 0, which draws no string.
        byte selectedType = itemData[(cursor << 2) + 2];
        int labelId = 0;
        switch (selectedType) {
            case 0:
                labelId = 11;
                break;
            case 1:
                labelId = 14;
                break;
            case 2:
                labelId = 13;
                break;
            case 3:
                labelId = 12;
                break;
            case 4:
                labelId = 45;
                break;
            case 5:
                labelId = 16;
                break;
        }

        // drawButton both draws and advances the label scroll, so the scrolling speed follows the
        // paint rate.
        drawButton(labelId);
        GameBoard.drawArrows(1);
    }

    // =========================================================
    // Main Menu Helpers
    // =========================================================
    private void loadMenuImages() {
        // A failed load of the title image is ignored and slot 1 stays empty.
        try {
            images[1] = Image.createImage("/title.png");
        } catch (Exception e) {
        }

        // Slots 2 and 3 are the normal and selected icon strips, each made of 50 px columns
        // indexed by item type; slot 4 is the label button background.
        images[2] = GameBoard.loadSkinImage(10, 2, 0);
        images[3] = GameBoard.loadSkinImage(10, 2, 1);
        images[4] = GameBoard.loadSkinImage(11);
    }

    /**
     * True whenever the WAP-LINK property exists, including the value NO, which initWapLink
     * handles later.
     */
    private boolean hasLink() {
        String link = getLinkParam();

        if (link == null) {
            return false;
        }

        return true;
    }

    private void loadMenuItems() {
        // Entry 150 must hold 6 records and entry 151 5 records of 4 bytes each, matching
        // itemCount, or paintMainMenu reads past the array.
        if (hasLink()) {
            itemCount = 6;
            itemData = ResourceLoader.getEntryBytes(150);
            return;
        }

        itemCount = 5;
        itemData = ResourceLoader.getEntryBytes(151);
    }

    private void drawMenuItem(int x, int y, int type, boolean selected) {
        byte iconIndex = 2;
        if (selected) {
            iconIndex = 3;
        }

        drawFrame(x, y, 50, 50, 3);
        // The source x is type * 50, so type 2 uses columns 100..149 of the strip.
        Draw.drawRegion(images[iconIndex], x, y, type * 50, 0, 50, 50, 0);
    }

    private void drawButton(int textId) {
        // The button sits 36 px above the canvas bottom, centred as if 134 px wide, and its text
        // is clipped to a 19 px high band 4 px inside each side.
        int buttonX = (GameCanvas.width - 134) >> 1;
        int buttonY = GameCanvas.height - 36;
        Draw.drawImage(images[4], buttonX, buttonY);

        int buttonWidth = Draw.getImageWidth(images[4]);
        int contentWidth = GameBoard.getTextWidth(textId);
        int clipX = buttonX + 4;
        int clipY = buttonY + 0;
        int clipWidth = buttonWidth - 8;

        Draw.saveClip();
        Draw.clipRect(clipX, clipY, clipWidth, 19);

        // Scroll the label when it is wider than the button
        if (contentWidth > buttonWidth - 12) {
            // scrollDelay counts down first. Then the offset grows 2 px per paint and, once past
            // the text width, jumps to -buttonWidth so the text re-enters from the right. Example:
            // a 134 px button image with 150 px text scrolls, since 150 exceeds 122.
            if (scrollDelay > 0) {
                scrollDelay--;
            } else {
                scrollOffset += 2;
                if (scrollOffset > contentWidth) {
                    scrollOffset = -buttonWidth;
                }
            }
        }

        Draw.graphics.setColor(0);
        // Each label id picks a built-in string and a fixed indent; an id with no branch draws
        // nothing, and id 14 is drawn in red.
        if (textId == 11) {
            Draw.graphics.drawString("\u5f00\u59cb\u6e38\u620f", buttonX + 4 - scrollOffset + 30, buttonY + 2 + 0, 0);
        } else if (textId == 12) {
            Draw.graphics.drawString("\u9009\u9879", buttonX + 4 - scrollOffset + 45, buttonY + 2 + 0, 0);
        } else if (textId == 16) {
            Draw.graphics.drawString("\u9000\u51fa", buttonX + 4 - scrollOffset + 45, buttonY + 2 + 0, 0);
        } else if (textId == 13) {
            Draw.graphics.drawString("\u6700\u9ad8\u5206", buttonX + 4 - scrollOffset + 40, buttonY + 2 + 0, 0);
        } else if (textId == 45) {
            Draw.graphics.drawString("\u5e2e\u52a9", buttonX + 4 - scrollOffset + 45, buttonY + 2 + 0, 0);
        } else if (textId == 14) {
            Draw.setColor(0xFF0000);
            Draw.graphics.drawString("\u66f4\u591a\u6e38\u620f", buttonX + 4 - scrollOffset + 30, buttonY + 2 + 0, 0);
        }

        Draw.restoreClip();
    }

    // =========================================================
    // Category Select
    // =========================================================
    private void initCategory() {
        // Each visit starts on page 0 and loads its picture.
        loadFrontImage();
        selectCategory(0);
    }

    private void updateCategory() {
        int key = StateTableFacade.findActiveValue();
        switch (key) {
            case 5:
            case 15:
                // Left moves to the previous page while one exists; selectCategory reloads the
                // picture and the solved count.
                if (currentPage > 0) {
                    selectCategory(currentPage - 1);
                    return;
                }
                return;
            case 6:
            case 17:
            case 23:
                // Pages after 0 confirm only when the theme on the previous page has all 15 levels
                // solved; otherwise the key is ignored.
                if (currentPage != 0) {
                    int solved = GameBoard.countSolvedLevels(order[currentPage - 1]);
                    if (solved == 15) {
                        confirmCategory();
                        return;
                    }
                    return;
                }

                confirmCategory();
                return;
            case 7:
            case 16:
                // Right stops at page 5, the last entry of order.
                if (currentPage < 5) {
                    selectCategory(currentPage + 1);
                    return;
                }
                return;
            case 22:
                // Back returns to the main menu.
                SceneManager.requestScene(5);
                return;
            default:
                return;
        }
    }

    /**
     * The picture sits at offsetX + 60, offsetY + 80 in a 120 px frame, with the page name below
     * it. The name's x is a fixed 105, while its y follows offsetY.
     */
    private void paintCategory() {
        GameBoard.drawBackground();
        Draw.drawImage(images[0], (GameCanvas.width - 223) >> 1, 0);
        Draw.setColor(0);
        Draw.drawString("  \u9009    \u62e9    \u4f60    \u7684    \u4e3b     \u9898",
                (GameCanvas.width - 223) >> 1, 5);

        int boxSize = 120;
        int offset = 60;
        int labelOffset = 208;
        drawFrame(offsetX + offset, offsetY + 80, boxSize, boxSize, 3);
        Draw.drawImage(images[1], offsetX + offset, offsetY + 80);
        switch (currentPage) {
            case 0:
                Draw.drawString("\u52a8\u7269", 105, offsetY + labelOffset);
                break;
            case 1:
                Draw.drawString("\u7efc\u5408", 105, offsetY + labelOffset);
                break;
            case 2:
                Draw.drawString("\u7a7a\u95f4", 105, offsetY + labelOffset);
                break;
            case 3:
                Draw.drawString("\u97f3\u4e50", 105, offsetY + labelOffset);
                break;
            case 4:
                Draw.drawString("\u81ea\u7136", 105, offsetY + labelOffset);
                break;
            case 5:
                Draw.drawString("\u4f53\u80b2", 105, offsetY + labelOffset);
                break;
            default:
                break;
        }

        // Side glyphs show only where another page exists, whether or not that page is unlocked.
        if (currentPage > 0) {
            GameBoard.drawGlyph(offsetX + 15, offsetY + labelOffset, 51, 0);
        }

        if (currentPage < 5) {
            GameBoard.drawGlyph(offsetX + 240 - 27, offsetY + labelOffset, 68, 0);
        }

        paintCategoryFooter();
        GameBoard.drawArrows(3);
    }

    // =========================================================
    // Category Select Helpers
    // =========================================================
    private void paintCategoryFooter() {
        // Shows solvedCount, glyph 44 and the fixed total 15 on one row, centred on the canvas as
        // if 60 px wide.
        Draw.drawString("\u7f51\u683c\u5b8c\u6210", 80, offsetY + 230);
        int rowY = offsetY + 252;
        int startX = (GameCanvas.width - 60) >> 1;
        GameBoard.drawTwoDigits(startX, rowY, solvedCount, 2);
        GameBoard.drawGlyph(startX + 24, rowY, 44, 2);
        GameBoard.drawTwoDigits(startX + 36, rowY, 15, 2);
    }

    private void selectCategory(int page) {
        // pendingTheme and solvedCount use the theme id order[page], while the picture uses the
        // page number. An unlocked page shows image 34 + page; a locked page shows image 40.
        pendingTheme = order[page];
        currentPage = page;
        solvedCount = GameBoard.countSolvedLevels(order[page]);
        // A category is shown only once the previous one is fully solved
        if (page == 0) {
            images[1] = ResourceLoader.loadDefaultImage(34 + page);
        } else {
            // Unlocking goes by position in order: page n needs the theme at order[n - 1] to have
            // all 15 levels solved. updateCategory checks the same rule on confirm.
            int solved = GameBoard.countSolvedLevels(order[page - 1]);
            if (solved == 15) {
                images[1] = ResourceLoader.loadDefaultImage(34 + page);
            } else {
                images[1] = ResourceLoader.loadDefaultImage(40);
            }
        }
        solvedCount = GameBoard.countSolvedLevels(order[page]);
    }

    private void confirmCategory() {
        // Slot 0 carries the theme id into scene 13, whose initPuzzle and loadPuzzleData read it
        // back.
        GameBoard.setSlot(0, pendingTheme);
        SceneManager.requestScene(13);
    }

    // =========================================================
    // Puzzle Selection / Progress Grid
    // =========================================================
    private void initPuzzle() {
        // loadPuzzleData fills levelTable, which selectLevel reads through getCell, so the table
        // must exist before a level is selected.
        loadFrontImage();
        loadPuzzleImages();
        loadPuzzleData();

        solvedCount = GameBoard.countSolvedLevels(GameBoard.getSlot(0));
        // A negative count from GameBoard.countSolvedLevels is treated as no progress.
        if (solvedCount < 0) {
            solvedCount = 0;
        }

        // A fully solved theme opens on cell 0; otherwise the cursor starts on the first unsolved
        // level, so solvedCount 7 opens on cell 7.
        if (solvedCount == 15) {
            selectLevel(0);
        } else {
            selectLevel(solvedCount);
        }
    }

    private void updatePuzzle() {
        switch (StateTableFacade.findActiveValue()) {
            case 3:
            case 13:
                // Up and left move by -5 and -1; moveSelection ignores any move that would leave
                // 0..14.
                moveSelection(-5);
                return;
            case 5:
            case 15:
                moveSelection(-1);
                return;
            case 6:
            case 17:
            case 23:
                // Confirm starts whatever cell is selected.
                startLevel();
                return;
            case 7:
            case 16:
                // Only solved levels and the first unsolved one are reachable. Right stops at
                // solvedCount, and down needs selectedLevel + 5 <= solvedCount. Example: with
                // solvedCount 7, cell 2 can move down to 7 but cell 3 cannot move to 8. Up and left
                // have no such check, but moveSelection still keeps the result in 0..14.
                if (selectedLevel >= solvedCount) {
                    return;
                }
                moveSelection(1);
                return;
            case 9:
            case 14:
                if (selectedLevel + 4 >= solvedCount) {
                    return;
                }
                moveSelection(5);
                return;
            case 22:
                // Back returns to the category scene, which reopens on page 0.
                SceneManager.requestScene(6);
                return;
            default:
                return;
        }
    }

    private void paintPuzzle() {
        // Header image and heading at the top, then the 3 by 5 grid and the preview panel.
        GameBoard.drawBackground();
        Draw.drawImage(images[0], (GameCanvas.width - 223) >> 1, 0);
        Draw.setColor(0);
        Draw.drawString("  \u9009    \u62e9    \u4f60    \u7684    \u56fe     \u7247",
                (GameCanvas.width - 223) >> 1, 5);
        paintCells();
        paintPreview();
        GameBoard.drawArrows(3);
    }

    // =========================================================
    // Puzzle Selection Helpers
    // =========================================================
    private void loadPuzzleImages() {
        // Slot 3 is the preview background, and slots 4 and 5 the normal and selected cell
        // backgrounds. Slot 1, the thumbnail sheet, and slot 2, the preview animation, are filled
        // by loadPuzzleData and selectLevel.
        images[3] = ResourceLoader.loadDefaultImage(0);
        images[4] = GameBoard.loadSkinImage(1, 2, 0);
        images[5] = GameBoard.loadSkinImage(1, 2, 1);
    }

    private void loadPuzzleData() {
        int theme = GameBoard.getSlot(0);
        // Slot 1 is the theme's sheet, image 41 + theme, from which drawCell cuts thumbnails.
        images[1] = ResourceLoader.loadDefaultImage(41 + theme);

        // levelTable holds 8 ints per level for up to 15 levels, 120 ints in all. Field 0 is the
        // global stage index theme * 15 + i. Fields 1 to 3 are the entry's three bytes, field 4 is
        // the stored time, and fields 5 to 7 stay 0. The entry is a count byte followed by 3
        // bytes per level. count must be at most 15, and the entry at least 1 + 3 * count bytes
        // long, or an index goes out of bounds.
        byte[] levelData = ResourceLoader.getEntryBytes(152 + theme);
        // Rows past count stay all zero, so such a cell maps to stage 0 and shows glyph 36.
        levelTable = new int[120];

        // count is a signed byte; a negative value runs no iterations and leaves every row zero.
        byte count = levelData[0];
        int stageIndex = theme * 15;
        int src = 1;
        int dst = 0;

        for (int i = 0; i < count; i++) {
            levelTable[dst + 0] = stageIndex;
            levelTable[dst + 1] = levelData[src + 0];
            levelTable[dst + 2] = levelData[src + 1];
            levelTable[dst + 3] = levelData[src + 2];
            // Times are read once when the scene opens; the cells do not update while it stays
            // active.
            levelTable[dst + 4] = GameBoard.getLevelTime(stageIndex);
            src += 3;
            dst += 8;
            stageIndex++;
        }
    }

    private int getCell(int index, int field) {
        // index << 3 is index * 8, so level 3 field 4 reads element 28.
        return levelTable[(index << 3) + field];
    }

    private void moveSelection(int delta) {
        int next = selectedLevel + delta;
        // The grid always has 15 cells, whatever count the theme entry gave.
        if (next < 0 || next >= 15) {
            return;
        }
        selectLevel(next);
    }

    private void selectLevel(int level) {
        selectedLevel = level;
        int stage = getCell(level, 0);
        // The preview image is 47 plus the global stage index. Resetting GameBoard.lastFrameIndex and
        // stateTicks restarts the preview animation for the new level.
        images[2] = ResourceLoader.loadDefaultImage(47 + stage);
        GameBoard.lastFrameIndex = -1;
        stateTicks = 0;
    }

    public final void startLevel() {
        // Slot 1 receives the global stage index before scene 64 is requested, so theme 2 cell 4
        // stores 34; slot 0 still holds the theme.
        GameBoard.setSlot(1, getCell(selectedLevel, 0));
        SceneManager.requestScene(64);
    }

    private void paintCells() {
        // Cells start at offsetX + 20, offsetY + 160, 42 px apart across and 37 px down; cell 7 is
        // row 1, column 2, at offsetX + 104, offsetY + 197.
        int y = offsetY + 160;
        int x = offsetX + 20;
        int index = 0;

        for (int row = 0; row < 3; row++) {
            int rowX = x;
            for (int col = 0; col < 5; col++) {
                drawCell(rowX, y, index, index == selectedLevel);
                index++;
                rowX += 42;
            }
            y += 37;
        }
    }

    private void drawCell(int x, int y, int index, boolean selected) {
        // The frame is drawn before the cell background, so it shows only as a 2 px strip at the
        // right and bottom.
        drawFrame(x, y, 32, 32, 2);

        int iconIndex;
        if (!selected) {
            iconIndex = 4;
        } else {
            iconIndex = 5;
        }

        Draw.drawImage(images[iconIndex], x, y);
        int base = index << 3;
        int time = levelTable[base + 4];
        // A level's thumbnail appears only once it has a nonzero time. Fields 1 to 3 give its
        // size and its source x and y in images[1]. It is centred in the 32 px cell, so size 20
        // leaves a 6 px margin.
        if (time != 0) {
            int thumbSize = levelTable[base + 1];
            int thumbX = levelTable[base + 2];
            int thumbY = levelTable[base + 3];
            int drawX = x + ((32 - thumbSize) >> 1);
            int drawY = y + ((32 - thumbSize) >> 1);
            Draw.drawRegion(images[1], drawX, drawY, thumbX, thumbY, thumbSize, thumbSize, 0);
        } else {
            // Without a time, glyph 36 is drawn 10 px in and 6 px down inside the cell.
            GameBoard.drawGlyph(x + 10, y + 6, 36, 1);
        }

        int labelIndex = selected ? 0 : 2;
        // The cell number uses glyph id index, style 0 when selected and 2 otherwise, 2 px left of
        // and 5 px above the cell's corner.
        GameBoard.drawGlyph(x - 2, y - 5, index, labelIndex);
    }

    private void paintPreview() {
        int stage = getCell(selectedLevel, 0);
        // The time here is read fresh on every paint, unlike the cell times cached in levelTable.
        int bestTime = GameBoard.getLevelTime(stage);
        int previewX = offsetX + 130;
        int previewY = offsetY + 60;
        // drawElapsed shows that time to the left of the preview, at offsetX + 40.
        GameBoard.drawElapsed(offsetX + 40, offsetY + 60, bestTime);
        drawFrame(previewX, previewY, 91, 91, 2);
        Draw.drawImage(images[3], previewX, previewY);
        // Animation is shown only for levels with a best time. stage, the global stage index,
        // is also passed to GameBoard.drawAnimatedFrame.
        if (bestTime != 0) {
            // The animation id is field 1, the same field drawCell uses as the thumbnail size.
            int animId = getCell(selectedLevel, 1);
            // Drawn 2 px inside the 91 px frame, driven by stateTicks, which selectLevel reset for
            // the current level.
            GameBoard.drawAnimatedFrame(previewX + 2, previewY + 2, images[2], animId, stateTicks, 4, stage, false);
        }
    }
    // =========================================================
// Option Selection
// =========================================================
public static int skinIndex;


    /**
     * 0 selects the first entry of onOffLabels and 1 the second. initOptions does not set it from
     * byte 2, so it starts at 0.
     */
    public static int soundState = 0;

    /**
     * skinIndex starts from byte 3. SaveStore2.unlockedSkin is raised to it and saved only when it
     * grows, so this never lowers progress.
     */
    private void initOptions() {
        loadFrontImage();
        // buildOptionData runs on each entry, so menuData reflects the stored bytes and solved
        // counts at that moment.
        buildOptionData();

        byte skin = GameBoard.readByteAt(3);
        skinIndex = skin;

        if (skin > SaveStore2.unlockedSkin) {
            SaveStore2.unlockedSkin = skin;
            SaveStore2.save();
        }
    }

    private void updateOptions() {
        // Up and down step selectedIndex through rows 0..3: sound, about, credits and the skin
        // choice.
        switch (StateTableFacade.findActiveValue()) {
            case 3:
            case 13:
                if (selectedIndex <= 0) {
                    return;
                }
                selectedIndex--;
                return;
            case 9:
            case 14:
                if (selectedIndex >= 3) {
                    return;
                }
                selectedIndex++;
                return;
            // Confirm accepts only 17 and 23 here; code 6 falls to default. Row 1 opens scene 14,
            // row 2 scene 15, and rows 0 and 3 return to the main menu.
            case 17:
            case 23:
                if (selectedIndex == 1) {
                    SceneManager.requestScene(14);
                    return;
                }
                if (selectedIndex == 2) {
                    SceneManager.requestScene(15);
                    return;
                }
                SceneManager.requestScene(5);
                return;
            case 22:
                SceneManager.requestScene(5);
                return;
            default:
                return;
        }
    }

    public static String[] onOffLabels    = {"开", "关"};

    /**
     * Left and right on the sound and skin rows are handled here in paint, not in
     * updateOptions. Each branch reads GameCanvas.lastKey and sets it to 0 afterwards, so a press
     * acts once, and only when a paint runs.
     */
    private void paintOptions() {
	
    GameBoard.drawBackground();
	
	    Draw.graphics.setColor(0x000000);           //设置画笔颜色
        Draw.graphics.drawString("选项", GameCanvas.width/2-20, 0, 0);

		// 菜单起始y轴位置
	    int y = offsetY + 25*3+7;
		
		// On the sound row a side glyph is drawn at a fixed y of 17: glyph 51 on the left when
		// soundState is 1, glyph 68 on the right when it is 0.
		if (selectedIndex == 0) {
			if(soundState == 1)
		    {
                GameBoard.drawGlyph(68, 25*0+17, 51, 0);
		    }
            if(soundState == 0)
			{
			    GameBoard.drawGlyph(GameCanvas.width-20-65, 25*0+17, 68, 0);  
		    }				 	
		}
		
		// setRed colours the sound heading; the white set next is replaced by black before the
		// value is drawn.
		setRed();
        Draw.graphics.drawString("声音",GameCanvas.width/2-20, y, 0);	

		Draw.graphics.setColor(255,255,255);           //设置画笔颜色	

			
		// y starts at offsetY + 82 and steps 22 per row: sound heading, sound value at 104, about
		// at 126, credits at 148, skin heading at 170 and skin value at 192.
		y +=22;

		// Key -4 turns sound off. soundState 1 stores 1 in byte 2, the same encoding updateSoundPrompt
		// writes, where 0 means sound on.
		if (selectedIndex == 0 && GameCanvas.lastKey == -4) {
		        soundState = 1;
		        GameBoard.writeByte(2,soundState == 1 ? 1 : 0);
		
				MusicPlayer.setEnabled(false);
		
				GameCanvas.lastKey = 0;
		}
		
		  // Key -3 turns sound back on, stores 0 in byte 2 and clears lastKey so the press acts
		  // once.
		  if (selectedIndex == 0 && GameCanvas.lastKey == -3) 
		  {
				soundState = 0;
		        GameBoard.writeByte(2,soundState == 0 ? 0 : 1);
				MusicPlayer.setEnabled(true);
				GameCanvas.lastKey = 0;
		  }
		
		Draw.graphics.setColor(0);           //设置画笔颜色
		
		// soundState is only ever set to 0 or 1, which keeps it inside onOffLabels.
		Draw.graphics.drawString(onOffLabels[soundState],GameCanvas.width/2-20, y, 0); 

        y +=22;	
		
		// The selected row is drawn black and the others white.
		if(selectedIndex != 1)
		{
			aboutSelected = false;
		}
		else
		{
		    aboutSelected = true;
		}

		if(selectedIndex != 2)
		{
		    creditsSelected = false;
		}
		else
		{
		    creditsSelected = true;
		}
		
		if(selectedIndex != 3)
		{
		    skinSelected = false;
		}
		else
		{
		    skinSelected = true;
		}
		
		if(!aboutSelected)
		{
			Draw.graphics.setColor(255,255,255);           //设置画笔颜色	
		}
		else
		{
			Draw.graphics.setColor(0);           //设置画笔颜色	 		
		}

		Draw.graphics.drawString("关于", GameCanvas.width/2-20, y, 0);
		y +=22;

		if(!creditsSelected)
		{
			Draw.graphics.setColor(255,255,255);           //设置画笔颜色	
		}
		else
		{
			Draw.graphics.setColor(0);           //设置画笔颜色	 	
		}
		Draw.graphics.drawString("制作人员", GameCanvas.width/2-20, y, 0);
		y +=22;

		
		// This heading is always red. The white set after it is replaced by the skin row's own
		// colour choice.
		Draw.graphics.setColor(0xFF0000);	
        Draw.graphics.drawString("自定义主题",GameCanvas.width/2-20, y, 0);
		
		Draw.graphics.setColor(255,255,255);
        y +=22;
		
		if(!skinSelected)
		{
			Draw.graphics.setColor(255,255,255);           //设置画笔颜色	
		}
		else
		{
			Draw.graphics.setColor(0);           //设置画笔颜色	
		}
		
		// A skinIndex outside 0..5 draws no name but keeps the row's spacing.
		if (skinIndex == 0) 
		{
			Draw.graphics.drawString("动物", GameCanvas.width/2-20, y, 0);
		} else if (skinIndex == 1) 
		{
			Draw.graphics.drawString("综合", GameCanvas.width/2-20, y, 0);
		} else if (skinIndex == 2) 
		{
			Draw.graphics.drawString("空间", GameCanvas.width/2-20, y, 0);
		} else if (skinIndex == 3) 
		{
			Draw.graphics.drawString("音乐", GameCanvas.width/2-20, y, 0);
		} else if (skinIndex == 4) 
		{
			Draw.graphics.drawString("自然", GameCanvas.width/2-20, y, 0);
		} else if (skinIndex == 5) 
		{
			Draw.graphics.drawString("体育", GameCanvas.width/2-20, y, 0);
		}
		
		// Skin row: -3 lowers skinIndex to no less than 0, and -4 raises it to no more than
		// SaveStore2.unlockedSkin. Because the value is clamped first, the range checks that follow
		// always hold. So every press, even at a limit, calls GameBoard.setSkin and reloads the
		// header image.
		if(selectedIndex == 3)
		{
		    if(GameCanvas.lastKey == -3)
		    {
		        skinIndex--;
                if(skinIndex < 0)
			    {
				    skinIndex = 0;
			    }
				
				if(skinIndex > -1)
				{
	                GameBoard.setSkin(skinIndex);
					
	                images[0] = null;
                    loadFrontImage();	
				}
		
		        GameCanvas.lastKey = 0;
		    }

		    if(GameCanvas.lastKey == -4)
		    {
		        skinIndex++;

		        if (skinIndex > SaveStore2.unlockedSkin) 
				{
                   skinIndex = SaveStore2.unlockedSkin;
                }
				
				if(skinIndex <= SaveStore2.unlockedSkin)
				{
	                GameBoard.setSkin(skinIndex);
					
	                images[0] = null;
                    loadFrontImage();	
                }
				
				GameCanvas.lastKey = 0;
		    }
			
			
		    // Side glyphs appear only when a lower or a higher unlocked skin exists. Glyph 51
		    // goes on the left and 68 on the right, as on the category screen.
		    if(skinIndex > 0)
		    {
                GameBoard.drawGlyph(48, y, 51, 0);	
			}
			
		    if(skinIndex < SaveStore2.unlockedSkin)
		    {
                GameBoard.drawGlyph(GameCanvas.width-80, y, 68, 0);
			}
		
		}

        GameBoard.drawArrows(3);
}

    /**
     * Sets the drawing colour to pure red.
     */
    private void setRed() {
        Draw.graphics.setColor(0xFF0000);
    }

    private void buildOptionData() {
        // Record 0 pairs stored byte 2 with the count 2, record 1 byte 1 with 6, and record 2 byte
        // 3 with the skin count; the first and last bytes of each record are constants.
        int index = 0;

        menuData = new byte[12];

        menuData[index + 0] = 32;
        menuData[index + 1] = GameBoard.readByteAt(2);
        menuData[index + 2] = 2;
        menuData[index + 3] = 33;

        menuData[index + 4] = 36;
        menuData[index + 5] = GameBoard.readByteAt(1);
        menuData[index + 6] = 6;
        menuData[index + 7] = 1;

        menuData[index + 8] = 35;
        menuData[index + 9] = GameBoard.readByteAt(3);
        menuData[index + 10] = (byte) GameBoard.getSkinCount();
        menuData[index + 11] = 19;

        // menuData[10] is record 2's count, first filled from GameBoard.getSkinCount and then
        // replaced by the unlock value computed below.
        menuData[10] = 1;
        // menuData[10] ends as k + 2 for the largest k in 0..4 whose theme order[k] has all 15
        // levels solved, or 1 if none does. Each later check overwrites the earlier ones, so
        // completed themes need not be in sequence. Example: only order[0] and order[3] complete
        // gives 5. order[5] is never checked.
        int g1 = GameBoard.countSolvedLevels(order[0]);
        if (g1 == 15) {
            menuData[10] = 2;
        }
        g1 = GameBoard.countSolvedLevels(order[1]);
        if (g1 == 15) {
            menuData[10] = 3;
        }
        g1 = GameBoard.countSolvedLevels(order[2]);
        if (g1 == 15) {
            menuData[10] = 4;
        }
        g1 = GameBoard.countSolvedLevels(order[3]);
        if (g1 == 15) {
            menuData[10] = 5;
        }
        g1 = GameBoard.countSolvedLevels(order[4]);
        if (g1 == 15) {
            menuData[10] = 6;
        }
    }

    // =========================================================
    // Scoreboard Screen
    // =========================================================
    private void initHighScore() {
        // arrowImage is a strip of four equal frames, each arrowWidth wide. Frame 0 is drawn at the
        // left when a previous page exists and frame 1 at the right when a next one exists. Frame
        // 2 is drawn at the top when scrolled down, and frame 3 at the bottom when more lies
        // below. arrowWidth is the width / 4, rounded down.
        arrowImage = GameBoard.loadSkinImage(160);
        arrowWidth = Draw.getImageWidth(arrowImage) / 4;
        arrowHeight = Draw.getImageHeight(arrowImage);
        // Each visit opens on page 0 at the top; maxScroll becomes correct only after the first
        // paint.
        categoryIndex = 0;
        scrollY = 0;
        maxScroll = 0;
    }

    private void updateHighScore() {
        switch (StateTableFacade.findActiveValue()) {
            case 3:
            case 13:
                // Up moves by one 19 px row and clamps at 0.
                if (scrollY > 0) {
                    scrollY -= 19;
                }
                if (scrollY < 0) {
                    scrollY = 0;
                    return;
                }
                return;
            case 5:
            case 15:
                if (categoryIndex <= 0) {
                    return;
                }
                // Changing page resets the scroll to the top.
                categoryIndex--;
                scrollY = 0;
                return;
            case 7:
            case 16:
                if (categoryIndex >= 5) {
                    return;
                }
                categoryIndex++;
                scrollY = 0;
                return;
            case 9:
            case 14:
                // Down uses the maxScroll from the last paint; with maxScroll 40 presses give 19,
                // 38 and then 40, as 57 is clamped.
                if (scrollY < maxScroll) {
                    scrollY += 19;
                }
                if (scrollY >= maxScroll) {
                    scrollY = maxScroll;
                    return;
                }
                return;
            case 22:
                // The arrow strip is dropped before returning to the main menu.
                arrowImage = null;
                SceneManager.requestScene(5);
                return;
            default:
                return;
        }
    }

    private void paintHighScore() {
        // Example for the layout: arrowHeight 20 gives a 269 px box and a list starting 76 px
        // below the heading, 193 px tall; 15 rows of 19 px total 285, so maxScroll becomes 92.
        int offX = offsetX;
        int offY = offsetY;
        Draw.saveClip();
        GameBoard.drawBackground();


        // Scoreboard paint
        int imageHeight = 300 - arrowHeight * 3 / 4 - 16;
        // Box height is 300 minus 3/4 of the frame height minus 16; arrowHeight 20 gives 269.
        GameBoard.drawFrameBox(offX + 16, offY + 12, 208, imageHeight + 8);
        int contentX = 20 + offX;
        int contentY = 16 + offY;
        int leftEdgeWidth = arrowWidth / 3;
        // Page 0 shows only the right arrow, page 5 only the left, and pages 1..4 both; each
        // overlaps the box edge by a third of its width.
        switch (categoryIndex) {
            case 0:
                Draw.drawRegion(arrowImage, contentX + 200 - leftEdgeWidth, contentY + 9, arrowWidth * 1, 0, arrowWidth, arrowHeight, 0);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                Draw.drawRegion(arrowImage, contentX - arrowWidth + leftEdgeWidth, contentY + 9, arrowWidth * 0, 0, arrowWidth, arrowHeight, 0);
                Draw.drawRegion(arrowImage, contentX + 200 - leftEdgeWidth, contentY + 9, arrowWidth * 1, 0, arrowWidth, arrowHeight, 0);
                break;
            case 5:
                Draw.drawRegion(arrowImage, contentX - arrowWidth + leftEdgeWidth, contentY + 9, arrowWidth * 0, 0, arrowWidth, arrowHeight, 0);
                break;
        }
        Draw.graphics.setColor(0);
        if (categoryIndex == 0) {
            Draw.graphics.drawString("动物最好分数", contentX + 50, contentY, 0);
        } else if (categoryIndex == 1) {
            Draw.graphics.drawString("综合最好分数", contentX + 50, contentY, 0);
        } else if (categoryIndex == 2) {
            Draw.graphics.drawString("空间最好分数", contentX + 50, contentY, 0);
        } else if (categoryIndex == 3) {
            Draw.graphics.drawString("音乐最好分数", contentX + 50, contentY, 0);
        } else if (categoryIndex == 4) {
            Draw.graphics.drawString("自然最好分数", contentX + 50, contentY, 0);
        } else if (categoryIndex == 5) {
            Draw.graphics.drawString("体育最好分数", contentX + 50, contentY, 0);
        }

        int listTop = contentY + 76;
        int listHeight = imageHeight - 76;
        // Rows are clipped to the list area below the heading; restoreClip later returns to the
        // clip saved at the start.
        Draw.setClip(contentX, listTop, 200, listHeight);

        int rowY = listTop;
        int totalHeight = 0;
        int lineHeight = 19;
        int rowHeight = 19;
        int numWidth = GameBoard.getTextWidth(84);
        int totalWidth = numWidth + 108;
        // A row, made of label, number, glyph 43 and a score or four glyph 40s, is numWidth + 108
        // px wide and is centred within the 200 px list.
        int startX = (200 - totalWidth) >> 1;
        for (int i = 0; i < 15; i++) {
            int score;
            Draw.graphics.drawString("\u7f51\u683c", contentX + startX, rowY - scrollY, 0);
            GameBoard.drawNumber(contentX + startX + numWidth + 12, rowY - scrollY, i + 1, 0, true);
            GameBoard.drawGlyph(contentX + startX + numWidth + 36, rowY - scrollY, 43, 0);
            // Scores are keyed by order[categoryIndex] * 15 + row. A value of 0 or less draws four
            // placeholder glyphs instead.
            if ((score = GameBoard.getLevelScore(order[categoryIndex] * 15 + i)) > 0) {
                GameBoard.drawDigits(contentX + startX + numWidth + 60, rowY - scrollY, score, 4, false);
            } else {
                GameBoard.drawGlyph(contentX + startX + numWidth + 60, rowY - scrollY, 40, 0);
                GameBoard.drawGlyph(contentX + startX + numWidth + 72, rowY - scrollY, 40, 0);
                GameBoard.drawGlyph(contentX + startX + numWidth + 84, rowY - scrollY, 40, 0);
                GameBoard.drawGlyph(contentX + startX + numWidth + 96, rowY - scrollY, 40, 0);
            }
            rowY += lineHeight;
            totalHeight += rowHeight;
        }
        Draw.restoreClip();
        // maxScroll is recomputed after the rows are drawn, and the top and bottom arrows show
        // only while more rows lie above or below.
        maxScroll = 0;
        if (totalHeight > listHeight) {
            maxScroll = totalHeight - listHeight;
            if (scrollY > 0) {
                Draw.drawRegion(arrowImage, offX + ((240 - arrowWidth) >> 1), offY, arrowWidth * 2, 0, arrowWidth, arrowHeight, 0);
            }
            if (scrollY < maxScroll) {
                Draw.drawRegion(arrowImage, offX + ((240 - arrowWidth) >> 1), offY + (300 - arrowHeight), arrowWidth * 3, 0, arrowWidth, arrowHeight, 0);
            }
        }
        GameBoard.drawArrows(2);
    }

    // =========================================================
    // Link Screen
    // =========================================================
    /**
     * 1 when WAP-LINK is NO, else 0.
     */
    private int linkType;

    private void initWapLink() {
        String link = getLinkParam();
        // An absent property becomes the empty string so equals can run; only the exact value NO
        // selects type 1.
        if (link == null) {
            link = "";
        }

        String imageName;
        if (link.equals("NO")) {
            linkType = 1;
            imageName = "NoWapLink1.png";
        } else {
            linkType = 0;
            imageName = "WapLink1.png";
        }

        images[1] = ResourceLoader.loadImage(imageName);
    }

    private void updateWapLink() {
        // openLink runs on the first update, so scene 7 either ends the app or returns to the menu
        // at once.
        openLink();
    }

    // =========================================================
    // Link Helpers
    // =========================================================
    private String getLinkParam() {
        // Callers treat a null result as no link.
        return GameCanvas.getProperty("WAP-LINK");
    }

    private void openLink() {
        // NO names no link, so the main menu comes back without a launch.
        if (linkType == 1) {
            SceneManager.requestScene(5);
            return;
        }
        // suppressPause is set before the launch and cleared again only when the app keeps
        // running.
        GameCanvas.suppressPause = true;
        // The property value is prefixed with a scheme to form the URL.
        String link = "http://" + getLinkParam();
        int result = GameCanvas.launchUrl(link);
        // Result 0 ends the MIDlet through notifyDestroyed, which does not call destroyApp. Any
        // other result goes back to the main menu.
        switch (result) {
            case 0:
                GameCanvas.midlet.notifyDestroyed();
                break;
            default:
                GameCanvas.suppressPause = false;
                SceneManager.requestScene(5);
                return;
        }
    }

    // =========================================================
    // Help Screen
    // =========================================================
    public static final void initHelp() {
        // Static so PuzzleScreen's popup can load the same images. categoryIndex and scrollY
        // restart, but maxScroll keeps its last value until page 3 is drawn.
        bgImage = ResourceLoader.loadDefaultImage(158);
        helpBoxWidth = Draw.getImageWidth(bgImage);
        Draw.getImageHeight(bgImage);
        categoryIndex = 0;
        scrollY = 0;
        arrowImage = GameBoard.loadSkinImage(160);
        arrowWidth = Draw.getImageWidth(arrowImage) / 4;
        arrowHeight = Draw.getImageHeight(arrowImage);
    }

    public final void updateHelp() {
        switch (StateTableFacade.findActiveValue()) {
            case 3:
            case 13:
                // scrollY here is 0 or negative. Up snaps to 0 when within one row of it and
                // otherwise adds 19, so -38 becomes -19.
                if (scrollY + 19 > 0) {
                    scrollY = 0;
                }
                if (scrollY < 0) {
                    scrollY += 19;
                    return;
                }
                return;
            case 5:
            case 15:
                if (categoryIndex > 0) {
                    categoryIndex--;
                    scrollY = 0;
                }
                // showHelpArrow is cleared on every left or right press, even at the first or last
                // page.
                showHelpArrow = false;
                return;
            case 7:
            case 16:
                if (categoryIndex < 6) {
                    categoryIndex++;
                    scrollY = 0;
                }
                showHelpArrow = false;
                return;
            case 9:
            case 14:
                // Down subtracts 19 whenever scrollY is below maxScroll, which holds for any
                // positive maxScroll, then clamps at 285 - maxScroll. On page 3 maxScroll is 400,
                // so steps 0, -19 and on to -114 stop at -115.
                if (scrollY < maxScroll) {
                    scrollY -= 19;
                }
                if (scrollY - 285 <= -maxScroll) {
                    scrollY = -maxScroll + 285;
                    return;
                }
                return;
            case 22:
                // Both images are dropped on the way back to the main menu.
                bgImage = null;
                arrowImage = null;
                SceneManager.requestScene(5);
                return;
            default:
                return;
        }
    }

    /**
     * Static variant used by PuzzleScreen. Here scrollY is positive, 0..maxScroll, unlike updateHelp.
     * The exit key hides the popup instead of changing scene. It shares its static fields with the
     * help screen.
     */
    public static final void updateHelpPopup() {
        switch (StateTableFacade.findActiveValue()) {
            case 3:
            case 13:
                if (scrollY > 0) {
                    scrollY -= 19;
                }
                if (scrollY < 0) {
                    scrollY = 0;
                    return;
                }
                return;
            case 5:
            case 15:
                if (categoryIndex > 0) {
                    categoryIndex--;
                    scrollY = 0;
                }
                showHelpArrow = false;
                return;
            case 7:
            case 16:
                if (categoryIndex < 6) {
                    categoryIndex++;
                    scrollY = 0;
                }
                showHelpArrow = false;
                return;
            case 9:
            case 14:
                if (scrollY < maxScroll) {
                    scrollY += 19;
                }
                if (scrollY >= maxScroll) {
                    scrollY = maxScroll;
                    return;
                }
                return;
            case 22:
                // Closing the popup clears PuzzleScreen.helpOpen and frees the images; no scene
                // change is requested here.
                PuzzleScreen.helpOpen = false;
                bgImage = null;
                arrowImage = null;
                return;
            default:
                return;
        }
    }

    public static final void paintHelp() {
        int offX = offsetX;
        int offY = offsetY;
        Draw.saveClip();
        GameBoard.drawBackground();
        Draw.setColor(0);

        // The box is centred on the background width; a 200 px wide background gives boxX 20 and a
        // frame 208 px wide at offsetX + 16.
        int boxX = (240 - helpBoxWidth) >> 1;
        int boxWidth = helpBoxWidth;
        int boxHeight = 300 - arrowHeight * 3 / 4 - 16;
        GameBoard.drawFrameBox(offX + (boxX - 4), offY + 12, boxWidth + 8, boxHeight + 8);
        int contentX = boxX + offX;
        int contentY = 16 + offY;
        int edgeWidth = arrowWidth / 3;
        // Page 0 shows only the right arrow, page 6 only the left, and pages 1..5 both.
        switch (categoryIndex) {
            case 0:
                Draw.drawRegion(arrowImage, contentX + boxWidth - edgeWidth, contentY + 9, arrowWidth * 1, 0, arrowWidth, arrowHeight, 0);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                Draw.drawRegion(arrowImage, contentX - arrowWidth + edgeWidth, contentY + 9, arrowWidth * 0, 0, arrowWidth, arrowHeight, 0);
                Draw.drawRegion(arrowImage, contentX + boxWidth - edgeWidth, contentY + 9, arrowWidth * 1, 0, arrowWidth, arrowHeight, 0);
                break;
            case 6:
                Draw.drawRegion(arrowImage, contentX - arrowWidth + edgeWidth, contentY + 9, arrowWidth * 0, 0, arrowWidth, arrowHeight, 0);
                break;
            default:
                break;
        }
        // Text is clipped to the box; the clip saved at the start is restored after the page is
        // drawn.
        Draw.setClip(contentX - 4, contentY, boxWidth + 8, boxHeight);

        // The introduction page scrolls with its own key handling
        if (categoryIndex == 6 && GameCanvas.lastKey == -2) {
            // helpOffset moves 16 per press and is clamped before the step, so it stays in
            // -48..16. From -32 a further press resets to -32 and then subtracts, giving -48.
            // Setting lastKey to 0 makes one press move once. helpOffset is static and
            // initHelp does not reset it, so page 6 reopens at its last offset.
            if (helpOffset <= -32) {
                helpOffset = -32;
            }
            helpOffset -= 16;
            GameCanvas.lastKey = 0;
        }
        if (categoryIndex == 6 && GameCanvas.lastKey == -1) {
            if (helpOffset >= 0) {
                helpOffset = 0;
            }
            helpOffset += 16;
            GameCanvas.lastKey = 0;
        }
        Draw.setColor(0);
        switch (categoryIndex) {
            case 0: {
                // Each page's last string is its title at y 30, and the other lines start at y 60,
                // 20 px apart. These positions are absolute and do not add offX or offY.
                String[] lines = {"\u6e38\u620f\u76ee\u7684\u662f\u6d82\u9ed1\u7f51\u683c\u3002", "\u6e38\u620f\u76ee\u7684"};
                Draw.drawString(lines[0], 40, 60);
                Draw.drawString(lines[1], 90, 30);
                break;
            }
            case 1: {
                String[] lines = {"\u7f51\u683c\u5de6\u4fa7\u7684\u6570\u5b57\u8868\u793a\u6bcf",
                        "\u4e00\u884c\u9700\u8981\u6d82\u9ed1\u7684\u683c\u5b50\u603b",
                        "\u6570\u3002\u7f51\u683c\u4e0a\u65b9\u7684\u6570\u5b57\u8868",
                        "\u793a\u6bcf\u4e00\u5217\u9700\u8981\u6d82\u9ed1\u7684\u683c",
                        "\u5b50\u603b\u6570\u3002\u5f53\u6240\u6709\u7684\u683c\u5b50",
                        "\u88ab\u6d82\u9ed1\u540e\uff0c\u6570\u5b57\u4f1a\u6d88\u5931\u3002",
                        "\u5e94\u8be5\u6d82\u9ed1\u54ea\u4e9b\u683c\u5b50\uff1f"};
                for (int i = 0; i < lines.length - 1; i++) {
                    Draw.drawString(lines[i], 30, 60 + i * 20);
                }
                Draw.drawString(lines[6], 45, 30);
                break;
            }
            case 2: {
                String[] lines = {"\u5728\u884c\u4e4b\u524d\u4e00\u4e2a\u201c5\u201d\u8868",
                        "\u793a\u5728\u90a3\u4e00\u884c\u91cc\u67095\u4e2a\u8fde",
                        "\u7eed\u7684\u683c\u5b50\u5e8f\u5217\u9700\u8981\u88ab\u6d82",
                        "\u9ed1\u3002\u201c3 2\u201d\u8868\u793a\u5728",
                        "\u8fde\u7eed3\u4e2a\u6d82\u9ed1\u7684\u683c\u5b50\u5e8f",
                        "\u5217\u548c\u8fde\u7eed2\u4e2a\u6d82\u9ed1\u7684\u683c",
                        "\u5b50\u5e8f\u5217\u4e4b\u95f4\u81f3\u5c11\u6709\u4e00\u4e2a",
                        "\u7a7a\u683c\u3002",
                        "\u4e3a\u4ec0\u4e48\u6709\u4e0d\u540c\u7684\u6570\u5b57\uff1f"};
                for (int i = 0; i < lines.length - 1; i++) {
                    Draw.drawString(lines[i], 30, 60 + i * 20);
                }
                Draw.drawString(lines[8], 25, 30);
                break;
            }
            case 3: {
                String[] lines = {"\u6709\u4e00\u4e9b\u8bc0\u7a8d\u80fd\u5e2e\u52a9\u4f60\u7834",
                        "\u89e3\u96be\u9898\u3002\u5982\u679c\u4e00\u4e2a10\u4e58",
                        "10\u7684\u56fe\u7247\uff0c\u884c\uff08\u5217\uff09\u4e0a",
                        "\u663e\u793a\u201c10\u201d\uff0c\u8bf4\u660e\u8fd9\u4e00\u884c",
                        "(\u5217)\u90fd\u8981\u88ab\u6d82\u9ed1\u3002\u5982\u679c",
                        "\u884c\uff08\u5217\uff09\u4e0a\u7b2c\u4e00\u4e2a\u683c\u5b50",
                        "\u88ab\u6d82\u9ed1\u4e86\uff0c\u7b2c\u4e00\u4e2a\u6570\u5b57",
                        "\u662f\u201c3\u201d\uff0c\u90a3\u4e48\u63a5\u4e0b\u6765\u76842",
                        "\u683c\u4e5f\u9700\u8981\u6d82\u9ed1\u3002\u201c3\u201d\u4e0e",
                        "\u8fd9\u884c\uff08\u5217\uff09\u524d3\u683c\u76f8\u7b26",
                        "\u5408\u3002\u8fd9\u4e2a\u6280\u5de7\u4e5f\u80fd\u7528\u4e8e",
                        "\u884c\uff08\u5217\uff09\u7684\u6700\u540e3\u683c\u3002",
                        "\u5982\u679c\u4e00\u884c\uff08\u5217\uff09\u670910",
                        "\u4e2a\u683c\u5b50\uff0c7\u4e2a\u683c\u5b50\u9700\u8981",
                        "\u88ab\u6d82\u9ed1\uff0c\u4f60\u53ef\u4ee5\u5148\u6d82\u9ed1",
                        "\u6700\u4e2d\u95f4\u76844\u4e2a\u683c\u5b50\u3002",
                        "\u5bb9\u6613\u786e\u5b9a\u9700\u8981\u6d82\u9ed1\u7684\u683c\u5b50"};
                // Page 3 is the only page whose lines follow scrollY, clipped each time to a 210
                // px band from y 60.
                Draw.drawString(lines[16], 17, 30);
                for (int i = 0; i < lines.length - 1; i++) {
                    Draw.setClip(30, 60, 200, 210);
                    Draw.drawString(lines[i], 30, 60 + i * 20 + scrollY);
                }
                // 17 strings give maxScroll 17 * 20 + 60 = 400, the value updateHelp clamps
                // against.
                maxScroll = lines.length * 20 + 60;
                break;
            }
            case 4: {
                String[] lines = {"\u4f60\u4e5f\u53ef\u4ee5\u6392\u9664\u90a3\u4e9b\u80af\u5b9a",
                        "\u4e0d\u88ab\u6d82\u9ed1\u7684\u683c\u5b50\u3002\u8fd9\u6837",
                        "\u53ef\u4ee5\u5e2e\u52a9\u4f60\u66f4\u6e05\u6670\u7684\u7834",
                        "\u89e3\u96be\u9898\u3002\u5982\u679c\u4e00\u884c\u67093",
                        "\u4e2a\u683c\u5b50\u9700\u8981\u6d82\u9ed1 \u800c\u4e14",
                        "\u4f60\u5df2\u7ecf\u627e\u51fa\u4e86\u8fd93\u4e2a\u683c",
                        "\u5b50\uff0c\u90a3\u4e48\u8fd9\u4e00\u884c\u5176\u4ed6\u7684",
                        "\u683c\u5b50\u5c31\u53ef\u4ee5\u6392\u9664\u4e86\u3002\u4f60",
                        "\u53ef\u4ee5\u5728\u8fd9\u4e9b\u683c\u5b50\u4e0a\u753b\u53c9",
                        "\u6765\u533a\u522b\u5b83\u4eec\u3002",
                        "\u53ef\u4ee5\u6392\u9664\u7684\u683c\u5b50"};
                for (int i = 0; i < lines.length - 1; i++) {
                    Draw.drawString(lines[i], 30, 60 + i * 20);
                }
                Draw.drawString(lines[10], 50, 30);
                break;
            }
            case 5: {
                String[] lines = {"\u4f7f\u7528\u65b9\u5411\u952e\u62162\uff0c4\uff0c",
                        "6\uff0c8\u6765\u79fb\u52a8\u5149\u6807\u3002",
                        "\u63095\u6216\u786e\u8ba4\u952e\u6765\u6d82\u9ed1\u683c",
                        "\u5b50\u3002\u6309*\u6216#\u53f7\u6765\u6392\u9664",
                        "\u683c\u5b50\u3002",
                        "\u6e38\u620f\u63a7\u5236"};
                for (int i = 0; i < lines.length - 1; i++) {
                    Draw.drawString(lines[i], 40, 60 + i * 20);
                }
                Draw.drawString(lines[5], 90, 30);
                break;
            }
            case 6: {
                String[] lines = {"\u8fd8\u5728\u73a9\u4f20\u7edf\u7684\u6570\u72ec\u561b",
                        "\uff1f\u8fd8\u5728\u4e3a\u5bf9\u7740\u6574\u5c4f\u7684",
                        "\u6570\u5b57\u800c\u611f\u5230\u67af\u71e5\u561b\uff1f",
                        "\u5feb\u6765\u73a9\u65b0\u5947\u6709\u8da3\u7684\u300a",
                        "\u91d1\u724c\u6570\u72ec\u5609\u5e74\u534e\u300b\u8fd9",
                        "\u662f\u573a\u667a\u6167\u7684\u5927\u8003\u9a8c\uff0c",
                        "\u8ba9\u4f60\u6b32\u7f62\u4e0d\u80fd\u7684\u76ca\u667a",
                        "\u6e38\u620f\u3002\u8fd1\u5e74\u6b27\u7f8e\u6700\u6d41",
                        "\u884c\u7684\u6570\u72ec\u7c7b\u6e38\u620f\uff0c\u5168",
                        "\u65b0\u7684\u6e38\u620f\u89c4\u5219\uff0c\u4e0e\u4f17",
                        "\u4e0d\u540c\u7684\u65b0\u9896\u73a9\u6cd5\u3002\u5f00",
                        "\u52a8\u4f60\u7684\u8111\u7b4b\uff0c\u89e3\u5f00\u5c42",
                        "\u5c42\u9a6c\u8d5b\u514b\uff0c\u6700\u540e\u7684\u80dc",
                        "\u5229\u5c06\u5448\u73b0\u51fa\u610f\u60f3\u4e0d\u5230",
                        "\u7684\u6709\u8da3\u56fe\u7247\u3002",
                        "\u6e38\u620f\u7b80\u4ecb"};
                Draw.setClip(10, 20, 210, 20);
                Draw.drawString(lines[15], 90, 20);
                for (int i = 0; i < 15; i++) {
                    Draw.setClip(10, 50, 210, 230);
                    Draw.drawString(lines[i], 40, 50 + i * 18 + helpOffset);
                }
                break;
            }
            default:
                break;
        }
        Draw.restoreClip();
        // The flag set here stays true until a left or right key clears it.
        if (categoryIndex == 3) {
            showHelpArrow = true;
        }
        // The checks exclude pages 0, 1, 2, 4 and 5, so the scrollY top arrow can appear only on
        // pages 3 and 6.
        if (scrollY < 0 && categoryIndex != 0 && categoryIndex != 1 && categoryIndex != 2 && categoryIndex != 4 && categoryIndex != 5) {
            Draw.drawRegion(arrowImage, offX + ((240 - arrowWidth) >> 1), offY, arrowWidth * 2, 0, arrowWidth, arrowHeight, 0);
        }
        // The bottom arrow shows while scrollY is above its floor, 285 - maxScroll, and the flag
        // is set; on page 3 that lasts until scrollY reaches -115.
        if (scrollY > -maxScroll + 285 && showHelpArrow) {
            Draw.drawRegion(arrowImage, offX + ((240 - arrowWidth) >> 1), offY + (300 - arrowHeight), arrowWidth * 3, 0, arrowWidth, arrowHeight, 0);
        }
        // Page 6 uses helpOffset for its arrows: the top one while it is below 0 and the bottom
        // one while it is at least -32.
        if (categoryIndex == 6 && helpOffset < 0) {
            Draw.drawRegion(arrowImage, offX + ((240 - arrowWidth) >> 1), offY, arrowWidth * 2, 0, arrowWidth, arrowHeight, 0);
        }
        if (categoryIndex == 6 && helpOffset >= -32) {
            Draw.drawRegion(arrowImage, offX + ((240 - arrowWidth) >> 1), offY + (300 - arrowHeight), arrowWidth * 3, 0, arrowWidth, arrowHeight, 0);
        }
        GameBoard.drawArrows(2);
    }

    // =========================================================
    // About / Credits Screens
    // =========================================================
    private void initAbout() {
        // About and credits use PuzzleScreen's static layout, scroll and arrow fields instead of
        // this class's; the offsets are computed the same way as in initLayout.
        PuzzleScreen.offsetX = (GameCanvas.width - 240) >> 1;
        PuzzleScreen.offsetY = (GameCanvas.height - 320) >> 1;
        PuzzleScreen.scrollOffset = 0;
        // With scrollMax 0, updateAbout's down key clamps scrollOffset back to 0, so these screens
        // do not scroll unless PuzzleScreen raises scrollMax.
        PuzzleScreen.scrollMax = 0;
        PuzzleScreen.arrowImage = GameBoard.loadSkinImage(160);
        Draw.getImageWidth(PuzzleScreen.arrowImage);
        Draw.getImageHeight(PuzzleScreen.arrowImage);
        // promoteAll runs on entry here as well as after each update.
        StateTableFacade.promoteAll();
    }

    private void updateAbout() {
        // Only up, down and back are handled; left, right and confirm are ignored.
        switch (StateTableFacade.findActiveValue()) {
            case 3:
            case 13:
                if (PuzzleScreen.scrollOffset > 0) {
                    PuzzleScreen.scrollOffset -= 19;
                }
                if (PuzzleScreen.scrollOffset < 0) {
                    PuzzleScreen.scrollOffset = 0;
                    return;
                }
                return;
            case 9:
            case 14:
                if (PuzzleScreen.scrollOffset < PuzzleScreen.scrollMax) {
                    PuzzleScreen.scrollOffset += 19;
                }
                if (PuzzleScreen.scrollOffset >= PuzzleScreen.scrollMax) {
                    PuzzleScreen.scrollOffset = PuzzleScreen.scrollMax;
                    return;
                }
                return;
            case 22:
                // promoteAll also runs on the back press before the options scene is requested.
                StateTableFacade.promoteAll();
                PuzzleScreen.arrowImage = null;
                // selectedIndex is static and initOptions does not reset it, so the options menu
                // reopens on the row that led here.
                SceneManager.requestScene(9);
                break;
            default:
                return;
        }
    }

    private void paintAbout() {
        // Lines are drawn 20 px apart from (20, 20) in absolute canvas coordinates; the two
        // trailing strings are single spaces.
        String[] lines = {"\u793a\u4f8b\u6e38\u620f", "\u5de5\u4f5c\u5ba4",
                "\u5ba2\u670d\u7535\u8bdd \uff1a ", "00000000000", "EMAIL\uff1a", "support@studio.example",
                " ", " "};
        GameBoard.drawBackground();
        Draw.setColor(0);

        for (int i = 0; i < lines.length; i++) {
            Draw.drawString(lines[i], 20, 20 + i * 20);
        }

        GameBoard.drawArrows(2);
    }

    private void initCredits() {
        // Same setup as initAbout, for scene 15.
        PuzzleScreen.offsetX = (GameCanvas.width - 240) >> 1;
        PuzzleScreen.offsetY = (GameCanvas.height - 320) >> 1;
        PuzzleScreen.scrollOffset = 0;
        PuzzleScreen.scrollMax = 0;
        PuzzleScreen.arrowImage = GameBoard.loadSkinImage(160);
        Draw.getImageWidth(PuzzleScreen.arrowImage);
        Draw.getImageHeight(PuzzleScreen.arrowImage);
        StateTableFacade.promoteAll();
    }

    private void updateCredits() {
        // Same key handling as updateAbout: up and down clamp scrollOffset to 0..scrollMax, and
        // back returns to options scene 9.
        switch (StateTableFacade.findActiveValue()) {
            case 3:
            case 13:
                if (PuzzleScreen.scrollOffset > 0) {
                    PuzzleScreen.scrollOffset -= 19;
                }
                if (PuzzleScreen.scrollOffset < 0) {
                    PuzzleScreen.scrollOffset = 0;
                    return;
                }
                return;
            case 9:
            case 14:
                if (PuzzleScreen.scrollOffset < PuzzleScreen.scrollMax) {
                    PuzzleScreen.scrollOffset += 19;
                }
                if (PuzzleScreen.scrollOffset >= PuzzleScreen.scrollMax) {
                    PuzzleScreen.scrollOffset = PuzzleScreen.scrollMax;
                    return;
                }
                return;
            case 22:
                StateTableFacade.promoteAll();
                PuzzleScreen.arrowImage = null;
                SceneManager.requestScene(9);
                return;
            default:
                return;
        }
    }

    private void paintCredits() {
        // Same layout as paintAbout: one line per entry, 20 px apart from (20, 20).
        String[] lines = {"\u5236\u4f5c\u4eba  sam taylor", "\u4ea7\u54c1\u7ecf\u7406  kim parker",
                "\u6e38\u620f\u5f00\u53d1  lee morgan", "\u6e38\u620f\u7f8e\u5de5  alex reed",
                "\u6e38\u620f\u7b56\u5212  jo carter", "\u6e38\u620f\u97f3\u4e50  pat quinn"};
        GameBoard.drawBackground();
        Draw.setColor(0);

        for (int i = 0; i < lines.length; i++) {
            Draw.drawString(lines[i], 20, 20 + i * 20);
        }

        GameBoard.drawArrows(2);
    }

    // =========================================================
    // Exit Flow
    // =========================================================
    private void initExitConfirm() {
        // Starts on index 1, the second row, because paintExitConfirm puts the marker on the first
        // row only for 0.
        selectedIndex = 1;
    }

    private void updateExitConfirm() {
        // Scene 11 has no key handling here; it only sets GameCanvas.exitPromptShown on every frame.
        GameCanvas.exitPromptShown = true;
    }

    private void paintExitConfirm() {
        GameBoard.drawBackground();
        GameBoard.drawFrameBox(offsetX + 9, offsetY + 95, 222, 130);
        Draw.graphics.setColor(0);
        Draw.graphics.drawString("\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\uff1f", offsetX + 14 + 40, offsetY + 100, 0);
        Draw.graphics.drawString("\u662f", offsetX + 101, offsetY + 180, 0);
        Draw.graphics.drawString("\u5426", offsetX + 101, offsetY + 200, 0);
        // Index 0 marks the row at y 180 and any other value the row at y 200.
        int y = selectedIndex == 0 ? 180 : 200;
        GameBoard.drawGlyph(offsetX + 81, offsetY + y, 68, 0);
        GameBoard.drawArrows(1);
    }

}
