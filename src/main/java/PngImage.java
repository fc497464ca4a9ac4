import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Lightweight PNG builder used by the game.
 * <p>
 * This loader reconstructs a minimal PNG byte array (IHDR/PLTE/tRNS/IDAT/IEND) for
 * a chosen palette and then calls {@code javax.microedition.lcdui.Image.createImage}.
 */
public final class PngImage {

	/** Image width in pixels. */
	private int width;

	/** Image height in pixels. */
	private int height;

	/** PNG bit depth. */
	private int bitDepth;

	/** Palette length (number of colors). */
	private int paletteLength;

	/** Compressed image data written to the IDAT chunk. */
	private byte[] indexes;

	/** Palette table: paletteName -> int[] colors (RGB). */
	private Hashtable table;

	/** Parse packed image data into this instance. */
	public PngImage(byte[] data) {
		BitUtils.initCrcTable();

		// Input layout: 16-bit width-1, 16-bit height-1, a bit-depth byte, palette length-1,
		// palette count, the palettes, then 16-bit data length-1 and the data. The caller's array
		// is shared, not copied.
		BitBuffer bb = new BitBuffer(data, true, false);
		width = bb.readBits(16) + 1;
		height = bb.readBits(16) + 1;
		bitDepth = bb.readBits(8);
		paletteLength = bb.readBits(8) + 1;

		int palCount = bb.readBits(8);

		table = new Hashtable();
		for (int t = 0; t < palCount; t++) {
			int depth = bb.readBits(8);
			int size = depth + 1;
			int[] palette = new int[paletteLength];

			for (int i = 0; i < paletteLength; i++) {
				// Depth 0 reads 1 byte as 3-3-2, depth 1 reads 2 bytes as 5-6-5, and larger depths
				// read depth+1 bytes taken as RGB unchanged.
				palette[i] = toRgb(bb.readBits(size << 3), depth);
			}

			// Palettes are named "P0", "P1" and so on in read order. "P0" is the default.
			table.put(new StringBuffer("P").append(t).toString(), palette);
		}

		indexes = bb.readBytes(bb.readBits(16) + 1);
		bb.release();
	}

	public final void dispose() {
		indexes = null;
		clearPalettes();
		table = null;
	}

	/** Returns index of transparent color in palette or -1. */
	public final int findTransparentIndex(String name) {
		int[] palette = getPalette(name);
		for (int i = 0; i < palette.length; i++) {
			// Magenta marks the transparent entry, and the first match wins.
			if (palette[i] == 0xFF00FF) {
				return i;
			}
		}
		return -1;
	}

	public final Image getImage(String paletteName, boolean applyTransparency) {
		return buildImage(getPalette(paletteName), applyTransparency ? findTransparentIndex(paletteName) : -1);
	}

	public final int[] getPalette(String name) {
		return (int[]) table.get(name);
	}

	public final void clearPalettes() {
		table.clear();
	}

	private int toRgb(int value, int depth) {
		int r, g, b;
		switch (depth) {
			case 0:
				// For example, 0xFF gives r=255, g=255, b=3*255/3=255, so 0xFFFFFF.
				r = (value >> 5) * 255 / 7;
				g = ((value >> 2) & 0x07) * 255 / 7;
				b = (value & 0x03) * 255 / 3;
				break;

			case 1:
				r = (value >> 11) * 255 / 31;
				g = ((value >> 5) & 0x3F) * 255 / 63;
				b = (value & 0x1F) * 255 / 31;
				break;

			default:
				return value;
		}

		return (r << 16) | (g << 8) | b;
	}

	private Image buildImage(int[] palette, int transparentIndex) {
		boolean useTransparency = !(transparentIndex < 0);

		/*
		 * Exact output PNG byte length.
		 */
		int bitsBufferSize =
				8 // PNG signature
						+ 25 // IHDR Chunk: 13 bytes Data + 4 bytes Len + 4 bytes Tag + 4 bytes Crc
						+ (useTransparency ? (4 /* Len */ + 4 /* Tag */ + transparentIndex + 1 /* Data */ + 4 /* Crc */) : 0)
						+ (4 + 4 + paletteLength * 3 + 4) // PLTE Chunk
						+ 12 // IEND Chunk
						+ (4 + 4 + indexes.length + 4); // IDAT Chunk

		// For example, a 4-colour palette, no transparency and 100 data bytes gives 8+25+24+12+112
		// = 181 bytes.
		BitBuffer bb = new BitBuffer(bitsBufferSize, true);

		/* Initialize & write PNG Chunk Info */

		// PNG Header
		bb.writeInt(0x89504E47);
		bb.writeInt(0x0D0A1A0A);

		// IHDR Chunk
		bb.writeInt(13);
		bb.writeInt(0x49484452);
		bb.writeInt(width);
		bb.writeInt(height);
		// bitDepth fills the IHDR bit-depth byte. The next int packs colour type 3 (indexed) plus
		// zero compression, filter and interlace.
		bb.writeByte((byte)bitDepth);
		bb.writeInt(0x03000000);
		// The CRC covers the tag and data, bytes 12 to 28, which follow the 8-byte signature and
		// 4-byte length.
		bb.writeInt(crc32(bb.data, 12, 29));

		// PLTE Chunk
		bb.writeInt(paletteLength * 3);
		bb.writeInt(0x504C5445);
		for (int i = 0; i < paletteLength; i++) {
			bb.writeBits(palette[i], 24);
		}
		// The PLTE tag starts at 8 + 25 + 4 = 37.
		bb.writeInt(crc32(bb.data, 37, 41 + paletteLength * 3));

		// tRNS Chunk
		if (useTransparency) {
			int trns_dataOffset = bb.getBytePosition();
			bb.writeInt(transparentIndex + 1);
			bb.writeInt(0x74524E53);
			// Entries before the transparent one are fully opaque. Entries after it are omitted,
			// which PNG treats as opaque.
			for (int i = 0; i < transparentIndex; i++) {
				bb.writeByte((byte) 0xFF);
			}
			bb.writeByte((byte) 0x0);
			// The CRC starts after the 4-byte length field.
			bb.writeInt(crc32(bb.data, trns_dataOffset + 4, trns_dataOffset + 4 + 4 + (transparentIndex + 1)));
		}

		// IDAT Chunk
		int idat_dataOffset = bb.getBytePosition();
		bb.writeInt(indexes.length);
		bb.writeInt(0x49444154);
		bb.writeBytes(indexes);
		bb.writeInt(crc32(bb.data, idat_dataOffset + 4, idat_dataOffset + 4 + 4 + indexes.length));

		// IEND Chunk
		bb.writeInt(0);
		bb.writeInt(0x49454E44);
		// IEND has no data, so its CRC is constant.
		bb.writeInt(0xAE426082);

		Image ret = Image.createImage(bb.data, 0, bb.getByteLength());
		bb.release();
		return ret;
	}

	private int crc32(byte[] input, int start, int end) {
		long c = 0xFFFFFFFFL;
		for (int i = start; i < end; i++) {
			// Only the low 8 bits of the sign-extended input byte reach the table index.
			c = BitUtils.crcTable[(int) ((c ^ input[i]) & 0xFFL)] ^ (c >> 8);
		}
		return (int) (c ^ 0xFFFFFFFFL);
	}

}
