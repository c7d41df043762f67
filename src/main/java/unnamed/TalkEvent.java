/*
 * A task whose goal is met while a named game variable is above zero, tied to an NPC looked up by
 * name in the current scene. load reads the base Task data, then npcName and flagName. reset sets
 * the variable to 0, and onBegin sets the NPC attacking. On each tick, update may end the tick
 * early; otherwise goalMet follows the variable and the NPC's active and attacking states are
 * switched to match. render draws a one-line status.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TalkEvent extends Task {
   public String npcName;
   public String flagName;

   @Override
   public void load(DataInputStream dataInput) throws IOException {
      super.load(dataInput);
      this.npcName = dataInput.readUTF();
      this.flagName = dataInput.readUTF();
   }

   @Override
   public void reset() {
      // The variable is cleared before the base reset, so the task starts unmet.
      GameState.setVariable(this.flagName, 0);
      super.reset();
   }

   @Override
   public void onBegin() {
       Monster m = SceneManager.getInstance().findObject(this.npcName);
       if(m!=null) {
      	 m.setAttacking(true);
       }
   }

   @Override
   public void onTick() {
	   // The lookup can return null, so each use of the NPC is guarded.
	   Monster m = SceneManager.getInstance().findObject(this.npcName);
	   // When update returns true, the tick ends without checking the variable.
	   if (this.update())
                return;

	   if(GameState.getVariable(this.flagName) > 0) {
	        // goalMet is set before update is called a second time, so that call sees the met goal
	        // in the same tick.
	        this.goalMet = true;
              this.update();
              if (m != null) {
                 m.setActive(false);
                 m.setAttacking(false);
             }
	   }else {
	     if(m != null) {
	    	  m.setAttacking(false);
	    	  m.setActive(true);
	     }
	      goalMet = false;
		}
   }

   @Override
   public int render(Graphics g, int startX, int startY, int width) {
      StringBuffer buffer = new StringBuffer();
      // Uses flagName as the label when npcName is null or empty.
      if (this.npcName != null && this.npcName.length() != 0) {
         buffer.append("和").append(this.npcName).append("对话");
      } else {
         buffer.append("和").append(this.flagName).append("对话");
      }

      if (this.goalMet) {
         buffer.append("(完成)");
      } else {
         buffer.append("(未完成)");
      }

      BitmapFont.getInstance().drawTextAt(g, buffer.toString().toCharArray(), startX, startY + 3);
      // Returns a fixed 14 whatever the length of the text.
      return 14;
   }
}
