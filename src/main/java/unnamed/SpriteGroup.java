package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteGroup {
	public int count;
	public short[] spriteIds;
	public short[] offsetX;
	public short[] offsetY;

	public final void load(DataInputStream in) throws IOException {
		count = in.readByte();
		spriteIds = new short[count];
		offsetX = new short[count];
		offsetY = new short[count];
		for (int i = 0; i < count; i++) {
			spriteIds[i] = (short) (in.readShort() + 1);
			SceneManager.getInstance().loadScript(spriteIds[i]);
			offsetX[i] = in.readShort();
			offsetY[i] = in.readShort();
		}
	}

	public final void draw(Monster monster) {
		if (spriteIds == null)
			return;

		SceneManager man = SceneManager.getInstance();
		for (int i = 0, len = spriteIds.length; i < len; i++) {
			Attack a = new Attack();
			a.startTime = MainCanvas.sleepInterval;
			a.attach(man.loadScript(spriteIds[i]));
			a.setDirection(monster.direction);
			a.walkTo(monster);
			GameState.itemSprites.reposition(a, a.baseX + offsetX[i], a.baseY
					+ offsetY[i]);

			a.attack = (monster.attack * a.owner.damagePercent / 100);
			a.restart();
			man.addEffect(a);
		}
	}
}
