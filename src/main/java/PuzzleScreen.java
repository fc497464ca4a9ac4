/*
 * Runs one level of a grid-filling picture puzzle where each row and column is labelled with the
 * lengths of its runs of filled cells. init reads the level's solution grid from a packed
 * resource, derives the run clues, loads size-specific images and lays out the board for a 5, 10
 * or 15 cell grid. After that, update and draw dispatch on the inherited state field: state 0
 * takes cursor input, 1 to 3 animate a fill, cross or erase, 4 charges a wrong pick, 5 and 11 are
 * the time warning and time-up banners, 10 is the score screen, and 6 to 8 are text screens. The
 * marks grid holds the player's marks, 0 empty, 1 filled and 2 crossed. It is checked against
 * solution to detect a win and to hide the clues of finished lines. A pause menu and help overlay
 * are driven by static flags shared with other screens.
 */
import javax.microedition.lcdui.Image;

public final class PuzzleScreen extends BaseScreen {

    /**
     * Slots: 0 clue digits, 1 cell sprite sheet, 2 cursor frame, 3 penalty popups, 4 and 5 clue
     * headers, 6 and 7 cursor markers, 8 the level's result picture. Slot 9 is never filled here.
     */
    private Image[] images;
    /**
     * Number of wrong picks in this level. It chooses both the penalty size and the penalty popup
     * frame.
     */
    private int wrongPicks;
    /**
     * Time used so far, against the 1800 limit. It rises by one every 20 calls of tickTimer and by
     * whole penalties. The result screen shows what is left of it as minutes and seconds.
     */
    private int elapsedTicks;
    /**
     * Counts frames of cursor play; each time it reaches 20 it adds one unit of elapsed time.
     */
    private int tickCounter;
    /**
     * Level number taken from GameBoard slot 1. It selects the level's block in the puzzle
     * resource and its result picture.
     */
    private int levelIndex;
    /**
     * Side length of the square grid: 5, 10 or 15 for the sizes the layout code knows.
     */
    private int difficulty;
    private int cols;
    private int rows;
    /**
     * Pixel size of one cell, excluding the one-pixel grid line that follows it, so the cell pitch
     * is cellSize + 1.
     */
    private int cellSize;
    /**
     * Target picture: a cell is part of the picture only when it holds exactly 1; every other
     * value counts as blank.
     */
    private byte[][] solution;
    /**
     * Player marks per cell: 0 empty, 1 filled, 2 crossed. A 1 is only ever written where solution
     * also holds 1.
     */
    private byte[][] marks;
    private int boardX;
    private int boardY;
    private int boardWidth;
    private int boardHeight;
    /**
     * Area inside the board's one-pixel frame; set from the board rectangle in setupLayout.
     */
    private int innerX;
    private int innerY;
    private int innerWidth;
    private int innerHeight;
    /**
     * Size of one frame in the cell sheet, which is cut into 4 frame columns and 2 rows.
     */
    private int iconWidth;
    private int iconHeight;
    /**
     * Part of the current penalty still to be charged while the penalty animation runs.
     */
    private int penaltyLeft;
    /**
     * 0 while the banner over the solved board shows, 1 once the score panel takes over.
     */
    private int resultPhase;
    /**
     * Fixed score for the grid size: 250, 500 or 1000.
     */
    private int levelScore;
    private int totalScore;
    /**
     * Time left when the level was solved, shown as the time score.
     */
    private int timeScore;
    /**
     * Cursor cell, kept within 0 to cols - 1 and 0 to rows - 1 by moveCursor.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Room for run lengths per line. A line of n cells holds at most (n + 1) / 2 runs, which gives
     * 3 for 5, 5 for 10 and 8 for 15.
     */
    private int clueSlots;
    /**
     * rowRunCount[r] says how many entries of rowRuns[r] are valid; the col arrays work the same
     * way for columns.
     */
    private byte[] rowRunCount;
    private byte[][] rowRuns;
    private byte[] colRunCount;
    private byte[][] colRuns;
    private int rowClueX;
    private int rowClueY;
    private int rowClueWidth;
    private int colClueX;
    private int colClueY;
    private int colClueHeight;
    /**
     * Distance the header marker moves per cursor step. It equals cellSize + 1 for each size, so
     * the marker lines up with the cursor's row or column.
     */
    private int rowClueSpacing;
    private int colClueSpacing;
    /**
     * Size of one digit glyph in the clue image strip.
     */
    private int clueCellWidth;
    private int clueCellHeight;
    private int timerX;
    private int timerY;
    /**
     * Grid colours; init replaces both with a palette colour and its darkened form.
     */
    private int darkGridColor = 0xFF000000;
    private int gridColor = 0xFF101010;
    private int bgColor = 0xFFFFFFFF;
    /**
     * Shared with the rest of the game. While set, key input goes to the pause menu and board play
     * is frozen.
     */
    public static boolean menuOpen;
    /**
     * Highlighted pause menu entry, from 0 to 3.
     */
    public static int menuIndex;
    public static boolean helpOpen;
    /**
     * Result panel animation counter from 0 to 80. The time row appears after 20, the total after
     * 40, and the bonus count-up starts after 60.
     */
    private int resultAnimStep;
    /**
     * Set when the bonus count-up has finished or been skipped. A further key 23 then leaves the
     * result screen.
     */
    private boolean resultDone;
    private int bonusScore;
    /**
     * Time left when the puzzle was solved, kept for the minutes and seconds display.
     */
    private int remainingSeconds;
    /**
     * Working copy of remainingSeconds that the bonus count-up drains toward zero.
     */
    private int remainingTicks;
    /**
     * Shift that centres the fixed 240 by 320 layout on the actual canvas.
     */
    public static int offsetX;
    public static int offsetY;
    public static Image arrowImage;
    private Image bannerImage;
    /**
     * Padding on each side of banner text when the banner image is stretched to fit it.
     */
    private int iconSpacing;
    /**
     * Set once the time warning has fired; only init clears it, so the warning plays at most once
     * per level.
     */
    private boolean timeWarned;
    /**
     * Scroll position of the text screens, moved in steps of 19 and clamped to 0 to scrollMax.
     */
    public static int scrollOffset;
    public static int scrollMax;
    public int category;
    /**
     * Solved-level count taken when the level is won. It decides which screen follows the score
     * panel.
     */
    private int solvedBefore;
    /**
     * Board scroll offset added to all board and clue positions. drawBoard resets it to 0 on every
     * draw.
     */
    private int scrollX;
    private int scrollY;

    /**
     * Grid colours indexed by the skin byte stored at position 3.
     */
    public int[] palette = {
            -2964834, -2446164, -5462058, -4868683, -5844323, -5257772
    };

    /**
     * Sets up a fresh level. The call order matters: loadImages creates the images array that the
     * later loaders fill, loadPuzzle fixes difficulty and allocates the grids the run builders
     * write into, and the difficulty-keyed loaders and setupLayout rely on that difficulty.
     */
    public final void init() {
        this.wrongPicks = 0;
        this.levelIndex = GameBoard.getSlot(1);
        loadImages();
        loadPuzzle();
        computeRowRuns();
        computeColumnRuns();
        loadClueImages();
        loadCellImage();
        loadCursorImage();
        loadIconImages();
        setupLayout();
        beginPlay();
        menuOpen = false;
        helpOpen = false;
        // Centering offset, for example (176 - 240) >> 1 = -32 on a 176-pixel-wide canvas and 0 at
        // 240.
        offsetX = GameCanvas.width - 240 >> 1;
        offsetY = GameCanvas.height - 320 >> 1;
        this.bannerImage = GameBoard.loadSkinImage(11);
        this.iconSpacing = 12;
        this.timeWarned = false;
        this.solvedBefore = 0;
        // An index outside the six palette entries throws inside the try. The empty catch then
        // keeps the fallback colour set just before.
        byte paletteIndex = GameBoard.readByteAt(3);
        int color = -8355712;

        try {
            color = this.palette[paletteIndex];
        } catch (Exception e) {
        }

        this.gridColor = color;
        this.darkGridColor = this.darkenColor(color);
        GameBoard.resetScroll();
    }

    /**
     * Scales each channel to 70 percent with integer division, for example 200 becomes 140. Only
     * the three colour bytes go into the result.
     */
    private int darkenColor(int color) {
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        return red * 7 / 10 << 16 | green * 7 / 10 << 8 | blue * 7 / 10;
    }

    /**
     * Drops every array and image reference this screen holds. Each array block is guarded by a
     * null test, so a second call skips what is already cleared.
     */
    public final void release() {
        int i;
        if (this.rowRunCount != null) {
            this.rowRunCount = null;

            for (i = 0; i < this.rows; ++i) {
                this.rowRuns[i] = null;
            }

            this.rowRuns = null;
        }

        if (this.colRunCount != null) {
            this.colRunCount = null;

            for (i = 0; i < this.cols; ++i) {
                this.colRuns[i] = null;
            }

            this.colRuns = null;
        }

        int row;
        if (this.solution != null) {
            for (row = 0; row < this.rows; ++row) {
                this.solution[row] = null;
            }

            this.solution = null;
        }

        if (this.marks != null) {
            for (row = 0; row < this.rows; ++row) {
                this.marks[row] = null;
            }

            this.marks = null;
        }

        this.bannerImage = null;
        arrowImage = null;
        // The loop bound of 10 matches the fixed size that loadImages allocates.
        if (this.images != null) {
            for (i = 0; i < 10; ++i) {
                this.images[i] = null;
            }

            this.images = null;
        }

    }

    /**
     * Runs one frame. First comes the state's logic, then the pause-menu key handling, which only
     * applies to the board states 0 to 5.
     */
    public final void update() {
        switch (this.state) {
            case 0:
                // While menuOpen is set, the menu owns the keys, and board input and the clock are
                // frozen.
                if (!menuOpen) {
                    this.updateCursorState();
                }
                break;
            case 1:
                if (!menuOpen) {
                    this.updateFillState();
                }
                break;
            case 2:
                if (!menuOpen) {
                    this.updateCrossState();
                }
                break;
            case 3:
                if (!menuOpen) {
                    this.updateEraseState();
                }
                break;
            case 4:
                if (!menuOpen) {
                    this.updatePenaltyState();
                }
                break;
            case 5:
                // States 5 to 11 are not gated by menuOpen, so the warning, text and result
                // screens keep running even while the flag is set.
                this.updateTimeWarning();
                break;
            case 6:
                this.updateCategoryResult();
                break;
            case 7:
                this.updateAllSolvedState();
                break;
            case 8:
                this.updateHelpState();
                break;
            case 10:
                this.updateResultState();
                break;
            case 11:
                this.updateTimeUpState();
                break;
            default:
                break;
        }

        // Key 23 opens the menu only from the board states. On the result, time-up and text
        // screens it is left to those states' own handlers.
        if (this.state != 10 && this.state != 11 && this.state != 6 && this.state != 7 && this.state != 8) {
            if (!menuOpen && StateTableFacade.findActiveValue() == 23) {
                menuIndex = 0;
                menuOpen = true;
                // Music stops when the menu opens; choosing resume restarts track 0.
                GameCanvas.music.stopAll();
                StateTableFacade.promoteAll();
            }

            if (menuOpen) {
                this.handleMenuKeys();
            }

            StateTableFacade.promoteAll();
        } else {
            StateTableFacade.promoteAll();
        }

    }

    /**
     * Draws the background, then the current state's scene unless the help overlay is up, then the
     * pause menu over the states it can appear in.
     */
    public final void draw() {
        GameBoard.drawBackground();
        switch (this.state) {
            case 0:
                if (!helpOpen) {
                    this.renderPlayState();
                }
                break;
            case 1:
                if (!helpOpen) {
                    this.renderFillState();
                }
                break;
            case 2:
                if (!helpOpen) {
                    this.renderCrossState();
                }
                break;
            case 3:
                if (!helpOpen) {
                    this.renderEraseState();
                }
                break;
            case 4:
                if (!helpOpen) {
                    this.renderPenaltyState();
                }
                break;
            case 5:
                if (!helpOpen) {
                    this.renderTimeWarning();
                }
                break;
            case 6:
                if (!helpOpen) {
                    this.renderCategoryResult();
                }
                break;
            case 7:
                if (!helpOpen) {
                    this.renderAllSolvedState();
                }
                break;
            case 8:
                if (!helpOpen) {
                    this.renderHelpText();
                }
                break;
            case 10:
                if (!helpOpen) {
                    this.renderResultState();
                }
                break;
            case 11:
                if (!helpOpen) {
                    this.renderTimeUpState();
                }
        }

        if (menuOpen) {
            // The menu box is drawn only over the board states and the time-up banner; the text
            // and result screens never show it.
            switch (this.state) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 11:
                    this.drawMenu();
                    break;
                default:
            }
        }

        if (!helpOpen) {
            GameBoard.drawArrows(1);
        }

    }

    /**
     * Moves the pause menu highlight and acts on a confirm key. While help is open, every key goes
     * to the shared help popup instead.
     */
    private void handleMenuKeys() {
        GameBoard.resetScroll();
        if (helpOpen) {
            SudokuScreen.updateHelpPopup();
        } else {
            switch (StateTableFacade.findActiveValue()) {
                case 3:
                case 13:
                    // Keys 3 and 13 move up and keys 9 and 14 move down, clamped to the four
                    // entries 0 to 3.
                    if (menuIndex > 0) {
                        --menuIndex;
                    }
                    break;
                case 6:
                case 17:
                case 23:
                    switch (menuIndex) {
                        case 0:
                            GameCanvas.music.play(0);
                            menuOpen = false;
                            StateTableFacade.promoteAll();
                            break;
                        case 1:
                            // Stored byte 2 flips between 0 and 1 each time, and music is enabled
                            // whenever it becomes 0. The same byte picks the label drawn by
                            // drawMenu.
                            byte soundSetting = GameBoard.readByteAt(2);
                            if (soundSetting == 1) {
                                GameBoard.writeByte(2, 0);
                                MusicPlayer.setEnabled(true);
                                SudokuScreen.soundState = 0;
                            } else {
                                GameBoard.writeByte(2, 1);
                                MusicPlayer.setEnabled(false);
                                SudokuScreen.soundState = 1;
                            }
                            break;
                        case 2:
                            // helpOpen switches both this menu and the board drawing over to the
                            // shared help screen.
                            helpOpen = true;
                            SudokuScreen.initHelp();
                            break;
                        case 3:
                            menuOpen = false;
                            // The menu flag is cleared before the scene change, so the static flag
                            // is not left set for the next screen.
                            SceneManager.requestScene(5);
                    }
                case 4:
                case 5:
                case 7:
                case 8:
                case 10:
                case 11:
                case 12:
                case 15:
                case 16:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                default:
                    break;
                case 9:
                case 14:
                    if (menuIndex < 3) {
                        ++menuIndex;
                    }
            }
        }

    }

    /**
     * Draws the four-entry pause box, 114 pixels tall and centred, or the shared help page while
     * help is open.
     */
    private void drawMenu() {
        if (helpOpen) {
            SudokuScreen.paintHelp();
        } else {
            int menuWidth = GameCanvas.width * 9 / 10;
            int menuX = GameCanvas.width - menuWidth >> 1;
            int menuY = GameCanvas.height - 114 >> 1;
            GameBoard.drawFrameBox(menuX, menuY, menuWidth, 114);
            int lineY = menuY + 19;
            // The highlight glyph moves 19 pixels per entry from the first text line.
            GameBoard.drawGlyph(menuX, lineY + menuIndex * 19, 68, 0);
            Draw.setColor(0);
            Draw.drawString("继续游戏", 25, lineY);
            lineY += 21;
            Draw.drawString("音效", 25, lineY);
            int soundLabel = 33;
            if (GameBoard.readByteAt(2) == 1) {
                soundLabel = 34;
            }

            // The sound value is drawn 10 pixels to the right of the width of text 32.
            int labelWidth = GameBoard.getTextWidth(32);
            if (soundLabel == 33) {
                Draw.drawString("开启", 25 + labelWidth + 10, lineY);
            } else if (soundLabel == 34) {
                Draw.drawString("关闭", 25 + labelWidth + 10, lineY);
            }

            lineY += 21;
            Draw.drawString("帮助", 25, lineY);
            Draw.drawString("返回", 25, lineY + 21);
        }

    }

    /**
     * Allocates all ten image slots; only the penalty sheet in slot 3 is loaded here, and the
     * others are filled by the size-specific loaders.
     */
    private void loadImages() {
        this.images = new Image[10];
        this.images[3] = ResourceLoader.loadDefaultImage(33);
    }

    /**
     * Sets the square grid size and its cell size and clue capacity. Any other size leaves
     * cellSize and clueSlots as they were, which is 0 on a fresh screen.
     */
    private void setDifficulty(int size) {
        this.difficulty = size;
        this.cols = size;
        this.rows = size;
        switch (size) {
            case 5:
                this.cellSize = 26;
                this.clueSlots = 3;
                break;
            case 10:
                this.cellSize = 15;
                this.clueSlots = 5;
                break;
            case 15:
                this.cellSize = 10;
                this.clueSlots = 8;
        }

    }

    /**
     * Allocates the grids for the current size. It must run after setDifficulty, because rows,
     * cols and clueSlots set every array length.
     */
    private void allocateGrids() {
        this.solution = new byte[this.rows][this.cols];
        this.marks = new byte[this.rows][this.cols];
        this.rowRunCount = new byte[this.rows];
        this.rowRuns = new byte[this.rows][this.clueSlots];
        this.colRunCount = new byte[this.cols];
        this.colRuns = new byte[this.cols][this.clueSlots];
    }

    // Layout: level count, one size byte per level, then each level's size*size cells.
    private void loadPuzzle() {
        // Example: with 3 levels of sizes 5, 10 and 5, the cell data starts at byte 4. For
        // levelIndex 2 the loop skips 25 + 100 cells to reach byte 129, and sizePos ends at 3,
        // which holds that level's size. levelIndex must be below the level count for sizePos to
        // stay inside the size table.
        byte[] data = ResourceLoader.getEntryBytes(149);
        byte levelCount = data[0];
        int dataPos = levelCount + 1;
        int sizePos = 1;

        int i;
        for (i = 1; i <= this.levelIndex; ++i) {
            byte size = data[sizePos++];
            dataPos += size * size;
        }

        this.difficulty = data[sizePos];
        this.setDifficulty(this.difficulty);
        this.allocateGrids();

        // Cells are read row by row, size*size bytes in all.
        for (i = 0; i < this.difficulty; ++i) {
            for (int j = 0; j < this.difficulty; ++j) {
                this.solution[i][j] = data[dataPos++];
            }
        }

    }

    /**
     * Splits each solution row into its runs of 1 cells, left to right. For the row 1 1 0 1 0 it
     * stores the runs 2 and 1 with a count of 2, and an all-blank row gets a count of 0.
     */
    private void computeRowRuns() {
        for (int row = 0; row < this.rows; ++row) {
            int runIndex = 0;
            int runLength = 0;

            for (int col = 0; col < this.cols; ++col) {
                if (this.solution[row][col] != 1) {
                    if (runLength != 0) {
                        this.rowRuns[row][runIndex] = (byte) runLength;
                        runLength = 0;
                        ++runIndex;
                    }
                } else {
                    ++runLength;
                }
            }

            // A run that reaches the last column has no blank after it to close it, so it is
            // stored here.
            if (runLength != 0) {
                this.rowRuns[row][runIndex] = (byte) runLength;
                ++runIndex;
            }

            this.rowRunCount[row] = (byte) runIndex;
        }

    }

    /**
     * Same run building as for rows, walking each column from top to bottom.
     */
    private void computeColumnRuns() {
        for (int col = 0; col < this.cols; ++col) {
            int runIndex = 0;
            int runLength = 0;

            for (int row = 0; row < this.rows; ++row) {
                if (this.solution[row][col] != 1) {
                    if (runLength != 0) {
                        this.colRuns[col][runIndex] = (byte) runLength;
                        runLength = 0;
                        ++runIndex;
                    }
                } else {
                    ++runLength;
                }
            }

            if (runLength != 0) {
                this.colRuns[col][runIndex] = (byte) runLength;
                ++runIndex;
            }

            this.colRunCount[col] = (byte) runIndex;
        }

    }

    /**
     * Places the clues, board and clock for a 240 by 320 layout, then shifts everything by the
     * canvas centering offset. Each board width equals size cells plus the lines between them plus
     * a 2-pixel frame. For 5 that is 5*26 + 4 + 2 = 136, for 10 it is 150 + 9 + 2 = 161, and for
     * 15 it is 150 + 14 + 2 = 166.
     */
    private void setupLayout() {
        switch (this.difficulty) {
            case 5:
                this.rowClueX = 10;
                this.rowClueY = 126;
                this.rowClueWidth = 72;
                this.colClueX = 84;
                this.colClueY = 45;
                this.colClueHeight = 80;
                this.rowClueSpacing = 27;
                this.colClueSpacing = 27;
                this.boardX = 83;
                this.boardY = 125;
                this.boardWidth = 136;
                this.boardHeight = 136;
                this.timerX = 12;
                this.timerY = 43;
                break;
            case 10:
                this.rowClueX = 0;
                this.rowClueY = 103;
                this.rowClueWidth = 70;
                this.colClueX = 70;
                this.colClueY = 23;
                this.colClueHeight = 79;
                this.rowClueSpacing = 16;
                this.colClueSpacing = 16;
                this.boardX = 70;
                this.boardY = 102;
                this.boardWidth = 161;
                this.boardHeight = 161;
                this.timerX = 1;
                this.timerY = 21;
                break;
            case 15:
                this.rowClueX = 1;
                this.rowClueY = 108;
                this.rowClueWidth = 68;
                this.colClueX = 70;
                this.colClueY = 28;
                this.colClueHeight = 78;
                this.rowClueSpacing = 11;
                this.colClueSpacing = 11;
                this.boardX = 70;
                this.boardY = 107;
                this.boardWidth = 166;
                this.boardHeight = 166;
                this.timerX = 1;
                this.timerY = 27;
        }

        // The timer position is not shifted here; drawTimerBar adds the same offset when it draws.
        int dx = GameCanvas.width - 240 >> 1;
        int dy = GameCanvas.height - 320 >> 1;
        this.rowClueX += dx;
        this.rowClueY += dy;
        this.colClueX += dx;
        this.colClueY += dy;
        this.boardX += dx;
        this.boardY += dy;
        this.innerX = this.boardX + 1;
        this.innerY = this.boardY + 1;
        this.innerWidth = this.boardWidth - 2;
        this.innerHeight = this.boardHeight - 2;
    }

    /**
     * Picks the digit strip and glyph size for the grid size. drawClueCell cuts glyphs out of it
     * by run length.
     */
    private void loadClueImages() {
        int imageId = 0;
        switch (this.difficulty) {
            case 5:
                imageId = 18;
                this.clueCellWidth = 22;
                this.clueCellHeight = 24;
                break;
            case 10:
                imageId = 19;
                this.clueCellWidth = 11;
                this.clueCellHeight = 13;
                break;
            case 15:
                imageId = 20;
                this.clueCellWidth = 8;
                this.clueCellHeight = 8;
        }

        this.images[0] = GameBoard.loadSkinImage(imageId);
    }

    /**
     * Loads the cell sheet. Its width holds 4 animation frames and its height holds 2 mark types:
     * row 0 for fill and row 1 for cross.
     */
    private void loadCellImage() {
        int imageId = 0;
        switch (this.difficulty) {
            case 5:
                imageId = 12;
                break;
            case 10:
                imageId = 13;
                break;
            case 15:
                imageId = 14;
        }

        this.images[1] = GameBoard.loadSkinImage(imageId);
        this.iconWidth = Draw.getImageWidth(this.images[1]) / 4;
        this.iconHeight = Draw.getImageHeight(this.images[1]) / 2;
    }

    /**
     * Headers 4 and 5 come from the current skin, and the cursor markers 6 and 7 from the default
     * image set.
     */
    private void loadIconImages() {
        int rowHeaderId = 0;
        int colHeaderId = 0;
        int rowMarkerId = 0;
        int colMarkerId = 0;
        switch (this.difficulty) {
            case 5:
                rowHeaderId = 21;
                colHeaderId = 22;
                rowMarkerId = 23;
                colMarkerId = 24;
                break;
            case 10:
                rowHeaderId = 25;
                colHeaderId = 26;
                rowMarkerId = 27;
                colMarkerId = 28;
                break;
            case 15:
                rowHeaderId = 29;
                colHeaderId = 30;
                rowMarkerId = 31;
                colMarkerId = 32;
        }

        this.images[4] = GameBoard.loadSkinImage(rowHeaderId);
        this.images[5] = GameBoard.loadSkinImage(colHeaderId);
        this.images[6] = ResourceLoader.loadDefaultImage(rowMarkerId);
        this.images[7] = ResourceLoader.loadDefaultImage(colMarkerId);
    }

    /**
     * Cursor frame image for the grid size, drawn over the selected cell.
     */
    private void loadCursorImage() {
        int imageId = 0;
        switch (this.difficulty) {
            case 5:
                imageId = 15;
                break;
            case 10:
                imageId = 16;
                break;
            case 15:
                imageId = 17;
        }

        this.images[2] = ResourceLoader.loadDefaultImage(imageId);
    }

    /**
     * Shows the low-time banner and plays track 7. The clock stays still during the warning,
     * because tickTimer only runs in state 0.
     */
    private void startTimeWarning() {
        this.timeWarned = true;
        this.state = 5;
        this.stateTicks = 0;
        GameCanvas.music.play(7);
    }

    /**
     * Returns to cursor play after 48 ticks. This is not gated by menuOpen, so the banner also
     * times out while the menu is open.
     */
    private void updateTimeWarning() {
        if (this.stateTicks > 48) {
            this.state = 0;
        }

    }

    /**
     * The banner text is centred on the board, or right-aligned to it when wider than the board.
     */
    private void renderTimeWarning() {
        this.drawBoard();
        this.drawTimerBar();
        int textWidth = GameBoard.getTextWidth(82);
        int textX = this.boardX + (this.boardWidth - textWidth >> 1);
        if (textWidth > this.boardWidth) {
            textX = this.boardX + this.boardWidth - textWidth;
        }

        int textY = this.boardY + (this.boardHeight - 19 >> 1);
        int fitWidth = textWidth + this.iconSpacing * 2;
        // Blinks on an 8-tick cycle: ticks 4 to 7 of each cycle draw the banner, and 0 to 3 leave
        // it off.
        if ((this.stateTicks & 7) > 3) {
            SudokuScreen.drawImageFit(this.bannerImage, textX + (textWidth >> 1), textY, fitWidth);
            GameBoard.drawText(textX, textY, 82, 0);
        }

    }

    /**
     * Switches to the category completion text. It also sets scroll to 0, changes the skin and
     * loads the arrow image that the text screens use.
     */
    private void enterCategoryResult(int categoryIndex) {
        this.state = 6;
        this.stateTicks = 0;
        scrollOffset = 0;
        scrollMax = 0;
        int skin = 0;
        // The skin after the one in byte 3, for skins 0 to 4. Any other value passes 0.
        switch (GameBoard.readByteAt(3)) {
            case 0:
                skin = 1;
                break;
            case 1:
                skin = 2;
                break;
            case 2:
                skin = 3;
                break;
            case 3:
                skin = 4;
                break;
            case 4:
                skin = 5;
        }

        GameBoard.setSkin(skin);
        arrowImage = GameBoard.loadSkinImage(160);
        Draw.getImageWidth(arrowImage);
        Draw.getImageHeight(arrowImage);
        this.category = categoryIndex;
        StateTableFacade.promoteAll();
    }

    /**
     * Opens the help text screen with scrolling reset and the arrow image loaded. beginPlay sends
     * the player here before a first game.
     */
    private void enterHelpState() {
        this.state = 8;
        this.stateTicks = 0;
        scrollOffset = 0;
        scrollMax = 0;
        arrowImage = GameBoard.loadSkinImage(160);
        Draw.getImageWidth(arrowImage);
        Draw.getImageHeight(arrowImage);
        StateTableFacade.promoteAll();
    }

    /**
     * Scrolls the help text by 19 pixels per key, clamped to 0 to scrollMax. Key 23 resets the
     * clock and starts play in state 0.
     */
    private void updateHelpState() {
        switch (StateTableFacade.findActiveValue()) {
            case 3:
            case 13:
                if (scrollOffset > 0) {
                    scrollOffset -= 19;
                }

                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                break;
            case 9:
            case 14:
                if (scrollOffset < scrollMax) {
                    scrollOffset += 19;
                }

                if (scrollOffset >= scrollMax) {
                    scrollOffset = scrollMax;
                }
                break;
            case 23:
                StateTableFacade.promoteAll();
                arrowImage = null;
                this.resetTimer();
                this.state = 0;
            case 4:
            case 5:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
        }

    }

    private void renderHelpText() {
        GameBoard.drawBackground();
        String[] lines = new String[]{"使用方向键或2，4，", "6，8来移动光标。", "按5或确认键来涂黑格", "子。按*或#号来排除", "格子。"};
        int top = 50;

        for (int i = 0; i < lines.length; ++i) {
            Draw.setColor(0);
            Draw.drawString(lines[i], 50, top + i * 20);
        }

    }

    /**
     * Same scrolling as the help screen. Key 23 frees the arrow image and leaves for scene 6.
     */
    private void updateCategoryResult() {
        switch (StateTableFacade.findActiveValue()) {
            case 3:
            case 13:
                if (scrollOffset > 0) {
                    scrollOffset -= 19;
                }

                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                break;
            case 9:
            case 14:
                if (scrollOffset < scrollMax) {
                    scrollOffset += 19;
                }

                if (scrollOffset >= scrollMax) {
                    scrollOffset = scrollMax;
                }
                break;
            case 23:
                StateTableFacade.promoteAll();
                arrowImage = null;
                SceneManager.requestScene(6);
            case 4:
            case 5:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
        }

    }

    /**
     * Draws the text for category 0 to 6. Any other category value draws only the background.
     */
    private void renderCategoryResult() {
        GameBoard.drawBackground();
        Draw.setColor(0);
        short top = 50;
        String[] lines = null;
        switch (this.category) {
            case 0:
                lines = new String[]{"恭喜你，所有动物主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                break;
            case 1:
                lines = new String[]{"恭喜你，所有音乐主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                break;
            case 2:
                lines = new String[]{"恭喜你，所有空间主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                break;
            case 3:
                lines = new String[]{"恭喜你，所有综合主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                break;
            case 4:
                lines = new String[]{"恭喜你，所有自然主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                break;
            case 5:
                lines = new String[]{"恭喜你，所有体育主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                break;
            case 6:
                lines = new String[]{"恭喜你，所有主题的谜", "题都被破解了，你可以", "继续玩游戏，尝试去获", "得更高的分数吧。"};
                break;
            default:
                break;
        }

        if (lines != null) {
            for (int i = 0; i < lines.length; ++i) {
                Draw.drawString(lines[i], 20, top + i * 20);
            }
        }

    }

    /**
     * Shows the all-solved text and plays track 8.
     */
    private void enterAllSolvedState() {
        this.state = 7;
        this.stateTicks = 0;
        scrollOffset = 0;
        scrollMax = 0;
        StateTableFacade.promoteAll();
        GameCanvas.music.play(8);
    }

    /**
     * Same scrolling as the other text screens. Key 23 stops the music and leaves for scene 5.
     */
    private void updateAllSolvedState() {
        switch (StateTableFacade.findActiveValue()) {
            case 3:
            case 13:
                if (scrollOffset > 0) {
                    scrollOffset -= 19;
                }

                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                break;
            case 9:
            case 14:
                if (scrollOffset < scrollMax) {
                    scrollOffset += 19;
                }

                if (scrollOffset >= scrollMax) {
                    scrollOffset = scrollMax;
                }
                break;
            case 23:
                StateTableFacade.promoteAll();
                arrowImage = null;
                GameCanvas.music.stopAll();
                SceneManager.requestScene(5);
            case 4:
            case 5:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
        }

    }

    private void renderAllSolvedState() {
        GameBoard.drawBackground();
        Draw.setColor(0);
        String[] lines = new String[]{"恭喜你，所有主题的谜", "题都被破解了，你可以", "继续玩游戏，尝试去获", "得更高的分数吧。"};
        int top = 50;

        for (int i = 0; i < lines.length; ++i) {
            Draw.drawString(lines[i], 20, top + i * 20);
        }

    }

    /**
     * Starts the level music. The help screen comes first when countSolvedLevels(0) returns 0;
     * otherwise play starts at once with a cleared clock.
     */
    private void beginPlay() {
        GameCanvas.music.play(0);
        int solved = GameBoard.countSolvedLevels(0);
        if (solved == 0) {
            enterHelpState();
        } else {
            this.resetTimer();
            this.state = 0;
        }
    }

    /**
     * Maps keys to cursor moves, fill with 6 or 17, and cross with 11 or 12. Then it advances the
     * clock, so time only passes on frames spent in state 0.
     */
    private void updateCursorState() {
        switch (StateTableFacade.findActiveValue()) {
            case 3:
            case 13:
                this.moveCursor(0, -1);
                break;
            case 5:
            case 15:
                this.moveCursor(-1, 0);
                break;
            case 6:
            case 17:
                this.handleCellSelect();
                break;
            case 7:
            case 16:
                this.moveCursor(1, 0);
                break;
            case 9:
            case 14:
                this.moveCursor(0, 1);
                break;
            case 11:
            case 12:
                this.handleCellCross();
            case 4:
            case 8:
            case 10:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
        }

        this.tickTimer();
    }

    private void renderPlayState() {
        this.drawBoard();
        this.drawTimerBar();
        this.drawCursorBox();
    }

    /**
     * Moves the cursor and clamps it to the grid without wrapping. On a 5 grid, column 4 plus 1
     * gives 5, which is clamped back to 4.
     */
    public final void moveCursor(int dx, int dy) {
        this.cursorCol += dx;
        this.cursorRow += dy;
        if (this.cursorCol < 0) {
            this.cursorCol = 0;
        }

        if (this.cursorCol >= this.cols) {
            this.cursorCol = this.cols - 1;
        }

        if (this.cursorRow < 0) {
            this.cursorRow = 0;
        }

        if (this.cursorRow >= this.rows) {
            this.cursorRow = this.rows - 1;
        }

    }

    /**
     * On an empty cell, a fill is correct only where the solution holds 1; any other cell starts a
     * penalty. A filled cell ignores the key, and a crossed cell is erased.
     */
    private void handleCellSelect() {
        switch (this.marks[this.cursorRow][this.cursorCol]) {
            case 0:
                if (this.solution[this.cursorRow][this.cursorCol] == 1) {
                    this.enterFillState();
                } else {
                    this.enterPenaltyState();
                }
            case 1:
            default:
                break;
            case 2:
                this.enterEraseState();
        }

    }

    /**
     * Crosses an empty cell without checking the solution, erases a crossed cell, and leaves a
     * filled cell alone.
     */
    private void handleCellCross() {
        switch (this.marks[this.cursorRow][this.cursorCol]) {
            case 0:
                this.enterCrossState();
            case 1:
            default:
                break;
            case 2:
                this.enterEraseState();
        }

    }

    private void enterFillState() {
        this.state = 1;
        this.stateTicks = 0;
    }

    /**
     * The fill mark is written only after 3 ticks of animation. The win check runs right after it,
     * and only after fills, since crosses cannot complete the puzzle.
     */
    private void updateFillState() {
        if (this.stateTicks >= 3) {
            this.marks[this.cursorRow][this.cursorCol] = 1;
            if (this.isPuzzleSolved()) {
                this.enterResultState();
            } else {
                this.state = 0;
            }
        }

    }

    private void renderFillState() {
        this.drawBoard();
        this.drawTimerBar();
        // Draws frame stateTicks of the fill row, 0 up to 3, as the fill animates.
        this.drawCellAt(this.cursorCol, this.cursorRow, 0, this.stateTicks);
        this.drawCursorBox();
    }

    /**
     * The puzzle counts as solved once every 1 cell of the solution is filled. Crosses and empty
     * blanks do not matter, and an all-blank solution is solved from the start.
     */
    private boolean isPuzzleSolved() {
        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.cols; ++col) {
                if (this.solution[row][col] == 1 && this.marks[row][col] != 1) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Plays track 6 and starts the 3-tick cross animation; the mark is written when it ends.
     */
    private void enterCrossState() {
        this.state = 2;
        this.stateTicks = 0;
        GameCanvas.music.play(6);
    }

    private void updateCrossState() {
        if (this.stateTicks >= 3) {
            this.marks[this.cursorRow][this.cursorCol] = 2;
            this.state = 0;
        }

    }

    private void renderCrossState() {
        this.drawBoard();
        this.drawTimerBar();
        this.drawCellAt(this.cursorCol, this.cursorRow, 1, this.stateTicks);
        this.drawCursorBox();
    }

    private void enterEraseState() {
        this.state = 3;
        this.stateTicks = 0;
    }

    /**
     * Clears the cell after 3 ticks. Only crossed cells reach this state, because filled cells
     * ignore both keys.
     */
    private void updateEraseState() {
        if (this.stateTicks >= 3) {
            this.marks[this.cursorRow][this.cursorCol] = 0;
            this.state = 0;
        }

    }

    private void renderEraseState() {
        this.drawBoard();
        this.drawTimerBar();
        // Runs the cross animation backwards, frame 3 down to 0, so the mark appears to shrink
        // away.
        this.drawCellAt(this.cursorCol, this.cursorRow, 1, 3 - this.stateTicks);
        this.drawCursorBox();
    }

    private void enterPenaltyState() {
        this.state = 4;
        this.stateTicks = 0;
        // The penalty doubles with each wrong pick: 120 for the first, 240 for the second and 480
        // for every later one. wrongPicks is reset only in init, so the count lasts for the
        // whole level.
        switch (this.wrongPicks) {
            case 0:
                this.penaltyLeft = 120;
                break;
            case 1:
                this.penaltyLeft = 240;
                break;
            default:
                this.penaltyLeft = 480;
        }

        ++this.wrongPicks;
    }

    // A wrong pick costs time, charged in growing steps over the animation.
    private void updatePenaltyState() {
        if (this.stateTicks >= 8) {
            // The wrongly picked cell ends up crossed, so the same mistake is not charged twice.
            this.marks[this.cursorRow][this.cursorCol] = 2;
            this.state = 0;
            if (this.penaltyLeft > 0) {
                this.addElapsed(this.penaltyLeft);
            }
        } else {
            // The shift is penaltyLeft >> (7 - stateTicks), so each tick charges a larger share of
            // what is left. With a penalty of 120, ticks 0 to 7 charge 0, 1, 3, 7, 13, 24, 36 and
            // 35, and tick 8 charges the last 1, for 120 in total.
            int step = this.penaltyLeft >> 8 - (this.stateTicks + 1);
            int amount = step;
            // At tick 7 the shift is 0 and the step equals the whole penalty. Holding one unit back
            // means the closing branch still has something to charge. It also leaves penaltyLeft at
            // 1, a value that addElapsed accepts for the time warning.
            if (step >= this.penaltyLeft) {
                amount = this.penaltyLeft - 1;
            }

            this.addElapsed(amount);
            this.penaltyLeft -= amount;
        }

    }

    /**
     * Draws the cross animation on the wrong cell, which stays on frame 3 after tick 3, plus a
     * popup over it.
     */
    private void renderPenaltyState() {
        this.drawBoard();
        this.drawTimerBar();
        if (this.stateTicks < 3) {
            this.drawCellAt(this.cursorCol, this.cursorRow, 1, this.stateTicks);
        } else {
            this.drawCellAt(this.cursorCol, this.cursorRow, 1, 3);
        }

        this.drawCursorBox();
        // wrongPicks has already been raised in enterPenaltyState, so the first pick uses frame 0,
        // the second frame 1, and the third and every later pick frame 2.
        int frame = this.wrongPicks - 1;
        if (this.wrongPicks > 3) {
            frame = 2;
        }

        byte colShift = 0;
        // In the right half the popup is anchored one column to the left, so it is drawn toward
        // the middle of the board.
        if (this.cursorCol > this.cols / 2) {
            colShift = -1;
        }

        this.drawPenaltyFrame(this.cursorCol + colShift, this.cursorRow, frame, this.stateTicks);
    }

    /**
     * Draws a 16 by 10 popup frame from the penalty sheet. It rises 2 pixels per tick and shifts
     * right by 2 pixels on every other pair of ticks: 0 for ticks 0 and 1, 2 for ticks 2 and 3.
     */
    private void drawPenaltyFrame(int col, int row, int frame, int tick) {
        int originX = this.boardX + 1;
        ++originX;
        int originY = this.boardY + 1;
        ++originY;
        int cellX = originX + col * (this.cellSize + 1);
        int cellY = originY + row * (this.cellSize + 1);
        int drawX = cellX + (this.cellSize >> 1) + ((tick >> 1 & 1) << 1);
        cellY -= tick << 1;
        Draw.drawRegion(this.images[3], drawX, cellY, frame * 16, 0, 16, 10, 0);
    }

    /**
     * Redraws the whole board with no scroll. The grid goes first because it also paints the board
     * background, then marks over it, then headers and clues.
     */
    public final void drawBoard() {
        this.scrollX = 0;
        this.scrollY = 0;
        this.drawGridLines();
        this.drawFilledCells();
        this.drawRowClueHeader();
        this.drawColClueHeader();
        this.drawRowClues();
        this.drawColClues();
    }

    /**
     * Fills the board white, then draws the inner lines one cell pitch apart. Every fifth line
     * uses the darker colour, so a 15 grid has dark lines after cells 5 and 10 and a 5 grid has
     * none.
     */
    private void drawGridLines() {
        Draw.fillRectColor(this.boardX, this.boardY, this.boardWidth, this.boardHeight, this.bgColor);
        int left = this.innerX + this.scrollX;
        int top = this.innerY + this.scrollY;
        int right = this.innerX + this.innerWidth - 1;
        int bottom = this.innerY + this.innerHeight - 1;
        int linePos = top + this.cellSize + 1;
        short counter = 1;

        int i;
        for (i = 1; i <= this.rows - 1; ++i) {
            // every fifth line is drawn darker
            if (counter == 5) {
                Draw.drawLineColor(left, linePos, right, linePos, this.darkGridColor);
                counter = 0;
            } else {
                Draw.drawLineColor(left, linePos, right, linePos, this.gridColor);
            }

            ++counter;
            linePos += this.cellSize + 1;
        }

        linePos = left + this.cellSize + 1;
        counter = 1;

        for (i = 1; i <= this.cols - 1; ++i) {
            if (counter == 5) {
                Draw.drawLineColor(linePos, top, linePos, bottom, this.darkGridColor);
                counter = 0;
            } else {
                Draw.drawLineColor(linePos, top, linePos, bottom, this.gridColor);
            }

            ++counter;
            linePos += this.cellSize + 1;
        }

        // The outer frame uses the normal grid colour, not the darker one.
        Draw.drawRectColor(left, top, this.innerWidth, this.innerHeight, this.gridColor);
    }

    /**
     * Draws the row clue header, then the marker moved down by one pitch per cursor row.
     */
    private void drawRowClueHeader() {
        int markerY = this.rowClueY;
        Draw.drawImage(this.images[4], this.rowClueX, markerY);
        markerY += this.cursorRow * this.rowClueSpacing;
        Draw.drawImage(this.images[6], this.rowClueX, markerY);
    }

    /**
     * Draws each row's runs right-aligned in the clue area, last run first, then moves left one
     * glyph at a time. A row whose filled cells are all marked shows no clues. The row step equals
     * the cell pitch, so the clues line up with the board rows.
     */
    private void drawRowClues() {
        int clueY = this.rowClueY + this.scrollY;

        for (int row = 0; row < this.rows; ++row) {
            byte runCount = this.rowRunCount[row];
            int clueX = this.rowClueX + this.rowClueWidth - (this.clueCellWidth + 2);
            if (!this.isRowClear(row)) {
                for (int run = runCount - 1; run >= 0; --run) {
                    byte runLength = this.rowRuns[row][run];
                    // Only glyphs at or below two pixels above the board top are drawn.
                    if (clueY >= this.boardY - 2) {
                        this.drawClueCell(clueX, clueY + 2, runLength);
                    }

                    clueX -= this.clueCellWidth;
                }
            }

            clueY += this.cellSize + 1;
        }

    }

    /**
     * Draws the column clue header, then the marker moved right by one pitch per cursor column.
     */
    private void drawColClueHeader() {
        int markerX = this.colClueX;
        Draw.drawImage(this.images[5], markerX, this.colClueY);
        markerX += this.cursorCol * this.colClueSpacing;
        Draw.drawImage(this.images[7], markerX, this.colClueY);
    }

    /**
     * Draws each column's runs bottom-aligned above the board, last run lowest, stacking upward
     * with a 2-pixel gap. Finished columns are hidden as they are for rows.
     */
    private void drawColClues() {
        int clueX = this.colClueX + this.scrollX;

        for (int col = 0; col < this.cols; ++col) {
            byte runCount = this.colRunCount[col];
            int clueY = this.colClueY + this.colClueHeight - (this.clueCellHeight + 2);
            if (!this.isColumnClear(col)) {
                for (int run = runCount - 1; run >= 0; --run) {
                    byte runLength = this.colRuns[col][run];
                    if (clueX >= this.boardX - 2) {
                        this.drawClueCell(clueX + 2, clueY, runLength);
                    }

                    clueY -= this.clueCellHeight + 2;
                }
            }

            clueX += this.cellSize + 1;
        }

    }

    /**
     * Picks the glyph for a run length out of the strip. A run of 3 uses the glyph starting at 2 *
     * clueCellWidth.
     */
    private void drawClueCell(int x, int y, int number) {
        Draw.drawRegion(this.images[0], x, y, (number - 1) * this.clueCellWidth, 0, this.clueCellWidth, this.clueCellHeight, 0);
    }

    /**
     * Draws every nonzero mark with its settled frame 3, using sheet row mark - 1. Cells start two
     * pixels inside the board, past the frame and the inner border.
     */
    private void drawFilledCells() {
        int originX = this.boardX + 1 + this.scrollX;
        int originY = this.boardY + 1 + this.scrollY;
        int cellY = originY + 1;

        for (int row = 0; row < this.rows; ++row) {
            int cellX = originX + 1;

            for (int col = 0; col < this.cols; ++col) {
                byte mark;
                if ((mark = this.marks[row][col]) > 0 && cellX >= this.boardX && cellY >= this.boardY) {
                    this.drawCell(cellX, cellY, mark - 1, 3);
                }

                cellX += this.cellSize + 1;
            }

            cellY += this.cellSize + 1;
        }

    }

    /**
     * Cuts frame frame of mark row type out of the cell sheet; frame 3 is the finished look.
     */
    private void drawCell(int x, int y, int type, int frame) {
        int srcX = frame * this.iconWidth;
        int srcY = type * this.iconHeight;
        Draw.drawRegion(this.images[1], x, y, srcX, srcY, this.iconWidth, this.iconHeight, 0);
    }

    /**
     * Same cell position rule as drawFilledCells: board origin plus 2, plus one pitch per column
     * and per row.
     */
    private void drawCellAt(int col, int row, int type, int frame) {
        int cellX = this.boardX + 1;
        ++cellX;
        int cellY = this.boardY + 1;
        ++cellY;
        cellX += this.scrollX;
        cellY += this.scrollY;
        cellX += col * (this.cellSize + 1);
        cellY += row * (this.cellSize + 1);
        this.drawCell(cellX, cellY, type, frame);
    }

    /**
     * The cursor image is placed one pixel up and to the left of the cell start, so it covers the
     * grid lines around the cell.
     */
    private void drawCursorBox() {
        int cursorX = this.boardX + 1;
        int cursorY = this.boardY + 1;
        cursorX += this.scrollX;
        cursorY += this.scrollY;
        cursorX += this.cursorCol * (this.cellSize + 1);
        cursorY += this.cursorRow * (this.cellSize + 1);
        Draw.drawImage(this.images[2], cursorX - 1, cursorY - 1);
    }

    private void resetTimer() {
        this.elapsedTicks = 0;
        this.tickCounter = 0;
    }

    /**
     * One unit of time passes for every 20 calls.
     */
    private void tickTimer() {
        ++this.tickCounter;
        if (this.tickCounter >= 20) {
            this.tickCounter = 0;
            this.addElapsed(1);
        }

    }

    /**
     * Adds time and moves to the time-up state once 1800 is reached. Penalties can push
     * elapsedTicks beyond 1800.
     */
    private void addElapsed(int amount) {
        this.elapsedTicks += amount;
        if (this.elapsedTicks >= 1800) {
            this.enterTimeUpState();
        }

        // The warning fires at 1740, which is 60 before the 1800 limit. It fires only while no
        // penalty is being drained: penaltyLeft is 0 before the first wrong pick and 1 after each
        // penalty ends, and both pass this check.
        if (this.penaltyLeft <= 1 && !this.timeWarned && this.elapsedTicks >= 1740) {
            this.startTimeWarning();
        }

    }

    /**
     * The clock shows the time left, clamped at 0 when a penalty overshoots the limit.
     */
    private void drawTimerBar() {
        int remaining;
        if ((remaining = 1800 - this.elapsedTicks) < 0) {
            remaining = 0;
        }

        int dx = GameCanvas.width - 240 >> 1;
        int dy = GameCanvas.height - 320 >> 1;
        GameBoard.drawClock(dx + this.timerX, dy + this.timerY, remaining);
    }

    /**
     * Plays track 4 and shows the time-up banner. After 32 ticks updateTimeUpState leaves for
     * scene 13.
     */
    private void enterTimeUpState() {
        this.state = 11;
        this.stateTicks = 0;
        GameCanvas.music.play(4);
    }

    private void updateTimeUpState() {
        if (this.stateTicks > 32) {
            SceneManager.requestScene(13);
        }

    }

    private void renderTimeUpState() {
        this.drawBoard();
        this.drawTimerBar();
        int textWidth = GameBoard.getTextWidth(83);
        // The text is centred within the 240-wide layout instead of the board.
        int textX = offsetX + (240 - textWidth >> 1);
        int textY = offsetY + 19;
        int fitWidth = textWidth + this.iconSpacing * 3;
        SudokuScreen.drawImageFit(this.bannerImage, textX + (textWidth >> 1), textY, fitWidth);
        Draw.graphics.setColor(-1);
        Draw.graphics.drawString("时间到了", 20 + textX, textY, 0);
    }

    /**
     * Starts the result screen. The solved count is taken before saveScores writes this level's
     * record, and then the time left is frozen for the count-up.
     */
    private void enterResultState() {
        this.state = 10;
        this.stateTicks = 0;
        this.solvedBefore = GameBoard.countSolvedLevels(GameBoard.getSlot(0));
        this.saveScores();
        this.images[8] = ResourceLoader.loadDefaultImage(47 + this.levelIndex);
        this.resultPhase = 0;
        this.resultAnimStep = 0;
        this.resultDone = false;
        this.bonusScore = 0;
        this.remainingSeconds = 1800 - this.elapsedTicks;
        this.remainingTicks = this.remainingSeconds;
        StateTableFacade.promoteAll();
        GameBoard.lastFrameIndex = -1;
        GameCanvas.music.play(3);
    }

    /**
     * Shows the banner over the solved board for 40 ticks, then switches to the panel. On the
     * panel, the first confirm skips the count-up by setting the full bonus at once; only key 23
     * can leave afterwards.
     */
    private void updateResultState() {
        if (this.stateTicks > 40) {
            this.resultPhase = 1;
        }

        if (this.resultPhase == 1) {
            switch (StateTableFacade.findActiveValue()) {
                case 6:
                case 17:
                    if (!this.resultDone) {
                        this.resultAnimStep = 80;
                        this.bonusScore = 1800 - this.elapsedTicks;
                        this.resultDone = true;
                    }
                    break;
                case 23:
                    if (!this.resultDone) {
                        this.resultAnimStep = 80;
                        this.bonusScore = 1800 - this.elapsedTicks;
                        this.resultDone = true;
                    } else {
                        int slot = GameBoard.getSlot(0);
                        // The next screen depends on the count taken when the level was solved.
                        // Only a solvedBefore of 14 leads to a completion screen; slot 3 shows the
                        // all-solved text, and other slots show their category.
                        if (this.solvedBefore == 14) {
                            if (slot == 3) {
                                this.enterAllSolvedState();
                            } else {
                                this.enterCategoryResult(SudokuScreen.order[slot]);
                            }
                        } else {
                            SceneManager.requestScene(13);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Phase 0 draws the banner over the finished board. Phase 1 draws the score panel and also
     * advances its animation, so the count-up moves once per draw call.
     */
    private void renderResultState() {
        if (this.resultPhase == 0) {
            this.drawBoard();
            this.drawTimerBar();
            int textWidth = GameBoard.getTextWidth(80);
            int textX = offsetX + (240 - textWidth >> 1);
            int textY = offsetY + 19;
            int fitWidth = textWidth + this.iconSpacing * 3;
            SudokuScreen.drawImageFit(this.bannerImage, textX + (textWidth >> 1), textY, fitWidth);
            Draw.setColor(-1);
            Draw.drawString("恭喜!", textX + 80, textY + 4);
        } else {
            GameBoard.drawBackground();
            int panelX = offsetX + 15;
            int panelY = offsetY + 16;
            GameBoard.drawFrameBox(panelX - 3, panelY - 3, 216, 284);
            int valueX = panelX + 210 - 51;
            Draw.setColor(-1);
            Draw.drawString("恭喜!", panelX + 3 + 80, panelY + 3 + 0);
            int timeY = panelY + 3 + 34;
            Draw.drawString("时间", panelX + 3, timeY);
            // Splits the frozen time left into minutes and seconds, for example 754 becomes 12 and
            // 34.
            int minutes = this.remainingSeconds / 60;
            int seconds = this.remainingSeconds - minutes * 60;
            GameBoard.drawTwoDigits(valueX - 12, timeY, minutes, 0);
            GameBoard.drawGlyph(valueX + 12, timeY, 43, 0);
            GameBoard.drawTwoDigits(valueX + 24, timeY, seconds, 0);
            GameBoard.drawAnimatedFrame(panelX + 3 + 105, panelY + 3 + 102, this.images[8], this.difficulty, this.stateTicks, 4, this.levelIndex, true);
            Draw.drawString("分数", panelX + 3, panelY + 3 + 153);
            GameBoard.drawDigits(valueX, panelY + 3 + 153, this.levelScore, 4, true);
            if (this.resultAnimStep > 20) {
                Draw.drawString("时间", panelX + 3, panelY + 3 + 187);
                GameBoard.drawDigits(valueX, panelY + 3 + 187, this.timeScore, 4, true);
            }

            if (this.resultAnimStep > 40) {
                Draw.drawString("总", panelX + 3, panelY + 3 + 221);
                // The total shown is the grid-size score plus the bonus counted so far. When
                // counting ends it matches the total that saveScores stored.
                GameBoard.drawDigits(valueX, panelY + 3 + 221, this.totalScore + this.bonusScore, 4, true);
            }

            GameBoard.drawArrows(1);
            if (this.resultAnimStep < 80) {
                ++this.resultAnimStep;
            }

            // count the remaining time into the bonus, a minute at a time first
            if (!this.resultDone && this.resultAnimStep > 60) {
                // Drains 60 per frame while at least a minute remains, then 1 per frame. A start
                // of 125 takes two steps of 60, then five steps of 1, then one more frame to mark
                // it done.
                int restMinutes = this.remainingTicks / 60;
                int restSeconds = this.remainingTicks - restMinutes * 60;
                if (restMinutes > 0) {
                    this.bonusScore += 60;
                    this.remainingTicks -= 60;
                } else if (restSeconds > 0) {
                    ++this.bonusScore;
                    --this.remainingTicks;
                } else {
                    this.resultDone = true;
                }
            }
        }

    }

    /**
     * Stores the level time and a total of time left plus the size score. For a 10 grid solved
     * with 600 used, the time score is 1200, the level score 500 and the stored total 1700.
     */
    private void saveScores() {
        GameBoard.setLevelTime(this.levelIndex, this.elapsedTicks);
        int remaining = 1800 - this.elapsedTicks;
        int total = remaining;
        this.timeScore = remaining;
        switch (this.difficulty) {
            case 5:
                total += 250;
                this.levelScore = 250;
                break;
            case 10:
                total += 500;
                this.levelScore = 500;
                break;
            case 15:
                total += 1000;
                this.levelScore = 1000;
        }

        this.totalScore = this.levelScore;
        GameBoard.setLevelScore(this.levelIndex, total);
        if (GameBoard.isBetterTime(this.levelIndex, this.elapsedTicks)) {
            GameBoard.setLevelTime(this.levelIndex, this.elapsedTicks);
        }

    }

    /**
     * A row is clear when each 1 cell of its solution is filled. Blanks, crosses and unfilled
     * blanks are ignored, so a row with no 1 cells is clear from the start.
     */
    private boolean isRowClear(int row) {
        for (int col = 0; col < this.cols; ++col) {
            byte mark = this.marks[row][col];
            byte cell;
            if ((cell = this.solution[row][col]) == 1 && mark != cell) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same test as isRowClear, applied down a column.
     */
    private boolean isColumnClear(int col) {
        for (int row = 0; row < this.rows; ++row) {
            byte mark = this.marks[row][col];
            byte cell;
            if ((cell = this.solution[row][col]) == 1 && mark != cell) {
                return false;
            }
        }

        return true;
    }
}
