/*
 * Describes where a sprite's pixels come from and loads them. readFrom parses either one resource
 * id or a list of ids, each with an optional patch file name, and loadInto turns that into Image
 * objects on the Sprite. With several images, they are treated as stacked vertically, and each
 * tile source of the sprite's owner TileMap is mapped to the image holding its source Y. That
 * image's starting Y is packed into the high 16 bits of the mapping. Any exception during loading
 * is swallowed, leaving whatever fields were already set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteFrameInfo {
    public String name;
    public boolean singleFrame;
    public short imageId;
    public String fileName;
    public short[] imageIds;
    public String[] fileNames;

    public SpriteFrameInfo() {
        this.singleFrame = true;
    }

    /**
     * Stream layout: a UTF name, a signed byte count, then for each image a short resource id, a
     * boolean and, if true, a UTF file name. A count of exactly 1 fills the single-image fields;
     * any other count switches to the arrays.
     */
    public final void readFrom(final DataInputStream in) throws IOException {
        this.name = in.readUTF();
        final int n = in.readByte();
        if (n == 1) {
            this.imageId = in.readShort();
            if (in.readBoolean()) {
                this.fileName = in.readUTF();
            }
            return;
        }
        this.singleFrame = false;
        this.imageIds = new short[n];
        this.fileNames = new String[n];
        for (int i = 0; i < n; ++i) {
            this.imageIds[i] = in.readShort();
            if (in.readBoolean()) {
                this.fileNames[i] = in.readUTF();
            }
        }
    }

    /**
     * Returns at once if sprite.hidden is set, and sets it after a multi-image load, so those
     * images load once. For parts 100, 150 and 50 px high the running heights are 100, 250 and
     * 300; a source at Y 120 lands in part 1 and is stored as 1 | 100 << 16, the Y where that part
     * begins.
     */
    public final void loadInto(final Sprite sprite) {
        if (sprite.hidden) {
            return;
        }
        try {
            if (this.singleFrame) {
                sprite.useSingleImage = true;
                sprite.image = loadImage(this.imageId, this.fileName);
            }
            else {
                final int imageCount = this.imageIds.length;
                int yOffset = 0;
                sprite.useSingleImage = false;
                final Image[] frameImages = new Image[imageCount];
                final int[] cumulativeHeights = new int[imageCount];
                for (int i = 0; i < imageCount; ++i) {
                    frameImages[i] = loadImage(this.imageIds[i], this.fileNames[i]);
                    yOffset += frameImages[i].getHeight();
                    cumulativeHeights[i] = yOffset;
                }
                sprite.frames = frameImages;
                final TileMap tileMap;
                final int sourceCount;
                final int[] frameIds = new int[sourceCount = (tileMap = sprite.owner).getSourceCount()];
                for (int k = 0; k < sourceCount; ++k) {
                    final int sourceY = tileMap.getSourceY(k);
                    final int index;
                    frameIds[k] = (index = this.findIndex(cumulativeHeights, sourceY, 0, imageCount - 1));
                    if (index > 0) {
                        frameIds[k] |= cumulativeHeights[index - 1] << 16;
                    }
                }
                sprite.frameIds = frameIds;
                sprite.hidden = true;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Looks for the part whose range [previous running height, running height) contains targetY,
     * testing both ends and the middle each round while narrowing from both sides. It returns 0
     * when no part matches, which maps that source to the first image.
     */
    private int findIndex(final int[] cumulativeHeights, final int targetY, int lo, int hi) {
        int mid;
        while (lo <= hi) {
            if (isInRange(cumulativeHeights, lo, targetY)) {
                return lo;
            }
            if (isInRange(cumulativeHeights, hi, targetY)) {
                return hi;
            }
            if (isInRange(cumulativeHeights, mid = lo + hi >> 1, targetY)) {
                return mid;
            }
            if (cumulativeHeights[mid] > targetY) {
                hi = mid - 1;
                ++lo;
            }
            else {
                lo = mid + 1;
                --hi;
            }
        }
        return 0;
    }

    private static boolean isInRange(final int[] heights, final int index, final int y) {
        final int start = (index > 0) ? heights[index - 1] : 0;
        final int end = heights[index];
        return y >= start && y < end;
    }

    /**
     * With a file name, GameUtil.patchImage combines the resource bytes with that file's contents
     * from the resource root; otherwise the resource is loaded directly as an image.
     */
    private static Image loadImage(final short resId, final String altFile) throws IOException {
        Image img = null;
        if (altFile != null) {
            img = GameUtil.patchImage(ResourceLoader.getInstance().getBytes(resId), GameUtil.readResource("/" + altFile));
        }
        else {
            img = ResourceLoader.getInstance().getImage(resId);
        }
        return img;
    }
}
