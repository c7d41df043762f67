/*
 * Plays one animation group from a TileMap owner and draws its current frame. tick advances
 * frameTick up to the frame's duration, then moves frameIndex toward lastFrame; on the last tick
 * of the last frame it calls onAnimationEnd, which by default restarts the group. Frame counts,
 * durations and rectangles all come from the owner, so owner and animId must be set and reset or
 * rewind called before ticking. Nothing is drawn while the current screen is paused or the frame
 * lies off screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public TileMap owner;

    public short animId;

    public byte frameIndex;

    public byte frameTick;

    public int lastFrame;

    public int frameDuration;

    public int baseX;

    public int baseY;

    public Sprite nextInRow;

    /**
     * Static scratch rectangle reused by every drawIfVisible call, so its contents stay valid only
     * until the next call.
     */
    public static Rect scratchRect = new Rect();

    public int screenX;

    public int screenY;

    public boolean skipNextTick;

    public boolean useSingleImage = true;

    public Image image;

    public Image[] frames;

    public int[] frameIds;

    public boolean hidden;

    public void draw(Graphics g, int offsetX, int offsetY) {
        if (GameState.screen != null && GameState.screen.paused) {
            return;
        }
        drawIfVisible(g, offsetX, offsetY);
    }

    public void update() {
        tick();
    }

    /**
     * Rebuilds image with per-pixel alpha: pure black and pure white become fully transparent,
     * pixels whose low byte is 255 get alpha 0, and the rest take the given alpha, which should be
     * 0 to 255. With alpha 128, 0xFF336699 becomes 0x80336699; the frames array is untouched.
     */
    public final void applyTint(int alpha) {
        if (image == null) {
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        int length = pixels.length;
        for (int i = 0; i < length; i++) {
            if ((pixels[i] & 0xFFFFFF) != 0
                && (pixels[i] & 0xFFFFFF) != 0xFFFFFF) {
                if ((pixels[i] & 255) == 255) {
                    pixels[i] &= 0xFFFFFF;
                } else {
                    pixels[i] &= 0xFFFFFF;
                    pixels[i] |= alpha << 24;
                }
            } else {
                pixels[i] = 0;
            }
        }
        image = Image.createRGBImage(pixels, w, h, true);
    }

    public final void drawIfVisible(Graphics g, int offsetX, int offsetY) {
        owner.readBaseInto(animId, frameIndex, scratchRect);
        screenX = baseX - offsetX;
        screenY = baseY - offsetY;
        scratchRect.translate(screenX, screenY);
        if (!MainCanvas.screenBounds.intersects(scratchRect)) {
            return;
        }
        owner.drawTile(
            g, animId, frameIndex, screenX, screenY, this);
    }

    public final void addOffsetTo(Rect rect) {
        owner.readLayerBInto(animId, frameIndex, rect);
    }

    public final void addBoundsTo(Rect rect) {
        owner.readLayerAInto(animId, frameIndex, rect);
    }

    public final void addAnchorTo(Rect rect) {
        owner.readBaseInto(animId, frameIndex, rect);
    }

    public final void advanceFrame() {
        frameTick++;
        if (frameTick < frameDuration) {
            return;
        }
        frameTick = 0;
        if (frameIndex < lastFrame) {
            frameIndex++;
            loadFrameDuration();
        } else {
            return;
        }
    }

    /**
     * True only on the final tick of the last frame; with lastFrame 3 and duration 4, that is
     * frameIndex 3 at frameTick 3.
     */
    public final boolean isLastFrame() {
        if (frameIndex == lastFrame
            && frameTick == frameDuration - 1) {
            return true;
        }
        return false;
    }

    /**
     * Overridable restart that onAnimationEnd calls; rewind does the same work but cannot be
     * overridden.
     */
    public void reset() {
        frameIndex = 0;
        frameTick = 0;
        lastFrame = owner.getGroupSize(animId) - 1;
        loadFrameDuration();
    }

    public final void rewind() {
        frameIndex = 0;
        frameTick = 0;
        lastFrame = owner.getGroupSize(animId) - 1;
        loadFrameDuration();
    }

    /**
     * A duration of 0 is raised to 1, so the frame advances after a single tick.
     */
    public final void loadFrameDuration() {
        frameDuration = owner.getFrameType(animId, frameIndex);
        if (frameDuration == 0) {
            frameDuration = 1;
        }
    }

    /**
     * Checks for the end before advancing, so a finished group goes to onAnimationEnd instead of
     * holding on its last frame.
     */
    public final void tick() {
        if (skipNextTick) {
            skipNextTick = false;
            return;
        }

        if (isLastFrame()) {
            onAnimationEnd();
            return;
        }

        advanceFrame();
    }

    public void onAnimationEnd() {
        reset();
    }

    public void release() {
        Effects.getInstance().release(owner);
        if (useSingleImage) {
            ResourceLoader.getInstance().releaseImage(image);
        } else {
            ResourceLoader.getInstance().releaseImages(frames);
        }
    }
}
