/*
 * A Task whose goal can also be met through a named global variable. load reads the name after the
 * base fields, reset also zeroes that variable, and onTick forces goalMet when the variable is
 * above zero.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 定时任务。
 *
 * <p>支持本地标志（{@link #goalMet}）和全局标志（某变量 &gt; 0 为真）双重判定。</p>
 */
public final class TimerTask extends Task {

    /** 全局变量名 */
    public String targetName;

    @Override
    public final void load(DataInputStream in) throws IOException {
        super.load(in);
        this.targetName = in.readUTF();
    }

    @Override
    public final void reset() {
        super.reset();
        GameState.setVariable(this.targetName, 0);
    }

    /**
     * 每帧检查：本地或全局标志任一为真均执行 update，否则通知同名对象并清除本地标志。
     */
    public final void onTick() {
        // update runs first on the current state, and a true result ends this tick.
        if (this.update()) {
            return;
        }
        // A variable above zero sets goalMet and runs update again.
        if (GameState.getVariable(this.targetName) > 0) {
            this.goalMet = true;
            this.update();
            return;
        }
        // Otherwise the object with the same name, if one exists, is activated and goalMet is
        // cleared.
        Monster target = SceneManager.getInstance().findObject(this.targetName);
        if (target != null) {
            target.setActive(true);
        }
        this.goalMet = false;
    }
}
