/*
 * Tracks kill-count goals for a task. load reads monster names and target counts from the mission
 * stream, and reset zeroes the matching GameState counters. onTick compares those counters with
 * the targets, records and announces new counts, and sets goalMet when every target is reached.
 * render draws one status line per target using BitmapFont.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class CountTask extends Task
{
	public String[] monsterNames;
	public int[] targets;
	/**
	 * The last kill count recorded for each target, parallel to monsterNames and targets.
	 */
	private byte[] progress;

	public final void load(DataInputStream stream) throws IOException
	{
		super.load(stream);
		
		// The entry count is read as a signed short, and each entry is a UTF name followed by a
		// short target.
		final short count = stream.readShort();
		
		this.monsterNames = new String[count];
		this.targets = new int[count];
		this.progress = new byte[count];
		
		for (int i = 0; i < count; i++)
		{
			this.monsterNames[i] = stream.readUTF();
			this.targets[i] = stream.readShort();
		}
	}
	
	public final void reset()
	{
		super.reset();
		
		final int count = this.monsterNames.length;
		
		for (int i = 0; i < count; i++)
		{
			// Kill counters live in GameState under the monster's name, so a reset also clears
			// them for any other reader of that name.
			GameState.setVariable(this.monsterNames[i], 0);
			this.progress[i] = 0;			
		}
	}
	
	// Draws one line per target and returns the height used in pixels
	public final int render(final Graphics g, final int x, final int y, final int width)
	{
		final int count = monsterNames.length;
		
		for (int i = 0; i < count; i++)
		{
			final StringBuffer sb = new StringBuffer();
			sb.append("杀死").append(monsterNames[i]).append('(');
			
			// Once the task is met, every line shows complete; the named special monster never
			// shows numbers until then.
			if (this.goalMet)
			{
				sb.append("完成)");
				BitmapFont.getInstance().drawTextAt(g, sb.toString().toCharArray(), x, y + 3 + i * 14);
			}
			else if (monsterNames[i].equals("妖族护法"))
			{
				sb.append("未完成)");
				BitmapFont.getInstance().drawTextAt(g, sb.toString().toCharArray(), x, y + 3 + i * 14);
			}
			else
			{
				sb.append(progress[i]).append('/').append(targets[i]).append(')');
				BitmapFont.getInstance().drawTextAt(g, sb.toString().toCharArray(), x, y + 3 + i * 14);
			}
		}
		
		// Rows are 14 pixels apart, starting 3 below y, so 3 targets return 42.
		return 14 * count;
	}

	public final void onTick()
	{
		if (this.update())
		{
			return;
		}
		
		// goalMet starts true and is cleared by any target with no kills, with an unchanged count
		// below target, or with a fresh count still below target.
		this.goalMet = true;
		
		final int count = this.monsterNames.length;
		
		for (int i = 0; i < count; i++)
		{
			final int killed = GameState.getVariable(this.monsterNames[i]);
			
			if (killed == 0)
			{
				this.goalMet = false;
			}
			else if (killed < this.targets[i] && killed == this.progress[i])
			{
				this.goalMet = false;
			}
			else if (killed <= this.targets[i] && killed != this.progress[i])
			{
				progress[i] = (byte) killed;
				
				if (monsterNames[i].equals("妖族护法"))
				{
					GameState.screen.enqueueMessage((this.monsterNames[i] + "完成").toCharArray());
				}
				else
				{
					GameState.screen.enqueueMessage((this.monsterNames[i] + killed + "/" + this.targets[i]).toCharArray());
					
					if (killed < this.targets[i])
					{
						this.goalMet = false;
					}
				}
			}
		}
		
		// Only a task without a parent starts itself on completion, after which update runs again.
		if (this.goalMet && this.parent == null)
		{
			this.start();
		}
		
		if (this.update())
		{
			return;
		}
	}
}
