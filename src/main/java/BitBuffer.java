/**
 * Bit-level stream reader/writer.
 * <p>
 * Data is stored in a byte[] while read/write operations track a bit cursor.
 * All multi-byte values can be read/written using big-endian or little-endian
 * layout.
 */
public final class BitBuffer {

	/** Underlying byte buffer. */
	public byte[] data;

	/** Current bit position (the stream is bit-addressed). */
	public int bitPos;

	/** Total readable/writable length (expressed as a bit limit). */
	public int bitLimit;

	/** Endianness for multi-byte reads/writes. */
	public boolean bigEndian;

	/** Create an empty buffer with default settings. */
	public BitBuffer() {
		allocate(0, true);
	}

	/**
	 * Create a writable buffer with a fixed size.
	 * <p>
	 * The size is provided in bytes (allocation uses {@code new byte[size]}).
	 */
	public BitBuffer(int size, boolean bigEndian) {
		allocate(size, bigEndian);
	}

	/**
	 * Wrap existing data.
	 *
	 * @param data byte array to wrap (not copied unless {@code copy=true})
	 * @param bigEndian multi-byte endianness used by read/write helpers
	 * @param copy when true, {@code data} is cloned into a newly allocated buffer
	 */
	public BitBuffer(byte[] data, boolean bigEndian, boolean copy) {
		setData(data, bigEndian, copy);
	}

	private void setCapacity(int size, boolean bigEndian) {
		// The size is in bytes. For example, 10 bytes gives bitLimit 80. Reads and writes are not
		// checked against bitLimit, only against the array length.
		this.bitLimit = size << 3;
		this.bitPos = 0;
		this.bigEndian = bigEndian;
	}

	private void allocate(int size, boolean bigEndian) {
		setCapacity(size, bigEndian);
		this.data = new byte[size];
	}

	/** Release the internal buffer. */
	public final void release() {
		data = null;
	}

	/** Total length of the current buffer in bytes. */
	public final int getByteLength() {
		// Partial bytes round up: bitLimit 81 gives 11.
		return (bitLimit + 7) >> 3;
	}

	/** Current byte position (derived from {@code bitPos}). */
	public final int getBytePosition() {
		return bitPos >> 3;
	}

	/**
	 * Assign a new backing array.
	 *
	 * @param data the byte array to use
	 * @param isBigEndian multi-byte endianness used by helpers
	 * @param doCopy when true, copies {@code data} into a newly allocated buffer
	 */
	public final void setData(byte[] data, boolean isBigEndian, boolean doCopy) {
		// The old array is only dereferenced here, so a wrapped caller array is left intact.
		release();
		if (doCopy) {
			// With a copy, later writes never touch the caller's array. Without one, the array is
			// shared.
			allocate(data.length, isBigEndian);
			System.arraycopy(data, 0, this.data, 0, data.length);
		} else {
			setCapacity(data.length, isBigEndian);
			this.data = data;
		}
	}

	/**
	 * Move the cursor to a byte boundary.
	 * <p>
	 * (Bit-addressed internally: {@code bitPos = bytePos << 3}.)
	 */
	public final void seekToByte(int bytePosition) {
		// Any sub-byte bit position is discarded.
		bitPos = bytePosition << 3;
	}

	/**
	 * Skip bytes in the stream.
	 * <p>
	 * (Implemented in terms of bits.)
	 */
	public final void skipBytes(int byteCount) {
		skipBits(byteCount * 8);
	}

	/** Skip bits in the stream. */
	public final void skipBits(int bitCount) {
		bitPos += bitCount;
	}

	/** Read a byte (8 bits). */
	public final byte readByte() {
		// The cast keeps the low 8 bits, so values above 127 come back negative.
		return (byte) readBits(8);
	}

	/** Read a signed short (16 bits). */
	public final short readShort() {
		if (bigEndian) {
			return (short) readBits(16);
		}
		// In little-endian order the first byte is the low one: bytes 0x34, 0x12 give 0x1234. The
		// short cast sign-extends.
		return (short) (readBits(8) | (readBits(8)) << 8);
	}

	/** Read an int (32 bits). */
	public final int readInt() {
		if (bigEndian) {
			return readBits(32);
		}
		// In little-endian order, bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
		return readBits(8) | (readBits(8) << 8) | (readBits(8) << 16) | (readBits(8) << 24);
	}

	/**
	 * Read a contiguous byte array from the stream.
	 *
	 * @param size number of bytes to read
	 */
	public final byte[] readBytes(int size) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = readByte();
		}
		return data;
	}

	/**
	 * Read bits from the stream (bit-addressed).
	 *
	 * @param size number of bits to read
	 */
	public final int readBits(int size) {
		// The cursor advances by size after the read, whatever the alignment.
		int ret = BitUtils.readBits(data, bitPos, size);
		skipBits(size);
		return ret;
	}

	/** Read a byte at a byte-aligned location. */
	public final byte readByteAt(int bytePosition) {
		seekToByte(bytePosition);
		return readByte();
	}

	/** Read a signed short at a byte-aligned location. */
	public final short readShortAt(int bytePosition) {
		seekToByte(bytePosition);
		return readShort();
	}

	/** Read an int at a byte-aligned location. */
	public final int readIntAt(int bytePosition) {
		seekToByte(bytePosition);
		return readInt();
	}

	/** Read a byte array at a byte-aligned location. */
	public final byte[] readBytesAt(int bytePosition, int size) {
		seekToByte(bytePosition);
		return readBytes(size);
	}

	/** Write a byte (8 bits). */
	public final void writeByte(byte value) {
		// The sign-extended byte is written as its low 8 bits only.
		writeBits(value, 8);
	}

	/** Write a signed short (16 bits). */
	public final void writeShort(short value) {
		// Little-endian values are byte-swapped because writeBits emits the most significant bit
		// first. For example, 0x1234 becomes 0x3412 and is written as bytes 0x34, 0x12.
		writeBits((bigEndian ? value : (value << 8) | ((value & 0xFF00) >> 8)), 16);
	}

	/** Write an int (32 bits). */
	public final void writeInt(int value) {
		// For example, 0x12345678 is swapped so it is written as bytes 0x78, 0x56, 0x34, 0x12.
		writeBits(bigEndian ? value
				: ((value << 24) | ((value & 0x0000FF00) << 8) | ((value & 0x00FF0000) >> 8)
				| ((value & 0xFF000000) >>> 24)), 32);
	}

	/** Write a byte array (fast path when byte-aligned). */
	public final void writeBytes(byte[] bytes) {
		if ((bitPos & 7) == 0) {
			// At a byte boundary the whole array is copied at once. Otherwise each byte goes
			// through bit writes.
			System.arraycopy(bytes, 0, data, bitPos >> 3, bytes.length);
			skipBytes(bytes.length);
		} else {
			for (int i = 0; i < bytes.length; i++) {
				writeByte(bytes[i]);
			}
		}
	}

	/** Write raw bits into the stream (bit-addressed). */
	public final void writeBits(int value, int size) {
		BitUtils.writeBits(value, data, bitPos, size);
		skipBits(size);
	}

	/** Write a byte at a byte-aligned location. */
	public final void writeByteAt(byte value, int bytePosition) {
		seekToByte(bytePosition);
		writeByte(value);
	}

	/** Write a signed short at a byte-aligned location. */
	public final void writeShortAt(short value, int bytePosition) {
		seekToByte(bytePosition);
		writeShort(value);
	}

	/** Write an int at a byte-aligned location. */
	public final void writeIntAt(int value, int bytePosition) {
		seekToByte(bytePosition);
		writeInt(value);
	}
}
