package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Mover {
   public ScriptRunner disabledIcon;
   public ScriptRunner enabledIcon;
   public Frames menu;
   public MenuItem(String label, int x, int y) {
      super();
      this.label = label;
      this.x = x;
      this.y = y;
   }

   public void begin(boolean triggerEffect) {
      if (triggerEffect) {
         Effects effects = Effects.getInstance();
         effects.add(this.menu.images, this);
      }

      this.frameIndex = this.menu.getFrame(this.direction);
      this.stepCounter = 0;
      this.reset();
   }

   public void restart() {
      this.onReset();
      this.begin(true);
      this.finish();
   }

   public void stepTo() {
      this.begin(false);
   }

   public void setIcons(ScriptRunner disabledIcon, ScriptRunner enabledIcon) {
      this.disabledIcon = disabledIcon;
      this.enabledIcon = enabledIcon;
   }

   @Override
   public void onTouch(int x, int y) {
      GameState.monsterSprites.handleTouch(this, x, y);
   }

   public ScriptRunner getIcon() {
      return this.state == 2 ? this.disabledIcon : this.enabledIcon;
   }

   @Override
   public void draw(Graphics g, int windowX, int windowY) {
      if (GameState.screen == null || !GameState.screen.fullScreen) {
         this.drawMover(g, windowX, windowY);
      }
   }

   @Override
   public void onReset() {
      if (this.state == 2) {
         this.frameIndex = this.menu.getFrame(this.direction);
      } else {
         this.frameIndex = this.menu.idleFrame;
      }

      this.reset();
   }

   public boolean isEnabled() {
      return this.state != 2;
   }
}
