package unnamed;

import java.io.DataInputStream;

/**
 * Monster type template, read from roleN.dat in the role pack.
 *
 * <p>Layout: short typeId, short kind, short health, short gold, short statRow,
 * short flags (bit 0 passive, 1 isBoss, 2 showsAlertIcon, 3 noClip, 4 usesItemLayer,
 * 5 usesPlayerLayer, 6 keepAlive, 7 isPrimary, 8 isBlocking),
 * short areaX, areaY, areaWidth, areaHeight (all 0: no area),
 * byte n, n x (short itemId, short unused, short chance percent),
 * byte m, m x (short dx, short dy) patrol points from the monster's home,
 * byte k, k x Animation block, one per state (0..7; tag -1 for none).</p>
 */
public final class Role {

	/** Pixels within which an idle monster notices the hero. */
	private static final int SIGHT = 80;

	/** Pixels within which a monster attacks. */
	private static final int REACH = 24;

	/** Frames a wandering monster stands, then walks. */
	private static final int IDLE_TICKS = 30;

	private static final int WALK_TICKS = 20;

	public short roleId;

	public short typeId;

	public int kind;

	public int health;

	public int gold;

	public int statRow;

	public boolean passive;

	public boolean isBoss;

	public boolean showsAlertIcon;

	public boolean noClip;

	public boolean usesItemLayer;

	public boolean usesPlayerLayer;

	public boolean keepAlive;

	public boolean isPrimary;

	public boolean isBlocking;

	public int areaX;

	public int areaY;

	public int areaWidth;

	public int areaHeight;

	/** Triples: item id, unused, chance in percent. */
	public short[] drops;

	/** Pairs: x, y offsets from the monster's home. */
	public short[] route;

	/** One action per state. */
	public Animation[] anims;

	/** The walking action, which gives the step per direction. */
	public Animation animation;

	/** The first action: its id is the monster's body animation. */
	public Animation frameInfo;

	public final void loadFromFile(String fileName) {
		try {
			DataInputStream in = SceneManager.getInstance().openResource(fileName);
			this.typeId = in.readShort();
			this.kind = in.readShort();
			this.health = in.readShort();
			this.gold = in.readShort();
			this.statRow = in.readShort();
			// Only bits 0 to 8 are used, in the order the class note lists.
			int flags = in.readShort();
			this.passive = (flags & 1) != 0;
			this.isBoss = (flags & 2) != 0;
			this.showsAlertIcon = (flags & 4) != 0;
			this.noClip = (flags & 8) != 0;
			this.usesItemLayer = (flags & 16) != 0;
			this.usesPlayerLayer = (flags & 32) != 0;
			this.keepAlive = (flags & 64) != 0;
			this.isPrimary = (flags & 128) != 0;
			this.isBlocking = (flags & 256) != 0;
			this.areaX = in.readShort();
			this.areaY = in.readShort();
			this.areaWidth = in.readShort();
			this.areaHeight = in.readShort();
			// Counts are unsigned bytes, 0 to 255.
			int n = in.readByte() & 0xFF;
			this.drops = new short[n * 3];
			for (int i = 0; i < this.drops.length; i++) {
				this.drops[i] = in.readShort();
			}
			n = in.readByte() & 0xFF;
			this.route = new short[n << 1];
			for (int i = 0; i < this.route.length; i++) {
				this.route[i] = in.readShort();
			}
			n = in.readByte() & 0xFF;
			this.anims = new Animation[n];
			for (int i = 0; i < n; i++) {
				this.anims[i] = Animation.readBlock(in);
				// Absent blocks (tag -1) are skipped, so frameInfo is the first action that
				// exists.
				if (this.frameInfo == null) {
					this.frameInfo = this.anims[i];
				}
			}
			in.close();
		} catch (Exception e) {
		}
		// This runs even after a failed read. Without a walking action, the first present one
		// stands in.
		this.animation = getAction(1);
		if (this.animation == null) {
			this.animation = this.frameInfo;
		}
	}

	/** The action for a state, or null. */
	public final Animation getAction(int state) {
		if (this.anims == null || state < 0 || state >= this.anims.length) {
			return null;
		}
		return this.anims[state];
	}

	/** One decision per frame: attack or chase the hero, else patrol or wander. */
	public final void think(Monster m) {
		int state = m.moveState;
		// States 3, 4, 5 and 7 play out without a decision; 3 is the attack started below.
		if (state == 3 || state == 4 || state == 5 || state == 7) {
			return;
		}
		Hero hero = GameState.player;
		// A passive monster chases only once aggroed; an aggroed one chases at any range.
		if (hero != null && (!this.passive || m.aggroed)) {
			int dx = hero.baseX - m.baseX;
			int dy = hero.baseY - m.baseY;
			int adx = Math.abs(dx);
			int ady = Math.abs(dy);
			// Distance is Manhattan. For example, the hero 50 pixels right and 30 down is 80, just
			// within SIGHT.
			if (m.aggroed || adx + ady <= SIGHT) {
				// Without an attack action the monster keeps chasing even within reach.
				if (adx + ady <= REACH && getAction(3) != null) {
					// The monster faces along the larger axis; ties face vertically.
					if (adx > ady) {
						m.direction = dx > 0 ? 3 : 2;
					} else {
						m.direction = dy > 0 ? 1 : 0;
					}
					m.moveState = 3;
					m.restart();
					return;
				}
				walkTo(m, hero.baseX, hero.baseY);
				return;
			}
		}
		if (this.route != null && this.route.length > 0) {
			int points = this.route.length >> 1;
			// The modulo keeps an index from a longer route in range.
			int index = m.waypointIndex % points;
			// Home is packed with x in the high 16 bits and y in the low 16 bits, both read
			// unsigned.
			int homeX = m.packedPosition >> 16 & 0xFFFF;
			int homeY = m.packedPosition & 0xFFFF;
			int tx = homeX + this.route[index << 1];
			int ty = homeY + this.route[(index << 1) + 1];
			// Reaching the waypoint's tile is enough; the next waypoint is taken on the next
			// frame.
			if (tx >> 4 == m.baseX >> 4 && ty >> 4 == m.baseY >> 4) {
				m.waypointIndex = (index + 1) % points;
				return;
			}
			walkTo(m, tx, ty);
			return;
		}
		// Without a route the monster wanders: it stands IDLE_TICKS frames, picks a direction,
		// walks WALK_TICKS frames, then stands again.
		if (state == 2) {
			if (++m.idleTimer >= IDLE_TICKS) {
				m.idleTimer = 0;
				m.moveTimer = 0;
				m.pickDirection();
			}
		} else if (state == 1) {
			if (++m.moveTimer >= WALK_TICKS) {
				m.moveTimer = 0;
				m.moveState = 2;
				m.restart();
			}
		}
	}

	// Heads for a point along the map; stands once on its tile or when no way is found.
	private void walkTo(Monster m, int x, int y) {
		int dir = GameState.map.findDirection(m, m.baseX >> 4, m.baseY >> 4, x >> 4, y >> 4, this.noClip);
		// 10 means it is already on the target tile or no way exists; the monster stands.
		if (dir == 10) {
			if (m.moveState != 2) {
				m.moveState = 2;
				m.restart();
			}
			return;
		}
		// A new path is asked for only on a turn or when not already walking, so a steady walk is
		// not restarted every frame.
		if (dir != m.direction || m.moveState != 1) {
			m.pathTo(x, y);
		}
	}
}
