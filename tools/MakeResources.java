/*
 * Builds the game's resources into one output directory. makeLevels first draws 90 levels from a
 * fixed seed into levels and sizes, which several entry builders then read. makeEntries fills the
 * 161 numbered entries: packed palette images from image, and byte tables for levels, menus and
 * text. writeIndex writes every entry into one data file with an index of offsets, then
 * makePlainFiles adds single-colour PNGs and empty MIDI tracks. FRAMES is read from GameBoard's
 * source when the class loads, so the tool must run where that relative path resolves.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.Deflater;
import javax.imageio.ImageIO;

/**
 * Makes the game's resources (see README): the /nfo index and its data file "res", the plain
 * pictures and the MIDI tracks. Pictures are placeholders; the glyph sheet and the clue strips
 * carry their characters, drawn from a font here.
 * Run: java -Djava.awt.headless=true tools/MakeResources.java src/main/resources
 */
public class MakeResources {

    /**
     * Colour at palette index 0 of the cursor and text images, so pixels left at 0 take it.
     */
    static final int TRANSPARENT = 0xFF00FF;
    /** One colour per skin, as PuzzleScreen.palette. */
    static final int[] SKIN = {0xD2C29E, 0xDAAFAC, 0xACA8D6, 0xB5B5B5, 0xA6D19D, 0xAFC5D4};
    /**
     * One darker colour per skin, used for inks, cross strips and logos.
     */
    static final int[] SKIN_DARK = {0x5E3A1C, 0x7A2E2A, 0x2E2A7A, 0x333333, 0x2E5A22, 0x23455E};
    /**
     * Read at class load; if the source file is absent, static initialisation fails with a
     * RuntimeException.
     */
    static final int[][] FRAMES = readAnimationFrames();

    static File out;
    /**
     * Slot position is the entry's id in the index; slots left null become empty arrays before
     * writing.
     */
    static byte[][] entries = new byte[161][];
    /**
     * Cells of each level, row-major, 0 or 1; sizes holds the side of each level's grid.
     */
    static int[][] levels = new int[90][];
    static int[] sizes = new int[90];

    public static void main(String[] args) throws IOException {
        out = new File(args.length > 0 ? args[0] : "src/main/resources");
        out.mkdirs();
        // Order matters: entries read levels and sizes, and writeIndex needs every slot set.
        makeLevels();
        makeEntries();
        writeIndex();
        makePlainFiles();
    }

    /** Six themes of 15 levels: five 5x5, five 10x10, then five 15x15, each with filled cells. */
    static void makeLevels() {
        // Fixed seed, so each run yields the same levels.
        Random random = new Random(90);
        for (int level = 0; level < 90; level++) {
            // level % 15 / 5 gives 0, 1 or 2, so sides of 5, 10 or 15; level 22 gives 7 / 5 = 1, a
            // side of 10.
            int size = 5 * (1 + level % 15 / 5);
            int[] cells = new int[size * size];
            int filled = 0;
            // A grid with no filled cell is drawn again; filled stays 0 only while every pass so
            // far was empty.
            while (filled == 0) {
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = random.nextInt(100) < 55 ? 1 : 0;
                    filled += cells[i];
                }
            }
            sizes[level] = size;
            levels[level] = cells;
        }
    }

    static void makeEntries() {
        entries[0] = flat(91, 91, 0xF4EEDC);
        // Twelve one-colour palettes: skin i at even index 2i, a shared highlight at each odd
        // index.
        int[] cellColours = new int[12];
        for (int i = 0; i < 12; i++) {
            cellColours[i] = i % 2 == 0 ? SKIN[i / 2] : 0xFFF4B0;
        }
        entries[1] = flat(32, 32, cellColours);
        entries[2] = glyphSheet();
        entries[3] = flat(84, 20, 0x404040);
        entries[4] = flat(64, 56, 0xF8F8F0);
        entries[5] = flat(64, 56, SKIN_DARK);
        entries[6] = flat(240, 320, SKIN);
        entries[9] = flat(223, 28, lighter(SKIN));
        int[] iconColours = new int[12];
        for (int i = 0; i < 12; i++) {
            iconColours[i] = i % 2 == 0 ? lighter(SKIN)[i / 2] : 0xFFE060;
        }
        entries[10] = flat(300, 50, iconColours);
        entries[11] = flat(134, 19, lighter(SKIN));
        // Per grid side 5, 10 and 15: cell pixel size and clue glyph width and height.
        int[] cell = {26, 15, 10};
        int[] clueWidth = {22, 11, 8};
        int[] clueHeight = {24, 13, 8};
        int[][] panels = {{72, 136, 136, 80}, {70, 161, 161, 79}, {68, 166, 166, 78}};
        for (int k = 0; k < 3; k++) {
            int c = cell[k];
            // An image 4c wide and 2c tall; the top half stays index 0 and the bottom half takes
            // index 1. For c = 26 that is 104x52, with index 1 from pixel 2704 on.
            int[] px = new int[4 * c * 2 * c];
            for (int i = 4 * c * c; i < px.length; i++) {
                px[i] = 1;
            }
            // One palette per skin: its dark colour for fill, a shared red for the cross.
            entries[12 + k] = image(4 * c, 2 * c, px, rows(SKIN_DARK, 0xE04040));
            entries[15 + k] = cursor(c + 2);
            entries[18 + k] = clueStrip(5 * (k + 1), clueWidth[k], clueHeight[k]);
            int[] p = panels[k];
            // Four panel entries per grid size, at 21 + 4k to 24 + 4k, covering 21 to 32.
            entries[21 + 4 * k] = flat(p[0], p[1], lighter(SKIN));
            entries[22 + 4 * k] = flat(p[2], p[3], lighter(SKIN));
            entries[23 + 4 * k] = flat(p[0], c + 1, 0xFFF4B0);
            entries[24 + 4 * k] = flat(c + 1, p[3], 0xFFF4B0);
        }
        entries[33] = flat(48, 10, 0xE02020);
        // Per theme: entries 34-39, 41-46, 137-142 and 152-157.
        for (int theme = 0; theme < 6; theme++) {
            entries[34 + theme] = flat(120, 120, lighter(SKIN)[theme]);
            entries[41 + theme] = thumbnails(theme);
            entries[137 + theme] = flat(24, 24, SKIN_DARK[theme]);
            entries[152 + theme] = levelTable(theme);
        }
        entries[40] = flat(120, 120, 0x808080);
        // Animation strips occupy entries 47 to 136, one per level.
        for (int level = 0; level < 90; level++) {
            entries[47 + level] = animation(level);
        }
        entries[143] = textTable();
        entries[149] = levelData();
        entries[150] = menu(new int[] {0, 1, 2, 3, 4, 5});
        entries[151] = menu(new int[] {0, 2, 3, 4, 5});
        entries[158] = flat(200, 4, 0xFFFFFF);
        entries[160] = flat(80, 20, SKIN_DARK);
        // Empty arrays let writeIndex give every slot an offset and a length, for example slots 7
        // and 8.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == null) {
                entries[i] = new byte[0];
            }
        }
    }

    static int[] lighter(int[] colours) {
        int[] ret = new int[colours.length];
        for (int i = 0; i < colours.length; i++) {
            // brighter returns an ARGB value; the mask drops the alpha byte.
            ret[i] = new Color(colours[i]).brighter().getRGB() & 0xFFFFFF;
        }
        return ret;
    }

    static int[][] rows(int[] fills, int cross) {
        int[][] ret = new int[fills.length][];
        for (int i = 0; i < fills.length; i++) {
            // Each fill gets its own two-colour palette that shares the one cross colour.
            ret[i] = new int[] {fills[i], cross};
        }
        return ret;
    }

    static byte[] flat(int w, int h, int colour) {
        return flat(w, h, new int[] {colour});
    }

    /** A flat picture with one palette a colour. */
    static byte[] flat(int w, int h, int[] colours) {
        int[][] palettes = new int[colours.length][];
        for (int i = 0; i < colours.length; i++) {
            palettes[i] = new int[] {colours[i]};
        }
        // Every pixel is index 0, so each palette's single colour fills the whole picture, and the
        // palette count gives one variant per colour.
        return image(w, h, new int[w * h], palettes);
    }

    static byte[] cursor(int side) {
        int[] px = new int[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // A two-pixel border takes red; the inside stays transparent.
                boolean edge = x < 2 || y < 2 || x >= side - 2 || y >= side - 2;
                px[y * side + x] = edge ? 1 : 0;
            }
        }
        return image(side, side, px, new int[][] {{TRANSPARENT, 0xE02020}});
    }

    /** Glyphs of 12x19, 26 a row: 0-14 the cell labels 1-15, 26-35 the digits and the marks. */
    static byte[] glyphSheet() {
        // 26 cells of 12 across and three rows of 19 down; glyph 51 lands on the second row, and
        // 68 on the third at column 16.
        int w = 312;
        int h = 57;
        int[] px = new int[w * h];
        for (int i = 0; i < 15; i++) {
            glyph(px, w, i, 12, 19, String.valueOf(i + 1));
        }
        for (int i = 0; i < 10; i++) {
            glyph(px, w, 26 + i, 12, 19, String.valueOf(i));
        }
        glyph(px, w, 36, 12, 19, "?");
        glyph(px, w, 40, 12, 19, "-");
        glyph(px, w, 43, 12, 19, ":");
        glyph(px, w, 44, 12, 19, "/");
        glyph(px, w, 51, 12, 19, "<");
        glyph(px, w, 68, 12, 19, ">");
        return image(w, h, px, inkOnClear(8));
    }

    /** One glyph a run length from 1, side by side. */
    static byte[] clueStrip(int count, int cw, int ch) {
        int w = count * cw;
        int[] px = new int[w * ch];
        for (int i = 0; i < count; i++) {
            glyph(px, w, i, cw, ch, String.valueOf(i + 1));
        }
        // Six palettes, the skin inks only.
        return image(w, ch, px, inkOnClear(6));
    }

    /** Palettes of a clear ground and one ink each: the skins' inks, then black and grey. */
    static int[][] inkOnClear(int count) {
        // Eight inks, so count may not exceed 8.
        int[] inks = {SKIN_DARK[0], SKIN_DARK[1], SKIN_DARK[2], SKIN_DARK[3], SKIN_DARK[4], SKIN_DARK[5],
                0x000000, 0x606060};
        int[][] ret = new int[count][];
        for (int i = 0; i < count; i++) {
            ret[i] = new int[] {TRANSPARENT, inks[i]};
        }
        return ret;
    }

    /** Draws text into glyph cell n of a sheet of cw x ch cells, in the largest font that fits. */
    static void glyph(int[] px, int w, int n, int cw, int ch, String text) {
        int perRow = w / cw;
        // For n = 68, cw = 12 and w = 312: perRow 26, ox = 16 * 12 = 192, oy = 2 * 19 = 38.
        int ox = n % perRow * cw;
        int oy = n / perRow * ch;
        BufferedImage img = new BufferedImage(cw, ch, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        Font font = null;
        FontMetrics fm = null;
        // Cells under 12 pixels tall use a plain monospaced font, taller ones bold sans-serif.
        int style = ch < 12 ? Font.PLAIN : Font.BOLD;
        // Sizes shrink from the cell height; if none fits, the loop ends on size 5 and that font
        // is used anyway.
        for (int size = ch; size > 4; size--) {
            font = new Font(ch < 12 ? Font.MONOSPACED : Font.SANS_SERIF, style, size);
            fm = g.getFontMetrics(font);
            if (fm.stringWidth(text) <= cw && fm.getAscent() - fm.getDescent() / 2 <= ch) {
                break;
            }
        }
        g.setFont(font);
        g.setColor(Color.WHITE);
        // Centres the span from ascent to descent vertically in the cell.
        int base = (ch + fm.getAscent() - fm.getDescent()) / 2;
        g.drawString(text, (cw - fm.stringWidth(text)) / 2, base);
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                // Text is drawn white with antialiasing off, so the low colour byte cleanly sorts
                // ink from ground; only index 1 is set, nothing is cleared.
                if ((img.getRGB(x, y) & 0xFF) > 127) {
                    px[(oy + y) * w + ox + x] = 1;
                }
            }
        }
        g.dispose();
    }

    /** A theme's level thumbnails, one pixel a cell: a row of five for each grid size. */
    static byte[] thumbnails(int theme) {
        // Rows of five 5x5, 10x10 and 15x15 grids: the widest row is 5 * 15 = 75, and the last row
        // starts at 15, so the height is 30.
        int w = 75;
        int h = 30;
        int[] px = new int[w * h];
        for (int i = 0; i < 15; i++) {
            int level = theme * 15 + i;
            int[] place = thumbnailPlace(i);
            paintSolution(px, w, place[0], place[1], level);
        }
        return image(w, h, px, new int[][] {{0xFFFFFF, 0x000000}});
    }

    static int[] thumbnailPlace(int i) {
        // sizes repeats every 15 levels, so sizes[i] is the side of the ith level of every theme.
        int size = sizes[i];
        int[] rowY = {0, 5, 15};
        // For i = 7: side 10, x = 2 * 10 = 20, y = 5.
        return new int[] {i % 5 * size, rowY[i / 5]};
    }

    static void paintSolution(int[] px, int w, int x0, int y0, int level) {
        int size = sizes[level];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                px[(y0 + y) * w + x0 + x] = levels[level][y * size + x];
            }
        }
    }

    /** A level's animation strip: its solution once a frame, each frame in the next ink. */
    static byte[] animation(int level) {
        int size = sizes[level];
        // The first value of the level's row in GameBoard's table is the frame count; the table
        // needs at least 90 rows.
        int frames = FRAMES[level][0];
        int w = frames * size;
        int[] px = new int[w * size];
        for (int f = 0; f < frames; f++) {
            paintSolution(px, w, f * size, 0, level);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int i = y * w + f * size + x;
                    // Filled cells in frame f take ink 1 + f % 4, cycling through four inks; empty
                    // cells stay white.
                    px[i] = px[i] == 0 ? 0 : 1 + f % 4;
                }
            }
        }
        return image(w, size, px, new int[][] {{0xFFFFFF, 0x000000, 0x802020, 0x208020, 0x202080}});
    }

    static byte[] levelTable(int theme) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A count of 15, then per level its side and thumbnail x and y, matching thumbnails.
        bytes.write(15);
        for (int i = 0; i < 15; i++) {
            int[] place = thumbnailPlace(i);
            bytes.write(sizes[theme * 15 + i]);
            bytes.write(place[0]);
            bytes.write(place[1]);
        }
        return bytes.toByteArray();
    }

    static byte[] levelData() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Count, the 90 sides, then every cell as one byte in level order.
        bytes.write(90);
        for (int level = 0; level < 90; level++) {
            bytes.write(sizes[level]);
        }
        for (int level = 0; level < 90; level++) {
            for (int cell : levels[level]) {
                bytes.write(cell);
            }
        }
        return bytes.toByteArray();
    }

    /** Main-menu records x, y, type, scene id, in two columns; type t opens scene 6 + t. */
    static byte[] menu(int[] types) {
        byte[] ret = new byte[types.length * 4];
        for (int i = 0; i < types.length; i++) {
            // Even records at x 55, odd at 135; each pair moves 64 down, so record 3 sits at 135,
            // 134.
            ret[i * 4] = (byte) (i % 2 == 0 ? 55 : 135);
            ret[i * 4 + 1] = (byte) (70 + i / 2 * 64);
            ret[i * 4 + 2] = (byte) types[i];
            ret[i * 4 + 3] = (byte) (6 + types[i]);
        }
        return ret;
    }

    /**
     * Text entries as glyph bytes, each as many blank glyphs as fit where it is drawn or measured;
     * 254 marks a break point.
     */
    static byte[] textTable() {
        // 86 entries, length 0 unless listed in sized as id and length.
        int[] lengths = new int[86];
        int[][] sized = {{0, 29}, {1, 4}, {2, 4}, {3, 4}, {4, 4}, {5, 4}, {6, 4}, {11, 4}, {12, 4},
                {13, 4}, {14, 4}, {15, 4}, {16, 4}, {32, 3}, {33, 2}, {34, 2}, {45, 4}, {80, 16},
                {82, 6}, {83, 8}, {84, 3}, {85, 6}};
        ByteArrayOutputStream glyphs = new ByteArrayOutputStream();
        for (int[] entry : sized) {
            lengths[entry[0]] = entry[1];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Header 0 and the entry count, then 0 and a length per entry, then all glyph bytes in
        // entry order.
        bytes.write(0);
        bytes.write(lengths.length);
        for (int length : lengths) {
            bytes.write(0);
            bytes.write(length);
            for (int i = 0; i < length; i++) {
                // Glyph 37 is a sheet cell glyphSheet leaves undrawn, so it shows nothing; every
                // tenth byte is 254. Length 29 gives 27 blanks and breaks at positions 9 and 19.
                glyphs.write(i % 10 == 9 ? 254 : 37);
            }
        }
        bytes.write(glyphs.toByteArray(), 0, glyphs.size());
        return bytes.toByteArray();
    }

    /**
     * The packed format PngImage reads: width-1, height-1, bit depth, palette length-1, palette
     * count, the palettes (depth 2: three bytes a colour), data length-1, the zlib IDAT data.
     */
    static byte[] image(int w, int h, int[] px, int[][] palettes) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Each row starts with a PNG filter byte of 0, then one byte per pixel for depth 8.
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(px[y * w + x]);
            }
        }
        Deflater deflater = new Deflater(9);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[65536];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        try {
            data.writeShort(w - 1);
            data.writeShort(h - 1);
            data.writeByte(8);
            // Palette length is taken from the first palette, so all palettes must be the same
            // length.
            data.writeByte(palettes[0].length - 1);
            data.writeByte(palettes.length);
            for (int[] palette : palettes) {
                data.writeByte(2);
                for (int colour : palette) {
                    // A colour is three bytes: the red byte, then the low 16 bits as green and
                    // blue.
                    data.writeByte(colour >> 16);
                    data.writeShort(colour);
                }
            }
            // Stored as length minus one, like width and height.
            data.writeShort(length - 1);
            data.write(buffer, 0, length);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bytes.toByteArray();
    }

    /** /nfo: one name, "res", then each entry's name, suffix (-1), offset and length. */
    static void writeIndex() throws IOException {
        DataOutputStream index = new DataOutputStream(new FileOutputStream(new File(out, "nfo")));
        // A count of 1 name, then its length 3 and the name itself.
        index.writeByte(1);
        index.writeByte(3);
        index.writeBytes("res");
        index.writeShort(entries.length);
        FileOutputStream res = new FileOutputStream(new File(out, "res"));
        int offset = 0;
        for (byte[] entry : entries) {
            // Offsets run back to back in slot order: lengths 10 and 20 give offsets 0 and 10.
            index.writeByte(0);
            index.writeByte(-1);
            index.writeInt(offset);
            index.writeInt(entry.length);
            res.write(entry);
            offset += entry.length;
        }
        res.close();
        index.close();
    }

    static void makePlainFiles() throws IOException {
        png("gameLogo.png", 160, 80, 0xF0C040);
        png("soundAsk.png", 240, 40, 0x404040);
        png("bg.png", 176, 208, 0xFFFFFF);
        for (int i = 0; i < 6; i++) {
            png("logo" + i + ".png", 40, 40, SKIN_DARK[i]);
        }
        png("logo51.png", 40, 40, 0x808080);
        png("logo52.png", 40, 40, 0xA0A0A0);
        png("last1.png", 240, 320, 0x203040);
        png("last.png", 240, 320, 0x402030);
        png("screen.png", 240, 256, 0xD2C29E);
        png("title.png", 184, 40, 0x5E3A1C);
        png("WapLink1.png", 100, 40, 0x2060C0);
        png("NoWapLink1.png", 100, 40, 0x808080);
        String[] tracks = {"main_menu", "navigation_back", "navigation_valid", "grid_complete",
                "grid_failed", "draw_block", "draw_cross", "hurry", "ending", "sound1"};
        for (String track : tracks) {
            midi(track + ".mid");
        }
    }

    static void png(String name, int w, int h, int colour) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(colour));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ImageIO.write(img, "png", new File(out, name));
    }

    /** The shortest valid MIDI file: one track holding only its end. */
    static void midi(String name) throws IOException {
        DataOutputStream data = new DataOutputStream(new FileOutputStream(new File(out, name)));
        data.writeBytes("MThd");
        // Header chunk of 6 bytes: format 0, one track, 96 ticks per quarter note.
        data.writeInt(6);
        data.writeShort(0);
        data.writeShort(1);
        data.writeShort(96);
        data.writeBytes("MTrk");
        // Four track bytes: delta time 0 and the end-of-track meta event.
        data.writeInt(4);
        data.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        data.close();
    }

    /** GameBoard.animationFrames, read from its source, so each strip has its level's frames. */
    static int[][] readAnimationFrames() {
        try {
            String source = new String(java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get("src/main/java/GameBoard.java")), "UTF-8");
            // For a table written {{3,1},{4,2}}; the first cut leaves {3,1},{4,2}. Splitting on
            // "}," gives {3,1 and {4,2}, and stripping braces and spaces yields rows 3,1 and 4,2.
            String table = source.substring(source.indexOf("animationFrames = {"));
            table = table.substring(table.indexOf('{') + 1, table.indexOf("}};") + 1);
            String[] rows = table.split("\\},");
            int[][] ret = new int[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                String[] cells = rows[i].replaceAll("[{}\\s]", "").split(",");
                ret[i] = new int[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    ret[i][j] = Integer.parseInt(cells[j]);
                }
            }
            return ret;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
