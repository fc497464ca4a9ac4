/*
 * Keeps the game's saved settings and records in a SaveStore and draws the shared screen pieces:
 * skin-coloured backgrounds, framed boxes, clocks, digits, arrows, a floating icon, scaled
 * animation frames and fixed-width bitmap text. init must run first; it opens or creates the
 * store, resets byte 3 (the skin), loads the fixed and skin images and loads the text tables for
 * the language held in byte 1. Every drawing method reads the static images array and byte 3, so a
 * skin or language change goes through setSkin or setLanguage, which reload the affected images or
 * texts. Text is addressed by index through textIndex into textData, and every glyph is a 12x19
 * cell, so a run of n glyphs is n*12 pixels wide.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard {
    /**
     * Set by drawWrappedText to the pixel height of the block it last drew, 19 per line; a failed
     * drawTextWrapped leaves it unchanged.
     */
    public static int lastTextHeight;
    /**
     * Null until init; until then every read accessor returns 0 and every write or save does
     * nothing.
     */
    private static SaveStore store;
    /**
     * Sixteen ints kept in memory only, set and read by index through setSlot and getSlot.
     */
    private static int[] slotValues;
    /**
     * Slot 2 is filled by loadPanels from id 2, like slots 5 and 6, and follows the skin.
     */
    private static Image[] images;
    /**
     * Two ints per text: entry 2i is the start of text i in textData and entry 2i+1 is its length.
     */
    private static int[] textIndex;
    private static byte[] textData;
    // Each row: frame count, then the sequence of 1-based frame numbers to play
    private static int[][] animationFrames = {
            {4, 1, 2, 3, 4, 3, 2},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4},
            {5, 1, 2, 3, 4, 5},
            {2, 1, 2},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4, 3, 2},
            {4, 1, 2, 3, 4},
            {5, 1, 2, 3, 4, 5, 4, 3, 2},
            {3, 1, 2, 3},
            {4, 1, 2, 3, 4, 2},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4},
            {8, 1, 2, 3, 4, 5, 6, 7, 8},
            {6, 1, 2, 3, 4, 5, 6, 5, 6, 5},
            {4, 1, 2, 3, 4},
            {2, 1, 2},
            {5, 1, 2, 3, 4, 5, 4, 3, 2},
            {7, 1, 2, 3, 4, 5, 6, 7},
            {6, 1, 2, 3, 4, 5, 6},
            {5, 1, 2, 3, 4, 5, 4, 3, 2},
            {4, 1, 2, 3, 4},
            {7, 1, 2, 3, 4, 5, 6, 7},
            {7, 1, 2, 3, 4, 5, 6, 7},
            {3, 1, 2, 3, 2},
            {3, 1, 2, 3, 2},
            {5, 1, 2, 3, 4, 5},
            {2, 1, 2},
            {3, 1, 2, 3, 2},
            {4, 1, 2, 3, 4},
            {2, 1, 2},
            {3, 1, 2, 3},
            {8, 1, 2, 3, 4, 5, 6, 7, 8},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4},
            {6, 1, 2, 3, 4, 5, 6},
            {2, 1, 2},
            {5, 1, 2, 3, 4, 5},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4, 3, 2},
            {4, 1, 2, 3, 4},
            {5, 1, 2, 3, 4, 5},
            {3, 1, 2, 3, 2},
            {5, 1, 2, 3, 4, 5, 4, 3, 2},
            {4, 1, 2, 3, 4, 3, 2},
            {6, 1, 2, 3, 4, 5, 6},
            {5, 1, 2, 3, 4, 5},
            {8, 1, 2, 3, 4, 5, 6, 7, 8},
            {6, 1, 2, 3, 4, 5, 6},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4},
            {2, 1, 2},
            {5, 1, 2, 3, 4, 5},
            {5, 1, 2, 3, 2, 4, 5},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4},
            {4, 2, 3, 4},
            {6, 1, 2, 3, 4, 3, 5, 6, 5, 3, 4, 3, 2},
            {4, 1, 2, 3, 4, 3, 2},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 1, 3, 4, 3},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4},
            {2, 1, 2},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 1, 2, 3, 4, 3},
            {6, 1, 2, 3, 4, 5, 6},
            {4, 1, 2, 3, 4},
            {6, 1, 2, 3, 4, 5, 6},
            {5, 1, 2, 3, 4, 5},
            {4, 1, 2, 3, 4},
            {2, 1, 2},
            {3, 1, 2, 3},
            {4, 1, 2, 3, 4, 3, 2},
            {4, 1, 2, 3, 4, 3, 2},
            {4, 1, 2, 3, 4},
            {5, 1, 2, 3, 4, 5, 4, 3},
            {5, 1, 2, 3, 2, 1, 4, 5, 4},
            {6, 1, 2, 3, 4, 5, 6},
            {7, 1, 2, 3, 4, 5, 6, 3, 7},
            {6, 1, 2, 3, 4, 5, 6},
            {5, 1, 2, 3, 4, 5, 4, 3, 2},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4},
            {4, 1, 2, 3, 4, 3, 2},
            {4, 1, 2, 3, 4},
            {6, 1, 2, 3, 4, 5, 6}};
    /**
     * Result of the last createScaledFrame, drawn again as long as the animation step is
     * unchanged.
     */
    private static Image scaledFrame = null;
    /**
     * Step shown by the last drawAnimatedFrame call; -1 makes the first call rescale. Only the
     * step is compared, so a new image or size with the same step keeps the cached frame until
     * this is set back to -1 or the step changes.
     */
    public static int lastFrameIndex = -1;
    /**
     * Added to the y of both arrows in drawArrows; resetScroll puts it back to 0.
     */
    public static int scrollOffset;
    /**
     * Seven y offsets indexed by frame % 7 and multiplied by 10 in drawFloatingIcon, so the icon
     * dips by up to 60 pixels.
     */
    private static int[] waveOffsets = {0, -3, -5, -6, -5, -3, 0};
    /**
     * Twenty y offsets indexed by frame % 20 in drawFloatingIcon, filled by the static block
     * below.
     */
    private static int[] bounceOffsets;

    static {
        // The curve is symmetric: it falls from 14 to -1, stays at -1 for indexes 6 to 13 and
        // climbs back to 14, so after the factor of 10 the icon's y runs from 118 up to 268.
        int[] offsets = new int[20];
        offsets[0] = 14;
        offsets[1] = 10;
        offsets[2] = 5;
        offsets[3] = 3;
        offsets[4] = 2;
        offsets[5] = 0;
        offsets[6] = -1;
        offsets[7] = -1;
        offsets[8] = -1;
        offsets[9] = -1;
        offsets[10] = -1;
        offsets[11] = -1;
        offsets[12] = -1;
        offsets[13] = -1;
        offsets[14] = 0;
        offsets[15] = 2;
        offsets[16] = 3;
        offsets[17] = 5;
        offsets[18] = 10;
        offsets[19] = 14;
        bounceOffsets = offsets;
    }

    public static final void init() {
        // Opens the record store that every accessor below reads and writes.
        store = new SaveStore(600, "Picross", "Rms");
        // With existing records the saved bytes are loaded and SudokuScreen is told a save exists;
        // otherwise the fresh data is written at once so the next start finds records.
        if (store.hasRecords()) {
            SudokuScreen.hasSave = true;
            store.load();
        } else {
            SudokuScreen.hasSave = false;
            store.save();
        }
        // Slot values start at zero on every init and are not restored from the store.
        slotValues = new int[16];
        // Slots 0 and 1 are glyph sheets, chosen by the font argument. Slot 3 holds arrows, 4 the
        // clock, 5 its offset panel, 6 the background and 7 the skin icon.
        images = new Image[8];
        // Byte 3 is reset to 0 on every start, and only after store exists; earlier, the write
        // would be a no-op. Every image chosen by byte 3 then starts from index 0.
        writeByte(3, 0);
        // Must follow the byte 3 reset, because loadPanels picks the skin images from it.
        loadFixedImages();
        // Runs after the store is loaded, so the language in byte 1 comes from the saved data.
        loadTexts();
    }

    /**
     * Synchronized so that two threads never write the store at the same time through this method.
     */
    public static final synchronized void save() {
        if (store == null) {
            return;
        }
        store.save();
    }

    /**
     * The byte, short and int accessors pass offsets straight to the store's data; overlapping
     * offsets share bytes.
     */
    public static final byte readByteAt(int offset) {
        if (store == null) {
            return 0;
        }
        return store.data.readByteAt(offset);
    }

    /**
     * The cast keeps only the low 8 bits, so 300 is stored as 44.
     */
    public static final void writeByte(int offset, int value) {
        if (store == null) {
            return;
        }
        store.data.writeByteAt((byte) value, offset);
    }

    public static final short readShortAt(int offset) {
        if (store == null) {
            return 0;
        }
        return store.data.readShortAt(offset);
    }

    /**
     * The cast keeps only the low 16 bits, so a time of 40000 is stored and read back as -25536.
     */
    public static final void writeShort(int offset, int value) {
        if (store == null) {
            return;
        }
        store.data.writeShortAt((short) value, offset);
    }

    public static final int readIntAt(int offset) {
        if (store == null) {
            return 0;
        }
        return store.data.readIntAt(offset);
    }

    public static final void writeInt(int offset, int value) {
        if (store == null) {
            return;
        }
        store.data.writeIntAt(value, offset);
    }

    /**
     * No range check: an index outside 0..15 throws ArrayIndexOutOfBoundsException, and a call
     * before init throws NullPointerException.
     */
    public static final int getSlot(int index) {
        return slotValues[index];
    }

    public static final void setSlot(int index, int value) {
        slotValues[index] = value;
    }

    /**
     * The stored short is signed, so a value read back negative compares as smaller than any
     * non-negative time.
     */
    public static final boolean isBetterTime(int level, int time) {
        short s;
        // A stored 0 means no time yet, so any time is better. Times are shorts at 20 + 2*level;
        // level 5 is at offset 30.
        if ((s = readShortAt(20 + (level << 1))) == 0) {
            return true;
        }
        if (time < s) {
            return true;
        }
        return false;
    }

    /**
     * Writing 0 marks the level unsolved again for countSolvedLevels and isBetterTime.
     */
    public static final void setLevelTime(int level, int time) {
        writeShort(20 + (level << 1), time);
    }

    public static final int getLevelTime(int level) {
        return readShortAt(20 + (level << 1));
    }

    public static final void setLevelScore(int level, int score) {
        // Scores are ints at 200 + 4*level; level 5 is at offset 220.
        writeInt(200 + (level << 2), score);
    }

    public static final int getLevelScore(int level) {
        return readIntAt(200 + (level << 2));
    }

    /**
     * Group g covers levels 15g to 15g+14 and counts those whose stored time is not 0; group 2
     * checks levels 30 to 44, at offsets 80 to 108.
     */
    public static final int countSolvedLevels(int group) {
        int count;
        int level;
        count = 0;
        level = group * 15;
        for (int n = 0; n < 15; n++) {
            if (getLevelTime(level) != 0) {
                count++;
            }
            level++;
        }
        return count;
    }

    /**
     * Nothing happens when the skin is unchanged. Byte 3 must be written before loadPanels, which
     * reads it; images[7] is not refreshed here, so loadSkinIcon must be called separately.
     */
    public static final void setSkin(int skin) {
        if (readByteAt(3) != skin) {
            releaseBackground();
            writeByte(3, skin);
            loadPanels();
        }
    }

    /**
     * Six skins, 0 to 5, matching the five colour cases plus the default in drawBackground and
     * drawFrameBox.
     */
    public static final int getSkinCount() {
        return 6;
    }

    /**
     * Uses factor 1 and offset 0, so the resource name is just "P" followed by the skin number.
     */
    public static final Image loadSkinImage(int id) {
        return loadSkinImage(id, 1, 0);
    }

    /**
     * The name is "P" plus skin*factor+offset; with skin 2, factor 3 and offset 1 it asks for
     * "P7".
     */
    public static final Image loadSkinImage(int id, int factor, int offset) {
        int index = readByteAt(3) * factor + offset;
        return ResourceLoader.loadImage(id, new StringBuffer("P").append(index).toString());
    }

    /**
     * Slots 0 and 1 use fixed names and do not change with the skin; slots 3 and 4 come from
     * default entries.
     */
    private static void loadFixedImages() {
        images[0] = ResourceLoader.loadImage(2, "P6");
        images[1] = ResourceLoader.loadImage(2, "P7");
        images[3] = ResourceLoader.loadDefaultImage(3);
        images[4] = ResourceLoader.loadDefaultImage(4);
        loadPanels();
    }

    /**
     * Until loadPanels runs again, images[6] is null.
     */
    public static final void releaseBackground() {
        images[6] = null;
    }

    /**
     * Reads byte 3 each time, so it must run after any change to the skin.
     */
    public static final void loadPanels() {
        images[6] = loadSkinImage(6);
        images[5] = loadSkinImage(5);
        images[2] = loadSkinImage(2);
    }

    /**
     * Draws one frame of a horizontal strip, scaled to 87, 64 (sizeCode 10) or 41 (sizeCode 5)
     * pixels square. The strip is split into frameCount equal columns, and the step picks which
     * 1-based frame number from the row to show.
     */
    public static final void drawAnimatedFrame(int x, int y, Image image, int sizeCode, int tick, int ticksPerFrame, int animation, boolean centered) {
        int frameCount = animationFrames[animation][0];
        int sequenceLength = animationFrames[animation].length - 1;
        // For row 0, {4,1,2,3,4,3,2}, the sequence has 6 steps; tick 7 with 2 ticks per frame
        // gives 7/2 = 3 and 3 % 6 = 3, so entry 4 shows frame 4, and a 128-wide strip gives
        // frameWidth 32 and frameX 96.
        int step = tick / ticksPerFrame % sequenceLength;
        int frameWidth = Draw.getImageWidth(image) / frameCount;
        int frameHeight = Draw.getImageHeight(image);
        int frameX = (animationFrames[animation][step + 1] - 1) * frameWidth;
        // The clip is saved before the rescale and restored after it.
        Draw.saveClip();
        int width = 87;
        int height = 87;
        if (sizeCode == 10) {
            width = 64;
            height = 64;
        } else if (sizeCode == 5) {
            width = 41;
            height = 41;
        }
        // Rescale only when the displayed frame changes
        if (lastFrameIndex != step) {
            createScaledFrame(image, width, height, frameX, frameWidth, frameHeight);
        }
        Draw.restoreClip();
        int drawX;
        int drawY;
        // When not centred, (x,y) is the corner of an 87x87 cell and smaller frames sit in its
        // middle; a 41 frame is moved in by (87-41)>>1 = 23. When centred, (x,y) is the frame's
        // centre.
        if (!centered) {
            drawX = x + (87 - width >> 1);
            drawY = y + (87 - height >> 1);
        } else {
            drawX = x - (width >> 1);
            drawY = y - (height >> 1);
        }
        // A white border 2 pixels wide is filled behind the frame except for sizeCode 15, which
        // selects the default 87 size with no border.
        if (sizeCode != 15) {
            Draw.fillRectColor(drawX - 2, drawY - 2, width + 4, height + 4, 16777215);
        }
        // Stays null if createScaledFrame has only ever been given a null source.
        if (scaledFrame != null) {
            Draw.drawImage(scaledFrame, drawX, drawY);
        }
        lastFrameIndex = step;
    }

    /**
     * A null source returns early and leaves the previous scaledFrame in place.
     */
    public static final void createScaledFrame(Image source, int width, int height, int frameX, int frameWidth, int frameHeight) {
        if (source == null) {
            return;
        }
        int srcWidth = frameWidth;
        int srcHeight = frameHeight;
        Image image;
        Graphics graphics = (image = Image.createImage(width, height)).getGraphics();
        // Nearest-neighbour scaling, one pixel at a time through the clip
        for (int row = 0; row < height; row++) {
            // Source row by integer division; scaling 19 rows to 41 repeats most source rows twice
            // or three times.
            int srcRow = row * srcHeight / height;
            for (int col = 0; col < width; col++) {
                graphics.setClip(col, row, 1, 1);
                // Dest pixel (col,row) shows source pixel (frameX + col*srcWidth/width, srcRow).
                // For example, a 64-wide target from a 32-wide frame maps col 10 to source column
                // frameX + 5.
                graphics.drawImage(source, col - (col * srcWidth / width + frameX), row - srcRow, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Image.createImage(Image) makes an immutable copy of the mutable buffer for drawing.
        scaledFrame = Image.createImage(image);
    }

    public static final void resetScroll() {
        scrollOffset = 0;
    }

    /**
     * Bit 0 draws the 42x20 region at source x 42 at the left edge, and bit 1 the region at source
     * x 0 at the right edge, both 20 pixels above the bottom and moved by scrollOffset.
     */
    public static final void drawArrows(int flags) {
        if ((flags & 1) == 1) {
            Draw.drawRegion(images[3], 1, scrollOffset + GameCanvas.height - 20, 42, 0, 42, 20, 0);
        }
        if ((flags & 2) == 2) {
            Draw.drawRegion(images[3], GameCanvas.width - 42, scrollOffset + GameCanvas.height - 20, 0, 0, 42, 20, 0);
        }
    }

    /**
     * Fills the screen with the skin's colour, then tiles the skin background image across the
     * top.
     */
    public static final void drawBackground() {
        int color;
        switch (readByteAt(3)) {
            case 1:
                color = -2446164;
                break;
            case 2:
                color = -5462058;
                break;
            case 3:
                color = -4868683;
                break;
            case 4:
                color = -5844323;
                break;
            case 5:
                color = -5257772;
                break;
            default:
                color = -2964834;
                break;
        }
        Draw.fillRectColor(0, 0, GameCanvas.width, GameCanvas.height, color);
        // Tiles every 240 pixels at y 0 only; a 320-wide canvas gets tiles at x 0 and 240.
        for (int x = 0; x < GameCanvas.width; x += 240) {
            Draw.drawImage(images[6], x, 0);
        }
    }

    /**
     * The offset panel is drawn 3 pixels down and right before the clock face. 125 seconds splits
     * into 2 minutes and 5 seconds and is drawn as two digits, glyph 43, two digits.
     */
    public static final void drawClock(int x, int y, int seconds) {
        Draw.drawImage(images[5], x + 3, y + 3);
        Draw.drawImage(images[4], x, y);
        int minutes = seconds / 60;
        int rest = seconds - minutes * 60;
        drawTwoDigits(x + 6, y + 34, minutes, 0);
        drawGlyph(x + 27, y + 34, 43, 0);
        drawTwoDigits(x + 37, y + 34, rest, 0);
    }

    /**
     * Same layout as drawClock, except that 0 seconds draws only glyph 36 in the middle position
     * and no digits.
     */
    public static final void drawElapsed(int x, int y, int seconds) {
        Draw.drawImage(images[5], x + 3, y + 3);
        Draw.drawImage(images[4], x, y);
        int minutes = seconds / 60;
        int rest = seconds - minutes * 60;
        if (seconds != 0) {
            drawTwoDigits(x + 6, y + 34, minutes, 0);
            drawGlyph(x + 27, y + 34, 43, 0);
            drawTwoDigits(x + 37, y + 34, rest, 0);
        } else {
            drawGlyph(x + 27, y + 34, 36, 0);
        }
    }

    /**
     * Digit glyphs start at 26, the second row of a sheet; 7 is glyph 33, read from source x 84, y
     * 19. Values above 99 give a tens part of 10 or more and reach past the ten digits.
     */
    public static final void drawTwoDigits(int x, int y, int value, int font) {
        int tens = value / 10;
        int ones = value - tens * 10;
        drawGlyph(x, y, 26 + tens, font);
        drawGlyph(x + 12, y, 26 + ones, font);
    }

    /**
     * With hideLeadingZero a zero tens digit leaves its cell empty while the ones digit stays at
     * x+12, so 7 and 17 line up on the right.
     */
    public static final void drawNumber(int x, int y, int value, int font, boolean hideLeadingZero) {
        int tens = value / 10;
        int ones = value - tens * 10;
        if (hideLeadingZero) {
            if (tens != 0) {
                drawGlyph(x, y, 26 + tens, font);
            }
        } else {
            drawGlyph(x, y, 26 + tens, font);
        }
        drawGlyph(x + 12, y, 26 + ones, font);
    }

    /**
     * images[7] stays null until this runs; neither init nor setSkin calls it.
     */
    public static final void loadSkinIcon() {
        byte skin = readByteAt(3);
        // Byte 3 selects entry 137 + skin.
        images[7] = ResourceLoader.loadDefaultImage(137 + skin);
    }

    /**
     * Draws images[7] along a path chosen by the skin, placed in a 240x320 area centred on the
     * canvas; frame 45 is drawn as frame 5.
     */
    public static final void drawFloatingIcon(int frame) {
        int originX = GameCanvas.width - 240 >> 1;
        int originY = GameCanvas.height - 320 >> 1;
        int iconWidth = Draw.getImageWidth(images[7]);
        byte skin = readByteAt(3);
        // The animation repeats every 40 frames
        while (true) {
            // Frame is brought into 1..40 by subtracting 40, so 41 becomes 1 and 80 stays 40. Zero
            // and negative frames are used as they are.
            if (frame <= 40) {
                int x;
                int y;
                switch (skin) {
                    case 1:
                    case 3:
                    case 5:
                        // Frame 3 in this case gives x = -171 and y = 128 + (-6)*10 = 68, relative
                        // to a 240x320 area centred on the canvas.
                        x = -201 + 10 * frame;
                        y = 128 + waveOffsets[frame % 7] * 10;
                        break;
                    case 2:
                        // Skin 2 moves diagonally by 10 pixels per frame; frame 10 gives x 50 and
                        // y 156.
                        x = -50 + 10 * frame;
                        y = 256 - 10 * frame;
                        break;
                    case 4:
                        // Skin 4 keeps the icon horizontally centred in the 240 width and moves
                        // only in y; frame 25 uses bounceOffsets[5] = 0, so y is 128.
                        x = 240 - iconWidth >> 1;
                        y = 128 + bounceOffsets[frame % 20] * 10;
                        break;
                    default:
                        x = -201 + 10 * frame;
                        y = 128;
                        break;
                }
                Draw.drawImage(images[7], originX + x, originY + y);
                return;
            }
            frame -= 40;
        }
    }

    /**
     * Draws a box with a white outline 2 pixels thick over a fill in the skin's colour. Each layer
     * is two overlapping rectangles, one narrowed by 1 pixel on each side and one shortened by 1
     * pixel on each end, so the four corner pixels are left out.
     */
    public static final void drawFrameBox(int x, int y, int width, int height) {
        int color;
        switch (readByteAt(3)) {
            case 1:
                color = -2446164;
                break;
            case 2:
                color = -5462058;
                break;
            case 3:
                color = -4868683;
                break;
            case 4:
                color = -5844323;
                break;
            case 5:
                color = -5257772;
                break;
            default:
                color = -2964834;
                break;
        }
        int innerX = x + 2;
        int innerY = y + 2;
        int innerWidth = width - 4;
        int innerHeight = height - 4;
        Draw.fillRectColor(x + 1, y, width - 2, height, -1);
        Draw.fillRectColor(x, y + 1, width, height - 2, -1);
        Draw.fillRectColor(innerX + 1, innerY, innerWidth - 2, innerHeight, color);
        Draw.fillRectColor(innerX, innerY + 1, innerWidth, innerHeight - 2, color);
    }

    /**
     * Greedy word wrap on 12-pixel cells. At each break byte (254, 255 or the last byte) it
     * records the run from lineStart as fitting if run*12 < width; when a run no longer fits it
     * draws the last fitting run, skips one separator and starts the next line. A 255 ends the
     * line at once. The height parameter is not read.
     */
    public static final void drawWrappedText(int x, int y, int width, int height, byte[] text, int start, int length, int align, int font) {
        int lineStart = start;
        int fitLength = 0;
        int pos = start;
        int lineY = y;
        int breakHere = 0;
        // 254 marks a break point, 255 a forced line break
        for (int remaining = length; remaining > 0; remaining--) {
            int ch;
            if ((ch = text[pos] & 255) == 254) {
                breakHere = 1;
            }
            if (ch == 255) {
                breakHere = 1;
            }
            if (remaining == 1) {
                breakHere = 1;
            }
            if (breakHere != 0) {
                if (ch == 255) {
                    int runLength = pos - lineStart;
                    drawTextRun(alignX(x, width, runLength, align), lineY, text, lineStart, runLength, font);
                    lineY += 19;
                    lineStart += runLength + 1;
                    fitLength = pos - lineStart;
                } else {
                    int runLength;
                    // Width 60, bytes A B 254 C D 254 E F: at the first 254 a run of 2 fits (24 <
                    // 60); at the second the run of 5 gives 60, which does not fit, so "AB" is
                    // drawn and lineStart moves to 3. The tail of 5 bytes then draws "CD", a blank
                    // cell and "EF", and lastTextHeight is 38.
                    if ((runLength = pos - lineStart) * 12 < width) {
                        fitLength = runLength;
                    } else {
                        drawTextRun(alignX(x, width, fitLength, align), lineY, text, lineStart, fitLength, font);
                        lineY += 19;
                        lineStart += fitLength + 1;
                        fitLength = pos - lineStart;
                    }
                }
                breakHere = 0;
            }
            pos++;
        }
        int tailLength = pos - lineStart;
        drawTextRun(alignX(x, width, tailLength, align), lineY, text, lineStart, tailLength, font);
        lastTextHeight = lineY - y + 19;
    }

    /**
     * Align 1 centres and 2 right-aligns, any other value keeps x; width 120 and 4 glyphs (48
     * pixels) give x+36 centred and x+72 right.
     */
    private static int alignX(int x, int width, int length, int align) {
        int result = x;
        int textWidth = length * 12;
        switch (align) {
            case 1:
                result = x + (width - textWidth >> 1);
                break;
            case 2:
                result = x + width - textWidth;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Cells wholly left of x 0 are skipped and the loop stops once a cell would start at or past
     * the canvas width. Separator bytes 254 and 255 still take up a blank cell.
     */
    public static final void drawTextRun(int x, int y, byte[] text, int start, int length, int font) {
        int drawX = x;
        for (int n = 0; n < length; n++) {
            if (drawX + 12 >= 0) {
                drawGlyph(drawX, y, text[start + n] & 255, font);
            }
            drawX += 12;
            if (drawX >= GameCanvas.width) {
                return;
            }
        }
    }

    /**
     * Bytes 254 and 255 draw nothing. The loop turns the glyph number into row and column: glyph
     * 30 is row 1, column 4, read from source x 48, y 19 of images[font].
     */
    public static final void drawGlyph(int x, int y, int glyph, int font) {
        if (glyph >= 254) {
            return;
        }
        // Glyph sheets hold 26 glyphs of 12x19 per row
        int sourceY = 0;
        for (; glyph >= 26; glyph -= 26) {
            sourceY += 19;
        }
        Draw.drawRegion(images[font], x, y, glyph * 12, sourceY, 12, 19, 0);
    }

    /**
     * Reloads texts only when the language actually changes.
     */
    public static final void setLanguage(int language) {
        if (readByteAt(1) != language) {
            // Clears the old tables, then writes byte 1, because loadTexts reads byte 1 to
            // choose entry 143 + language.
            clearTexts();
            writeByte(1, language);
            loadTexts();
        }
    }

    /**
     * Until loadTexts runs again, drawText throws, while drawTextWrapped draws nothing and
     * getTextWidth returns 1.
     */
    public static final void clearTexts() {
        textIndex = null;
        textData = null;
    }

    /**
     * Any exception, such as a missing entry or too few bytes, is swallowed; fields already
     * replaced before it keep their new values. Bytes 00 02 00 03 00 05 give count 2, index
     * {0,3,3,5}, total 8, and payload copied from position 6.
     */
    public static final void loadTexts() {
        try {
            byte[] bytes;
            int entry = 143 + readByteAt(1);
            bytes = ResourceLoader.getEntryBytes(entry);
            // Entry layout: a big-endian 2-byte count, then count big-endian 2-byte sizes, then
            // all payloads back to back. textIndex keeps (start, length) pairs into textData.
            int count = ((bytes[0] & 255) << 8) + (bytes[1] & 255);
            textIndex = new int[count * 2];
            int total = 0;
            int readPos = 2;
            int indexPos = 0;
            for (int n = 0; n < count; n++) {
                int size = ((bytes[readPos] & 255) << 8) + (bytes[readPos + 1] & 255);
                textIndex[indexPos + 0] = total;
                textIndex[indexPos + 1] = size;
                total += size;
                readPos += 2;
                indexPos += 2;
            }
            textData = new byte[total];
            for (int n = 0; n < total; n++) {
                textData[n] = bytes[readPos + n];
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * No exception handling: an index past the table or a cleared table throws to the caller.
     */
    public static final void drawText(int x, int y, int index, int font) {
        int slot = index << 1;
        int start = textIndex[slot + 0];
        int length = textIndex[slot + 1];
        drawTextRun(x, y, textData, start, length, font);
    }

    /**
     * Any exception, such as a bad index or cleared tables, ends the call quietly, and
     * lastTextHeight keeps its earlier value.
     */
    public static final void drawTextWrapped(int x, int y, int width, int height, int index, int align, int font) {
        try {
            int slot = index << 1;
            int start = textIndex[slot + 0];
            int length = textIndex[slot + 1];
            drawWrappedText(x, y, width, height, textData, start, length, align, font);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Width is length*12, so a 7-byte text is 84 pixels; any failure returns 1 instead of 0.
     */
    public static final int getTextWidth(int index) {
        try {
            int slot = index << 1;
            return textIndex[slot + 1] * 12;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Always draws exactly count digits with leading zeros, using font 0; value 42 with count 3
     * draws 0, 4, 2. The padded flag is not read. A value with more digits than count leaves the
     * excess in the first entry, so 1234 with count 3 gives 12, 3, 4.
     */
    public static final void drawDigits(int x, int y, int value, int count, boolean padded) {
        int[] digits = new int[count];
        int divisor = 1;
        for (int n = 0; n < count - 1; n++) {
            divisor *= 10;
        }
        int pos = 0;
        for (; divisor > 0; divisor /= 10) {
            digits[pos++] = value / divisor;
            value %= divisor;
        }
        for (int n = 0; n < count; n++) {
            drawGlyph(x, y, 26 + digits[n], 0);
            x += 12;
        }
    }
}
