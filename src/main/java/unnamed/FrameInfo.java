package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FrameInfo extends Animation{
	
	public int offsetX;
	
	public int offsetY;

	public final void shift(int val) {
		this.offsetX += val;
		this.offsetY += val;
	}
	
	public final void setPosition(int pos){
		this.offsetX = pos;
		this.offsetY = pos;
	}
	
	public final void readFrom(DataInputStream is) throws IOException {
		is.read();
		boolean hasOffsets = is.readBoolean();
		if (hasOffsets) {
			this.offsetX = (byte) (is.read() & 0xFF);
			this.offsetY = (byte) (is.read() & 0xFF);
		}
		
		int idx = 0;
		for(int i = 0; i < 4; ++i){
			this.stride = (short) is.read();
			if (this.table == null) {
				this.table = new short[this.stride << 2];
			}
			for (int j = 0; j < this.stride; j++) {
				this.frameIndex = is.readShort();
				this.table[idx] = is.readShort();
				++idx;
			}
		}
		
		this.packOffsets();
		Effects.getInstance().addRef(this.frameIndex);
	}
	
	public final void apply(Mover mover) {
		if (this.offsetX == 0 && this.offsetY == 0) {
			mover.speed = 0;
			return;
		}
		switch (mover.direction) {
		case 0:
		case 1:
			mover.speed = this.offsetX;
			break;
		case 2:
		case 3:
			mover.speed = this.offsetY;
			break;
		}
	}
	
	public final int getValue(int direction) {
		if (this.offsetX == 0 && this.offsetY == 0) {
			return 0;
		}
		switch (direction) {
		default:
			return 0;
		case 0:
		case 1:
			return offsetX;
		case 2:
		case 3:
			return offsetY;
		}
	}
}
