/*
 * Packs and unpacks 8-, 16-, 32- and 64-bit values in big-endian order at a given offset in a byte
 * array, and formats byte ranges as a hex dump. No bounds checks are made beyond Java's own array
 * checks.
 */
package com.hp.ocs.diameter.message;

public final class PackUtils {

    static void pack8(byte[] out, int offset, byte v) {
	out[offset] = v;
    }

    /**
     * Writes the low 16 bits only; for example, 0x1234 becomes 12 34.
     */
    static void pack16(byte[] out, int offset, int v) {
	out[offset + 0] = (byte) ((v >> 8) & 0xff);
	out[offset + 1] = (byte) (v & 0xff);
    }

    /**
     * For example, 0x01020304 becomes 01 02 03 04.
     */
    static void pack32(byte[] out, int offset, int v) {
	out[offset + 0] = (byte) ((v >> 24) & 0xff);
	out[offset + 1] = (byte) ((v >> 16) & 0xff);
	out[offset + 2] = (byte) ((v >> 8) & 0xff);
	out[offset + 3] = (byte) (v & 0xff);
    }

    public static byte[] pack32(int x) {
	byte[] value = new byte[4];
	pack32(value, 0, x);
	return value;
    }

    static void pack64(byte[] out, int offset, long v) {
	out[offset + 0] = (byte) ((v >> 56) & 0xff);
	out[offset + 1] = (byte) ((v >> 48) & 0xff);
	out[offset + 2] = (byte) ((v >> 40) & 0xff);
	out[offset + 3] = (byte) ((v >> 32) & 0xff);

	out[offset + 4] = (byte) ((v >> 24) & 0xff);
	out[offset + 5] = (byte) ((v >> 16) & 0xff);
	out[offset + 6] = (byte) ((v >> 8) & 0xff);
	out[offset + 7] = (byte) (v & 0xff);
    }

    public static byte[] pack64(long x) {
	byte[] value = new byte[8];
	pack64(value, 0, x);
	return value;
    }

    static byte unpack8(byte[] in, int offset) {
	return in[offset];
    }

    /**
     * Masking each byte with 0xff stops sign extension; for example, a byte 0xFF adds 255 rather
     * than -1.
     */
    static int unpack32(byte[] in, int offset) {
	return (in[offset + 0] & 0xff) << 24 | (in[offset + 1] & 0xff) << 16
		| (in[offset + 2] & 0xff) << 8 | (in[offset + 3] & 0xff);
    }

    static int unpack16(byte[] in, int offset) {
	return (in[offset + 0] & 0xff) << 8 | (in[offset + 1] & 0xff);
    }

    static long unpack64(byte[] in, int offset) {
	// Each byte is cast to long before shifting, because an int shift uses only the low 5 bits of
	// the count, so << 56 would act as << 24.
	return ((long) (in[offset + 0] & 0xff) << 56)
		| ((long) (in[offset + 1] & 0xff) << 48)
		| ((long) (in[offset + 2] & 0xff) << 40)
		| ((long) (in[offset + 3] & 0xff) << 32)

		| ((long) (in[offset + 4] & 0xff) << 24)
		| ((long) (in[offset + 5] & 0xff) << 16)
		| ((long) (in[offset + 6] & 0xff) << 8)
		| ((long) (in[offset + 7] & 0xff));
    }

    /**
     * Dumps at most 1000 bytes. Each line holds a 4-digit offset relative to the range, 16 bytes
     * in groups of 4, padding on a short last line, and then ASCII. Bytes 32 to 126 print as
     * characters and all others print as '.'.
     */
    public static StringBuilder hexDump(StringBuilder out, byte[] buffer,
	    int offset, int len) {
	if (len > 1000)
	    len = 1000;
	for (int i = 0; i < len; i += 16) {
	    out.append(String.format("%04X ", i));
	    for (int j = i; j < i + 16; j++) {
		if (j % 4 == 0)
		    out.append(' ');
		if (j < len) {
		    byte c = buffer[offset + j];
		    // %02X formats a negative byte as unsigned, so -1 prints "FF".
		    out.append(String.format("%02X", c));
		} else {
		    out.append("  ");
		}
	    }
	    out.append("     ");
	    for (int j = i; j < i + 16 && j < len; j++) {
		byte c = buffer[offset + j];
		if (c >= 32 && c < 127)
		    out.append((char) c);
		else
		    out.append('.');
	    }
	    out.append('\n');
	}
	return out;
    }
}
