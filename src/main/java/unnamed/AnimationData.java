/*
 * Parses an action-frame block from a stream and answers queries against it. readFrom fills the
 * inherited direction table, a cache of extra bytes keyed by frame id, and one flat array of
 * per-row action bytes with a table of row starts. apply and getValue read the cache, and lookup
 * reads the flat array. readFrom must run before any query, because all three fields are null
 * until it does.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 动作帧数据。
 *
 * <p>存储四向动作帧选择、每帧附加字节缓存，以及各行的动作字节数据。</p>
 */
public final class AnimationData extends Animation {

    /** 所有行拼接后的动作字节数据 */
    public byte[] data;

    /** 每行数据在 data 中的起始偏移（行 → 偏移） */
    public short[] offsets;

    /** 帧附加数据缓存（resId → byte[]） */
    public SortedShortMap cache;

    /**
     * Per row the stream holds one skipped byte, then four direction records (short id, short
     * frame id, a signed byte count and that many bytes), then a signed byte count and that many
     * action bytes.
     */
    @Override
    public final void readFrom(DataInputStream in) throws IOException {
        // 跳过第一个字节
        in.read();
        // rows = 动作行数
        this.stride = in.read();
        // packOffsets runs as soon as stride is known, so direction d starts at d*stride in table;
        // with stride 3 the starts are 0, 3, 6 and 9. Each start is kept in 8 bits, so 3*stride
        // has to stay within 255.
        this.packOffsets();

        // 每行 4 个方向，分配缓存空间
        int totalFrames = this.stride << 2;
        this.cache = new SortedShortMap(totalFrames);
        this.table = new short[totalFrames];
        this.offsets = new short[this.stride];

        byte[][] rows = new byte[this.stride][];
        short offset = 0;

        for (int row = 0; row < this.stride; row++) {
            in.read();
            // colBase = dir * stride，用于本行 4 个方向的索引
            int colBase = 0;

            for (int dir = 0; dir < 4; dir++) {
                this.animationId = in.readShort();
                short resId = in.readShort();
                // The frame id is stored at table[dir*stride + row], which matches the slots from
                // packOffsets, so getPacked(dir, row) returns it.
                this.table[colBase + row] = resId;

                int extra;
                // Extra bytes are read and cached only when the count is positive; a count of zero
                // or less stores nothing for this frame id.
                if ((extra = in.readByte()) > 0) {
                    byte[] extraData = new byte[extra];
                    for (int i = 0; i < extra; i++) {
                        extraData[i] = in.readByte();
                    }
                    this.cache.put(resId, extraData);
                }
                colBase += this.stride;
            }

            // 本行动作字节数
            byte frameLen = in.readByte();
            rows[row] = new byte[frameLen];
            // offset is the running total of bytes read so far, so each row starts at the sum of
            // the earlier row lengths; lengths 2, 0 and 3 give starts 0, 2 and 2 and a 5-byte data
            // array.
            this.offsets[row] = offset;

            for (int i = 0; i < frameLen; i++) {
                rows[row][i] = in.readByte();
                offset++;
            }
        }

        // If no row has action bytes, offsets and data become null, and lookup then returns 0.
        if (offset == 0) {
            this.offsets = null;
            this.data = null;
        } else {
            this.data = new byte[offset];
            short pos = 0;
            for (int row = 0; row < this.stride; row++) {
                byte[] rowData = rows[row];
                System.arraycopy(rowData, 0, this.data, pos, rowData.length);
                pos += rowData.length;
            }
            // addRef runs only when action bytes exist, and it uses the animationId from the last
            // direction record read.
            Effects.getInstance().addRef(this.animationId);
        }
    }

    /**
     * 将缓存的帧数据应用到角色。
     * 查当前动画 ID 对应的缓存条目，取当前帧位置的字节；无数据时置 0。
     */
    @Override
    public final void apply(Mover mover) {
        // The cache is looked up by the mover's current animId, and the byte at its frameIndex
        // becomes the speed; a missing entry or an index past the end gives 0.
        byte[] cached = (byte[]) this.cache.get(mover.animId);
        if (cached != null && mover.frameIndex < cached.length) {
            mover.speed = cached[mover.frameIndex];
        } else {
            mover.speed = 0;
        }
    }

    @Override
    public final int getValue(int direction) {
        // Column 0 of the direction is the first row's frame id, and its first extra byte is the
        // result; a frame with no extra data gives 0.
        short frameId = this.getPacked(direction, 0);
        byte[] extraData = (byte[]) this.cache.get(frameId);
        if (extraData == null) {
            return 0;
        }
        return extraData[0];
    }

    @Override
    public final int lookup(int row, int frame) {
        // This returns 0 rather than the base class's -1, so Attack.update still passes 0 on to
        // handleAction.
        if (this.offsets == null) {
            return 0;
        }
        // offsets[row] 是该行的起始偏移，+frame 取具体帧值
        int idx = this.offsets[row] + frame;
        // idx is checked only against the end of the whole data array, not against the length of
        // the row.
        if (idx >= this.data.length) {
            return 0;
        }
        return this.data[idx];
    }
}
