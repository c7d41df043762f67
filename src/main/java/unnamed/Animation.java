package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 帧动画数据基类。
 *
 * <p>定义了动画数据的共用接口：方向帧查表、动作值读取。
 * 子类（FrameInfo、AnimationData）实现具体数据存储和逻辑。</p>
 */
public abstract class Animation {

    /** 资源编号 */
    public short animationId;

    /** 每个方向的条目数 */
    public int stride;

    /** 帧编号表（按方向分段） */
    public short[] table;

    /** 各方向在 table 中的起始偏移（每方向 8 位） */
    public int packedOffsets;

    /**
     * 判断帧编号表是否为空。
     * @return true=数组未分配、长度为 0 或首项为 0
     */
    public final boolean isEmpty() {
        // A first entry of 0 also counts as empty, so Attack.onIdle treats a hit animation whose
        // first frame is 0 as absent.
        if (this.table == null
                || this.table.length == 0
                || this.table[0] == 0) {
            return true;
        }
        return false;
    }

    /**
     * 从流中读取数据（子类实现）。
     * @param in 数据流
     * @throws IOException 读写错误
     */
    public abstract void readFrom(DataInputStream in) throws IOException;

    /**
     * 将帧动画应用到角色（子类实现）。
     * @param mover 目标角色
     */
    public abstract void apply(Mover mover);

    /**
     * 回调（默认空操作）。
     * @param keyIdx 索引
     */
    public void onPress(int keyIdx) {
    }

    /**
     * 回调（默认空操作）。
     * @param keyIdx 索引
     */
    public void onRelease(int keyIdx) {
    }

    /**
     * 按方向取动作值（子类实现）。
     * @param direction 方向（0-3）
     * @return 动作值
     */
    public abstract int getValue(int direction);

    /**
     * 从行/动作索引取值（子类可覆写）。
     * @param row    行索引
     * @param frame 动作索引
     * @return 动作码；默认 -1
     */
    public int lookup(int row, int frame) {
        // -1 means no action code; Attack.update only forwards values of 0 or more.
        return -1;
    }

    /**
     * 取指定方向、指定列的帧编号。
     * @param direction    方向索引
     * @param column 方向内的列索引
     * @return 帧编号
     */
    public final short getPacked(int direction, int column) {
        // Each direction owns one byte of packedOffsets: direction 2 reads bits 16-23.
        int slot = (this.packedOffsets >> (direction << 3)) & 255;
        return this.table[slot + column];
    }

    /**
     * 计算 4 个方向的起始偏移（依次为 0、stride、2*stride、3*stride）并打包。
     */
    public final void packOffsets() {
        // Offsets are ORed in, so packedOffsets must be 0 beforehand, and 3*stride must stay
        // within 255. For stride 5 the packed result is 0x0F0A0500.
        short pos = 0;
        for (int i = 0; i < 4; i++) {
            this.packedOffsets |= pos << (i << 3);
            pos += this.stride;
        }
    }

    // ---- 工厂方法 ----

    /**
     * 从流中读取一个数据块，根据头字节创建对应子类实例。
     *
     * @param in 数据流
     * @return 数据块实例，头字节为负时返回 null
     * @throws IOException 读写错误
     */
    public static Animation readBlock(DataInputStream in) throws IOException {
        Animation block = null;
        byte tag = in.readByte();

        // A negative tag marks an absent block; Frames.load relies on this null for its optional
        // second block.
        if (tag < 0) {
            return null;
        }

        switch (tag) {
            case 0: block = new FrameInfo(); break;
            case 1: block = new AnimationData(); break;
            default: block = null;
        }
        block.readFrom(in);
        return block;
    }
}
