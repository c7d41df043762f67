/*
 * Groups child tasks into one task that loads, resets, ticks and renders them together; onTick
 * marks it done only when all children are done. load reads a count, then for each child a type id
 * for MissionManager.createTask followed by that child's own data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Container extends Task {
	public Task[] children;

	public final void load(DataInputStream in) throws IOException {
		super.load(in);
		short len = in.readShort();
		children = new Task[len];
		for (int i = 0; i < len; i++) {
			Task task = MissionManager.createTask(in.readShort());
			task.load(in);
			children[i] = task;
		}
	}

	public final void onPrepare() {
		for (int i = 0, len = children.length; i < len; i++)
			children[i].onPrepare();
	}

	public final String[] getExtraLines() {
		// The children's lines together must fit in these 20 slots; the result is trimmed to the
		// used size, so children with no lines give an empty array.
		String[] all = new String[20], list;
		int size = 0;
		for (int i = 0, len = children.length; i < len; i++) {
			if ((list = children[i].getExtraLines()) != null) {
				System.arraycopy(list, 0, all, size, list.length);
				size += list.length;
			}
		}
		list = new String[size];
		System.arraycopy(all, 0, list, 0, size);
		return list;
	}

	public final void reset() {
		super.reset();
		for (int i = 0, len = children.length; i < len; i++)
			children[i].reset();
	}

	public final int render(Graphics g, int ox, int oy, int width) {
		if (goalMet && parent != null)
			return parent.render(g, ox, oy, width);
		// Children stack downward, each drawn at the running y and returning its height; heights
		// 12 and 15 return 27.
		int y = oy;
		for (int i = 0, len = children.length; i < len; i++)
			y += children[i].render(g, ox, y, width);
		return y - oy;
	}

	public final void onTick() {
		if (update())
			return;
		// Starts true and is cleared by any child still unmet, so an empty child list counts as
		// met.
		goalMet = true;

		for (int i = 0, len = children.length; i < len; i++) {
			children[i].onTick();
			if (!children[i].goalMet)
				goalMet = false;
		}
		update();
	}
}
