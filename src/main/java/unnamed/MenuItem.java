package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Mover {
   public ScriptRunner disabledIcon;
   public ScriptRunner enabledIcon;
   public Frames menu;
   public MenuItem(String label, int x, int y) {
      super();
      this.name = label;
      this.baseX = x;
      this.baseY = y;
   }

   public void begin(boolean triggerEffect) {
      if (triggerEffect) {
         Effects effects = Effects.getInstance();
         effects.add(this.menu.type, this);
      }

      this.animId = this.menu.getFrame(this.direction);
      this.frameIndex = 0;
      this.reset();
   }

   public void restart() {
      this.onReset();
      this.begin(true);
      this.rewind();
   }

   public void stepTo() {
      this.begin(false);
   }

   public void setIcons(ScriptRunner disabledIcon, ScriptRunner enabledIcon) {
      this.disabledIcon = disabledIcon;
      this.enabledIcon = enabledIcon;
   }

   public void setPosition(int x, int y) {
      GameState.monsterSprites.reposition(this, x, y);
   }

   public ScriptRunner getIcon() {
      return this.moveState == 2 ? this.disabledIcon : this.enabledIcon;
   }

   @Override
   public void draw(Graphics g, int windowX, int windowY) {
      if (GameState.screen == null || !GameState.screen.paused) {
         this.drawIfVisible(g, windowX, windowY);
      }
   }

   @Override
   public void onReset() {
      if (this.moveState == 2) {
         this.animId = this.menu.getFrame(this.direction);
      } else {
         this.animId = this.menu.altFrame;
      }

      this.reset();
   }

   public boolean isEnabled() {
      return this.moveState != 2;
   }
}
