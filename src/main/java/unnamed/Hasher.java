/*
 * Turns a byte array into an MD5 digest. hash pads the message to whole 64-byte blocks, then mixes
 * each block into four running words over 64 steps in four rounds of sixteen. It prints those
 * words low byte first as 32 hex characters. All working state is local to the call, so the one
 * shared instance keeps nothing between calls.
 */
package unnamed;

/**
 * MD5 digest as 32 lowercase hex characters (MIDP has no java.security).
 */
public final class Hasher {

	private static Hasher instance;

	private static final int[] SHIFTS = {
		7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
		5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
		4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
		6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21 };

	// floor(abs(sin(i + 1)) * 2^32)
	private static final int[] TABLE = {
		0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee,
		0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
		0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
		0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
		0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa,
		0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
		0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed,
		0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
		0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c,
		0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
		0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05,
		0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
		0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
		0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
		0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1,
		0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391 };

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static Hasher getInstance() {
		if (instance == null) {
			instance = new Hasher();
		}
		return instance;
	}

	public String hash(byte[] data) {
		int len = data.length;
		// message + 0x80 + zero padding + 64-bit length, a multiple of 64 bytes
		int total = ((len + 8) >>> 6) + 1 << 6;
		byte[] msg = new byte[total];
		System.arraycopy(data, 0, msg, 0, len);
		msg[len] = (byte) 0x80;
		long bits = (long) len << 3;
		for (int i = 0; i < 8; i++) {
			// The bit count is stored little-endian, low byte first, in the last 8 bytes.
			msg[total - 8 + i] = (byte) (bits >>> (i << 3));
		}

		int a0 = 0x67452301;
		int b0 = 0xefcdab89;
		int c0 = 0x98badcfe;
		int d0 = 0x10325476;
		int[] w = new int[16];
		for (int block = 0; block < total; block += 64) {
			for (int i = 0; i < 16; i++) {
				int p = block + (i << 2);
				// Each group of four message bytes becomes one word, least significant byte first.
				w[i] = (msg[p] & 0xFF) | (msg[p + 1] & 0xFF) << 8
						| (msg[p + 2] & 0xFF) << 16 | (msg[p + 3] & 0xFF) << 24;
			}
			int a = a0, b = b0, c = c0, d = d0;
			for (int i = 0; i < 64; i++) {
				int f;
				int g;
				if (i < 16) {
					f = (b & c) | (~b & d);
					g = i;
				} else if (i < 32) {
					f = (d & b) | (~d & c);
					// This picks which message word the step reads. Step 17 reads (86 & 15) = 6,
					// step 33 reads (104 & 15) = 8 and step 50 reads (350 & 15) = 14.
					g = (5 * i + 1) & 15;
				} else if (i < 48) {
					f = b ^ c ^ d;
					g = (3 * i + 5) & 15;
				} else {
					f = c ^ (b | ~d);
					g = (7 * i) & 15;
				}
				// The four words rotate one place each step. Only b gets new content, the old b
				// plus the left-rotated sum. The old d moves into a.
				int t = d;
				d = c;
				c = b;
				int sum = a + f + TABLE[i] + w[g];
				b = b + (sum << SHIFTS[i] | sum >>> (32 - SHIFTS[i]));
				a = t;
			}
			a0 += a;
			b0 += b;
			c0 += c;
			d0 += d;
		}

		char[] out = new char[32];
		int[] words = { a0, b0, c0, d0 };
		int pos = 0;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				// Each word is printed low byte first. If a0 were still 0x67452301, it would print
				// as "01234567".
				int v = words[i] >>> (j << 3);
				out[pos++] = HEX[(v >> 4) & 15];
				out[pos++] = HEX[v & 15];
			}
		}
		return new String(out);
	}
}
