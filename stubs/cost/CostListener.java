// Stand-in for the SMS billing library's listener interface (cost.CostListener), which
// can't be had: only the members the game uses, written from its callers.
package cost;

public interface CostListener {

	byte[] sendLeftSoftKey = { (byte) 0xE5, (byte) 0x8F, (byte) 0x91, (byte) 0xE9, (byte) 0x80, (byte) 0x81 };
	byte[] sendRightSoftKey = { (byte) 0xE8, (byte) 0xBF, (byte) 0x94, (byte) 0xE5, (byte) 0x9B, (byte) 0x9E };
	byte[] confirmLeftSoftKey = { (byte) 0xE6, (byte) 0x94, (byte) 0xBE, (byte) 0xE5, (byte) 0xBC, (byte) 0x83 };
	byte[] confirmRightSoftKey = { (byte) 0xE7, (byte) 0xBB, (byte) 0xA7, (byte) 0xE7, (byte) 0xBB, (byte) 0xAD };

	void remindProcess(int smsIndex, int sent, int total);

	void remindResult(int code, String text);

	void changeSmsData(int remindIndex, String message, int stepOverride);
}
