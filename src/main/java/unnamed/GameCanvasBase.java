package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 画板基类。
 *
 * <p>子类实现 paint，并可按需覆写按键与重置回调。</p>
 */
public abstract class GameCanvasBase {

    /** 可见性标记 */
    public boolean visible;

    /** 活跃标记 */
    public boolean active;

    /** 暂停标记：为 true 时不调用 update */
    public boolean paused;

    /**
     * 绘制帧（必须实现）。
     * @param g MIDP Graphics 对象
     */
    public abstract void paint(Graphics g);

    /**
     * 每帧逻辑更新（默认空实现）。
     */
    public void update() {
    }

    /**
     * 按键释放事件（默认空实现）。
     * @param keyCode 按键码
     */
    public void onKeyRelease(int keyCode) {
    }

    /**
     * 按键按下事件（默认空实现）。
     * @param keyCode 按键码
     */
    public void onKeyPress(int keyCode) {
    }

    /**
     * 重置回调（默认空实现）。
     */
    public void onReset() {
    }
}
