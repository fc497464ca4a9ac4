/*
 * Writes known values through BitBuffer and BitUtils, compares the raw backing bytes with
 * hand-worked layouts, and reads the values back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** BitBuffer and BitUtils in both byte orders and at unaligned bit positions. */
public class BitsTest {

    @Test
    public void multiByteValuesFollowTheBufferByteOrder() {
        // With false the buffer stores the low byte first: 0x1234 becomes 34 12, and the int
        // follows from byte 2.
        BitBuffer little = new BitBuffer(6, false);
        little.writeShort((short) 0x1234);
        little.writeInt(0x12345678);
        assertArrayEquals(new byte[] {0x34, 0x12, 0x78, 0x56, 0x34, 0x12}, little.data);
        assertEquals(0x1234, little.readShortAt(0));
        assertEquals(0x12345678, little.readIntAt(2));
        // Reading the same bytes in big-endian order swaps them, so 34 12 reads as 0x3412.
        BitBuffer big = new BitBuffer(little.data, true, true);
        assertEquals(0x3412, big.readShortAt(0));
        assertEquals(0x78563412, big.readIntAt(2));
        big.writeIntAt(0x01020304, 0);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 0x34, 0x12}, big.data);
        assertEquals(0x34, little.data[4]);
        little.writeIntAt(0x87654321, 2);
        assertEquals(0x87654321, little.readIntAt(2));
        // A byte with its top bit set reads back sign-extended: 0x80 gives -128.
        assertEquals(-128, new BitBuffer(new byte[] {(byte) 0x80}, true, false).readByte());
    }

    @Test
    public void unalignedBitsKeepTheirNeighbours() {
        byte[] data = {(byte) 0xFF, (byte) 0xFF, 0};
        // Bits count from each byte's top bit: 0x16 is 10110, written over bits 3 to 7 of 0xFF,
        // which gives 11110110, or 0xF6.
        BitUtils.writeBits(0x16, data, 3, 5);
        assertEquals((byte) 0xF6, data[0]);
        // 0x155 is 101010101. Its first two bits, 10, match byte 0's last two, and its other seven
        // fill byte 1 above the kept low bit, giving 10101011, or 0xAB.
        BitUtils.writeBits(0x155, data, 6, 9);
        assertArrayEquals(new byte[] {(byte) 0xF6, (byte) 0xAB, 0}, data);
        assertEquals(0x155, BitUtils.readBits(data, 6, 9));
        BitBuffer buffer = new BitBuffer(3, true);
        // After a 4-bit skip each written byte straddles two bytes, so AB CD moves right by a
        // nibble into 0A BC D0.
        buffer.skipBits(4);
        buffer.writeBytes(new byte[] {(byte) 0xAB, (byte) 0xCD});
        assertArrayEquals(new byte[] {0x0A, (byte) 0xBC, (byte) 0xD0}, buffer.data);
        buffer.seekToByte(0);
        buffer.skipBits(4);
        assertEquals(0xABCD, buffer.readBits(16));
    }
}
