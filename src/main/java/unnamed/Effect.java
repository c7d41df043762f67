package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Attack or projectile template, read from roleN.dat in the role pack.
 *
 * <p>Layout: short id (the group a monster answers to), short type,
 * short flags (bit 0 centered, 1 onPlayer, 2 aimed, 3 projectile, 4 homing, 5 hitsPlayer,
 * 6 repeatable, 7 tether), int lifetime in ms, short damagePercent,
 * short image id (-1 for none), short cast effect role id (-1 for none),
 * Animation block (the flight), Animation block (the hit; tag -1 for none).</p>
 */
public final class Effect {

	public short id;

	public int type;

	public boolean centered;

	public boolean onPlayer;

	public boolean aimed;

	public boolean projectile;

	public boolean homing;

	public boolean hitsPlayer;

	public boolean repeatable;

	private boolean tether;

	public long lifetime;

	/** Damage in percent of the attack power. */
	public int damagePercent;

	public Image image;

	/** Effect shown on the hero while a projectile heads at him, or null. */
	public Effect castTemplate;

	/** The flight; its id is the effect's animation. */
	public Animation animation;

	public Animation hitAnimation;

	public final void load(String fileName) {
		try {
			DataInputStream in = SceneManager.getInstance().openResource(fileName);
			this.id = in.readShort();
			this.type = in.readShort();
			// Only the low eight bits are used, in the order the class note lists.
			int flags = in.readShort();
			this.centered = (flags & 1) != 0;
			this.onPlayer = (flags & 2) != 0;
			this.aimed = (flags & 4) != 0;
			this.projectile = (flags & 8) != 0;
			this.homing = (flags & 16) != 0;
			this.hitsPlayer = (flags & 32) != 0;
			this.repeatable = (flags & 64) != 0;
			this.tether = (flags & 128) != 0;
			this.lifetime = in.readInt();
			this.damagePercent = in.readShort();
			short imageId = in.readShort();
			short castId = in.readShort();
			this.animation = Animation.readBlock(in);
			this.hitAnimation = Animation.readBlock(in);
			in.close();
			// The file stores -1 for "no image" and "no cast effect", so any negative id skips the
			// lookup.
			if (imageId >= 0) {
				this.image = ResourceLoader.getInstance().getImage(imageId);
			}
			if (castId >= 0) {
				this.castTemplate = SceneManager.getInstance().loadEffect(castId);
			}
		} catch (Exception e) {
		}
	}

	/** True when a line is drawn from the effect to the selected target. */
	public final boolean showsTether() {
		return this.tether;
	}

	/** A new sprite playing this effect's flight, facing down. */
	public final Sprite spawn() {
		Sprite s = new Sprite();
		// This adds one reference to the flight animation and loads it when no sprite holds it
		// yet.
		Effects.getInstance().add(this.animation.animationId, s);
		// The sprite must have its animation id before reset, which restarts it on that id.
		s.animId = this.animation.getPacked(1, 0);
		s.reset();
		return s;
	}
}
