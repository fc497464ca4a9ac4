/**
 * Static bitstream helpers.
 *
 * Utility class without generics.
 */
public final class BitUtils {

	/** CRC table used by {@link PngImage}. */
	public static long[] crcTable;

	/**
	 * Read an unsigned value (up to 32 bits) from a bit array.
	 * <p>
	 * Fast path is used when both the bit offset and requested length are byte aligned.
	 */
	public static final int readBits(byte[] data, int bitOffset, int bitCount) {
		int result = 0;

		// When offset and length are both byte-aligned, whole bytes are shifted in big-endian. For
		// example, bytes 0x12, 0x34 with bitCount 16 give 0x1234.
		if ((bitOffset & 7) == 0 && (bitCount & 7) == 0) {
			int bytes = bitCount >> 3;
			for (int i = 0; i < bytes; i++) {
				result = (result << 8) + (data[bitOffset >> 3] & 0xFF);
				bitOffset += 8;
			}
			return result;
		}

		// Bits are taken most significant first within each byte. The i-th bit read lands at
		// position bitCount - i of the result.
		for (int i = 1; i <= bitCount; i++) {
			int byteIndex = bitOffset >> 3;
			int bitIndex = bitOffset - (byteIndex << 3);
			int bit = (data[byteIndex] >> (7 - bitIndex)) & 1;
			result += bit << (bitCount - i);
			bitOffset++;
		}

		return result;
	}

	/** Write an unsigned value (up to 32 bits) into a bit array. */
	public static final void writeBits(int value, byte[] data, int bitOffset, int bitCount) {
		boolean bit = false;
		int byteIndex = 0;
		// The mask selects the top bit of the bitCount-wide value. Shifting value left each step
		// moves the next bit under it.
		int mask = 1 << (bitCount - 1);

		for (int i = 0; i < bitCount; i++) {
			byteIndex = bitOffset >> 3;
			int byteOffset = bitOffset - (byteIndex << 3);
			byte flag = (byte) (1 << (7 - byteOffset));

			bit = ((value & mask) == mask);
			if (bit) {
				// Only the target bit changes, so neighbouring bits in the same byte are kept.
				data[byteIndex] |= flag;
			} else {
				data[byteIndex] &= (byte) (~flag);
			}

			value = value << 1;
			bitOffset++;
		}
	}

	/** Create the CRC lookup table if it has not been created yet. */
	public static final void initCrcTable() {
		// The table is built once. Later calls keep the existing table.
		if (crcTable == null) {
			crcTable = new long[256];

			for (int i = 0; i < 256; i++) {
				long crc = i;

				for (int bit = 0; bit < 8; bit++) {
					if ((crc & 1) == 0) {
						crc = crc >> 1;
					} else {
						// 0xedb88320 is the reflected CRC-32 polynomial used by PNG.
						crc = 0xedb88320L ^ (crc >> 1);
					}
				}

				crcTable[i] = crc;
			}
		}
	}

	/** Wrapper for {@link System#arraycopy(Object, int, Object, int, int)}. */
	public static final void arrayCopy(Object src, int srcOffset, Object dst, int dstOffset, int size) {
		System.arraycopy(src, srcOffset, dst, dstOffset, size);
	}
}
