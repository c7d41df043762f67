/*
 * Holds a horizontal and a vertical speed, fills them and the inherited table from a stream, and
 * gives a Mover the speed that matches its direction.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FrameInfo extends Animation{
	
	public int speedX;
	
	public int speedY;

	public final void addSpeed(int val) {
		this.speedX += val;
		this.speedY += val;
	}
	
	public final void setSpeed(int pos){
		this.speedX = pos;
		this.speedY = pos;
	}
	
	public final void readFrom(DataInputStream is) throws IOException {
		// The leading byte is skipped; speeds follow only when the flag byte is nonzero, and the
		// byte cast sign-extends, so 0xFF becomes -1.
		is.read();
		boolean hasOffsets = is.readBoolean();
		if (hasOffsets) {
			this.speedX = (byte) (is.read() & 0xFF);
			this.speedY = (byte) (is.read() & 0xFF);
		}
		
		int idx = 0;
		for(int i = 0; i < 4; ++i){
			this.stride = (short) is.read();
			if (this.table == null) {
				// The table is sized once, from the first group's count times four, so the later
				// groups must fit in that space.
				this.table = new short[this.stride << 2];
			}
			for (int j = 0; j < this.stride; j++) {
				// Each entry overwrites animationId, so addRef below receives only the last one
				// read.
				this.animationId = is.readShort();
				this.table[idx] = is.readShort();
				++idx;
			}
		}
		
		this.packOffsets();
		Effects.getInstance().addRef(this.animationId);
	}
	
	public final void apply(Mover mover) {
		if (this.speedX == 0 && this.speedY == 0) {
			mover.speed = 0;
			return;
		}
		// Directions 0 and 1 take speedX, 2 and 3 take speedY; any other direction leaves
		// mover.speed as it was.
		switch (mover.direction) {
		case 0:
		case 1:
			mover.speed = this.speedX;
			break;
		case 2:
		case 3:
			mover.speed = this.speedY;
			break;
		}
	}
	
	public final int getValue(int direction) {
		if (this.speedX == 0 && this.speedY == 0) {
			return 0;
		}
		switch (direction) {
		default:
			return 0;
		case 0:
		case 1:
			return speedX;
		case 2:
		case 3:
			return speedY;
		}
	}
}
