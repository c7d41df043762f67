package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Task kind 5: done once a game variable (an event counter) reaches a count.
 *
 * <p>Data after the Task part: UTF variable name, UTF text shown in the task list, short count.</p>
 */
public final class EventTask extends Task {

	public String eventName;

	public String label;

	public int count;

	@Override
	public final void load(DataInputStream in) throws IOException {
		super.load(in);
		this.eventName = in.readUTF();
		this.label = in.readUTF();
		this.count = in.readShort();
	}

	@Override
	public final void reset() {
		super.reset();
		// The counter restarts at 0, so progress counts from the task's own reset.
		GameState.setVariable(this.eventName, 0);
	}

	@Override
	public final void onTick() {
		if (this.update()) {
			return;
		}
		if (GameState.getVariable(this.eventName) >= this.count) {
			this.goalMet = true;
			this.update();
			return;
		}
		this.goalMet = false;
	}

	@Override
	public final int render(Graphics g, int x, int y, int width) {
		StringBuffer sb = new StringBuffer(this.label).append('(');
		if (this.goalMet) {
			sb.append("\u5b8c\u6210)");
		} else {
			int done = GameState.getVariable(this.eventName);
			// The display is clamped at the goal, e.g. 7 events toward a count of 5 shows 5/5.
			if (done > this.count) {
				done = this.count;
			}
			sb.append(done).append('/').append(this.count).append(')');
		}
		BitmapFont.getInstance().drawTextAt(g, sb.toString().toCharArray(), x, y + 3);
		// Each task row takes 14 pixels; the text sits 3 pixels below the row top.
		return 14;
	}
}
