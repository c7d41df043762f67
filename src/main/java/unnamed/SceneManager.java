/*
 * Keeps a scene's live state: registered monsters in a dense array paired with a name table, fixed
 * labels (fixtures), active attack effects, and a respawn queue of removed monsters with the frame
 * each was queued on. Roles, sprite sheets and effects are loaded on demand from one pack and
 * cached by the number taken from names like "role12.dat". Each frame, callers drive
 * updateObjects, updateEffects and updateCollisions. removeDead moves finished visible monsters to
 * the queue and expireTimedObjects brings them back 300 frames later. Every removal swaps the last
 * element into the hole, so loops step their index back after removing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/** 场景管理器
 */
public final class SceneManager {

	/**
	 * Created on the first getInstance call; later calls return this same manager.
	 */
	private static SceneManager instance;

	/** 角色资源包
	 */
	public PackFile packReader;

	/** Role缓存
	 */
	public SortedShortMap roleCache;

	/** Effect缓存
	 */
	public SortedShortMap effectCache;

	/** Frames缓存
	 */
	public SortedShortMap sheetCache;

	/** 按名称索引的所有物体精灵
	 */
	public Hashtable objectsByName;

	/** 场景中玩家控制的精灵，NPC精灵，怪物精灵
	 */
	public Monster[] objects;

	/** 是否暂停计时
	 */
	public boolean paused;

	/** 存档时写入的标记
	 */
	public static boolean linkingEnabled;

	/** 用于精灵计时的缓冲区
	 */
	public Monster[] timedObjects;

	/** 用于处理精灵计时的缓冲区
	 */
	public int[] timers;

	/** 记录有多少内存计时项
	 */
	public int timedCount;

	/** 固定框对象数组
	 */
	public MenuItem[] fixtures;

	/** 记录固定框数量
	 */
	public int fixtureCount;

	/** 特效数组缓存
	 */
	public Attack[] effects;

	/** 特效个数缓存
	 */
	public int effectCount;

	/** 打包的坐标提示 (x << 16 | y)
	 */
	public int pointerHint;

	/**
	 * Scratch rectangle shared by checkMove, isFree, isFreeFor, updateCollisions and
	 * findFacingFixture; its contents are overwritten on each call and mean nothing between calls.
	 */
	public Rect blockRect = new Rect();

	/**
	 * Second scratch rectangle, usually holding the box of the monster or effect being tested.
	 */
	public Rect probeRect = new Rect();

	/**
	 * Third scratch rectangle: the mirror attack box in updateCollisions, then each target's box
	 * when effects are tested.
	 */
	public Rect reachRect = new Rect();

	/**
	 * Hit points packed as x << 16 | (y & 0xFFFF); updateCollisions reallocates this array on
	 * every call.
	 */
	public int[] hitPositions = new int[5];

	public int hitPositionCount;

	/** 选择的物体
	 */
	public Monster[] selection;

	/** 是否有仇恨状态的精灵
	 */
	public boolean hasLingering;

	public static SceneManager getInstance(){
		if (instance == null) {
			instance = new SceneManager();
		}
		return instance;
	}

	/** 选择物体
	 */
	public final void selectObject(Monster monster){
		// Only primary-species monsters that are shown can be selected; anything else leaves the
		// selection unchanged.
		if(!monster.species.isPrimary){
			return;
		}
		if(!monster.shown){
			return;
		}
		// Only slot 0 of the selection is written, and the screen title takes the monster's name.
		selection[0] = monster;
		GameState.screen.titleChars = monster.name.toCharArray();
	}

	private SceneManager(){
		// The pack is opened once here; resetState replaces the caches and arrays but keeps this
		// reader.
		this.packReader = new PackFile("/role.idx", "/role.pkg");
		resetState();
	}

	/** 重置状态
	 */
	public final void resetState() {
		// Every container is replaced with a new one of fixed capacity (80 objects, timed entries,
		// fixtures and effects). The add methods do not check bounds, so an 81st entry throws
		// ArrayIndexOutOfBoundsException.
		this.pointerHint = 0;
		this.hitPositions = new int[5];
		this.roleCache = new SortedShortMap(30);
		this.effectCache = new SortedShortMap(30);
		this.sheetCache = new SortedShortMap(30);
		new SortedShortMap(30);
		this.objectsByName = new Hashtable();
		this.objects = new Monster[80];
		this.timedObjects = new Monster[80];
		this.timers = new int[80];
		this.timedCount = 0;
		this.fixtureCount = 0;
		this.fixtures = new MenuItem[80];
		this.effects = new Attack[80];
		this.effectCount = 0;
		this.selection = new Monster[5];
	}

	public final DataInputStream openResource(String resourcePath) throws IOException {
		return this.packReader.openEntry(resourcePath);
	}

	public static short parseRoleId(String fileName) {
		// Drops the first four and last four characters and parses the rest, e.g. "role12.dat"
		// gives "12" and then 12. A non-numeric middle throws NumberFormatException, and the short
		// cast truncates values outside the short range.
		return (short) Integer.parseInt(fileName.substring(4, fileName.length() - 4));
	}

	/** 将字符串拼凑为role文件名称
	 */
	private static String roleFileName(short id) {
		// Does the inverse of parseRoleId: id 7 gives "role7.dat".
		StringBuffer sb = new StringBuffer("role");
		sb.append(id);
		sb.append(".");
		sb.append("dat");
		return sb.toString();
	}
	
	public final Role loadRole(String fileName) {
		// The cache key is the parsed number, so any two file names with the same number share one
		// entry.
		short roleId = parseRoleId(fileName);
		Role role = (Role)this.roleCache.get(roleId);
		if (role == null) {
			role = new Role();
			role.roleId = roleId;
			// The role is loaded before it is cached; a later call with the same id returns this
			// instance without reloading.
			role.loadFromFile(fileName);
			this.roleCache.put(roleId, role);
		}
		return role;
	}

	public final Frames loadSpriteSheet(String fileName) {
		// Sheets have their own cache, so the same number can map to both a Role and a Frames.
		short frameId = parseRoleId(fileName);
		Frames sprites = (Frames)this.sheetCache.get(frameId);
		if (sprites == null) {
			sprites = new Frames();
			sprites.roleId = frameId;
			sprites.load(fileName);
			this.sheetCache.put(frameId, sprites);
		}
		return sprites;
	}

	private Frames loadSpriteSheet(short frameId){
		// Id-based overload used by load to rebuild fixture sheets; the file name is rebuilt with
		// roleFileName.
		Frames sprites = (Frames)this.sheetCache.get(frameId);
		if (sprites == null) {
			String fileName = roleFileName(frameId);
			sprites = new Frames();
			sprites.roleId = frameId;
			sprites.load(fileName);
			this.sheetCache.put(frameId, sprites);
		}
		return sprites;
	}

	public final Role loadRole(short resourceId) {
		Role role = (Role)this.roleCache.get(resourceId);
		if (role == null) {
			String fileName = roleFileName(resourceId);
			role = new Role();
			role.roleId = resourceId;
			role.loadFromFile(fileName);
			this.roleCache.put(resourceId, role);
		}
		return role;
	}

	public final Effect loadEffect(short resourceId) {
		// Effects are cached by id like roles, but no id is stored on the Effect itself.
		Effect effect = (Effect)this.effectCache.get(resourceId);
		if (effect == null) {
			String fileName = roleFileName(resourceId);
			effect = new Effect();
			effect.load(fileName);
			this.effectCache.put(resourceId, effect);
		}
		return effect;
	}

	/** 增加固定框
	 */
	public final void addFixture(MenuItem label) {
		// Appends without a bounds check; the capacity is the 80 slots set in resetState.
		this.fixtures[this.fixtureCount] = label;
		this.fixtureCount++;
	}

	/** 通过标签查找固定框标签
	 */
	public final MenuItem findFixture(String label) {
		// Linear search by name; the first match wins, and null is returned when nothing matches.
		for (int i = 0; i < this.fixtureCount; i++) {
			if (this.fixtures[i].name.equals(label)) {
				return this.fixtures[i];
			}
		}
		return null;
	}

	/** 删除固定框
	 */
	public final void removeFixture(MenuItem label) {
		// The count only drops when the label was found. The last fixture moves into the freed
		// slot, so fixture order is not kept.
		boolean found = removeFromArray(this.fixtures, this.fixtureCount, label);
		if ((found) && (this.fixtureCount > 0)) {
			this.fixtureCount -= 1;
		}
	}

	/** 更新固定框
	 */
	public final void refreshFixtures() {
		for (int i = 0; i < this.fixtureCount; i++) {
			this.fixtures[i].onIdle();
		}
	}

	/** 往场景中注册对象
	 */
	public final void registerObject(Monster monster) {
		// The name table's size doubles as the array count, so the slot is chosen before put.
		// Registering a name already in the table leaves the size unchanged, and the next
		// registration writes into the same slot.
		int length = this.objectsByName.size();
		this.objects[length] = monster;
		if (monster.species.isPrimary) {
			selectObject(monster);
		}
		this.objectsByName.put(monster.name, monster);
	}

	/** 场景中对象数量
	 */
	public final int objectCount(){
		return this.objectsByName.size();
	}

	/** 增加精灵到计时器
	 */
	private void addTimed(Monster monster) {
		// Stamps the current frame counter; expireTimedObjects measures elapsed frames from this
		// value.
		this.timers[this.timedCount] = MainCanvas.frameCounter;
		this.timedObjects[this.timedCount] = monster;
		this.timedCount += 1;
	}

	/** 无限计时
	 */
	private void addUntimed(Monster monster) {
		// -1 marks an entry that never expires by time; only resumeTimers or a save/load cycle
		// brings it back.
		this.timers[this.timedCount] = -1;
		this.timedObjects[this.timedCount] = monster;
		this.timedCount += 1;
	}

	/** 处理计时表
	 */
	private void expireTimedObjects() {
		/* 检测故事剧本播放标记 */
		if ((GameState.activeScript != null) && (!GameState.activeScript.isFinished())) {
			return;
		} else if(paused){
			return;
		} 

		// Expiry is skipped entirely while a script plays or while paused; the stored stamps are
		// not adjusted.
		Monster monster = null;
		for (int i = 0; i < this.timedCount; i++) {
			monster = this.timedObjects[i];
			if (this.timers[i] < 0) {
				continue;
			}
			// An entry expires after 300 frames: one stamped at 1000 is respawned on the first
			// call when the counter reaches 1300.
			if (MainCanvas.frameCounter - this.timers[i] < 300){
				continue;
			}
			removeTimedAt(monster, i);
			// The monster is respawned and flagged as spawning before it is registered again.
			monster.respawn();
			monster.spawning = true;
			/* 关联场景管理器 */
			registerObject(monster);
			/* 当前位置已换入最后一项，重新检查 */
			i -= 1;
		}
	}

	private void removeTimedAt(Monster monster, int i) {
		/* 替换到最后 */
		this.timers[i] = this.timers[(this.timedCount - 1)];
		this.timers[(this.timedCount - 1)] = 0;
		boolean found = removeFromArray(this.timedObjects, this.timedCount, monster);
		if ((found) && (this.timedCount > 0)) {
			this.timedCount -= 1;
		}
	}

	/** 从场景中去除对象
	 */
	public final void unregisterObject(Monster monster) {
		// The length is read before the name is removed, so the array search still covers the
		// monster's own slot.
		int length = this.objectsByName.size();
		this.objectsByName.remove(monster.name);
		removeFromArray(this.objects, length, monster);
	}

	/** 查找对象
	 */
	public final Monster findObject(String name) {
		// Hashtable rejects a null key with NullPointerException.
		return (Monster)this.objectsByName.get(name);
	}

	/** 更新所有精灵信息
	 */
	public final void updateObjects() {
		// Only the first size() slots are visited. Dead monsters are removed before expired ones
		// respawn, so a respawned monster is not idled until the next call.
		int length = this.objectsByName.size();
		for (int i = 0; i < length; i++) {
			Monster monster = this.objects[i];
			if (monster != null) {
				monster.onIdle();
			}
		}
		removeDead();
		expireTimedObjects();
	}

	/** 更新法术信息
	 */
	public final void updateEffects() {
		// Finished effects are taken out of both the effect array and the item sprite layer, and i
		// steps back because the last effect moved into slot i.
		for (int i = 0; i < this.effectCount; i++) {
			Attack effect;
			(effect = this.effects[i]).onIdle();
			if (!effect.alive) {
				removeEffect(effect);
				i -= 1;
				GameState.itemSprites.remove(effect);
			}
		}
	}

	/** 清理场景中的敌对精灵和特效
	 */
	public final void cleanupScene() {
		// The loop re-reads size() on each pass because unregisterObject shrinks the table. Only
		// non-primary hostile monsters that are shown are removed.
		this.selection = new Monster[5];
		Effects.reset();
		for (int i = 0; i < this.objectsByName.size(); i++) {
			Monster monster = this.objects[i];
			if ((!monster.species.isPrimary)
					&& (monster.hostile)
					&& (monster.shown)) {
				/* 关联场景管理器 */
				unregisterObject(monster);
				monster.remove();
				/* 当前位置已换入最后一项，重新检查 */
				i -= 1;
			}
		}
		// Each pass removes the effect at index 0 and steps back, so the loop runs until
		// effectCount reaches 0.
		for (int i = 0; i < this.effectCount; i++) {
			Attack effect;
			effect = this.effects[i];
			GameState.itemSprites.remove(effect);
			removeEffect(effect);
			i -= 1;
		}
		// The player is then reset: treasure toggled with 0, moveState set to 2, and restart
		// called.
		GameState.player.toggleStarterTreasure(0);
		GameState.player.moveState = 2;
        GameState.player.restart();
	}

	/** 从管理器中删除死亡角色
	 */
	private void removeDead() {
		// Counts aggroed monsters that are still alive. hasLingering is only cleared here, never
		// set.
		int aggroCount = 0;
		Monster monster = null;
		for (int i = 0; i < this.objectsByName.size(); i++) {
			if (!(monster = this.objects[i]).isFinished()) {
				if (monster.aggroed) {
					aggroCount += 1;
				}
				continue;
			}
			// A finished monster leaves the table and array. Visible ones are queued for timed
			// respawn and the rest are released; i steps back because of the swap.
			unregisterObject(monster);
			monster.remove();
			i -= 1;
			if (monster.isVisible()) {
				addTimed(monster);
				continue;
			}
			monster.release();
		}
		if (aggroCount == 0) {
			this.hasLingering = false;
		}
	}

	/** 检测目标移动
	 */
	public final boolean checkMove(Mover mover, int tx, int ty) {
		// Directions: 0 moves up, 1 down, 2 left and 3 right, as the push-back cases below show.
		// The sweep box runs from the mover's base to the target and is widened by 5 sideways for
		// vertical moves and by 4 for horizontal ones.
		int direct = mover.direction;
		if (direct <= 1) {
			this.blockRect.set(mover.baseX - 5,
					mover.baseY, tx + 5, ty);
		} else {
			this.blockRect.set(mover.baseX,
					mover.baseY - 4, tx, ty + 4);
		}

		int length = this.objectsByName.size();
		Monster monster = null;
		for (int i = 0; i < length; i++) {
			monster = this.objects[i];
			// Skipped: hostile or blocking monsters with noClip, hidden or player-layer monsters,
			// and non-blocking monsters that have animations.
			if ((monster.hostile)
					&& (monster.species.noClip)) {
				continue;
			} else if ((monster.species.isBlocking)
					&& (monster.species.noClip)) {
				continue;
			} else if ((!monster.shown) || (monster.species.usesPlayerLayer)) {
				continue;
			} else if ((!monster.species.isBlocking)
					&& (monster.species.anims.length != 0)) {
				continue;
			}
			/* 集合四个角，检测区域碰撞 */
			if (!monster.species.noClip) {
				// If the target lies inside a solid monster's offset box, the mover is snapped
				// back to its base position and the move fails.
				monster.addOffsetTo(this.probeRect);
				this.probeRect.translate(monster.baseX,
						monster.baseY);
				if (this.probeRect.contains(tx, ty)) {
					mover.x = mover.baseX;
					mover.y = mover.baseY;
					return false;
				}
			}
			// Each monster's footprint spans 5 on each side in x and 4 on each side in y around
			// its base.
			this.probeRect.set(monster.baseX - 5,
					monster.baseY - 4, monster.baseX + 5,
					monster.baseY + 4);
			if (this.blockRect.intersects(this.probeRect)) {
				// The mover is pushed just clear of the footprint: going up with the monster at
				// baseY 100 sets y to 109, and going left with the monster at baseX 50 sets x to
				// 61.
				switch (direct) {
				case 0:
					if (mover.baseY > monster.baseY) {
						mover.y = monster.baseY + 8 + 1;
					}
					break;
				case 1:
					if (mover.baseY < monster.baseY) {
						mover.y = (monster.baseY - 8 - 1);
					}
					break;
				case 2:
					if (mover.baseX > monster.baseX) {
						mover.x = (monster.baseX + 5 + 5 + 1);
					}
					break;
				case 3:
					if (mover.baseX < monster.baseX) {
						mover.x = (monster.baseX - 5 - 5 - 1);
					}
					break;
				}
				return false;
			}
		}
		// blockRect is reused here to hold each shown label's box, so the sweep box is no longer
		// consulted.
		length = this.fixtureCount;
		MenuItem label = null;
		for (int i = 0; i < length; i++) {
			/* 除去不能用的固定框 */
			if ((label = this.fixtures[i]).shown) {
				label.addOffsetTo(this.blockRect);
				this.blockRect.translate(label.baseX, label.baseY);
				if (this.blockRect.contains(tx, ty)) {
					switch (direct) {
					case 0:
						// Each case places the mover 2 pixels outside the box edge it hit: up
						// gives y = bottom + 2, down gives top - 2, left gives right + 2, right
						// gives left - 2.
						mover.y += this.blockRect.bottom - mover.y + 2;
						break;
					case 1:
						mover.y -= mover.y - this.blockRect.top + 2;
						break;
					case 2:
						mover.x += this.blockRect.right - mover.x + 2;
						break;
					case 3:
						mover.x -= mover.x - this.blockRect.left + 2;
						break;
					}
					return false;
				}
			}
		}
		// true means nothing blocked, and mover.x and mover.y are left untouched.
		return true;
	}

	/** 查找点(x, y)周围是否有精灵
	 */
	public final boolean isFree(int x, int y) {
		// The tested footprint is 10 wide and 4 high above (x, y); monsters are compared with the
		// same shape around their base.
		this.blockRect.set(x - 5, y - 4, x + 5, y);

		int length = this.objectsByName.size();
		Monster monster = null;
		for (int i = 0; i < length; i++) {
			monster = this.objects[i];
			if ((monster.hostile) && (monster.species.noClip)) {
				continue;
			}
			/* 除去不能用的精灵 */
			if ((!monster.shown) || (monster.species.usesPlayerLayer)) {
				continue;
			}
			this.probeRect.set(monster.baseX - 5,
					monster.baseY - 4, monster.baseX + 5,
					monster.baseY);
			if (this.blockRect.intersects(this.probeRect)) {
				return false;
			}
		}

		length = this.fixtureCount;
		MenuItem label = null;
		for (int i = 0; i < length; i++) {
			/* 除去不能用的固定框 */
			if ((label = this.fixtures[i]).shown) {
				label.addOffsetTo(this.blockRect);
				this.blockRect.translate(label.baseX, label.baseY);
				if (this.blockRect.contains(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	/** 查找点(x, y)周围是否有精灵
	 */
	public final boolean isFreeFor(Monster monster, int x, int y) {
		// Unlike isFree, this skips only the given monster itself and ignores noClip. The player's
		// footprint is checked separately after the loop.
		this.blockRect.set(x - 5, y - 4, x + 5, y);

		int length = this.objectsByName.size();
		Monster other = null;
		for (int i = 0; i < length; i++) {
			/* 跳过相同的精灵 */
			if (monster == (other = this.objects[i])) {
				continue;
			}
			/* 除去不能用的精灵 */
			if ((!other.shown) || (other.species.usesPlayerLayer)) {
				continue;
			}
			this.probeRect.set(other.baseX - 5,
					other.baseY - 4, other.baseX + 5,
					other.baseY);
			if (this.blockRect.intersects(this.probeRect)) {
				return false;
			}
		}

		this.probeRect.set(GameState.player.baseX - 5,
				GameState.player.baseY - 4, GameState.player.baseX + 5,
				GameState.player.baseY);
		if (this.blockRect.intersects(this.probeRect)) {
			return false;
		}

		length = this.fixtureCount;
		MenuItem label = null;
		for (int i = 0; i < length; i++) {
			/* 除去不能用的固定框 */
			if ((label = this.fixtures[i]).shown) {
				label.addOffsetTo(this.blockRect);
				this.blockRect.translate(label.baseX, label.baseY);
				if (this.blockRect.contains(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	/** 增加效果
	 */
	public final void addEffect(Attack effect) {
		// Appends without a bounds check, within the 80-slot capacity.
		this.effects[this.effectCount] = effect;
		this.effectCount += 1;
	}

	/** 清除所有精灵的owner引用
	 */
	public final void clearOwners() {
		int length = this.objectsByName.size();
		Monster monster = null;
		for (int i = 0; i < length; i++) {
			(monster = this.objects[i]).owner = null;
		}
	}

	/** 查找包含center位置的触发区域精灵
	 */
	public final Monster findObjectAt(Mover center) {
		// Only player-layer monsters count as trigger areas, and center itself is skipped. The
		// first area containing center's base is returned.
		Rect area = new Rect();
		int length = this.objectsByName.size();
		for (int i = 0; i < length; i++) {
			Monster monster = this.objects[i];
			if ((monster == center)
					|| (!monster.species.usesPlayerLayer)) {
				continue;
			}
			monster.addOffsetTo(area);
			area.translate(monster.baseX, monster.baseY);
			if (area.contains(center.baseX, center.baseY)) {
				return monster;
			}
		}
		return null;
	}

	/** 从数组中删除元素，用最后一个元素填补空位
	 */
	private static boolean removeFromArray(Object[] objects, int length, Object victim) {
		/* 防止错删 */
		if (length == 0) {
			System.out.println("没找到要删除的" + victim + "，检查问题");
			return false;
		} else if (length == 1) {
			// With exactly one element, slot 0 is cleared and success is reported without
			// comparing.
			objects[0] = null;
			return true;
		}
		int index = -1;
		for (int i = 0; i < length; i++) {
			// Matches by identity (==), not equals.
			if (victim == objects[i]) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			System.out.println("没找到要删除的" + victim + "，检查问题");
			return false;
		} else if (index == length - 1) {
			objects[index] = null;
		}
		/* 替换最后一个 */
		objects[index] = objects[(length - 1)];
		objects[(length - 1)] = null;
		return true;
	}

	/** 删除效果
	 */
	private void removeEffect(Attack effect) {
		// The count only drops on a successful removal.
		boolean found = removeFromArray(this.effects, this.effectCount, effect);
		if ((found) && (this.effectCount > 0)) {
			this.effectCount -= 1;
		}
	}

	/** 处理玩家攻击与受击碰撞
	 */
	public final void updateCollisions() {
		Hero player = GameState.player;
		// Nothing runs without a player or while a script is playing.
		if(GameState.player == null){
			return;
		}
		/* 检测故事剧本播放标记 */
		if ((GameState.activeScript != null) && (!GameState.activeScript.isFinished())) {
			return;
		}
		/* 记录移动值 */
		int oldX = player.baseX;
		int oldY = player.baseY;
		this.hitPositionCount = 0;
		this.hitPositions = new int[5];

		// The attack pass runs only when moveState is 0 or the mirror is active. blockRect takes
		// the player's attack box and reachRect the mirror sprite's box.
		if ((player.moveState == 0)
				|| (player.mirrorActive)) {
			this.blockRect.clear();
			player.addBoundsTo(this.blockRect);
			this.reachRect.clear();

			if (player.mirrorActive) {
				player.effectSprite.addBoundsTo(this.reachRect);
			}
			/* 是否需要检测攻击 */
			boolean atkbox = false;
			boolean skbox = false;
			if (!this.blockRect.isEmpty()) {
				atkbox = true;
			}
			if (!this.reachRect.isEmpty()) {
				skbox = true;
			}
			/* 有攻击包围盒 */
			if ((atkbox)
					|| (skbox)) {
				if (atkbox) {
					this.blockRect.translate(player.baseX, player.baseY);
				}
				if (skbox) {
					this.reachRect.translate(player.baseX,
							player.baseY);
				}

				Monster monster = null;
				int objectTotal = this.objectsByName.size();
				// Targets must be hostile, shown and not removed; during a finisher only aggroed
				// monsters are hit.
				for (int i = 0; i < objectTotal; i++) {
					/* 检测怪物们碰撞 */
					if ((!(monster = this.objects[i])
							.hostile)
							|| (!monster.shown)) {
						continue;
					} else if (monster.removed) {
						continue;
					} else if ((GameState.screen.finisherActive)
							&& (!monster.aggroed)) {
						continue;
					}
					/* 检测精灵与攻击重叠 */
					monster.addOffsetTo(this.probeRect);
					this.probeRect.translate(monster.baseX,
							monster.baseY);
					if ((atkbox)
							&& (this.blockRect.intersects(this.probeRect))) {
						monster.onPlayerAttack(player, false);
						// Packs x into the high 16 bits and y minus half the box height into the
						// low 16: baseX 100, baseY 200 and height 20 give (100 << 16) | 190 =
						// 6553790.
						this.hitPositions[this.hitPositionCount] = monster.baseX << 16
								| monster.baseY - (this.probeRect.height() >> 1)
								& 0xFFFF;
						this.hitPositionCount += 1;
						// The count is capped at 4, so later hits overwrite the last slot instead
						// of overflowing the 5-slot array.
						if (this.hitPositionCount >= this.hitPositions.length) {
							this.hitPositionCount = (this.hitPositions.length - 1);
						}
					}

					if ((skbox)
							&& (this.reachRect.intersects(this.probeRect))) {
						monster.onPlayerAttack(player, true);
						this.hitPositions[this.hitPositionCount] = monster.baseX << 16
								| monster.baseY - (this.probeRect.height() >> 1)
								& 0xFFFF;
						this.hitPositionCount += 1;
						if (this.hitPositionCount >= this.hitPositions.length) {
							this.hitPositionCount = (this.hitPositions.length - 1);
						}
					}
				}
			}
			if (hitPositionCount != 0) {
				GameState.screen.startTrail(this.hitPositions, hitPositionCount + 1);
			}
		}

		// If the player still has an attack box and did not move, the hint points 30 pixels ahead
		// in the facing direction and the sign bit is set as a flag. Facing left at (100, 50)
		// gives (70 << 16) | 50 with the top bit set. If the player moved, the old position is
		// stored without the flag.
		if ((!this.blockRect.isEmpty())
				&& (oldX == player.baseX)
				&& (oldY == player.baseY)) {
			switch (player.direction) {
			case 0:
				this.pointerHint = player.baseX << 16
						| player.baseY - 30 & 0xFFFF;
				break;
			case 1:
				this.pointerHint = player.baseX << 16
						| player.baseY + 30 & 0xFFFF;
				break;
			case 2:
				this.pointerHint = player.baseX - 30 << 16
						| player.baseY & 0xFFFF;
				break;
			case 3:
				this.pointerHint = player.baseX + 30 << 16
						| player.baseY & 0xFFFF;
				break;
			}
			this.pointerHint |= -2147483648;
		} else if (!this.blockRect.isEmpty()) {
			this.pointerHint = oldX << 16 | oldY & 0xFFFF;
		}
		// blockRect now becomes the player's own body box. Hostile monsters whose attack bounds
		// overlap it hit the player.
		player.addOffsetTo(this.blockRect);
		this.blockRect.translate(player.baseX, player.baseY);
		
		Monster monster = null;
		int objectTotal = this.objectsByName.size();
		for (int i = 0; i < objectTotal; i++) {
			monster = this.objects[i];
			if ((!monster.hostile) || (!monster.shown)) {
				continue;
			}
			monster.addBoundsTo(this.probeRect);
			/* 除去没有防护盒的怪物 */
			if (this.probeRect.isEmpty()) {
				continue;
			}
			this.probeRect.translate(monster.baseX, monster.baseY);
			if (this.blockRect.intersects(this.probeRect)) {
				player.onMonsterHit(monster);
			}
		}
		/* 处理一般的攻击 */
		Attack atkEff = null;
		// Effects owned by something with hitsPlayer are tested only against the player. All
		// others are tested against every shown hostile monster's box, again limited to aggroed
		// ones during a finisher.
		int effectTotal = this.effectCount;
		for (int i = 0; i < effectTotal; i++) {
			atkEff = this.effects[i];
			atkEff.addBoundsTo(this.probeRect);
			this.probeRect.translate(atkEff.baseX, atkEff.baseY);
			/* 攻击玩家的特效 */
			if (atkEff.owner.hitsPlayer) {
				if (this.probeRect.intersects(this.blockRect)) {
					player.onAttackHit(atkEff);
				}
				continue;
			}
			Monster target = null;
			/* 检测怪物碰撞 */
			int targetTotal = objectsByName.size();
			for (int j = 0; j < targetTotal; j++) {
				target = this.objects[j];
				if ((!target.hostile)
						|| (!target.shown)) {
					continue ;
				}
				if ((GameState.screen.finisherActive)
						&& (!target.aggroed)) {
					continue ;
				}
				target.addOffsetTo(this.reachRect);
				this.reachRect.translate(target.baseX, target.baseY);
				if (this.probeRect.intersects(this.reachRect)) {
					target.onHit(atkEff);
				}
			}
		}
	}

	/** 与玩家面前的非敌对精灵对话
	 */
	public final ScriptRunner startTalk() {
		// The first shown, non-hostile monster within a 32-wide, 16-deep window in front of the
		// player is chosen. Facing up at (100, 100), a monster at (110, 90) qualifies with dx = 10
		// and dy = -10.
		int length = this.objectsByName.size();
		Hero player = GameState.player;
		int direct = player.direction;
		int px = player.baseX;
		int py = player.baseY;
		for (int i = 0; i < length; i++) {
			Monster monster = this.objects[i];
			if ((monster.hostile) || (!monster.shown)) {
				continue;
			}
			int dx = monster.baseX - px;
			int dy = monster.baseY - py;
			if ((direct == 0 && dx >= -16 && dx < 16 && dy >= -16 && dy <= 0)
					|| (direct == 1 && dx >= -16 && dx < 16 && dy <= 16 && dy >= 0)
					|| (direct == 2 && dy >= -16 && dy < 16 && dx >= -16 && dx <= 0)
					|| (direct == 3 && dy >= -16 && dy < 16 && dx <= 16 && dx >= 0)) {
				ScriptRunner script = monster.getTrigger(0);
				// If the first match has no trigger 0, null is returned and no other monster is
				// tried.
				if (script == null) {
					return null;
				}
				script.reset();
				player.moveState = 2;
				player.restart();
				GameState.talkTarget = monster;
				GameState.savedDirection = monster.direction;
				/* 让对方转向玩家 */
				if ((direct != 0) && (direct != 2)) {
					monster.direction = player.direction - 1;
				} else {
					monster.direction = player.direction + 1;
				}
				monster.applyDirection();
				return script;
			}
		}
		return null;
	}

	/** 查找玩家面前可触发的固定框
	 */
	public final MenuItem findFacingFixture() {
		Hero player = GameState.player;
		if (player == null) {
			return null;
		}
		int direct = player.direction;
		int px = player.baseX;
		int py = player.baseY;
		// Probe area around the player, larger toward +x.
		this.probeRect.set(px - 8, py - 8, px + 16, py + 8);
		for (int i = 0; i < this.fixtureCount; i++) {
			MenuItem label = this.fixtures[i];
			// Only labels whose isEnabled() is false, that are shown and have a script are
			// considered; labels with an empty bounds box are also skipped.
			if ((label.isEnabled()) || (!label.shown) || (label.getScript() == null)) {
				continue;
			}
			label.addBoundsTo(this.blockRect);
			if (this.blockRect.isEmpty()) {
				continue;
			}
			this.blockRect.translate(label.baseX, label.baseY);
			// A label matches when it overlaps the probe and lies on the side the player faces, or
			// when the overlap is larger than the probe in both width and height. The player is
			// then stopped.
			if (this.blockRect.intersects(this.probeRect)
					&& ((direct == 0 && label.baseY <= py)
							|| (direct == 1 && label.baseY >= py)
							|| (direct == 2 && label.baseX <= px)
							|| (direct == 3 && label.baseX >= px)
							|| (this.blockRect.overlapHeight(this.probeRect) > this.probeRect.height()
									&& this.blockRect.overlapWidth(this.probeRect) > this.probeRect.width()))) {
				player.moveState = 2;
				player.restart();
				return label;
			}
		}
		return null;
	}

	/** 重新设置材质
	 */
	public final void releaseObjects() {
		int length = this.objectsByName.size();
		for (int i = 0; i < length; i++) {
			Monster monster = this.objects[i];
			// Calls release on every registered monster; the array and table are left as they are.
			monster.release();
		}
	}

	/** 重新设置内存计时
	 */
	public final void releaseTimedObjects() {
		for (int i = 0; i < this.timedCount; i++) {
			Monster monster = this.timedObjects[i];
			monster.release();
		}
	}

	/** 重新设置固定框内容
	 */
	public final void refreshFixtureStates() {
		for (int i = 0; i < this.fixtureCount; i++) {
			MenuItem label = this.fixtures[i];
			label.restart();
		}
	}

	/** 重新设置法术特效
	 */
	public final void refreshEffects() {
		Effects.getInstance();
		for (int i = 0; i < this.effectCount; i++) {
			Attack effect = this.effects[i];
			// Only effects whose owner hits the player are restarted.
			if (effect.owner.hitsPlayer) {
				effect.restart();
			}
		}
	}

	/** 恢复计时
	 */
	public final void resumeTimers() {
		// Every queued monster is respawned and registered, including -1 entries, whatever its
		// stamp; the queue is then emptied.
		this.paused = false;
		Monster monster = null;
		int length = this.timedCount;
		for (int i = 0; i < length; i++) {
			monster = this.timedObjects[i];
			monster.respawn();
			registerObject(monster);
			this.timedObjects[i] = null;
		}
		this.timedCount = 0;
	}

	/** 中断计时
	 */
	public final void suspendTimers() {
		// Hostile monsters are removed from the scene and queued as untimed entries. length is
		// re-read and i steps back because each removal swaps the last monster in. All effects are
		// then cleared.
		this.paused = true;
		Monster monster = null;
		int length = this.objectsByName.size();
		for (int i = 0; i < length; i++) {
			if (!(monster = this.objects[i]).hostile) {
				continue;
			}
			monster.remove();
			addUntimed(monster);
			unregisterObject(monster);
			length = this.objectsByName.size();
			i--;
		}
		Attack effect = null;
		for (int i = 0; i < this.effectCount; i++) {
			effect = this.effects[i];
			GameState.itemSprites.remove(effect);
			removeEffect(effect);
			i -= 1;
		}
	}

	/** 存档写入数据
	 */
	public final void save(DataOutputStream stream) throws IOException {
		// The record is: flag, object count and objects; timed count and, for each, monster plus
		// int stamp; fixture count and fixtures; then a trailing short 0. load reads the fields
		// back in this order.
		stream.writeBoolean(linkingEnabled);
		stream.writeShort(this.objectsByName.size());
		int totalObject = this.objectsByName.size();
		Monster monster = null;
		for (int i = 0; i < totalObject; i++) {
			(monster = this.objects[i]).save(stream);
		}
		
		stream.writeShort(this.timedCount);
		for (int i = 0; i < this.timedCount; i++) {
			(monster = this.timedObjects[i]).aggroed = false;
			monster.save(stream);
			stream.writeInt(this.timers[i]);
		}
		/* 记录固定框属性 */
		stream.writeShort(this.fixtureCount);
		for (int i = 0; i < this.fixtureCount; i++) {
			MenuItem label = this.fixtures[i];
			stream.writeShort(label.sheet.roleId);
			stream.writeByte(label.moveState);
			stream.writeShort(label.baseX);
			stream.writeShort(label.baseY);
			stream.writeBoolean(label.shown);
			stream.writeByte(label.direction);
			stream.writeUTF(label.name);
			writeScript(stream, label.disabledScript);
			writeScript(stream, label.enabledScript);
		}
		stream.writeShort(0);
	}
	
	/** 载入数据
	 */
	public final void load(DataInputStream stream) throws IOException {
		// The saved flag is read and discarded, and the static flag is reset to false. Entries are
		// appended to whatever is already registered.
		stream.readBoolean();
		/* 清空标记 */
		SceneManager.linkingEnabled = false;
		
		int totalObject = stream.readShort();
		Monster monster = null;
		for (int i = 0; i < totalObject; i++) {
			monster = new Monster();
			monster.load(stream);
			registerObject(monster);
			// A shown monster goes into the item, player or monster sprite layer according to its
			// species.
			if(monster.shown){
				if(monster.species.usesItemLayer){
					GameState.itemSprites.insert(monster);
				} else if(monster.species.usesPlayerLayer){
					GameState.playerSprites.insert(monster);
				} else {
					GameState.monsterSprites.insert(monster);
				}
			}
		}
		
		int timedCount = stream.readShort();
		int timer = 0;
		for (int i = 0; i < timedCount; i++) {
			monster = new Monster();
			monster.load(stream);
			/* 载入计时 */
			timer = stream.readInt();
			// Negative stamps return to the queue as untimed entries. Non-negative ones are
			// registered and shown at once, so their saved stamp is not kept.
			if (timer < 0) {
				addUntimed(monster);
				continue;
			}
			registerObject(monster);
			if(monster.shown){
				if(monster.species.usesItemLayer){
					GameState.itemSprites.insert(monster);
				} else if(monster.species.usesPlayerLayer){
					GameState.playerSprites.insert(monster);
				} else {
					GameState.monsterSprites.insert(monster);
				}
			}
		}

		int totalLabels = stream.readShort();
		short frameId = 0, x = 0, y = 0;
		byte variant = 0;
		boolean shown = false;
		byte direction = 0;
		MenuItem label = null;
		Frames sprites = null;
		Effects registry = Effects.getInstance();
		/* 载入固定框属性 */
		for (int i = 0; i < totalLabels; i++) {
			// The fields are read in the order save writes them: sheet id, moveState, x, y, shown,
			// direction, name, then two script names.
			frameId = stream.readShort();
			variant = stream.readByte();
			x = stream.readShort();
			y = stream.readShort();
			shown = stream.readBoolean();
			direction = stream.readByte();

			String s = stream.readUTF();
			label = new MenuItem(s, x, y);
			sprites = loadSpriteSheet(frameId);
			label.sheet = sprites;
			// The label is registered with Effects under its sheet's animationId, and onReset runs
			// after its fields are set.
			registry.add(sprites.animationId, label);
			label.shown = shown;
			/* 载入属性 */
			label.direction = direction;
			label.moveState = variant;
			label.onReset();
			addFixture(label);

			if(shown){
				GameState.monsterSprites.insert(label);
			}

			label.disabledScript = readScript(stream);
			label.enabledScript = readScript(stream);
		}
		// Consumes the trailing short written by save.
		stream.readShort();
	}

	/** 载入脚本
	 */
	public static ScriptRunner readScript(DataInputStream stream) throws IOException {
		String scriptName = stream.readUTF();
		// An empty name stands for no script, matching writeScript, which writes "" for null.
		if ((scriptName == null) || (scriptName.length() == 0)) {
			return null;
		}
		return new ScriptRunner(scriptName);
	}

	/** 保存脚本
	 */
	public static void writeScript(DataOutputStream stream, ScriptRunner script) throws IOException {
		if (script == null) {
			stream.writeUTF("");
			return;
		}
		stream.writeUTF(script.fileName);
	}
}
