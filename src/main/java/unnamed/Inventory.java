package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world map: ground tiles, blocked tiles, jump and fly spots, scripts at tiles and the
 * item icons lying on the ground. Tiles are 16 x 16 pixels.
 *
 * <p>Map file, the resource "/" + mapName (big-endian): short id, short tileset image id
 * (16 x 16 tiles laid in rows), short cols, short rows, cols*rows x short ground tile
 * (-1 for none), cols*rows x byte flags (bit 0 blocked), short n, n x spot
 * (short tx, short ty, byte kind (1 jump, 2 fly), byte direction, short a, short b):
 * a jump spot leaps a pixels ahead, a fly spot flies to tile (a, b).
 * Both act only while the hero stands on the spot facing its direction.
 * Then short n, n x (UTF script name, short tx, short ty): the scripts at tiles (exits and the
 * like), placed whenever the map is built, for a new scene and for a saved game alike.</p>
 */
public final class Inventory {

	/**
	 * Pixel-to-tile conversions use >> 4 and assume this stays 16. On negative pixels, >> 4 rounds
	 * down, so -1 maps to tile -1.
	 */
	private static final int TILE = 16;

	/** Frames an icon lies on the ground before the hero can pick it up. */
	private static final int PICKUP_DELAY = 8;

	public short id;

	/** Map id chosen by the scripts (scene data key, minimap focus). */
	public int selectedId;

	public int mapWidth;

	public int mapHeight;

	private int cols;

	private int rows;

	private short tilesetId = -1;

	private Image tileset;

	private short[] ground;

	private byte[] flags;

	private short[] spots;

	private byte[] spotKinds;

	private ScriptRunner[] scripts;

	/** Tile whose script last fired; it fires again only after the tile is left. */
	private int lastTile = -1;

	/** Ground icons: int[] {id, x, y, srcX, srcY, age}. */
	private Vector icons = new Vector();

	private int[] distance;

	private int[] queue;

	/**
	 * With zero-length arrays and 0 columns and rows, every tile is off the map: nothing is
	 * walkable, and scripts and spots are never found.
	 */
	public Inventory() {
		this.ground = new short[0];
		this.flags = new byte[0];
		this.spots = new short[0];
		this.spotKinds = new byte[0];
		this.scripts = new ScriptRunner[0];
	}

	public Inventory(String mapName) {
		this();
		try {
			DataInputStream in = GameUtil.openDataStream("/" + mapName);
			this.id = in.readShort();
			this.tilesetId = in.readShort();
			this.cols = in.readShort();
			this.rows = in.readShort();
			int count = this.cols * this.rows;
			this.ground = new short[count];
			for (int i = 0; i < count; i++) {
				this.ground[i] = in.readShort();
			}
			this.flags = new byte[count];
			in.readFully(this.flags);
			int n = in.readShort();
			// Each spot takes four shorts (tx, ty, a, b) and two bytes (kind, direction), at index
			// i << 2 and i << 1.
			this.spots = new short[n << 2];
			this.spotKinds = new byte[n << 1];
			for (int i = 0; i < n; i++) {
				this.spots[i << 2] = in.readShort();
				this.spots[(i << 2) + 1] = in.readShort();
				this.spotKinds[i << 1] = in.readByte();
				this.spotKinds[(i << 1) + 1] = in.readByte();
				this.spots[(i << 2) + 2] = in.readShort();
				this.spots[(i << 2) + 3] = in.readShort();
			}
			// The script table must exist, and cols and rows must be known, before place is called
			// below.
			this.scripts = new ScriptRunner[count];
			for (int i = in.readShort(); i > 0; i--) {
				ScriptRunner script = new ScriptRunner(in.readUTF());
				place(script, in.readShort(), in.readShort());
			}
			in.close();
			// The pixel size is set only after a full read, so a broken file leaves the map 0 by
			// 0.
			this.mapWidth = this.cols * TILE;
			this.mapHeight = this.rows * TILE;
		} catch (Exception e) {
		}
	}

	public final boolean isWalkable(int tx, int ty) {
		if (tx < 0 || ty < 0 || tx >= this.cols || ty >= this.rows) {
			return false;
		}
		return (this.flags[ty * this.cols + tx] & 1) == 0;
	}

	/**
	 * Moves a mover from (x, y) toward (tx, ty), pixels: the whole way when the tile ahead is
	 * free, else along the one free axis, else not at all; then files it in its layer.
	 */
	public final void planMove(Mover m, int dir, int x, int y, int tx, int ty, boolean itemLayer, boolean playerLayer) {
		// probe a little ahead of the feet in the heading
		int ax = dir == 2 ? -4 : dir == 3 ? 4 : 0;
		int ay = dir == 0 ? -4 : dir == 1 ? 4 : 0;
		int nx = x;
		int ny = y;
		// The + binds before >>, so this is (tx + ax) >> 4. For example, tx 30 heading right
		// probes pixel 34, which is tile 2.
		if (isWalkable(tx + ax >> 4, ty + ay >> 4)) {
			nx = tx;
			ny = ty;
		} else if (tx != x && isWalkable(tx + ax >> 4, y >> 4)) {
			nx = tx;
		} else if (ty != y && isWalkable(x >> 4, ty + ay >> 4)) {
			ny = ty;
		}
		m.x = nx;
		m.y = ny;
		// The layer flags are checked in order: item layer first, then player, else monsters.
		if (itemLayer) {
			GameState.itemSprites.reposition(m, nx, ny);
		} else if (playerLayer) {
			GameState.playerSprites.reposition(m, nx, ny);
		} else {
			GameState.monsterSprites.reposition(m, nx, ny);
		}
	}

	/**
	 * First step (0 up, 1 down, 2 left, 3 right) of a shortest walk over free tiles
	 * from tile (sx, sy) to tile (dx, dy); 10 when already there or no way exists.
	 * With noClip the step heads straight at the goal.
	 */
	public final int findDirection(Mover m, int sx, int sy, int dx, int dy, boolean noClip) {
		if (sx == dx && sy == dy) {
			return 10;
		}
		if (noClip) {
			// Ties on distance head vertically.
			if (Math.abs(dx - sx) > Math.abs(dy - sy)) {
				return dx > sx ? 3 : 2;
			}
			return dy > sy ? 1 : 0;
		}
		if (sx < 0 || sy < 0 || sx >= this.cols || sy >= this.rows
				|| dx < 0 || dy < 0 || dx >= this.cols || dy >= this.rows) {
			return 10;
		}
		int count = this.cols * this.rows;
		// The buffers are reused across calls and reallocated only when the map size changes.
		if (this.distance == null || this.distance.length != count) {
			this.distance = new int[count];
			this.queue = new int[count];
		}
		for (int i = 0; i < count; i++) {
			this.distance[i] = -1;
		}
		// breadth-first from the goal until the start is reached
		int start = sy * this.cols + sx;
		int head = 0;
		int tail = 0;
		int goal = dy * this.cols + dx;
		this.distance[goal] = 0;
		this.queue[tail++] = goal;
		// The search stops as soon as the start is labelled; cells further out keep -1.
		while (head < tail && this.distance[start] < 0) {
			int cell = this.queue[head++];
			int cx = cell % this.cols;
			int cy = cell / this.cols;
			for (int d = 0; d < 4; d++) {
				int nx = cx + (d == 2 ? -1 : d == 3 ? 1 : 0);
				int ny = cy + (d == 0 ? -1 : d == 1 ? 1 : 0);
				if (nx < 0 || ny < 0 || nx >= this.cols || ny >= this.rows) {
					continue;
				}
				int next = ny * this.cols + nx;
				if (this.distance[next] >= 0) {
					continue;
				}
				// The start is allowed to be blocked, so a mover standing on a blocked tile can
				// still walk off it.
				if (next != start && (this.flags[next] & 1) != 0) {
					continue;
				}
				this.distance[next] = this.distance[cell] + 1;
				this.queue[tail++] = next;
			}
		}
		if (this.distance[start] < 0) {
			return 10;
		}
		// The first neighbour one step nearer wins, checked up, down, left, right.
		for (int d = 0; d < 4; d++) {
			int nx = sx + (d == 2 ? -1 : d == 3 ? 1 : 0);
			int ny = sy + (d == 0 ? -1 : d == 1 ? 1 : 0);
			if (nx < 0 || ny < 0 || nx >= this.cols || ny >= this.rows) {
				continue;
			}
			if (this.distance[ny * this.cols + nx] == this.distance[start] - 1) {
				return d;
			}
		}
		return 10;
	}

	/** The script at the tile holding pixel (x, y), when that tile has just been entered. */
	public final ScriptRunner scriptAt(int x, int y) {
		int tx = x >> 4;
		int ty = y >> 4;
		if (tx < 0 || ty < 0 || tx >= this.cols || ty >= this.rows) {
			// Leaving the map clears the memory, so re-entering a script tile fires it again.
			this.lastTile = -1;
			return null;
		}
		int tile = ty * this.cols + tx;
		if (tile == this.lastTile) {
			return null;
		}
		this.lastTile = tile;
		return this.scripts[tile];
	}

	public final void place(ScriptRunner script, int tx, int ty) {
		if (tx < 0 || ty < 0 || tx >= this.cols || ty >= this.rows) {
			return;
		}
		this.scripts[ty * this.cols + tx] = script;
	}

	// Index of the spot of this kind under the hero and facing his way, or -1.
	private int heroSpot(int kind) {
		Hero hero = GameState.player;
		if (hero == null) {
			return -1;
		}
		int tx = hero.baseX >> 4;
		int ty = hero.baseY >> 4;
		int n = this.spotKinds.length >> 1;
		for (int i = 0; i < n; i++) {
			if (this.spotKinds[i << 1] == kind && this.spotKinds[(i << 1) + 1] == hero.direction
					&& this.spots[i << 2] == tx && this.spots[(i << 2) + 1] == ty) {
				return i;
			}
		}
		return -1;
	}

	public final boolean canJump() {
		return heroSpot(1) >= 0;
	}

	public final boolean canFly() {
		return heroSpot(2) >= 0;
	}

	/** Pixels the jump from the hero's spot covers. */
	public final int jumpDistance() {
		int i = heroSpot(1);
		return i < 0 ? 0 : this.spots[(i << 2) + 2];
	}

	/** Tile the flight from the hero's spot ends on: x in the high 16 bits, y in the low 16 bits. */
	public final int flyTarget() {
		int i = heroSpot(2);
		if (i < 0) {
			return 0;
		}
		// y is masked so a negative value cannot spill into x. For example, tile (5, 9) gives
		// 0x00050009.
		return this.spots[(i << 2) + 2] << 16 | this.spots[(i << 2) + 3] & 0xFFFF;
	}

	/**
	 * Lays an icon on the ground near (x, y): item id, or 1000 + gold amount.
	 * (srcX, srcY) is its 16 x 16 cell in the item icon sheet.
	 */
	public final void addIcon(short itemId, int x, int y, int srcX, int srcY) {
		int[] icon = new int[6];
		icon[0] = itemId;
		// The position is jittered around the drop point so that several drops do not lie on one
		// pixel.
		icon[1] = x + GameState.randomRange(-8, 8);
		icon[2] = y + GameState.randomRange(-8, 8);
		icon[3] = srcX;
		icon[4] = srcY;
		this.icons.addElement(icon);
	}

	/** Gives the hero an item (or 1000 + gold) and tells him so. */
	public final void giveItem(short itemId, int count) {
		Hero hero = GameState.player;
		if (hero == null) {
			return;
		}
		StringBuffer sb = new StringBuffer("\u83b7\u5f97");
		if (itemId >= 1000) {
			// For example, id 1050 with count 2 gives 100 gold.
			int gold = (itemId - 1000) * count;
			hero.money += gold;
			sb.append(gold).append("\u91d1");
		} else {
			hero.addItems(itemId, count);
			ItemEntry entry = GameState.getItem(itemId);
			if (entry != null) {
				sb.append(entry.title);
			}
			sb.append('x').append(count);
		}
		if (GameState.screen != null) {
			GameState.screen.enqueueMessage(sb.toString().toCharArray());
		}
	}

	/** Picks up, for the hero, the icons within reach of the mover. */
	public final void pickUpNear(Mover m) {
		// Age 0 means freshly dropped icons are taken too, unlike the delayed pickup in draw.
		pickUp(m, 0);
	}

	/** Takes the mover's tile as already entered: the script there waits until it is left. */
	public final void track(Mover m) {
		int tx = m.baseX >> 4;
		int ty = m.baseY >> 4;
		if (tx < 0 || ty < 0 || tx >= this.cols || ty >= this.rows) {
			this.lastTile = -1;
			return;
		}
		this.lastTile = ty * this.cols + tx;
	}

	private void pickUp(Mover m, int minAge) {
		if (m == null) {
			return;
		}
		// The walk goes backwards so removing an element does not skip the next one.
		for (int i = this.icons.size() - 1; i >= 0; i--) {
			int[] icon = (int[]) this.icons.elementAt(i);
			// Reach is a square: under 16 pixels away on both axes from the mover's base point.
			if (icon[5] >= minAge && Math.abs(icon[1] - m.baseX) < TILE && Math.abs(icon[2] - m.baseY) < TILE) {
				this.icons.removeElementAt(i);
				giveItem((short) icon[0], 1);
			}
		}
	}

	/** Drops the scripts and the trigger memory. */
	public final void reset() {
		for (int i = 0; i < this.scripts.length; i++) {
			this.scripts[i] = null;
		}
		this.lastTile = -1;
	}

	/** Removes the icons lying on the ground. */
	public final void clear() {
		this.icons.removeAllElements();
	}

	/** Draws the ground tiles in view. */
	public final void drawGround(Graphics g, int cameraX, int cameraY) {
		if (this.tileset == null) {
			if (this.tilesetId < 0) {
				return;
			}
			this.tileset = ResourceLoader.getInstance().getImage(this.tilesetId);
			if (this.tileset == null) {
				return;
			}
		}
		int perRow = this.tileset.getWidth() / TILE;
		// The view is 240 x 320 pixels. Negative camera values start at tile 0, and the far edge
		// is clamped to the last row and column.
		int x0 = cameraX < 0 ? 0 : cameraX >> 4;
		int y0 = cameraY < 0 ? 0 : cameraY >> 4;
		int x1 = Math.min(this.cols - 1, cameraX + 240 >> 4);
		int y1 = Math.min(this.rows - 1, cameraY + 320 >> 4);
		for (int ty = y0; ty <= y1; ty++) {
			for (int tx = x0; tx <= x1; tx++) {
				// A tile index counts across the tileset row by row. For example, tile 21 in a
				// 128-pixel-wide set (8 per row) is cell (80, 32).
				int tile = this.ground[ty * this.cols + tx];
				if (tile < 0) {
					continue;
				}
				GameUtil.drawImageRegion(g, this.tileset, tile % perRow * TILE, tile / perRow * TILE, TILE, TILE, 0,
						tx * TILE - cameraX, ty * TILE - cameraY, 20);
			}
		}
	}

	/** Draws the ground icons; the hero picks up those he touches. */
	public final void draw(Graphics g, int cameraX, int cameraY) {
		// Age goes up only here, once per draw, so PICKUP_DELAY counts drawn frames.
		pickUp(GameState.player, PICKUP_DELAY);
		Image sheet = ItemEntry.icons;
		for (int i = 0; i < this.icons.size(); i++) {
			int[] icon = (int[]) this.icons.elementAt(i);
			icon[5]++;
			if (sheet != null) {
				GameUtil.drawImageRegion(g, sheet, icon[3], icon[4], TILE, TILE, 0,
						icon[1] - cameraX - (TILE >> 1), icon[2] - cameraY - TILE, 20);
			}
		}
	}
}
