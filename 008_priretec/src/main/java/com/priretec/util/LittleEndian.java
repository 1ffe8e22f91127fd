package com.priretec.util;

/**
 * Byte order is low byte first.
 */
public class LittleEndian {

    /**
     *  Convert short from buffer
     *
     *@param  buf           buffer
     *@param  offs          offset in buffer
     *@return               short value
     */
    public static short shortFromBytes (byte[] buf, int offs) {
        // Masking with 0xFF stops sign extension. Bytes 0x34,0x12 give 0x1234, and 0xFF,0xFF give
        // -1.
        return (short) ((buf[offs] & 0xFF) | (buf[offs + 1] & 0xFF) << 8);
    }

    /**
     *  Convert short to the buffer
     *
     *@param  buf           buffer
     *@param  offs          offset in buffer
     *@param  val           short value
     *@return               length of write data
     */
    public static int shortToBytes (byte[] buf, int offs, short val) {
        // Stores the low 8 bits first; 0x1234 becomes 0x34, 0x12.
        buf[offs] = (byte) val;
        buf[offs + 1] = (byte) (val >> 8);
        return 2;
    }

    /**
     *  Convert integer from buffer
     *
     *@param  buf           buffer
     *@param  offs          offset in buffer
     *@return               integer value
     */
    public static int intFromBytes (byte[] buf, int offs) {
        // The top byte needs no special handling, since shifting by 24 puts its sign bit in place.
        // Bytes 01 02 03 04 give 0x04030201.
        return (buf[offs] & 0xFF) | (buf[offs + 1] & 0xFF) << 8 | (buf[offs + 2] & 0xFF) << 16 | (buf[offs + 3] & 0xFF) << 24;
    }

    /**
     *  Convert integer to the buffer
     *
     *@param  buf           buffer
     *@param  offs          offset in buffer
     *@param  val           integer value
     *@return               length of write data
     */
    public static int intToBytes (byte[] buf, int offs, int val) {
        buf[offs] = (byte) val;
        buf[offs + 1] = (byte) (val >> 8);
        buf[offs + 2] = (byte) (val >> 16);
        buf[offs + 3] = (byte) (val >> 24);
        return 4;
    }

    /**
     *  Swap short values (convert from little endian)
     *
     *@param  buf           buffer
     *@param  offs          offset in buffer
     *@param  len           length
     */
    public static void swapShorts (byte[] buf, int offs, int len) {
        // Swapping is symmetric, so it converts in either direction. With an odd len, the last
        // byte is left untouched.
        int ilen = len / 2;
        byte tmp;
        for (int i = 0; i < ilen; i++, offs += 2) {
            tmp = buf[offs + 1];
            buf[offs + 1] = buf[offs];
            buf[offs] = tmp;
        }
    }

    /**
     *  Swap integer values (convert from little endian)
     *
     *@param  buf           buffer
     *@param  offs          offset in buffer
     *@param  len           length
     */
    public static void swapIntegers (byte[] buf, int offs, int len) {
        // Only whole 4-byte groups are reversed; for example 01 02 03 04 becomes 04 03 02 01.
        // Leftover len % 4 bytes stay as they are.
        int ilen = len / 4;
        byte tmp;
        for (int i = 0; i < ilen; i++, offs += 4) {
            tmp = buf[offs + 3];
            buf[offs + 3] = buf[offs];
            buf[offs] = tmp;
            tmp = buf[offs + 2];
            buf[offs + 2] = buf[offs + 1];
            buf[offs + 1] = tmp;
        }
    }
}
