package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class CountTask extends Task
{
	public String[] taskNames;
	public int[] targets;
	private byte[] progress;

	public final void load(DataInputStream stream) throws IOException
	{
		super.load(stream);
		
		final short count = stream.readShort();
		
		this.taskNames = new String[count];
		this.targets = new int[count];
		this.progress = new byte[count];
		
		for (int i = 0; i < count; i++)
		{
			this.taskNames[i] = stream.readUTF();
			this.targets[i] = stream.readShort();
		}
	}
	
	public final void reset()
	{
		super.reset();
		
		final int count = this.taskNames.length;
		
		for (int i = 0; i < count; i++)
		{
			GameState.setVariable(this.taskNames[i], 0);
			this.progress[i] = 0;			
		}
	}
	
	// Draws one line per target and returns the height used in pixels
	public final int render(final Graphics g, final int x, final int y, final int reserved)
	{
		final int count = taskNames.length;
		
		for (int i = 0; i < count; i++)
		{
			final StringBuffer sb = new StringBuffer();
			sb.append("杀死").append(taskNames[i]).append('(');
			
			if (this.active)
			{
				sb.append("完成)");
				BitmapFont.getInstance().drawTextAt(g, sb.toString().toCharArray(), x, y + 3 + i * 14);
			}
			else if (taskNames[i].equals("妖族护法"))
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
		
		return 14 * count;
	}

	public final void onTick()
	{
		if (this.update())
		{
			return;
		}
		
		this.active = true;
		
		final int count = this.taskNames.length;
		
		for (int i = 0; i < count; i++)
		{
			final int count2 = GameState.getVariable(this.taskNames[i]);
			
			if (count2 == 0)
			{
				this.active = false;
			}
			else if (count2 < this.targets[i] && count2 == this.progress[i])
			{
				this.active = false;
			}
			else if (count2 <= this.targets[i] && count2 != this.progress[i])
			{
				progress[i] = (byte) count2;
				
				if (taskNames[i].equals("妖族护法"))
				{
					GameState.screen.enqueueMessage((this.taskNames[i] + "完成").toCharArray());
				}
				else
				{
					GameState.screen.enqueueMessage((this.taskNames[i] + count2 + "/" + this.targets[i]).toCharArray());
					
					if (count2 < this.targets[i])
					{
						this.active = false;
					}
				}
			}
		}
		
		if (this.active && this.parent == null)
		{
			this.start();
		}
		
		if (this.update())
		{
			return;
		}
	}
}
