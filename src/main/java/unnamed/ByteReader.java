/*
 * Cursor over a byte array that decodes big-endian integers and length-prefixed strings, advancing
 * position by each value's width; setData and rewind put it back at zero.
 */
package unnamed;

public final class ByteReader {
	
	public byte[] data;
	
	public int position;
	
	public ByteReader() {}
	
	public ByteReader(byte[] data) {
		this.setData(data);
	}
	
	public final void setData(byte[] data) {
		this.data = data;
		this.position = 0;
	}
	
	public final void rewind() {
		this.position = 0;
	}
	
	public final byte readByte() {
		return this.data[this.position++];
	}
	
	public final short readShort() {
		// Big-endian: bytes 0x01 0x02 give 0x0102 = 258; masking each byte first stops sign
		// extension before the shift.
		short result = (short) ((0xFF & this.data[this.position]) << 8 | (0xFF & this.data[this.position + 1]));
		this.position += 2;
		return result;
	}
	
	public final int readInt() {
		int result = (0xFF & this.data[this.position]) << 24 | (0xFF & this.data[this.position + 1]) << 16 | (0xFF & this.data[this.position + 2]) << 8 | (0xFF & this.data[this.position + 3]);
		this.position += 4;
		return result;
	}
	
	public final String readUtf() {
		int utfLen = this.readShort() & 0xFFFF;
		byte b = 0;
		StringBuffer sb = new StringBuffer();
		int i = this.position;
		for (int max = this.position + utfLen; i < max; ) {
			if (((b = this.data[i]) & 0x80) == 0) {
				sb.append((char) b);
				++i;
			} else if ((b & 224) == 224) {
				sb.append((char) ((b & 0xF) << 12 | (this.data[i + 1] & 0x3F) << 6 | (this.data[i + 2] & 0x3F)));
				i += 3;
			} else if ((b & 192) == 192) {
				sb.append((char) ((b & 0x1F) << 6 | (this.data[i + 1] & 0x3F)));
				i += 2;
			} else {
				++i;
			}
		}
		
		// Advances by the declared byte length, not by i, so a sequence running past the end
		// cannot shift the cursor.
		this.position += utfLen;
		return sb.toString();
	}
	
	public final void skip(int count) {
		this.position += count;
	}
	
	public final boolean readBoolean() {
		// Only the byte 1 counts as true; 2 or -1 read as false.
		return this.readByte() == 1;
	}
	
	public final byte readByteValue() {
		return this.readByte();
	}
	
}
