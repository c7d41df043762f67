package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Animation registry keyed by animation id.
 *
 * <p>Each animation is one entry of the pack /anim.idx + /anim.pkg, named by its id in
 * decimal ("96"): the TileMap bytes, then the SpriteFrameInfo bytes. Both are loaded on the
 * first reference and dropped, with their images, when the last reference is released.</p>
 */
public final class Effects {

	private static Effects instance;

	private PackFile pack;

	/** animation id -> SpriteFrameInfo */
	public SortedShortMap entries;

	/** animation id -> TileMap */
	SortedShortMap sheets;

	/** animation id -> int[1] reference count */
	SortedShortMap counts;

	private Effects() {
		this.pack = new PackFile("/anim.idx", "/anim.pkg");
		this.entries = new SortedShortMap(40);
		this.sheets = new SortedShortMap(40);
		this.counts = new SortedShortMap(40);
	}

	public static void init() {
		if (instance == null) {
			instance = new Effects();
		}
	}

	public static Effects getInstance() {
		init();
		return instance;
	}

	/**
	 * Starts a release pass (EntityList.releaseAll, SceneManager.cleanupScene, GameView.resetGame):
	 * the sprites then release their references one by one, and the last release of an
	 * animation drops it; the animations still in use (the hero's) stay.
	 */
	public static void reset() {
		init();
	}

	/** Adds a reference to an animation, loading it on the first one. */
	public void addRef(short id) {
		// The count lives in an int[1] so it can be changed in place without putting it into the
		// map again.
		int[] count = (int[]) counts.get(id);
		if (count != null) {
			count[0]++;
			return;
		}
		// Entries are named by the id in decimal, e.g. id 96 reads the entry "96".
		byte[] data = pack.read(String.valueOf(id));
		if (data == null) {
			return;
		}
		try {
			// one stream over both parts: closing a byte array stream keeps it readable
			ByteArrayInputStream bytes = new ByteArrayInputStream(data);
			TileMap sheet = new TileMap(new DataInputStream(bytes));
			SpriteFrameInfo info = new SpriteFrameInfo();
			info.readFrom(new DataInputStream(bytes));
			// The three maps are filled together and only after both parts parse. A failed read
			// stores nothing, and the next addRef tries again.
			sheets.put(id, sheet);
			entries.put(id, info);
			counts.put(id, new int[] { 1 });
		} catch (Exception e) {
		}
	}

	/** Binds an animation's sheet and images to a sprite. */
	public void add(short id, Sprite s) {
		TileMap sheet = (TileMap) sheets.get(id);
		// A sprite that already owns this sheet is bound again without a new reference. Any other
		// sprite takes one.
		if (sheet == null || s.owner != sheet) {
			addRef(id);
			sheet = (TileMap) sheets.get(id);
			if (sheet == null) {
				return;
			}
			// another sheet: its images must be loaded again
			s.hidden = false;
		}
		s.owner = sheet;
		((SpriteFrameInfo) entries.get(id)).loadInto(s);
	}

	/** Releases one reference; the last one drops the sheet and its images. */
	public void remove(int id) {
		// The maps are keyed on short, so ids above 32767 wrap around here.
		short key = (short) id;
		int[] count = (int[]) counts.get(key);
		if (count == null) {
			return;
		}
		if (--count[0] > 0) {
			return;
		}
		SpriteFrameInfo info = (SpriteFrameInfo) entries.get(key);
		ResourceLoader loader = ResourceLoader.getInstance();
		// A single-frame animation holds one image id; the others hold a list.
		if (info.singleFrame) {
			loader.releaseId(info.imageId);
		} else {
			loader.releaseIds(info.imageIds);
		}
		entries.remove(key);
		sheets.remove(key);
		counts.remove(key);
	}

	/** Releases one reference of the animation owning this sheet. */
	public void release(TileMap sheet) {
		if (sheet == null) {
			return;
		}
		// This is a linear search by identity. Each sheet is stored under one id only, so the
		// first match is the owner.
		for (int i = 0; i < sheets.size; i++) {
			if (sheets.valueAt(i) == sheet) {
				remove(sheets.keyAt(i));
				return;
			}
		}
	}
}
