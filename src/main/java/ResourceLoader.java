import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Resource loader backed by an index file:
 * /nfo = index mapping entry ids to byte ranges of named resource files
 */
public final class ResourceLoader {

	/** Index of resource names. */
	private static String[] names;

	/** Index table as [nameIndex, suffix, offset, length] per entry, flattened. */
	private static int[] index;

	/** Current loaded resource name (cached). */
	private static String currentName;

	/** Current loaded resource bytes (cached). */
	private static BitBuffer currentBits;

	/** Endianness hint used by BitBuffer for multi-byte reads. */
	public static boolean bigEndian = true;

	/** Load the /nfo index file into memory. */
	private static void loadIndex() {
		try {
			DataInputStream is = new DataInputStream(new ResourceLoader().getClass().getResourceAsStream("/nfo"));

			// Layout: a name count byte, then length-prefixed names, then an unsigned-short entry
			// count and entries of name byte, signed suffix byte (-1 for none), int offset and int
			// length.
			names = new String[is.readUnsignedByte()];
			for (int i = 0; i < names.length; i++) {
				byte[] name = new byte[is.readUnsignedByte()];
				is.read(name);
				names[i] = new String(name);
			}

			index = new int[is.readUnsignedShort() * 4];
			// i advances inside the body, four slots per entry.
			for (int i = 0; i < index.length; ) {
				index[i++] = is.readUnsignedByte();
				index[i++] = is.readByte();
				index[i++] = is.readInt();
				index[i++] = is.readInt();
			}

			is.close();
		} catch (Exception ignore) {
		}
	}

	private static boolean loadEntry(int slot) {
		try {
			if (index == null) {
				loadIndex();
			}

			// slot is the entry's first index slot (id * 4). A suffix is appended as a
			// decimal, so name "a" with suffix 2 becomes "a2".
			String name = names[index[slot]];
			if (index[slot + 1] != -1) {
				name = name + index[slot + 1];
			}

			// The file bytes are cached by name, so entries from the same file reuse one read.
			if (!name.equals(currentName)) {
				release(1);
				currentName = name;
				currentBits = new BitBuffer(readResource(name), bigEndian, false);
			}

			// bigEndian is static and may change between calls, so it is reapplied each time.
			currentBits.bigEndian = bigEndian;
			return true;
		} catch (Exception ignore) {
		}
		return false;
	}

	/**
	 * Release cached resource data.
	 *
	 * @param scope 1: current resource only, 2: all resources
	 */
	public static final void release(int scope) {
		if (currentBits != null) {
			currentBits.release();
			currentBits = null;
		}
		currentName = null;

		// Only scope 2 also drops the index and names. Any other value acts like 1, and the next
		// lookup reloads /nfo.
		if (scope == 2) {
			index = null;
			for (int i = 0; names != null && i < names.length; i++) {
				names[i] = null;
			}
			names = null;
		}
	}

	/** Read the bytes of an indexed entry, or null if unavailable. */
	public static final byte[] getEntryBytes(int id) {
		// For example, id 3 starts at slot 12.
		int slot = id << 2;
		if (loadEntry(slot)) {
			// readBytesAt seeks first, so the earlier cursor position does not matter.
			return currentBits.readBytesAt(index[slot + 2], index[slot + 3]);
		}
		return null;
	}

	/** Create an image from a named resource. */
	public static final Image loadImage(String name) {
		byte[] ret = readResource(name);
		if (ret != null) {
			return Image.createImage(ret, 0, ret.length);
		}
		return null;
	}

	public static final Image loadDefaultImage(int id) {
		return loadImage(id, "P0", true);
	}

	public static final Image loadImage(int id, String paletteName) {
		return loadImage(id, paletteName, true);
	}

	public static final Image loadImage(int id, String paletteName, boolean applyTransparency) {
		PngImage loader = createDecoder(id);
		// The decoder is disposed right after, so its palettes are gone.
		Image ret = loader.getImage(paletteName, applyTransparency);
		loader.dispose();
		return ret;
	}

	public static final PngImage createDecoder(int id) {
		return new PngImage(getEntryBytes(id));
	}

	public static final byte[] readResource(String name) {
		try {
			// The leading "/" makes the name absolute from the resource root. A missing resource
			// ends in the catch and returns null.
			DataInputStream is = new DataInputStream(name.getClass().getResourceAsStream("/" + name));
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			int n;
			while ((n = is.read()) != -1) {
				os.write(n);
			}

			byte[] ret = os.toByteArray();
			is.close();
			os.close();
			return ret;
		} catch (Exception ignore) {
		}
		return null;
	}
}
