/*
 * Loads a list of effect ids with position offsets, then spawns one Attack per entry around a
 * monster and scales its damage from the monster's attack.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteGroup {
	public int count;
	public short[] effectIds;
	public short[] offsetX;
	public short[] offsetY;

	public final void load(DataInputStream in) throws IOException {
		count = in.readByte();
		effectIds = new short[count];
		offsetX = new short[count];
		offsetY = new short[count];
		for (int i = 0; i < count; i++) {
			// Ids are stored one higher than they are read, and each effect is loaded here so
			// spawnAttacks can fetch it later.
			effectIds[i] = (short) (in.readShort() + 1);
			SceneManager.getInstance().loadEffect(effectIds[i]);
			offsetX[i] = in.readShort();
			offsetY[i] = in.readShort();
		}
	}

	public final void spawnAttacks(Monster monster) {
		if (effectIds == null)
			return;

		SceneManager scene = SceneManager.getInstance();
		for (int i = 0, len = effectIds.length; i < len; i++) {
			Attack a = new Attack();
			a.startTime = MainCanvas.tickCounter;
			a.attach(scene.loadEffect(effectIds[i]));
			a.setDirection(monster.direction);
			a.placeAt(monster);
			GameState.itemSprites.reposition(a, a.baseX + offsetX[i], a.baseY
					+ offsetY[i]);

			// This is integer percent math: an attack of 33 at 50 percent gives 16, and the
			// fraction is dropped.
			a.attack = (monster.attack * a.owner.damagePercent / 100);
			a.restart();
			scene.addEffect(a);
		}
	}
}
