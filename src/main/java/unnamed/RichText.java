/*
 * Reads a text record: a UTF string split on '&' into (start, length) pairs, then a color int and
 * one more UTF string that is read and dropped.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RichText {

    public char[] text;

    public int[] segments;

    public int color;

    // Splits the text on '&' into (start, length) pairs stored in segments
    public final void load(DataInputStream dis) throws IOException {
        text = dis.readUTF().toCharArray();
        int segCount = 0;
        int segStart = 0;
        int segLen = 0;
        // Example: "ab&c" gives segments {0, 2, 3, 1}; a leading or doubled '&' yields a
        // zero-length pair, a trailing one none.
        int[] buf = new int[text.length * 2 + 2];
        int len = text.length;
        for (int i = 0; i < len; i++) {
            char ch = text[i];
            if (ch == '&') {
                buf[segCount] = segStart;
                buf[segCount + 1] = segLen;
                segCount += 2;
                segStart = i + 1;
                segLen = 0;
            } else {
                segLen++;
            }
        }
        if (segLen > 0) {
            buf[segCount] = segStart;
            buf[segCount + 1] = segLen;
            segCount += 2;
        }
        segments = new int[segCount];
        System.arraycopy(buf, 0, segments, 0, segCount);
        color = dis.readInt();
        dis.readUTF();
    }
}
