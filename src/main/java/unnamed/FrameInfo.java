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
	
	public final void load(DataInputStream is) throws IOException {
		is.read();
		boolean hasOffsets = is.readBoolean();
		if (hasOffsets) {
			this.offsetX = (byte) (is.read() & 0xFF);
			this.offsetY = (byte) (is.read() & 0xFF);
		}
		
		int idx = 0;
		for(int i = 0; i < 4; ++i){
			this.frameCount = (short) is.read();
			if (this.frames == null) {
				this.frames = new short[this.frameCount << 2];
			}
			for (int j = 0; j < this.frameCount; j++) {
				this.resourceId = is.readShort();
				this.frames[idx] = is.readShort();
				++idx;
			}
		}
		
		this.initFrames();
		Effects.getInstance().loadResource(this.resourceId);
	}
	
	public final void applyTo(Mover mover) {
		if (this.offsetX == 0 && this.offsetY == 0) {
			mover.stepSize = 0;
			return;
		}
		switch (mover.direction) {
		case 0:
		case 1:
			mover.stepSize = this.offsetX;
			break;
		case 2:
		case 3:
			mover.stepSize = this.offsetY;
			break;
		}
	}
	
	public final int getOffset(int direction) {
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
