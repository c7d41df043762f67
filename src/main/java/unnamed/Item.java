/*
 * Represents one inventory item: a shared ItemEntry template plus a per-instance grade, stack
 * count, optional extra effect bytes and four stat deltas. Effects are stored as a byte stream: a
 * short count, then entries each made of a length short, a type short and a payload. Several
 * interpreters walk this stream with one shared static ByteReader. Consumable use changes base
 * stats and current life and qi; equipping and unequipping add and subtract bonus fields on
 * GameState.player; a collector sums stats into an array; and a describer builds display text.
 * Type 15 entries hold per-grade blocks chosen by the item's grade, and write and readWith define
 * the save layout, which must keep the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Item
{
	/**
	 * Looked up from GameState and supplies the id, type, effect bytes and title. Per-instance
	 * changes belong in the fields below, not here.
	 */
	public ItemEntry template;
	/**
	 * Selects which per-grade block of a type 15 effect is used. Values above a block's max grade
	 * are clamped to it, and values of 1 or less pick the first block.
	 */
	public short grade = 1;
	/**
	 * Number of effect entries in extraData. That buffer carries no count of its own, so this
	 * value must be kept in step with it.
	 */
	public int extraCount;
	public byte[] extraData;
	public int count = 1;
	//helper objects
	private static ByteReader reader;
	public static Item EMPTY;
	public static boolean hasHalfPriceCard;
	public static int lifeStonesBought;
	public static int qiStonesBought;
	public static int attackStonesBought;
	public static int defenseStonesBought;
	//stat adjustments added to the player on equip and saved with the item
	public int attackDelta;
	public int defenseDelta;
	public int critDelta;
	public int dodgeDelta;

	static
	{
		reader = new ByteReader();
		EMPTY = new Item();
	}

	/**
	 * The template comes from GameState.getItem, so the item table must be loaded before items are
	 * built by id.
	 */
	public Item(short id)
	{
		this.template = GameState.getItem(id);
	}

	public Item(ItemEntry itempattern)
	{
		this.template = itempattern;
	}

	public Item()
	{}

	public static boolean isValid() { return true; }

	public final short getId()
	{
		return this.template.id;
	}

	public final int getType()
	{
		return this.template.type;
	}
	//applies the item's use effects to the player
	public final void applyEffects()
	{
		// Template ids 17 to 20 also increment a GameState counter variable. Effects run through
		// applyOwnEffect, which changes base stats and current life and qi rather than the equip
		// bonus fields.
		if(this.template.id >= 17 && this.template.id <= 20)
		{
			GameState.addVariable("回复药", 1);
		}
		Hero player = GameState.player;
		// Old maxima are captured before any effect runs, so the animations at the end can show
		// before and after values. recalculate must run before those animations so maxLife and
		// maxQi hold the new totals.
		int oldMaxLife = player.maxLife;
		int oldMaxQi = player.maxQi;
		Item.reader.setData(this.template.effectData);
		int effectCount = Item.reader.readShort();
		this.applyOwnEffects(reader, effectCount);
		// Extra entries are read straight from extraData using extraCount, because that buffer has
		// no leading count.
		if(this.extraCount > 0)
		{
			Item.reader.setData(extraData);
			this.applyOwnEffects(Item.reader, this.extraCount);
		}
		player.recalculate();
		if(this.template.id == 21)
		{
			GameState.screen.animateMaxLife(oldMaxLife, player.maxLife);
		}
		if(this.template.id == 30)
		{
			GameState.screen.animateMaxQi(oldMaxQi, player.maxQi);
		}
		if(this.template.id == 127)
		{
			GameState.player.fillRage();
		}
	}

	/**
	 * Runs this item's effects against another item through applyBlockEffect, which acts only on
	 * type 3 (fills qi to max) and type 23 (sets GameView.equipBusy). The GameState counter is
	 * bumped once per call, before any effect runs.
	 */
	public final void applyTo(Item otherItem)
	{
		GameState.addVariable("使用补气石", 1);
		reader.setData(this.template.effectData);
		int effectCount = reader.readShort();
		this.applyEffectsTo(otherItem, reader, effectCount);
		if(this.extraCount > 0)
		{
			reader.setData(this.extraData);
			this.applyEffectsTo(otherItem, reader, this.extraCount);
		}
	}

	/**
	 * Sets rather than adds, so a second type 24 effect overwrites the first.
	 */
	private static void setExtraCrit(ByteReader reader)
	{
		int amount = reader.readInt();
		GameState.player.extraCrit = amount;
	}

	private static void resetExtraCrit(ByteReader reader)
	{
		// The amount is read only to move the reader past it; the value becomes zero regardless.
		reader.readInt();
		GameState.player.extraCrit = 0;
	}

	private static void setExtraDodge(ByteReader reader)
	{
		int amount = reader.readInt();
		GameState.player.extraDodge = amount;
	}

	private static void resetExtraDodge(ByteReader reader)
	{
		reader.readInt();
		GameState.player.extraDodge = 0;
	}

	//replaces the last frame images of the player with the given image ids
	private static void swapImages(ByteReader reader)
	{
		// The payload is a count byte, then that many image id shorts. The n-th id replaces frame
		// length-1-n: with 10 frames and a count of 2, the ids go to frames 9 and 8.
		byte count = reader.readByte();
		Hero player = GameState.player;
		int last = player.frames.length - 1;
		ResourceLoader loader = ResourceLoader.getInstance();
		SpriteFrameInfo frame = (SpriteFrameInfo) Effects.getInstance().entries.get(player.animation.animationId);
		for(int i = 0; i < count; ++i)
		{
			short imageId = reader.readShort();
			Image oldImage = player.frames[last - i];
			player.frames[last - i] = loader.getImage(imageId);
			// Keeps the entry for the player's current animation recording the same ids as the
			// loaded frames.
			frame.imageIds[last - i] = imageId;
			// The old image is released only after the new one has been loaded and stored in the
			// frame array.
			loader.releaseImage(oldImage);
		}
	}

	private void applyOwnEffects(ByteReader reader, int effectCount)
	{
		// Each entry's length short is read and dropped. The handler must consume exactly its
		// payload so the next entry lines up.
		for(int i = 0; i < effectCount; ++i)
		{
			reader.readShort();
			this.applyOwnEffect(reader);
		}
	}

	private void applyEffectsTo(Item otherItem, ByteReader reader, int effectCount)
	{
		for(int i = 0; i < effectCount; ++i)
		{
			reader.readShort();
			this.applyBlockEffect(reader, otherItem);
		}
	}

	//sums up the item's stat bonuses as they would be at the given grade
	public final int[] computeStats(int grade)
	{
		// The grade is swapped in temporarily because collectNested picks its block from
		// this.grade, then it is restored. For example, a grade 2 item passed 3 sums the grade 3
		// block and stays at grade 2.
		int oldGrade = this.grade;
		this.grade = (short) grade;
		int[] stats = new int[7]; //in order: attack, defense, max life, max qi, hit, crit, dodge
		this.collectStats(stats);
		if(this.extraCount > 0)
		{
			reader.setData(this.extraData);
			this.collectStatsN(reader, this.extraCount, stats);
		}
		this.grade = (short) oldGrade;
		return stats;
	}

	private void collectStats(int[] statSum)
	{
		reader.setData(this.template.effectData); //sets the reader object to read data from the current equipment
		int effectCount = reader.readShort();
		this.collectStatsN(reader, effectCount, statSum);
	}

	private void collectStatsN(ByteReader reader, int effectCount, int[] statSum)
	{
		for(int i = 0; i < effectCount; ++i)
		{
			// The length counts the type short plus the payload, which is why an unhandled type is
			// skipped by length minus 2.
			int nextElementLength = reader.readShort();
			this.collectStat(reader, statSum, nextElementLength);
		}
	}

	private void collectStat(ByteReader reader, int[] statSum, int nextEffectLength)
	{
		int effectType = reader.readShort();
		switch(effectType)
		{
		case 4:
		{
			this.addMaxLifeStat(reader, statSum);
			break;
		}
		case 5:
		{
			this.addMaxQiStat(reader, statSum);
			break;
		}
		case 6:
		{
			this.addAttackStat(reader, statSum);
			break;
		}
		case 7:
		{
			this.addDefenseStat(reader, statSum);
			break;
		}
		case 8:
		{
			this.addCritStat(reader, statSum);
			break;
		}
		case 9:
		{
			this.addHitStat(reader, statSum);
			break;
		}
		case 10:
		{
			this.addDodgeStat(reader, statSum);
			break;
		}
		case 15:
		{
			// Type 15 descends into the block for the current grade and adds its stats into the
			// same array.
			this.collectNested(reader, statSum);
			break;
		}
		default:
		{
			// Types without a stat are skipped whole. A type 0 entry of length 6 skips its 4
			// payload bytes after the 2-byte type already read.
			reader.skip(nextEffectLength - 2);
		}
		}
	}

	/**
	 * Equip path: entries go through applyEffect, which throws on any type it does not handle,
	 * then this instance's deltas are added. Crit and dodge bonuses are capped at 100 after the
	 * adding.
	 */
	public final void applyStatDeltas()
	{
		reader.setData(this.template.effectData);
		int effectCount = reader.readShort();
		this.applyEquipEffects(reader, effectCount);
		if(this.extraCount > 0)
		{
			reader.setData(this.extraData);
			this.applyEquipEffects(reader, this.extraCount);
		}
		Hero player = GameState.player;
		player.attackBonus += this.attackDelta;
		player.defenseBonus += this.defenseDelta;
		player.critBonus += this.critDelta;
		if(player.critBonus > 100) player.critBonus = 100;
		player.dodgeBonus += this.dodgeDelta;
		if(player.dodgeBonus > 100) player.dodgeBonus = 100;
		// For template 120, the damage reduction of 30 and the mirror flag are decided from
		// player.qi at the moment this runs.
		if(this.template.id == 120)
		{
			if(player.qi > 0)
			{
				GameState.player.damageReduction = 30;
				player.mirrorActive = true;
			}
			else
			{
				GameState.player.damageReduction = 0;
				player.mirrorActive = false;
			}
		}
		// Type 3 items also restart a panel animation on the screen.
		if(this.getType() == 3)
		{
			GameState.screen.restartPanelAnimation();
		}
	}

	public final boolean isUsable()
	{
		return isUsableType(this.template.type);
	}

	public static boolean isUsableType(int type)
	{
		// Type 7 is usable but not in the consumable set, so it never stacks.
		return type == 0 || type == 8 || type == 9 || type == 7;
	}

	public static boolean isUsedAtOnce(short id)
	{
		return id == 21 || id == 30  || id == 32 || id == 33;
	}

	public static boolean isPotion(short id)
	{
		return id == 17 || id == 19 || id == 160 || id == 161 || id == 127;
	}

	private static boolean isConsumableType(int type)
	{
		return type == 0 || type == 8 || type == 9;
	}

	public final boolean isStackable()
	{
		// Template 127 is excluded even when its type is consumable, so each copy stays a separate
		// item.
		return isConsumableType(this.template.type) && this.template.id != 127;
	}

	//types 1 to 4 go into the equipment slots (slot = type - 1)
	public final boolean isEquipment()
	{
		int type = this.template.type;
		return type >= 1 && type <= 4;
	}

	public final boolean canUpgrade()
	{
		// Checks only the template's entries, for the first type 15 effect, and compares grade
		// against its max grade byte. With no type 15 entry, or a grade at or above the max, the
		// result is false. For example, with a max of 5, grade 4 gives true and grade 5 gives
		// false.
		ByteReader reader = Item.reader;
		Item.reader.setData(this.template.effectData);
		int effectCount = reader.readShort();
		int index = 0;
		while(index < effectCount)
		{
			int effectLength = reader.readShort();
			if(reader.readShort() != 15)
			{
				 // Not type 15: skip the payload, since the length already counts the type short
				 // just read.
				 reader.skip(effectLength - 2);
				 ++index;
			}
			else
			{
				byte maxGrade = reader.readByte();
				if(this.grade >= maxGrade)
				{
					return false;
				}
				return true;
			}
		}
		return false;
	}

	private void applyEquipEffects(ByteReader reader, int effectCount)
	{
		for(int i = 0; i < effectCount; ++i)
		{
			reader.readShort();
			this.applyEffect(reader);
		}
	}

	public final void revertStats()
	{
		// Undoes applyStatDeltas through revertEffect. Bonuses are clamped at 100 on apply and at
		// 0 here, so a round trip can shift values: critBonus 90 with critDelta 20 becomes 100,
		// then 80.
		Hero player;
		reader.setData(this.template.effectData);
		int effectCount = reader.readShort();
		this.revertEffects(reader, effectCount);
		if(this.extraCount > 0)
		{
			reader = new ByteReader(this.extraData);
			this.revertEffects(reader, this.extraCount);
		}
		player = GameState.player;
		player.attackBonus -= this.attackDelta;
		player.defenseBonus -= this.defenseDelta;
		player.critBonus -= this.critDelta;
		if(player.critBonus < 0) player.critBonus = 0;
		player.dodgeBonus -= this.dodgeDelta;
		if(player.dodgeBonus < 0) player.dodgeBonus = 0;
		// Template 120 always clears the mirror flag and sets damage reduction to 0, rather than
		// subtracting 30.
		if(this.template.id == 120)
		{
			player.mirrorActive = false;
			GameState.player.damageReduction = 0;
		}
	}

	private void revertEffects(ByteReader reader, int effectCount)
	{
		for(int i = 0; i < effectCount; ++i)
		{
			reader.readShort();
			this.revertEffect(reader);
		}
	}

	public final String describeEffects()
	{
		// The result is the template descriptions, then a single space, then the extra
		// descriptions.
		reader.setData(this.template.effectData);
		StringBuffer info = new StringBuffer();
		int effectCount = reader.readShort();
		this.appendDescriptions(reader, effectCount, info);
		if(this.extraCount > 0)
		{
			info.append(' ');
			reader = new ByteReader(this.extraData);
			this.appendDescriptions(reader, this.extraCount, info);
		}
		return info.toString();
	}

	private void appendDescriptions(ByteReader reader, int effectCount, StringBuffer info)
	{
		String effect;
		// A space follows each non-empty description except the final entry's. Unknown types
		// return an empty string and add nothing, and type 19 returns null and is dropped.
		int lastIndex = effectCount - 1;
		for(int i = 0; i < effectCount; ++i)
		{
			if((effect = this.describeEffect(reader, reader.readShort())) != null)
			{
				info.append(effect);
				if(effect.length() > 0 && i != lastIndex)
				{
					info.append(" ");
				}
			}
		}
	}

	public final void write(DataOutputStream ds) throws IOException
	{
		// Save layout: id short, grade short, count int, and a flag. If the flag is set,
		// extraCount short, byte length short and the bytes follow. Then come the attack, dodge,
		// crit and defense deltas as shorts. writeShort keeps only the low 16 bits, so values
		// outside the short range do not survive a save.
		ds.writeShort(this.template.id);
		ds.writeShort(this.grade);
		ds.writeInt(this.count);
		if(this.extraData != null)
		{
			ds.writeBoolean(true);
			ds.writeShort(this.extraCount);
			ds.writeShort(this.extraData.length);
			ds.write(this.extraData);
		}
		else
		{
			ds.writeBoolean(false);
		}
		ds.writeShort(this.attackDelta);
		ds.writeShort(this.dodgeDelta);
		ds.writeShort(this.critDelta);
		ds.writeShort(this.defenseDelta);
	}

	public final void read(DataInputStream ds) throws IOException
	{
		// The id is read here and handed on so readWith can resolve the template before reading
		// the rest.
		this.readWith(ds, ds.readShort());
	}

	private void readWith(DataInputStream ds, short id) throws IOException
	{
		this.template = GameState.getItem(id);
		this.grade = ds.readShort();
		this.count = ds.readInt();
		// Without the flag, the item keeps whatever extraCount and extraData it already had; a
		// freshly built item has 0 and null.
		if(ds.readBoolean())
		{
			this.extraCount = ds.readShort();
			this.extraData = new byte[ds.readShort()];
			ds.readFully(this.extraData);
		}
		this.attackDelta = ds.readShort();
		this.dodgeDelta = ds.readShort();
		this.critDelta = ds.readShort();
		this.defenseDelta = ds.readShort();
	}

	private String describeEffect(ByteReader reader, int effectLength)
	{
		// Reads the type short and passes the entry length along; only type 19 uses that length,
		// to skip its payload.
		return this.describeEffectType(reader, reader.readShort(), effectLength);
	}

	private String describeEffectType(ByteReader reader, int effectType, int effectLength)
	{
		switch (effectType)
		{
		case 0:
			return describeLifeBonus(reader);
		case 1:
			return describeFullLife();
		case 2:
			return describeQiBonus(reader);
		case 3:
			return describeFullQi();
		case 4:
			return describeMaxLifeBonus(reader);
		case 5:
			return describeMaxQiBonus(reader);
		case 6:
			return describeAttackBonus(reader);
		case 7:
			return describeDefenseBonus(reader);
		case 8:
			return describeCritBonus(reader);
		case 9:
			return describeHitBonus(reader);
		case 10:
			return describeDodgeBonus(reader);
		case 11:
			return describeClearBadState();
		case 12:
			return describeBuff(reader);
		case 13:
			return describeSpeedBonus(reader);
		case 14:
			return ignoreString(reader);
		case 15:
			return describeNestedEffects(reader);
		// Type 19 has no text and returns null, so callers drop it entirely instead of treating it
		// like an unknown type.
		case 19:
			reader.skip(effectLength - 2);
			break;
		case 20:
			return describeRestoreMain();
		case 23:
			return describeSoulBonus(reader);
		case 26:
			return describeSpiritBonus(reader);
		default:
			return "";
		}
		return null;
	}

	private static void addLifeBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		GameState.player.heal(amount);
	}

	private static String describeLifeBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		return new StringBuffer().append("\u8865\u5145\u751f\u547d:").append(amount).toString();
	}

	private static void addQiBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		GameState.player.addQi(amount);
	}

	private static String describeQiBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		return new StringBuffer().append("\u8865\u5145\u771f\u6c14").append(amount).toString();
	}

	private static void restoreLife()
	{
		GameState.player.hpReset();
	}

	private static String describeFullLife()
	{
		return "\u8865\u6ee1\u751f\u547d";
	}

	private static void restoreQi()
	{
		GameState.player.qiReset();
	}

	private static String describeFullQi()
	{
		return "\u8865\u6ee1\u771f\u6c14";
	}

	private static void addMaxLifeBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.lifeBonus += amount;
	}

	private static void subMaxLifeBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.lifeBonus -= amount;
	}

	private static void addBaseMaxLife(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.baseLife += amount;
	}

	private static String describeMaxLifeBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		return new StringBuffer().append("\u589e\u52a0\u751f\u547d\u4e0a\u9650").append(amount).toString();
	}

	private static void addMaxLifeStat(ByteReader reader, int[] stats)
	{
		int amount = reader.readInt();
		stats[2] += amount;
	}

	private static void addMaxQiBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.qiBonus += amount;
	}

	private static void subMaxQiBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.qiBonus -= amount;
	}

	private static void addBaseMaxQi(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.baseQi += amount;
	}

	private static String describeMaxQiBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		return new StringBuffer().append("\u589e\u52a0\u771f\u6c14\u4e0a\u9650").append(amount).toString();
	}

	private static void addMaxQiStat(ByteReader reader, int[] stats)
	{
		int amount = reader.readInt();
		stats[3] += amount;
	}

	private static void addAttackBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.attackBonus += amount;
	}

	private static void subAttackBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.attackBonus -= amount;
	}

	private static void addBaseAttack(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.baseAttack += amount;
	}

	private static String describeAttackBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		return new StringBuffer().append("\u653b\u51fb\u529b").append(amount).toString();
	}

	private static void addAttackStat(ByteReader reader, int[] stats)
	{
		int amount = reader.readInt();
		stats[0] += amount;
	}

	private static void addDefenseBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.defenseBonus += amount;
	}

	private static void subDefenseBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.defenseBonus -= amount;
	}

	private static void addBaseDefense(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.baseDefense += amount;
	}

	private static String describeDefenseBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		return new StringBuffer().append("\u9632\u5fa1\u529b").append(amount).toString();
	}

	private static void addDefenseStat(ByteReader reader, int[] stats)
	{
		int amount = reader.readInt();
		stats[1] += amount;
	}

	private static void addCritBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.critBonus += amount;
	}

	private static void subCritBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.critBonus -= amount;
	}

	private static void addBaseCrit(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.baseCrit += amount;
	}

	private static String describeCritBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		return new StringBuffer().append("\u589e\u52a0\u66b4\u51fb\u7387").append(amount).toString();
	}

	private static void addCritStat(ByteReader reader, int[] stats)
	{
		int amount = reader.readInt();
		stats[5] += amount;
	}

	private static void addHitBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.hitBonus += amount;
	}

	private static void subHitBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.hitBonus -= amount;
	}

	private static void addBaseHit(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.baseHit += amount;
	}

	private static String describeHitBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		return new StringBuffer().append("\u589e\u52a0\u547d\u4e2d\u7387").append(amount).toString();
	}

	private static void addHitStat(ByteReader reader, int[] stats)
	{
		int amount = reader.readInt();
		stats[4] += amount;
	}

	private static void addDodgeBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.dodgeBonus += amount;
	}

	private static void subDodgeBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		player.dodgeBonus -= amount;
	}

	private static void addDivinePower(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		// Divine power is gained only while equipped slot 3 holds an item, and it is capped at
		// 100.
		if(player.equipped[3] == null)
		{
			return;
		}
		player.power += amount;
		if(player.power >= 100)
		{
			player.power = 100;
		}
	}

	private static String describeSpiritBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		return new StringBuffer().append("\u589e\u52a0\u795e\u529b").append(amount).toString();
	}

	private static String describeSoulBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		return new StringBuffer().append("\u589e\u52a0\u7075\u529b").append(amount).toString();
	}

	private static void addDodgeCapped(ByteReader reader)
	{
		int amount = reader.readInt();
		Hero player;
		player = GameState.player;
		// Unlike the other base stat additions, base dodge is capped at 100.
		player.baseDodge += amount;
		if(GameState.player.baseDodge > 100)
		{
			GameState.player.baseDodge = 100;
		}
	}

	private static String describeDodgeBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		return new StringBuffer().append("\u589e\u52a0\u95ea\u907f\u7387").append(amount).toString();
	}

	private static void addDodgeStat(ByteReader reader, int[] stats)
	{
		int amount = reader.readInt();
		stats[6] += amount;
	}

	private static void addSpeedBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		((FrameInfo) GameState.player.animations[1]).addSpeed(amount + GameState.player.moveSpeedBonus);
		GameState.player.animation.apply(GameState.player);
		GameState.player.itemSpeedBonus += amount;
	}

	private static void subSpeedBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		((FrameInfo) GameState.player.animations[1]).addSpeed(- amount - GameState.player.moveSpeedBonus);
		GameState.player.animation.apply(GameState.player);
		GameState.player.itemSpeedBonus -= amount;
	}

	private static String describeSpeedBonus(ByteReader reader)
	{
		int amount = reader.readInt();
		return new StringBuffer().append("\u589e\u52a0\u901f\u5ea6").append(amount).toString();
	}

	private static void clearMainState()
	{
		// The active aura is ended on the player before the reference is dropped.
		if (GameState.player.aura != null)
			GameState.player.aura.end(GameState.player);
		GameState.player.aura = null;
	}

	private static String describeClearBadState()
	{
		return "\u6e05\u9664\u4e3b\u89d2\u4e0d\u826f\u72b6\u6001";
	}

	private static void applyBuff(ByteReader reader)
	{
		Skill buff;
		(buff = new Skill()).read(reader);
		GameState.player.hitAura = buff;
	}

	private static void removeBuff(ByteReader reader)
	{
		Skill buff;
		(buff = new Skill()).read(reader);
		GameState.player.hitAura = null;
	}

	private static String describeBuff(ByteReader reader)
	{
		Skill buff;
		(buff = new Skill()).read(reader);
		return buff.describe();
	}

	private static void runDropScript(ByteReader reader)
	{
		String scriptName = reader.readUtf();
		ScriptRunner runner;
		(runner = (ScriptRunner) GameState.dropTables.get(scriptName)).reset();
		runner.run();
		if(!runner.isFinished()) GameState.activeScript = runner;
	}

	private static String ignoreString(ByteReader reader)
	{
		reader.readUtf();
		return "";
	}

	private static void restoreMain()
	{
		// Heals by the full max life and adds the full max qi.
		GameState.player.heal(GameState.player.maxLife);
		GameState.player.addQi(GameState.player.maxQi);
	}

	private static String describeRestoreMain()
	{
		return "\u590d\u6d3b\u4e3b\u89d2";
	}

	private void applyNested(ByteReader reader)
	{
		this.parseEffects(reader, 0);
	}

	//mode 0 applies, mode 1 reverts and mode 2 describes the effects of the current grade
	private String parseEffects(ByteReader reader, int mode)
	{
		// After the type comes a max grade byte, then one block per grade, each starting with a
		// short giving the length of the rest of the block. The grade is clamped to the max and
		// earlier blocks are skipped: grade 3 with a max of 5 skips blocks 1 and 2, then reads
		// block 3.
		short neededGrade = this.grade;
		byte maxGrade = reader.readByte();
		if(neededGrade >= maxGrade) neededGrade = maxGrade;
		int level = 1;
		while(level < neededGrade)
		{
			reader.skip(reader.readShort());
			++level;
		}
		// The chosen block's length and three header fields are read and ignored; only the effect
		// count and the entries after it are used here.
		reader.readShort();
		reader.readByte();
		reader.readShort();
		reader.readByte();
		byte effectCount = reader.readByte();
		StringBuffer description = new StringBuffer();
		int index = 0;
		while(index < effectCount)
		{
			short effectLength = reader.readShort();
			// effectLength matters only in describe mode; apply and revert rely on each handler
			// consuming exactly its payload.
			switch(mode)
			{
			case 0:
				this.applyEffect(reader);
				break;
			case 1:
				this.revertEffect(reader);
				break;
			case 2:
				String desc;
				if((desc = this.describeEffect(reader, effectLength)) != null)
				{
					description.append(desc);
					if(index != effectCount - 1)
					{
						description.append(" ");
					}
				}
			}
			++index;
		}
		// Later grade blocks are skipped so the reader ends up at the next entry of the outer
		// list.
		int remaining = neededGrade + 1;
		while(remaining < maxGrade)
		{
			reader.skip(reader.readShort());
			++remaining;
		}
		return description.toString();
	}

	private void applyNestedReverse(ByteReader reader)
	{
		this.parseEffects(reader, 1);
	}

	private String describeNestedEffects(ByteReader reader)
	{
		return this.parseEffects(reader, 2);
	}

	private void collectNested(ByteReader reader, int[] stats)
	{
		// Same walk as parseEffects, but each entry goes to collectStat, so unknown types inside
		// are skipped by length rather than throwing.
		short neededGrade = this.grade;
		byte maxGrade = reader.readByte();
		if(neededGrade >= maxGrade) neededGrade = maxGrade;
		int level = 1;
		while(level < neededGrade)
		{
			reader.skip(reader.readShort());
			++level;
		}
		reader.readShort();
		reader.readByte();
		reader.readShort();
		reader.readByte();
		byte effectCount = reader.readByte();
		int index = 0;
		while(index < effectCount)
		{
			int nextEffectLength = reader.readShort();
			this.collectStat(reader, stats, nextEffectLength);
			++index;
		}
		int remaining = neededGrade + 1;
		while(remaining < maxGrade)
		{
			reader.skip(reader.readShort());
			++remaining;
		}
	}

	private void applyEffect(ByteReader reader)
	{
		short effectType = reader.readShort();
		System.out.println(new StringBuffer().append("effectType=").append(effectType).toString());
		switch(effectType)
		{
		case 4:
			addMaxLifeBonus(reader);
			break;
		case 5:
			addMaxQiBonus(reader);
			break;
		case 6:
			addAttackBonus(reader);
			break;
		case 7:
			addDefenseBonus(reader);
			break;
		case 8:
			addCritBonus(reader);
			break;
		case 9:
			addHitBonus(reader);
			break;
		case 10:
			addDodgeBonus(reader);
			break;
		case 12:
			applyBuff(reader);
			break;
		case 13:
			addSpeedBonus(reader);
			break;
		case 15:
			applyNested(reader);
			break;
		case 19:
			swapImages(reader);
			break;
		case 22:
			addDamageReduction(reader);
			break;
		case 24:
			setExtraCrit(reader);
			break;
		case 25:
			setExtraDodge(reader);
			break;
		default:
			// Unlike applyOwnEffect and revertEffect, an unhandled type here throws, with the
			// template type, effect type and title in the message. Equipment data can therefore
			// hold only the types listed above.
			throw new RuntimeException(new StringBuffer().append("\u6ca1\u6709\u627e\u5230\u8fd9\u4e2a\u7269\u54c1\u7684\u5b89\u88c5\u6548\u679c:").append(this.template.type).append(";\u6548\u679c=").append(effectType).append(";name=").append(new String(this.template.title)).toString());
		}
	}

	private static void addDamageReduction(ByteReader reader)
	{
		Hero player;
		int amount = reader.readInt();
		player = GameState.player;
		player.damageReduction += amount;
	}

	private static void applyBlockEffect(ByteReader reader, Item otherItem)
	{
		// Type 3 has no payload; type 23 reads and drops its int.
		switch(reader.readShort())
		{
		case 3:
			GameState.player.qi = GameState.player.maxQi;
			break;
		case 23:
			GameView.equipBusy = true;
			reader.readInt();
		}
	}

	private void applyOwnEffect(ByteReader reader)
	{
		// Consumable path: changes base fields (baseAttack and so on) and current life and qi. A
		// type not listed here does nothing.
		switch(reader.readShort())
		{
		case 0:
			addLifeBonus(reader);
			break;
		case 1:
			restoreLife();
			break;
		case 2:
			addQiBonus(reader);
			break;
		case 3:
			restoreQi();
			break;
		case 4:
			addBaseMaxLife(reader);
			break;
		case 5:
			addBaseMaxQi(reader);
			break;
		case 6:
			addBaseAttack(reader);
			break;
		case 7:
			addBaseDefense(reader);
			break;
		case 8:
			addBaseCrit(reader);
			break;
		case 9:
			addBaseHit(reader);
			break;
		case 10:
			addDodgeCapped(reader);
			break;
		case 11:
			clearMainState();
			break;
		case 14:
			runDropScript(reader);
			break;
		case 20:
			restoreMain();
			break;
		case 26:
			addDivinePower(reader);
		}
	}

	private void revertEffect(ByteReader reader)
	{
		switch(reader.readShort())
		{
		case 4:
			subMaxLifeBonus(reader);
			break;
		case 5:
			subMaxQiBonus(reader);
			break;
		case 6:
			subAttackBonus(reader);
			break;
		case 7:
			subDefenseBonus(reader);
			break;
		case 8:
			subCritBonus(reader);
			break;
		case 9:
			subHitBonus(reader);
			break;
		case 10:
			subDodgeBonus(reader);
			break;
		case 12:
			removeBuff(reader);
			break;
		case 13:
			subSpeedBonus(reader);
			break;
		case 15:
			applyNestedReverse(reader);
			break;
		case 19:
			// The type 19 payload is a count byte plus that many image id shorts, skipped as count
			// times 2 bytes; for example, 3 ids skip 6 bytes. The swapped images are not put back.
			reader.skip(reader.readByteValue() << 1);
			break;
		case 22:
			subDamageReduction(reader);
			break;
		case 24:
			resetExtraCrit(reader);
			break;
		case 25:
			resetExtraDodge(reader);
		}
	}

	private static void subDamageReduction(ByteReader reader)
	{
		Hero player;
		int amount = reader.readInt();
		player = GameState.player;
		player.damageReduction -= amount;
	}

	public static int colorFor(int quality)
	{
		// Maps quality 0 to 3 to color ints; any other value gets the same color as quality 0.
		switch(quality)
		{
		case 0:
			return 16777215;
		case 1:
			return 65280;
		case 2:
			return 255;
		case 3:
			return 16711935;
		default:
			return 16777215;
		}
	}
}
