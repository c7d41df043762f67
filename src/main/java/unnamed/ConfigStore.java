package unnamed;

/**
 * 按键状态位图（ConfigStore）。
 *
 * <p>用位掩码记录 19 个按键的按下状态。</p>
 *
 * <p>位布局：
 * <ul>
 *   <li>bit 0-9: 数字键 0-9</li>
 *   <li>bit 10:  键码 -3</li>
 *   <li>bit 11:  键码 -1</li>
 *   <li>bit 12:  键码 -4</li>
 *   <li>bit 13:  键码 -2</li>
 *   <li>bit 14:  键码 -5</li>
 *   <li>bit 15:  * 键</li>
 *   <li>bit 16:  # 键</li>
 *   <li>bit 17:  键码 -6</li>
 *   <li>bit 18:  键码 -7</li>
 * </ul>
 */
public final class ConfigStore {

    /** 按键位图：bit=1 表示该键正在按下 */
    public int keyBits;

    /** 上次按下时刻（毫秒） */
    public long pressTime;
    /** 上次释放时刻（毫秒） */
    public long releaseTime;

    /**
     * 将 MIDP 键码映射到位索引。
     *
     * @param keyCode MIDP 键码
     * @return 位索引 0-18；非法按键返回 -1
     */
    private static int keyToBit(int keyCode) {
        // 48-57, 42 and 35 are the character codes of '0'-'9', '*' and '#'; negative codes are
        // device keys. Any other code is ignored by press and release.
        switch (keyCode) {
            case -1: return 11;
            case -2: return 13;
            case -3: return 10;
            case -4: return 12;
            case -5: return 14;
            case -6: return 17;
            case -7: return 18;
            case 35: return 16;  // # 键
            case 42: return 15;  // * 键
            case 48: return 0;   // 0
            case 49: return 1;   // 1
            case 50: return 2;   // 2
            case 51: return 3;   // 3
            case 52: return 4;   // 4
            case 53: return 5;   // 5
            case 54: return 6;   // 6
            case 55: return 7;   // 7
            case 56: return 8;   // 8
            case 57: return 9;   // 9
            default: return -1;
        }
    }

    /**
     * 记录按键按下（先清空其它按键状态）。
     * @param keyCode MIDP 键码
     */
    public final void press(int keyCode) {
        int bit = keyToBit(keyCode);
        if (bit < 0) {
            return;
        }
        // Clearing first means only the most recent key is ever held; an earlier key reads as
        // released without any release event.
        this.keyBits = 0;
        if ((this.keyBits & 1 << bit) != 0) {
            return;
        }
        this.keyBits |= 1 << bit;
        this.pressTime = System.currentTimeMillis();
    }

    /**
     * 记录按键释放。
     * @param keyCode MIDP 键码
     */
    public final void release(int keyCode) {
        int bit = keyToBit(keyCode);
        if (bit < 0) {
            return;
        }
        // Only this key's bit is cleared; releaseTime updates even if the key was not down.
        this.keyBits &= ~(1 << bit);
        this.releaseTime = System.currentTimeMillis();
    }

    /**
     * 查询某位是否按下。
     * @param bitIndex 位索引 0-18
     * @return true=该键正在按下
     */
    public final boolean isPressed(int bitIndex) {
        // bitIndex must be 0-18 to match a mapped key.
        return (this.keyBits & 1 << bitIndex) != 0;
    }

    /**
     * 清空全部按键状态。
     */
    public final void clearAll() {
        this.keyBits = 0;
    }
}
