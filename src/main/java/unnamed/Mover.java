/*
 * Abstract base for sprites that walk. It holds stats, facing, grid position and a waypoint path,
 * and moves its base position toward each waypoint along one axis at a time. followPath starts a
 * route and picks the first facing. advance, called repeatedly, steps by speed and turns when an
 * axis lines up. At the last waypoint it reports to the route's ScriptRunner and goes idle.
 * computeStep adds a leader's motion when linking is on, placeOnLayer hands the position to the
 * item, player or monster sprite list, and restart and applyDirection rebuild the animation from
 * the facing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Mover extends Sprite {
   public Mover leader;
   public long timestamp;
   public String name;
   public boolean enabled;
   /**
    * Set to 1 while following a path and to 2 otherwise, which is also the initial value.
    */
   public int moveState;
   public int stepIndex;
   public int speed;
   public int life;
   public int maxLife;
   public int attack;
   // 0 up, 1 down, 2 left, 3 right
   public int direction;
   public int row;
   public int column;
   public int stride;
   public boolean moving;
   public ScriptRunner route;
   public int[] pathX;
   public int[] pathY;
   public int pathIndex;
   public boolean stopped;
   public boolean paused;
   public boolean marked;
   public boolean restorePending;
   public Animation animation;
   public TileMap savedOwner;
   public short savedAnimId;
   public ScriptRunner listener;
   public boolean shown;
   public boolean hideBattle;
   public int x;
   public int y;
   public boolean locked;

   public Mover() {
      this.name = null;
      this.moveState = 2;
      this.direction = 1;
      this.shown = true;
   }

   public final void followPath(ScriptRunner runner, int[] xs, int[] ys) {
      this.moving = true;
      this.route = runner;
      this.pathX = xs;
      this.pathY = ys;
      this.pathIndex = 0;
      int dir;
      // The facing comes from the first waypoint: the same x means vertical, 1 if the target y is
      // larger, else 0; otherwise 3 or 2 by x. For example, base (10,10) toward (10,40) faces 1.
      if (this.baseX == xs[this.pathIndex]) {
         if (this.baseY < ys[this.pathIndex]) {
            dir = 1;
         } else {
            dir = 0;
         }
      } else if (this.baseX < xs[this.pathIndex]) {
         dir = 3;
      } else {
         dir = 2;
      }

      this.direction = dir;
      this.moveState = 1;
      this.restart();
   }

   public final boolean isFollowing() {
      // Following requires both the global linking flag and a leader.
      if (SceneManager.linkingEnabled && this.leader != null) {
         return true;
      }

      return false;
   }

   public void reset() {
      // The listener is notified before the paused check, so it hears every reset, even while
      // paused.
      if (this.listener != null) {
         this.listener.onCallback(this);
      }

      if (this.paused) {
         return;
      }

      // Restores the saved owner and animation, then clears the saved owner so the restore runs
      // only once per save.
      if (this.restorePending && this.savedOwner != null) {
         this.owner = this.savedOwner;
         this.animId = this.savedAnimId;
         this.savedOwner = null;
         this.paused = false;
         this.rewind();
         this.restart();
      }

      super.reset();
   }

   public void onIdle() {
   }

   public final void advance(boolean asItem, boolean asPlayer) {
      // Distances are measured from the base position, while x and y hold the target position
      // passed to the layer.
      int dx = Math.abs(this.baseX - this.pathX[this.pathIndex]);
      int dy = Math.abs(this.baseY - this.pathY[this.pathIndex]);
      // close enough to the waypoint: snap onto it
      if (dx < this.speed && dy < this.speed) {
         this.x = this.pathX[this.pathIndex];
         this.y = this.pathY[this.pathIndex];
         dx = 0;
         dy = 0;
      }

      // At the final waypoint, the mover is placed and the route notified before the route is
      // dropped. The end waypoint is then zeroed in the caller's arrays and the mover returns to
      // idle.
      if (dx == 0 && dy == 0 && this.pathIndex == this.pathX.length - 1) {
         placeOnLayer(this, this.x, this.y, asItem, asPlayer);
         this.route.onRouteDone();
         this.moving = false;
         this.route = null;
         this.pathX[this.pathIndex] = 0;
         this.pathY[this.pathIndex] = 0;
         this.moveState = 2;
         this.restart();
         return;
      }

      // An intermediate waypoint has been reached, so the mover aims at the next one; the
      // final-index check above keeps pathIndex in range.
      if (dx == 0 && dy == 0) {
         ++this.pathIndex;
         dx = Math.abs(this.baseX - this.pathX[this.pathIndex]);
         dy = Math.abs(this.baseY - this.pathY[this.pathIndex]);
      }

      // When moving vertically and y is within one step, it snaps onto the waypoint and turns to
      // face along x; horizontal moves do the same with x. For example, speed 4 with dy 3 snaps
      // and turns.
      if (this.direction != 2 && this.direction != 3) {
         if (dy < this.speed) {
            this.y = this.pathY[this.pathIndex];
            placeOnLayer(this, this.x, this.y, asItem, asPlayer);
            this.direction = this.baseX > this.pathX[this.pathIndex] ? 2 : 3;
            this.applyDirection();
            return;
         }
      } else if (dx < this.speed) {
         this.x = this.pathX[this.pathIndex];
         placeOnLayer(this, this.x, this.y, asItem, asPlayer);
         this.direction = this.baseY > this.pathY[this.pathIndex] ? 0 : 1;
         this.applyDirection();
         return;
      }

      // Otherwise the mover takes a full step of speed in its current facing.
      computeStep(this, this.direction, this.speed);
      placeOnLayer(this, this.x, this.y, asItem, asPlayer);
   }

   /**
    * The item layer takes priority over the player layer, and the monster layer is the default.
    */
   private static void placeOnLayer(Mover m, int x, int y, boolean asItem, boolean asPlayer) {
      if (asItem) {
         GameState.itemSprites.reposition(m, x, y);
         return;
      }
      if (asPlayer) {
         GameState.playerSprites.reposition(m, x, y);
         return;
      }
      GameState.monsterSprites.reposition(m, x, y);
   }

   /**
    * The result lands in this.x and this.y, starting from this mover's base. The mover argument
    * only decides whether leader motion is added; the leader's speed and facing are read from
    * this.
    */
   public final void computeStep(Mover mover, int dir, int dist) {
      this.x = this.baseX;
      this.y = this.baseY;
      int offX = 0;
      int offY = 0;
      // a follower also moves along with its leader
      if (mover.isFollowing() && !mover.leader.stopped) {
         // The leader offset uses the leader's own speed and facing, so a leader facing 2 at speed
         // 3 adds -3 to x.
         int leaderSpeed = this.leader.speed;
         int leaderDir = this.leader.direction;
         if (leaderDir == 0) {
            offY = -leaderSpeed;
         } else if (leaderDir == 2) {
            offX = -leaderSpeed;
         } else if (leaderDir == 3) {
            offX = leaderSpeed;
         } else if (leaderDir == 1) {
            offY = leaderSpeed;
         }
      }

      switch(dir) {
      case 0:
         this.y -= dist;
         break;
      case 1:
         this.y += dist;
         break;
      case 2:
         this.x -= dist;
         break;
      case 3:
         this.x += dist;
         break;
      default:
         break;
      }

      this.x += offX;
      this.y += offY;
   }

   /**
    * Moves dist along the facing and side across it: up and down shift x by side, left and right
    * shift y. For example, dir 3, dist 5, side -2 gives base plus (5,-2).
    */
   public final void computeOffset(int dir, int dist, int side) {
      this.x = this.baseX;
      this.y = this.baseY;
      switch(dir) {
      case 0:
         this.y -= dist;
         this.x += side;
         return;
      case 1:
         this.y += dist;
         this.x += side;
         return;
      case 2:
         this.x -= dist;
         this.y += side;
         return;
      case 3:
         this.x += dist;
         this.y += side;
         break;
      default:
         break;
      }
   }

   public final void applyAnimation() {
      this.animation.apply(this);
   }

   public void onReset() {
   }

   /**
    * The frame is packed from the facing and frame 0, then reset runs, so the listener and the
    * saved-owner restore take effect on every begin.
    */
   public void begin(boolean withEffect) {
      if (withEffect) {
         Effects effects = Effects.getInstance();
         effects.add(this.animation.animationId, this);
      }

      this.animId = this.animation.getPacked(this.direction, 0);
      this.stepIndex = 0;
      this.reset();
   }

   public void draw(Graphics graphics, int px, int py) {
      this.drawIfVisible(graphics, px, py);
   }

   /**
    * The onReset hook runs first, then begin with effect registration, then rewind and reapplying
    * the animation.
    */
   public void restart() {
      this.onReset();
      this.begin(true);
      this.rewind();
      this.animation.apply(this);
   }

   /**
    * Changes the facing without registering an Effects entry.
    */
   public void applyDirection() {
      this.begin(false);
      this.animation.apply(this);
   }
}
