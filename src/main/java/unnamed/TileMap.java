/*
 * Loads tile graphics data from one stream and draws tiles built from regions of a sprite's
 * images. load reads three sections in order. First come source rectangles, then tiles that each
 * hold draw parts, a base byte set and optional layer A and B byte sets, then frame groups that
 * map a group and frame number to a tile. Lists are flattened into single arrays with start
 * offsets, so drawTile and the readInto methods go from group and frame to a tile index, then to
 * that tile's parts or bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
	public byte[] layerBytesA;
	public byte[] layerBytesB;
	public byte[] baseBytes;
	/**
	 * Two entries per rectangle: x is at index 2n and y at 2n+1. sourceSizes uses the same layout
	 * for width and height.
	 */
	public short[] sourceCoords;
	public byte[] sourceSizes;

	public byte[] groupSizes;
	public short[] groupOffsets;
	public short[] frameIndices;
	public byte[] frameTypes;
	
	public int[] layerAMask;
	public int[] layerBMask;
	public short[] frameData;
	public byte[] tileFrameCounts;
	public short[] tileOffsets;
	public short tileCount;

	public TileMap(DataInputStream in) {
		try {
			load(in);
		} catch (Exception e) {
			;
		}
	}

	public final int getSourceCount() {
		return sourceSizes.length >> 1;
	}

	public final int getSourceY(int index) {
		return sourceCoords[index << 1 | 1];
	}

	private void load(DataInputStream in) throws IOException {
		readSourceRects(in);
		readTiles(in);
		readFrames(in);
		in.close();
	}

	private void readSourceRects(DataInputStream in) throws IOException {
		int len = in.readShort();
		sourceCoords = new short[len << 1];
		sourceSizes = new byte[len << 1];
		for (int i = 0; i < len; i++) {
			int si = i << 1;
			sourceCoords[si] = in.readShort();
			sourceCoords[si + 1] = in.readShort();
			// Width and height are read as shorts, but only the low byte is kept and it is read
			// back with & 0xFF, so both range from 0 to 255.
			sourceSizes[si] = (byte) (in.readShort() & 0xFF);
			sourceSizes[si + 1] = (byte) (in.readShort() & 0xFF);
		}
	}

	private void readTiles(DataInputStream in) throws IOException {
		short tileCount = in.readShort();
		tileFrameCounts = new byte[tileCount];
		tileOffsets = new short[tileCount];
		int totalFrames = 0;
		// One bit per tile, packed into 32-bit words; 40 tiles need (40 >> 5) + 1 = 2 words.
		int maskLen = (tileCount >> 5) + 1;
		layerAMask = new int[maskLen];
		layerBMask = new int[maskLen];
		
		layerBytesA = new byte[tileCount << 2];
		layerBytesB = new byte[tileCount << 2];
		baseBytes = new byte[tileCount << 2];

		short[][] frameLists = new short[tileCount][];

		short frameOffset = 0;
		for (int i = 0; i < tileCount; i++) {
			int byteIndex = i << 2;
			readFourBytes(in, baseBytes, byteIndex);

			// The flag both marks the tile in the mask and says whether four bytes follow; without
			// it the tile's slot in the byte array stays zero.
			boolean hasA = in.readBoolean();
			if (hasA)
				setBit(layerAMask, i);

			if (hasA)
				readFourBytes(in, layerBytesA, byteIndex);

			boolean hasB = in.readBoolean();
			if (hasB)
				setBit(layerBMask, i);

			if (hasB)
				readFourBytes(in, layerBytesB, byteIndex);

			short frameCount = in.readShort();
			tileFrameCounts[i] = (byte) (frameCount & 0xFF);
			// Offsets count parts, not shorts; drawTile multiplies them by 4 to index frameData.
			tileOffsets[i] = frameOffset;
			frameOffset += frameCount;

			short[] frames = new short[frameCount << 2];
			frameLists[i] = frames;
			totalFrames += frames.length;

			for (int f = 0; f < frameCount; f++) {
				int fi = f << 2;
				frames[fi] = in.readShort();
				// Each part takes four shorts: source rectangle id, transform, x offset and y
				// offset.
				frames[fi + 1] = in.readByte();
				frames[fi + 2] = in.readShort();
				frames[fi + 3] = in.readShort();
			}
		}

		// Copied in tile order so that each tile's parts start at four times its offset.
		frameData = new short[totalFrames];
		int pos = 0;
		for (int i = 0; i < tileCount; i++) {
			int len = frameLists[i].length;
			for (int j = 0; j < len; j++) {
				frameData[pos] = frameLists[i][j];
				pos++;
			}
		}
	}

	private static void readFourBytes(DataInputStream in, byte[] dst, int offset) throws IOException {
		// Each value is read as a short, but only its low byte is stored, as a signed byte.
		dst[offset + 0] = (byte) in.readShort();
		dst[offset + 1] = (byte) in.readShort();
		dst[offset + 2] = (byte) in.readShort();
		dst[offset + 3] = (byte) in.readShort();
	}

	private static boolean isBitSet(int[] bits, int index) {
		// Index 37 reads word 1, bit 5.
		return ((bits[index >> 5] >> (index & 31)) & 1) != 0;
	}

	private static void setBit(int[] bits, int index) {
		bits[index >> 5] |= (1 << (index & 31));
	}

	private void readFrames(DataInputStream in) throws IOException {
		int groupCount = in.readShort();
		groupSizes = new byte[groupCount];
		groupOffsets = new short[groupCount];

		short totalFrames = 0;
		short offset = 0;
		short[][][] groupFrames = new short[groupCount][][];

		for (int i = 0; i < groupCount; i++) {
			// The group's name is read only to advance the stream; then come the size and, for
			// each frame, a type byte and a tile index.
			in.readUTF(); 
			short size = in.readShort();
			groupSizes[i] = (byte) size;
			groupOffsets[i] = offset;
			offset += size;
			totalFrames += size;

			groupFrames[i] = new short[size][2];
			for (int j = 0; j < size; j++) {
				groupFrames[i][j][0] = in.readByte(); 
				groupFrames[i][j][1] = in.readShort(); 
			}
		}

		frameIndices = new short[totalFrames];
		frameTypes = new byte[totalFrames];

		for (int i = 0; i < groupCount; i++) {
			short size = groupSizes[i];
			short off = groupOffsets[i];
			for (int j = 0; j < size; j++) {
				frameTypes[off + j] = (byte) (groupFrames[i][j][0] & 0xFF);
				frameIndices[off + j] = groupFrames[i][j][1];
			}
		}
	}

	public final int getGroupSize(int group) {
		// Groups past the end report size 0 instead of failing.
		if (group >= groupSizes.length) {
			return 0;
		}
		return groupSizes[group];
	}

	public final int getFrameType(int group, int frame) {
		int offset = groupOffsets[group];
		return frameTypes[offset + frame];
	}

	public final void drawTile(Graphics g, int group, int frame, int x, int y,
			Sprite sprite) {
		int tileIndex = getFrameIndex(group, frame);
		// Start of this tile's part list in frameData, at four shorts per part.
		int idx = tileOffsets[tileIndex] << 2;
		int count = tileFrameCounts[tileIndex];

		for (int i = 0; i < count; i++) {
			drawFrame(g, idx, x, y, sprite);
			idx += 4;
		}
	}

	private int getFrameIndex(int group, int frame) {
		int offset = groupOffsets[group];
		return frameIndices[offset + frame];
	}

	private void drawFrame(Graphics g, int idx, int x, int y, Sprite sprite) {
		short frameId = frameData[idx + 0];
		short transform = frameData[idx + 1];
		short offsetX = frameData[idx + 2];
		short offsetY = frameData[idx + 3];

		// A part is not drawn when either of its offsets equals 255.
		if (offsetX == 0xFF || offsetY == 0xFF) {
			return;
		}

		// Compute anchor
		int anchor = 20; // Graphics.TOP | Graphics.LEFT

		// Each listed transform picks one of four corner anchors made from the MIDP Graphics
		// flags: 24 is TOP|RIGHT, 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT. Any other value keeps
		// TOP|LEFT.
		switch (transform) {
		case 0:
			anchor = 20;
			break;
		case 1:
			anchor = 36;
			break;
		case 2:
			anchor = 24;
			break;
		case 3:
			anchor = 40;
			break;
		case 4:
			anchor = 20;
			break;
		case 5:
			anchor = 24;
			break;
		case 6:
			anchor = 36;
			break;
		case 7:
			anchor = 40;
			break;
		}

		int srcIndex = frameId << 1;
		int srcX = sourceCoords[srcIndex];
		int srcY = sourceCoords[srcIndex | 1];

		if (sprite.useSingleImage) {
			GameUtil.drawImageRegion(
					g, sprite.image,
					srcX, srcY,
					sourceSizes[srcIndex] & 0xFF,
					sourceSizes[srcIndex | 1] & 0xFF,
					transform,
					x + offsetX, y + offsetY,
					anchor);
		} else {
			// The entry packs the image index in its low 16 bits and a y shift in the bits above;
			// 0x00050002 selects image 2 and subtracts 5 from srcY.
			int spriteSheetIndex = sprite.frameIds[frameId] & 0xFFFF;
			int offsetAdjust = sprite.frameIds[frameId] >> 16;
			srcY = srcY - offsetAdjust; 
			
			GameUtil.drawImageRegion(g, sprite.frames[spriteSheetIndex], srcX,
					srcY, sourceSizes[srcIndex] & 0xFF,
					sourceSizes[srcIndex | 1] & 0xFF, transform, x + offsetX, y
							+ offsetY, anchor);
		}
	}

	public final Rect readBaseInto(int group, int frame, Rect dst) {
		int tile = getFrameIndex(group, frame);
		// Every tile has base bytes, so no mask check is needed here.
		copyBytesInto(baseBytes, tile, dst);
		return dst;
	}

	public final Rect readLayerBInto(int group, int frame, Rect dst) {
		int tile = getFrameIndex(group, frame);
		// A tile without layer B gets dst.clear() instead of copied bytes.
		if (!isBitSet(layerBMask, tile)) {
			dst.clear();
			return dst;
		}
		copyBytesInto(layerBytesB, tile, dst);
		return dst;
	}

	public final Rect readLayerAInto(int group, int frame, Rect dst) {
		int tile = getFrameIndex(group, frame);
		if (!isBitSet(layerAMask, tile)) {
			dst.clear();
			return dst;
		}
		copyBytesInto(layerBytesA, tile, dst);
		return dst;
	}

	private static void copyBytesInto(byte[] bytes, int idx, Rect dst) {
		int i = idx << 2;
		dst.set(bytes[i + 0], bytes[i + 1], bytes[i + 2], bytes[i + 3]);
	}
}
