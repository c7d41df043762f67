package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
	
	public static final GameUtil INSTANCE = new GameUtil();
	
	public static final void drawImageClipped(Graphics g, Image img, int dx, int dy, int clipX, int clipY, int clipW, int clipH){
		g.setClip(dx, dy, clipW, clipH);
		g.drawImage(img, dx - clipX, dy - clipY, 0);
		g.setClip(0, 0, 240, 320);
	}
	
	public static void drawRGBPixels(Graphics g, int[] rgb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		g.drawRGB(rgb, offset, scanlength, x, y, width, height, processAlpha);
	}
	
	public static Image recolorImage(Image src, int newColor) {
		Image result = null;
		int width = src.getWidth();
		int height = src.getHeight();
		
		int[] rgb = new int[width * height];
		src.getRGB(rgb, 0, width, 0, 0, width, height);
		
		for (int i = 0; i < rgb.length; ++i) {
			int a = (rgb[i] >> 24) & 0xFF;
			int b = rgb[i] & 0xFF;
			
			if (a != 0) {
				if (b == 255) {
					rgb[i] &= 0xFFFFFF;
				} else {
					rgb[i] = 0;
					rgb[i] = (b << 24) | newColor;
				}
			}
		}
		
		result = Image.createRGBImage(rgb, width, height, true);
		rgb = null;
				
		return result;
	}
	
	public static final void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int srcW, int srcH, int transform, int destX, int destY, int anchor){
		int off = (srcX + srcW) - img.getWidth();
		if(off > 0) srcW -= off;
		off = (srcY + srcH) - img.getHeight();
		if(off > 0) srcH -= off;
		if(transform == 0) drawImageClipped(g, img, destX, destY, srcX, srcY, srcW, srcH);
		else g.drawRegion(img, srcX, srcY, srcW, srcH, transform, destX, destY, anchor);
	}
	
	public static final void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}
	
	// '&' in the text forces a line break
	public static final void drawWrappedText(Graphics g, char[] chars, int y, int maxLineW) {
		BitmapFont font = BitmapFont.getInstance();
		int lineW = 0;
		int len = chars.length;
		int lineStart = 0;
		int lineEnd = 0;
		char c = '\u0000';
		int x = 0;
		int sx = (240 - maxLineW) >> 1;
		int charW = 0;
		int cy = y;
		for (; lineStart < len; lineStart = lineEnd) {
			lineEnd = lineStart;
			lineW = 0;
			
			while (lineEnd < len && (c = chars[lineEnd]) != '&') {
				charW = font.getCharAdvance(c);
				if (lineW + charW > maxLineW) {
					break;
				}
				lineW += charW;
				++lineEnd;
			}
			
			x = sx + ((maxLineW - lineW) >> 1);
			for (int i = lineStart; i < lineEnd; ++i) {
				c = chars[i];
				font.drawChar(g, c, x, cy);
				x += font.getCharAdvance(c);
			}
			
			cy += 14;
			
			if (lineEnd < len && chars[lineEnd] == '&') {
				++lineEnd;
			}
		}
	}
	
	public static byte[] readResourceBytes(String path) {
		try {
			InputStream is = openResource(path);
			return readSizedBytes(is, true);
		} catch (Exception ex) {}
		return null;
	}
	
	// XOR-scrambles the data in 8-byte blocks; the direction flag picks which word is chained into the other
	private static byte[] transformBlocks(byte[] data, boolean decode) {
		byte[] result = new byte[data.length];
		try {
			int block = 0;
			int secondWord = 0;
			int firstOut = 0;
			
			byte[] wordBytes = new byte[4];
			
			for (int i = 0; i < data.length; i += 8) {
				block = readInt(data, i);
				secondWord = readInt(data, i + 4);
				
				if (decode) {
					block ^= secondWord;
				} else {
					secondWord ^= block;
				}
				
				firstOut = block ^ 0x76F74372;
				secondWord ^= 0x1244FD19;
				
				writeInt(firstOut, wordBytes);
				System.arraycopy(wordBytes, 0, result, i, 4);
				
				writeInt(secondWord, wordBytes);
				System.arraycopy(wordBytes, 0, result, i + 4, 4);
			}
		} catch (Exception ex) {}
		
		return result;
	}
	
	private static void writeInt(int value, byte[] out) {
		int v0 = (value >> 24) & 0xFF;
		int v1 = (value >> 16) & 0xFF;
		int v2 = (value >> 8) & 0xFF;
		int v3 = (value >> 0) & 0xFF;
		
		out[0] = (byte) (v0 & 0xFF);
		out[1] = (byte) (v1 & 0xFF);
		out[2] = (byte) (v2 & 0xFF);
		out[3] = (byte) (v3 & 0xFF);
	}
	
	private static int readInt(byte[] data, int offset) {
		return 
		(0xFF & data[offset]) << 24 |
		(0xFF & data[offset + 1]) << 16 |
		(0xFF & data[offset + 2]) << 8 |
		(0xFF & data[offset + 3]);
	}
	
	// little-endian 16-bit length, then the scrambled payload padded to a multiple of 8 bytes
	private static byte[] readSizedBytes(InputStream is, boolean decode) throws IOException {
		int size = (is.read() & 0xFF) | ((is.read() & 0xFF) << 8);
		byte[] data = new byte[size];
		
		int remainder = size % 8;
		
		if (remainder != 0) {
			data = new byte[size + (8 - remainder)];
		}
		new DataInputStream(is).readFully(data);
		
		byte[] decoded = transformBlocks(data, decode);
		byte[] result = new byte[size];
		System.arraycopy(decoded, 0, result, 0, size);
		
		return result;
	}
	
	public static String loadString(String path) {
		byte[] data = null;
		try {
			InputStream is = openResource(path);
			if (is == null) {
				return null;
			}
			is.skip(2);
			data = readSizedBytes(is, false);
			
			if (!verifyChecksum(is, data)) {
				return null;
			}
			else {
				return new String(data, "UTF-8");
			}
		} catch (Exception ex) {
			return null;
		}
	}
	
	// the stored 32-character checksum has its first and last characters swapped
	private static boolean verifyChecksum(InputStream is, byte[] data) throws IOException {
		byte[] checksumBytes = new byte[32];
		is.read(checksumBytes);
		String checksum = new String(checksumBytes, "UTF-8");
		
		char[] chars = checksum.toCharArray();
		char tmp = chars[0];
		chars[0] = chars[chars.length - 1];
		chars[chars.length - 1] = tmp;
		
		String swapped = new String(chars);
		return swapped.equals(Hasher.getInstance().hash(data));
	}
	
	public static byte[] readPackedBytes(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		return readSizedBytes(dis, false);
	}
	
	public static byte[] readPayloadBytes(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		dis.readShort();
		return readSizedBytes(dis, false);
	}
	
	// replaces the PNG palette (PLTE chunk) data and recomputes the chunk CRC
	public static Image patchImage(byte[] data, byte[] palette) {
		byte[] result = new byte[data.length];
		System.arraycopy(data, 0, result, 0, data.length);
		
		int index = 0;
		int length = 0;
		for (int i = 0; i < result.length; ++i) {
			if (result[i] == 'P' && result[i + 1] == 'L' && result[i + 2] == 'T' && result[i + 3] == 'E') {
				index = i + 4;
				length = (result[i - 4] & 255) << 24 | (result[i - 4 + 1] & 255) << 16 | (result[i - 4 + 2] & 255) << 8 | result[i - 4 + 3] & 255;
				break;
			}
		}
		
		for (int i = index; i < index + length; ++i) {
			result[i] = palette[i - index];
		}
		
		byte[] chunk = new byte[length + 4];
		for (int i = 0; i < chunk.length; ++i) {
			chunk[i] = result[index - 4 + i];
		}
		
		long checksum = crc32(chunk, chunk.length);
		
		result[index + length] = (byte) ((checksum & 0xFF000000L) >> 24);
		result[index + length + 1] = (byte) ((checksum & 0x00FF0000L) >> 16);
		result[index + length + 2] = (byte) ((checksum & 0x0000FF00L) >> 8);
		result[index + length + 3] = (byte) (checksum & 0x000000FFL);
		
		return Image.createImage(result, 0, result.length);
	}
	
	private static long[] crcTable = new long[256];
	
	private static int crcReady = 0;
	
	private static long crc32(byte[] data, int length) {
		long c = 0L;
		if (crcReady == 0) {
			for (int n = 0; n < 256; ++n) {
				c = n;
				for (int i = 0; i < 8; ++i) {
					if ((c & 1L) != 0) {
						c = 0xEDB88320L ^ (c >> 1);
					} else {
						c >>= 1;
					}
				}
				
				crcTable[n] = c;
			}
			crcReady = 1;
		}
		c = 0xFFFFFFFFL;
		for (int i = 0; i < length; ++i) {
			c = crcTable[(int) (c ^ data[i]) & 255] ^ (c >> 8);
		}
		return c ^ 0xFFFFFFFFL;
	}
	
	private static byte[] readAllBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[10240];
		
		int read = is.read(buf);
		while (read >= 0) {
			if (read > 0) {
				baos.write(buf, 0, read);
			}
			read = is.read(buf);
		}
		
		return baos.toByteArray();
	}
	
	public static byte[] readResource(String path) {
		byte[] data = null;
		try {
			InputStream is = openResource(path);
			data = readAllBytes(is);
			is.close();
			return data;
		} catch (Exception ex) {
			return null;
		}
	}
	
	public static DataInputStream openDataStream(String path) throws IOException {
		InputStream is = openResource(path);
		return new DataInputStream(is);
	}
	
	private static InputStream openResource(String path) {
		return INSTANCE.getClass().getResourceAsStream(path);
	}
	
	public static int decimalDigits(int n) {
		return (n < 10) ? 1 : 
		((n < 100) ? 2 : 
			((n < 1000) ? 3 : 
				((n < 10000) ? 4 : 
					((n < 100000) ? 5 : 
						((n < 1000000) ? 6 : 
							((n < 10000000) ? 7 : 
								((n < 100000000) ? 8 : 
									((n < 1000000000) ? 9 : 10))))))));
	}
	
}
