/*
 * Lazily created singleton holding every string from /txt.dat in one shared char pool, with
 * parallel key, offset and length arrays that locate each string. A lookup finds the key's
 * position in the sorted keys, then copies or appends that slice of the pool.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class StringTable {
	
	private static StringTable instance;
	
	private short[] keys;
	
	private short[] offsets;
	
	private short[] lengths;
	
	private char[] chars;

	public static StringTable getInstance() {
		if (StringTable.instance == null) {
			StringTable.instance = new StringTable();
		}
		return StringTable.instance;
	}
	
	private StringTable() {
		try {
			byte[] packed = null;
			DataInputStream dis = GameUtil.openDataStream("/txt.dat");
			
			// The file holds a 16-bit size, then that many packed bytes, which readPackedBytes
			// turns into the plain table.
			int byteCount = dis.readShort();
			packed = new byte[byteCount];
			dis.readFully(packed);
			byte[] unpacked = GameUtil.readPackedBytes(packed);
			try {
				dis.close();
			} catch (Exception ex) {}
			
			ByteArrayInputStream bais = new ByteArrayInputStream(unpacked);
			dis = new DataInputStream(bais);
			
			// one shared character pool, followed by (key, offset, length) entries into it
			int charCount = dis.readShort();
			chars = new char[charCount];
			for (int i = 0; i < charCount; ++i) {
				chars[i] = dis.readChar();
			}
			
			int entryCount = dis.readShort();
			keys = new short[entryCount];
			offsets = new short[entryCount];
			lengths = new short[entryCount];
			
			// Keys must be stored ascending, because lookups binary-search this array.
			for (int i = 0; i < entryCount; ++i) {
				keys[i] = dis.readShort();
				offsets[i] = dis.readShort();
				lengths[i] = dis.readShort();
			}
			
			try {
				dis.close();
				return;
			} catch (Exception ex) {}
			return;
		} catch (Exception ex) {
			// Any failure is swallowed, leaving the arrays not yet built as null.
			return;
		}
	}
	
	public final char[] getChars(short key) {
		int index = SortedShortMap.indexOf(keys, key);
		if (index < 0) {
			return null;
		}
		short offset = offsets[index];
		short len = lengths[index];
		// Each call returns a fresh copy, or null for an unknown key; e.g. offset 10 and length 3
		// copy pool chars 10 to 12.
		char[] result = new char[len];
		for (int i = 0; i < len; ++i) {
			result[i] = chars[offset + i];
		}
		return result;
	}
	
	public final void appendChars(short key, StringBuffer sb) {
		int index = SortedShortMap.indexOf(keys, key);
		// An unknown key appends nothing.
		if (index < 0) {
			return;
		}
		short offset = offsets[index];
		short len = lengths[index];
		for (int i = 0; i < len; ++i) {
			sb.append(chars[offset + i]);
		}
	}
	
}
