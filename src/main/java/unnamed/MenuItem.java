/*
 * A named, positioned entry that holds two scripts and chooses between them by moveState. State 2
 * selects disabledScript and makes isEnabled false; every other state selects enabledScript. The
 * animation frame comes from the Frames sheet: onReset uses the direction frame in state 2 and
 * altFrame otherwise, and begin always uses the direction frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Mover {
   public ScriptRunner disabledScript;
   public ScriptRunner enabledScript;
   public Frames sheet;
   public MenuItem(String label, int x, int y) {
      super();
      this.name = label;
      this.baseX = x;
      this.baseY = y;
   }

   /**
    * Sets the frame for the current direction and puts stepIndex back to 0. When triggerEffect is
    * true, it also registers this item with the shared Effects instance under the sheet's
    * animationId.
    */
   public void begin(boolean triggerEffect) {
      if (triggerEffect) {
         Effects effects = Effects.getInstance();
         effects.add(this.sheet.animationId, this);
      }

      this.animId = this.sheet.getFrame(this.direction);
      this.stepIndex = 0;
      this.reset();
   }

   public void restart() {
      // onReset picks a frame by state, but begin then sets animId to the direction frame before
      // rewind runs.
      this.onReset();
      this.begin(true);
      this.rewind();
   }

   public void applyDirection() {
      this.begin(false);
   }

   public void setScripts(ScriptRunner disabledScript, ScriptRunner enabledScript) {
      this.disabledScript = disabledScript;
      this.enabledScript = enabledScript;
   }

   public void setPosition(int x, int y) {
      // Moves the item through the shared monsterSprites collection instead of writing baseX and
      // baseY here.
      GameState.monsterSprites.reposition(this, x, y);
   }

   public ScriptRunner getScript() {
      return this.moveState == 2 ? this.disabledScript : this.enabledScript;
   }

   @Override
   public void draw(Graphics g, int windowX, int windowY) {
      // Drawing is skipped only while a screen exists and is paused; with no screen the item is
      // drawn.
      if (GameState.screen == null || !GameState.screen.paused) {
         this.drawIfVisible(g, windowX, windowY);
      }
   }

   @Override
   public void onReset() {
      if (this.moveState == 2) {
         this.animId = this.sheet.getFrame(this.direction);
      } else {
         this.animId = this.sheet.altFrame;
      }

      this.reset();
   }

   public boolean isEnabled() {
      return this.moveState != 2;
   }
}
