// Stand-in for the SMS billing library (cost.Cost), which can't be had. No message is
// ever sent: every purchase is answered unpaid (result code 1) from a separate thread, as
// a sending library answers. Only a test's own call to answerPaid(true) makes it answer paid.
package cost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Cost {

	public static final int PAID = 0;
	public static final int FAILED = 1;
	public static final int GIVEN_UP = 2;

	private static boolean paid;

	private CostListener listener;
	private int smsIndex;
	private int count;
	private int totalSent;

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public void init(MIDlet midlet, Display display, CostListener listener, Canvas canvas, int a, int b, int c, int d,
			Object e, Object f, Object g, Object h) {
		this.listener = listener;
	}

	public void initSmsData() {
		count = 0;
		totalSent = 0;
	}

	public void flashSmsData(StringBuffer desc, int smsIndex, int total, int sent, int unitPrice) {
		int left = unitPrice > 0 ? (total - sent + unitPrice - 1) / unitPrice : 0;
		listener.changeSmsData(sent / Math.max(unitPrice, 1), desc.append(' ').append(left).toString(), 0);
	}

	public void cost(int unitCost, int count, int smsIndex, int totalSent, int channel, String code, String address) {
		this.smsIndex = smsIndex;
		this.count = count;
		this.totalSent = totalSent;
		answer(paid ? PAID : FAILED);
	}

	public void continueCost(boolean go) {
		answer(go && paid ? PAID : go ? FAILED : GIVEN_UP);
	}

	public void giveUpCost() {
		answer(GIVEN_UP);
	}

	public boolean isDesktopLink() {
		return false;
	}

	public String desktopLinkName() {
		return null;
	}

	public String desktopLink() {
		return null;
	}

	private void answer(final int code) {
		final CostListener target = listener;
		new Thread() {
			public void run() {
				if (code == PAID) {
					target.remindProcess(smsIndex, count, totalSent + count);
				}
				target.remindResult(code, null);
			}
		}.start();
	}
}
