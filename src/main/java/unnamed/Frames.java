/*
 * Loads a compact view of an animation resource. After skipping a header short and a string, it
 * reads one block through Animation.readBlock, keeps its id and the first four entries of
 * direction 0 as the up, down, left and right frames, and can read a second block for altFrame.
 * getFrame maps a direction index to one of the four frames. Any read or cast error is swallowed,
 * and fields already set keep their values.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 帧动画序列。
 *
 * <p>存储一个动画的简化视图：资源编号、四套方向帧和一个追加帧。</p>
 */
public final class Frames {

    /** 主数据块的资源编号 */
    public short animationId;
    /** 四方向帧索引 */
    public short upFrame;
    public short downFrame;
    public short leftFrame;
    public short rightFrame;
    /** 追加帧索引，第二个数据块为空时不设置 */
    public short altFrame;
    public int roleId;

    /**
     * 从资源读取帧动画数据。
     * @param path 动画数据文件的资源路径
     */
    public final void load(String path) {
        try {
            DataInputStream is = SceneManager.getInstance().openResource(path);
            // 跳过头部 short
            is.readShort();
            // 跳过头部字符串
            is.readUTF();

            // ---- 主 FrameInfo 块 ----
            FrameInfo frameBlock = (FrameInfo) Animation.readBlock(is);
            // Both blocks have to use tag 0 (FrameInfo); a tag-1 block fails the cast, and loading
            // stops in the catch.
            this.animationId = frameBlock.animationId;
            // 增加资源编号引用计数
            Effects.getInstance().addRef(this.animationId);
            // 四方向帧：packed[0][0..3]
            this.upFrame = frameBlock.getPacked(0, 0);
            this.downFrame = frameBlock.getPacked(0, 1);
            this.leftFrame = frameBlock.getPacked(0, 2);
            this.rightFrame = frameBlock.getPacked(0, 3);
            // ---- 次 FrameInfo 块（可为空）----
            Object extraBlock = Animation.readBlock(is);
            // A negative tag on the second block returns null, and altFrame then keeps its earlier
            // value.
            if (extraBlock != null) {
                // packed[0][0] = 额外帧
                this.altFrame = ((FrameInfo) extraBlock).getPacked(0, 0);
            }
            is.close();
        } catch (Exception ex) {
        }
    }

    /**
     * 按方向返回帧编号。
     * @param direction 方向索引 0-3
     */
    public final short getFrame(int direction) {
        switch (direction) {
            case 0:
                return this.upFrame;
            case 1:
                return this.downFrame;
            case 2:
                return this.leftFrame;
            case 3:
                return this.rightFrame;
            default:
                return this.downFrame;    // 非法方向回退到 downFrame。
        }
    }
}
