/*
 * Reads a script record from a stream, copies its instruction list into a compact byte array, and
 * later replays that array to add or remove stat bonuses on the player hero. load drives
 * readHeader, which reads the kind and then the instruction list, before the animation blocks and
 * the body. apply and revert share the static interpreter and walk the same layout: a count byte,
 * then for each instruction an opcode byte and its operands. The running flag pairs them, so an
 * apply is undone by at most one revert, and repeated calls in the same direction do nothing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ActionScript {
	public char[] name;
	public byte[] code;
	public Animation conditionAnim;
	public boolean locked;
	public boolean running;
	public int kind;

	/**
	 * Shared by all instances; apply and revert point it at this script's code with setData before
	 * reading, so a replay must finish before another one starts.
	 */
	public static ByteReader interpreter = new ByteReader();

	private void readHeader(DataInputStream in) {
		// Any read failure ends the header quietly; fields read before the failure keep their
		// values and the rest stay at their defaults.
		try {
			name = in.readUTF().toCharArray();
			in.readUTF(); 	// skipped
			in.readByte(); 	// skipped
			in.readByte(); 	// skipped
			// The kind decides how many extra bytes follow it, so it has to be consumed before the
			// instruction list.
			readKind(in);

			readCode(in);

			in.readShort(); // skipped
			in.readShort(); // skipped
		} catch (Exception e) {
		}
	}

	private void readKind(DataInputStream in) throws IOException {
		// Read as unsigned 0..255. Kind 1 carries one extra short and kind 4 one extra byte; any
		// other kind carries nothing.
		kind = in.readByte() & 0xFF;
		switch (kind) {
		case 1:
			in.readShort();
			return;
		case 4:
			in.readByte();
			break;
		case 0:
			break;
		}
	}

	private void readCode(DataInputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// Written out unchanged as the first code byte, which apply and revert read as their loop
		// count; since it is a signed byte, a count above 127 comes out negative and every loop
		// then runs zero times.
		byte len = in.readByte();
		dos.writeByte(len);
		for (int i = 0; i < len; i++) {
			int op;
			// The opcode decides the operand size. Opcodes with no case below copy only the opcode
			// byte, which matches apply and revert reading no operand for them.
			dos.writeByte(op = (in.readByte() & 0xFF));
			switch (op) {
			// One-arg instructions.
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				dos.writeShort(in.readShort());
				continue;
			// Two-arg instructions.
			case 1:
				short a = in.readShort();
				byte b = in.readByte();
				dos.writeShort(a);
				dos.writeByte(b);
				continue;
			case 14:
				a = in.readShort();
				short second = in.readShort();
				dos.writeShort(a);
				dos.writeShort(second);
				continue;
			// Unsigned one-arg instruction.
			case 0:
				// The mask leaves the two written bytes unchanged; apply and revert read this
				// operand back unsigned, so 0xFFFF adds 65535 rather than -1.
				dos.writeShort(in.readShort()&0xFFFF);
				continue;
			// Default doesn't do anything.
			}
		}

		code = baos.toByteArray();
	}

	// Reads the script definition from the stream.
	public final void load(DataInputStream in) {
		try {
			in.readByte(); // skipped
			readHeader(in);
			// The condition animation is kept; the second block, present when the flag is true, is
			// read only to advance the stream.
			conditionAnim = Animation.readBlock(in);

			if (in.readBoolean())
				Animation.readBlock(in);

			in.readBoolean(); // skipped
			in.readBoolean(); // skipped
			in.readByte();// skipped

			readBody(in);
			in.readByte(); // skipped
			if (((in.read() & 0xFF) > 0))
				 in.read();
		} catch (Exception e) {
		}
	}

	private void readBody(DataInputStream in) throws IOException {
		// The created skill is not stored; the call consumes the body bytes.
		Skill.create(in);
	}

	public final void revert() {
		// Only a running script is reverted, so a revert without a prior apply changes nothing.
		if (!running)
			return;
		running = false;
		
		interpreter.setData(code);
		byte len = interpreter.readByte();
		Hero hero = GameState.player;

		for (int op, i = 0; i < len;) {
			switch (op = (interpreter.readByte() & 0xFF)) {
			case 0:
				// This uses the same unsigned reading as apply, so it subtracts exactly the amount
				// apply added.
				int n = interpreter.readShort()&0xFFFF;
				hero.lifeBonus -= n;
				hero.recalculate();
				break;
			case 1:
				interpreter.readShort();
				interpreter.readByte();
				break;
			case 2:
			case 4:
			case 11:
			case 12:
				interpreter.readShort();
				break;
			case 5:
			case 10:
				interpreter.readShort();
				hero.recalculate();
				break;
			case 6:
				hero.attackBonus -= interpreter.readShort();
				hero.recalculate();
				break;
			case 7:
				hero.defenseBonus -= interpreter.readShort();
				hero.recalculate();
				break;
			case 9:
				hero.hitBonus -= interpreter.readShort();
				break;
			case 13:
				interpreter.readShort();
				break;
			case 14:
				interpreter.readShort();
				interpreter.readShort();
				break;
			}
			// The counter advances once per instruction, not per byte; each case consumes its
			// operands so the next read lands on an opcode.
			i++;
		}
	}
	
	public final void apply() {
		if (running)
			return;
		running = true;
		
		// Reading restarts at the count byte on each call because the shared reader is pointed at
		// this code again.
		interpreter.setData(code);
		byte len = interpreter.readByte();
		Hero hero = GameState.player;

		for (int op, i = 0; i < len;) {
			switch (op = (interpreter.readByte() & 0xFF)) {
			case 0:
				int n = interpreter.readShort() & 0xFFFF;
				hero.lifeBonus += n;
				hero.recalculate();
				break;
			case 1:
				interpreter.readShort();
				interpreter.readByte();
				break;
			case 2:
			case 4:
			case 11:
			case 12:
				interpreter.readShort();
				break;
			case 5:
			case 10:
				interpreter.readShort();
				break;
			case 6:
				hero.attackBonus += interpreter.readShort();
				hero.recalculate();
				break;
			case 7:
				hero.defenseBonus += interpreter.readShort();
				hero.recalculate();
				break;
			case 9:
				// The hit bonus changes without a recalculate call, unlike the attack and defense
				// bonuses.
				hero.hitBonus += interpreter.readShort();
				break;
			case 13:
				interpreter.readShort();
				break;
			case 14:
				interpreter.readShort();
				interpreter.readShort();
				break;
			}
			i++;
		}
	}
}
