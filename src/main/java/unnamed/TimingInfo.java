/*
 * Holds a repeat setting read as a boolean and three signed shorts, in that order; the interval
 * short is multiplied by 1000, so 3 becomes 3000, and the delay and count are kept as read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 计时信息。
 *
 * <p>描述重复执行的配置：是否启用、间隔时长及两个附加参数。</p>
 */
public final class TimingInfo {

    /** 是否启用 */
    public boolean enabled;
    /** 单次间隔（读取值 × 1000） */
    public int intervalMs;
    /** 初始延迟 */
    public int startDelay;
    /** 重复次数 */
    public int repeatCount;

    /**
     * 从流读取配置。
     */
    public final void readFrom(DataInputStream in) throws IOException {
        this.enabled = in.readBoolean();
        this.intervalMs = in.readShort() * 1000;
        this.startDelay = in.readShort();
        this.repeatCount = in.readShort();
    }
}
