/*
 * Drives one projectile or effect instance made from an Effect template. attach takes the
 * template's animation and initial axis speeds, placeAt puts the instance at the screen centre, on
 * the player or on a target, and aimAtTarget can then turn it toward the player. On each tick
 * onIdle swaps in the hit animation after a player hit, removes projectiles that leave the screen,
 * moves the instance through applyMotion, and ends it when its lifetime runs out. update and
 * onAnimationEnd step the frames and the per-direction animation sequence. alive false is the end
 * state, and every listener call is followed by clearing the listener, so it is notified only
 * once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 攻击弹（子弹）实例。
 *
 * <p>继承 {@link Mover}，由所属的 {@link Effect} 提供动画与行为配置。</p>
 */
public final class Attack extends Mover {

    /** 所属的弹道特效（提供类型/动画/行为信息） */
    public Effect owner;

    /** X 方向每步速度 */
    public int speedX;
    /** Y 方向每步速度 */
    public int speedY;
    /** true=按方向修正两轴速度；false=两轴速度相等的斜向移动 */
    public boolean forward = true;

    /** 出生时刻（毫秒时间戳） */
    public long startTime;
    /** 存活标志 */
    public boolean alive = true;

    /** true 表示已命中玩家 */
    public boolean struckPlayer;

    /** true 表示已命中过玩家 */
    public boolean handled;

    /**
     * 绑定到所有者并初始化速度与动画。
     */
    public final void attach(Effect owner) {
        // getValue(0) and getValue(2) return the first extra byte of the first frame for
        // directions 0 and 2, and these become the X and Y speeds.
        this.owner = owner;
        // 从特效动画提取初始速度
        this.speedX = owner.animation.getValue(0);
        this.speedY = owner.animation.getValue(2);
        // 复用特效的动画数据
        this.animation = owner.animation;
    }

    /**
     * 将子弹放到目标处。
     * 按特效模式分支：屏幕中心 / 玩家位置 / 指定目标。
     */
    public final void placeAt(Sprite target) {
        // ---- 屏幕中心 ----
        if (this.owner.centered) {
            // 120 and 160 are half of the 240 by 320 area that onIdle uses for its off-screen
            // test, so this point is the middle of the view.
            int destX = 120 + GameState.screen.cameraX;
            int destY = 160 + GameState.screen.cameraY;
            GameState.itemSprites.reposition(this, destX, destY);
        } // ---- 玩家位置 ----
        else if (this.owner.onPlayer) {
            int destX = GameState.player.baseX;
            int destY = GameState.player.baseY + 2;
            GameState.itemSprites.reposition(this, destX, destY);
        } // ---- 指定目标 ----
        else {
            GameState.itemSprites.reposition(this, target.baseX, target.baseY);
            // 非瞄准的投射弹固定使用方向 1
            if (!this.owner.aimed && this.owner.projectile) {
                this.direction = 1;
            }
        }
    }

    /**
     * 攻击力。
     */
    public final int getAttack() {
        return this.attack;
    }

    /**
     * 绘制子弹。
     * 若所有者需要连线，绘制到当前选中角色的红色细线；
     * 然后委托 Mover.drawFrame 绘制实际帧图像。
     */
    public final void draw(Graphics g, int cameraX, int cameraY) {
        // The tether is drawn before the sprite, in screen coordinates, so selection[0] has to be
        // set whenever showsTether returns true.
        if (this.owner.showsTether()) {
            // 取当前选中角色
            Mover lockedMover = SceneManager.getInstance().selection[0];
            g.setColor(0xff0000);
            g.drawLine(this.baseX - cameraX, this.baseY - cameraY,
                    lockedMover.baseX - cameraX, lockedMover.baseY - cameraY);
        }
        this.drawIfVisible(g, cameraX, cameraY);
    }

    /**
     * 重置动画进度：清空帧与计时，按当前动画重新计算末帧。
     */
    public final void reset() {
        // lastFrame is the frame count of the animId group minus one, so a 4-frame group ends at
        // index 3; loadFrameDuration then reloads the timing for the new start.
        this.frameIndex = 0;
        this.frameTick = 0;
        this.lastFrame = ((Sprite) this).owner.getGroupSize(this.animId) - 1;
        this.loadFrameDuration();
    }

    /**
     * 朝玩家单步移动。
     * <p>发射后 1 秒内按两轴距离比例缩放较短轴的速度。</p>
     */
    private void moveStep() {
        int moveX = 0;
        int moveY = 0;

        int targetX = GameState.player.baseX;
        int targetY = GameState.player.baseY;
        // The speeds are saved because the first-second scaling below applies only to this step;
        // they are put back when the target is not reached.
        int savedSpeedX = this.speedX;
        int savedSpeedY = this.speedY;

        int distX = Math.abs(targetX - this.baseX);
        int distY = Math.abs(targetY - this.baseY);

        long elapsed = MainCanvas.lastUpdateTime - this.startTime;
        boolean justLaunched = elapsed < 1000L;

        // In the first second the speed on the shorter axis is scaled by short distance over long
        // distance, so the path heads straight at the player; speeds 6 and 6 with distances 30 and
        // 10 turn speedY into 6*10/30 = 2.
        if (justLaunched) {
            if (distX < distY) {
                this.speedX = this.speedX * Math.abs(targetX - this.baseX)
                        / Math.abs(targetY - this.baseY);
            }
            if (distY < distX) {
                this.speedY = this.speedY * Math.abs(targetY - this.baseY)
                        / Math.abs(targetX - this.baseX);
            }
        }

        // When the distance left on an axis is no more than that axis speed, the step snaps to the
        // target coordinate, so arrival is exact.
        int nextX = distX > this.speedX
                ? this.baseX + (targetX > this.baseX ? this.speedX : -this.speedX)
                : targetX;
        int nextY = distY > this.speedY
                ? this.baseY + (targetY > this.baseY ? this.speedY : -this.speedY)
                : targetY;

        // 命中
        if (nextX == targetX && nextY == targetY) {
            // With no active script the player takes the hit directly; during a script only the
            // listener is told, once, with distY as its first argument.
            if (GameState.activeScript == null) {
                GameState.player.onAttackHit(this);
            } else if (this.listener != null) {
                this.listener.handleResult(distY, this.direction, this.name);
                this.listener = null;
            }
            this.alive = false;
        } else {
            this.speedX = savedSpeedX;
            this.speedY = savedSpeedY;
            GameState.itemSprites.reposition(this, nextX, nextY);
        }
    }

    /**
     * 命中玩家：移到玩家处，并在需要时为玩家生成施放特效。
     *
     * @return 始终 false
     */
    public final boolean onHitPlayer() {
        // Only projectiles react, and only the first time; struckPlayer then makes onIdle switch
        // to the hit animation.
        if (!this.owner.projectile) {
            return false;
        }
        if (this.struckPlayer) {
            return false;
        }
        // A new cast overlay is spawned only when the player has none or the current one is on its
        // last frame, so repeated hits do not restart a running overlay.
        if (GameState.player.overlaySprite == null || GameState.player.overlaySprite.isLastFrame()) {
            GameState.player.overlaySprite = this.owner.castTemplate.spawn();
        }
        this.struckPlayer = true;
        // Centered and on-player effects are already in position, so only target-placed ones are
        // moved onto the player.
        if (!this.owner.centered && !this.owner.onPlayer) {
            GameState.itemSprites.reposition(this, GameState.player.baseX, GameState.player.baseY);
        }
        return false;
    }

    /**
     * 沿动画序列前进一步；处于命中动画时结束存活。
     */
    public final void onAnimationEnd() {
        // The hit animation plays once, and when it ends the instance dies.
        if (this.animation == this.owner.hitAnimation) {
            this.alive = false;
            return;
        }

        // stepIndex walks columns 0 to stride-1 of the current direction; with stride 3 it plays
        // columns 0, 1 and 2. After the last column it stays there, applies it again and hands
        // over to the Mover handler.
        if (this.stepIndex < this.animation.stride - 1) {
            this.stepIndex++;
            this.animId = this.animation.getPacked(this.direction, this.stepIndex);
            this.reset();
            // apply runs after reset, so the speed comes from the cached byte for frame 0 of the
            // new column.
            this.animation.apply(this);
        } else {
            this.animation.apply(this);
            this.reset();
            super.onAnimationEnd();
        }
    }

    /**
     * 推进一帧；帧变化时若该帧带有动作码则交给界面处理。
     */
    public final void update() {
        // lookup is called only when the frame index actually changes, so a frame's action code
        // fires once per visit; a negative code means no action.
        byte previousFrame = this.frameIndex;
        this.advanceFrame();

        if (this.frameIndex != previousFrame) {
            int actionType = this.animation.lookup(this.stepIndex, this.frameIndex);
            if (actionType >= 0) {
                GameState.screen.handleAction(actionType);
            }
        }
    }

    /**
     * 按当前逻辑位置重新登记子弹坐标。
     */
    public final void resetPosition() {
        GameState.itemSprites.reposition(this, this.baseX, this.baseY);
    }

    /**
     * 每帧更新（行为分支）。
     */
    public final void onIdle() {
        if (!this.alive) {
            return;
        }

        // ---- 切换到命中动画 ----
        if (this.struckPlayer && this.moveState != 7
                && this.owner.hitAnimation != null
                && !this.owner.hitAnimation.isEmpty()) {
            // moveState 7 marks that the hit animation is already chosen, so the swap and restart
            // happen only once.
            this.moveState = 7;
            this.animation = this.owner.hitAnimation;
            this.restart();
            return;
        }

        int screenX = this.baseX - GameState.screen.cameraX;
        int screenY = this.baseY - GameState.screen.cameraY;

        // ---- 出屏检测 ----
        if (this.owner.projectile && !this.owner.centered) {
            // The bounds are 0 to 240 and 0 to 320 relative to the camera; centered effects skip
            // this test.
            if (screenX < 0 || screenX > 240 || screenY < 0 || screenY > 320) {
                this.alive = false;
                if (this.listener != null) {
                    this.listener.handleResult(screenY, this.direction, this.name);
                    this.listener = null;
                }
                return;
            }
        }

        // Movement runs before the lifetime check, so an instance still moves on the tick it
        // expires.
        this.applyMotion();

        // ---- 存活时间到期 ----
        if (MainCanvas.tickCounter - this.startTime >= this.owner.lifetime) {
            // moveStep may clear alive when it hits during this tick, and that skips all of the
            // expiry handling below.
            if (this.alive) {
                if (!this.owner.projectile) {
                    // 类型 41~43：复位界面动作并清除连接标志
                    if (owner.type >= 41 && owner.type <= 43) {
                        GameState.screen.handleAction(0x0);
                        GameState.screen.finisherActive = false;
                    }

                    // 类型 15~17：复位界面动作并关闭自动模式
                    if (owner.type >= 15 && owner.type <= 17) {
                        GameState.screen.handleAction(0x0);
                        GameState.screen.autoPlaying = false;
                    }
                }
                this.alive = false;

                // 类型 15 结束且界面处于等待阶段 20 时显示帮助
                GameView view;
                if (this.owner.type == 15
                        && (view = GameState.screen).artifactTutorialActive
                        && view.artifactTutorialStep == 20) {
                    view.artifactTutorialStep = 3;
                    view.showHelp();
                }

                if (this.listener != null) {
                    this.listener.handleResult(screenY, this.direction, this.name);
                    this.listener = null;
                }
            }
        }
    }

    /**
     * 主运动分发：根据特效类型选择运动模式。
     */
    private void applyMotion() {
        // clampSpeed reorders the two axis speeds for the current direction before any movement is
        // worked out.
        this.clampSpeed();
        int dx = 0;
        int dy = 0;

        if (this.owner.homing) {
            this.moveStep();
            return;
        }

        // The signs of dx and dy by direction 0 to 3 are (+,-), (+,+), (-,+) and (+,+) in forward
        // mode, and (-,-), (+,+), (-,+) and (+,-) in diagonal mode.
        if (this.forward) {
            switch (this.direction) {
                case 0:
                    dx = dx + this.speedX;
                    dy = dy - this.speedY;
                    break;
                case 1:
                    dx = dx + this.speedX;
                    dy = dy + this.speedY;
                    break;
                case 2:
                    dx = dx - this.speedX;
                    dy = dy + this.speedY;
                    break;
                case 3:
                    dx = dx + this.speedX;
                    dy = dy + this.speedY;
                    break;
            }
        } else {
            switch (this.direction) {
                case 0:
                    dx = dx - this.speedX;
                    dy = dy - this.speedY;
                    break;
                case 1:
                    dx = dx + this.speedX;
                    dy = dy + this.speedY;
                    break;
                case 2:
                    dx = dx - this.speedX;
                    dy = dy + this.speedY;
                    break;
                case 3:
                    dx = dx + this.speedX;
                    dy = dy - this.speedY;
                    break;
            }
        }

        // An unknown direction leaves dx and dy at 0, so the instance stays where it is.
        this.x = this.baseX + dx;
        this.y = this.baseY + dy;
        GameState.itemSprites.reposition(this, this.x, this.y);
    }

    /**
     * 按方向分配两轴速度的大小；追踪模式下用另一轴补齐为 0 的轴。
     */
    private void clampSpeed() {
        int savedSpeedX = this.speedX;
        int savedSpeedY = this.speedY;

        // In forward mode directions 0 and 1 put the smaller value on X and the larger on Y, and
        // directions 2 and 3 do the reverse; speeds 5 and 2 in direction 0 become X 2 and Y 5.
        if (this.forward) {
            switch (this.direction) {
                case 0:
                case 1:
                    this.speedX = savedSpeedX > savedSpeedY ? savedSpeedY : savedSpeedX;
                    this.speedY = savedSpeedX < savedSpeedY ? savedSpeedY : savedSpeedX;
                    break;
                case 2:
                case 3:
                    this.speedX = savedSpeedX < savedSpeedY ? savedSpeedY : savedSpeedX;
                    this.speedY = savedSpeedX > savedSpeedY ? savedSpeedY : savedSpeedX;
                    break;
            }
        }

        // In homing mode an axis speed of zero is filled from the other axis; if both are zero,
        // both stay zero.
        if (this.owner.homing) {
            this.speedX = this.speedX == 0 ? this.speedY : this.speedX;
            this.speedY = this.speedY == 0 ? this.speedX : this.speedY;
        }
    }

    /**
     * 瞄准玩家：按相对位置调整方向与两轴速度。
     */
    public final void aimAtTarget() {
        // Only aimed projectiles that do not home re-aim here.
        if (this.owner.projectile && !this.owner.homing && this.owner.aimed) {
            int deltaX = GameState.player.baseX - this.baseX;
            int deltaY = GameState.player.baseY - this.baseY;
            int absX = Math.abs(deltaX);
            int absY = Math.abs(deltaY);

            // 防除零
            if (absX == 0) absX++;
            if (absY == 0) absY++;

            this.forward = true;

            // Equal speeds select diagonal mode (forward false), and two zero speeds leave the
            // instance unchanged.
            if (this.speedX == this.speedY) {
                if (this.speedX == 0) return;
                this.forward = false;
            }

            if (this.forward) {
                this.clampSpeed();
                // Forward mode keeps the direction and scales the secondary axis by the distance
                // ratio, signed toward the player, and only directions 0 and 2 change. In
                // direction 0 with speedY 4, absX 20 and absY 10, speedX becomes 8, negated when
                // the player is to the left.
                switch (this.direction) {
                    case 0:
                        this.speedX = absX * this.speedY / absY;
                        this.speedX = GameState.player.baseX - this.baseX > 0 ? this.speedX : -this.speedX;
                        return;
                    case 2:
                        this.speedY = absY * this.speedX / absX;
                        this.speedY = GameState.player.baseY - this.baseY > 0 ? this.speedY : -this.speedY;
                        break;
                }
                return;
            }

            // Diagonal mode picks the quadrant that points toward the player; a zero delta that
            // misses the earlier tests falls through to direction 1.
            if (deltaX < 0 && deltaY < 0) {
                this.setDirection(0);
            } else if (deltaX < 0 && deltaY > 0) {
                this.setDirection(2);
            } else if (deltaX > 0 && deltaY < 0) {
                this.setDirection(3);
            } else {
                this.setDirection(1);
            }

            // The axis with the longer distance gets its speed scaled by the ratio; absX 30, absY
            // 10 and speedY 3 give speedX 9.
            if (absX > absY) {
                this.speedX = absX * this.speedY / absY;
            } else {
                this.speedY = absY * this.speedX / absX;
            }
        }
    }

    /**
     * 设置方向并重新选择动画。
     */
    public final void setDirection(int newDir) {
        this.direction = newDir;
        this.refreshAnimation();
    }

    /**
     * 根据当前方向重新选择动画帧并重置动画。
     */
    private void refreshAnimation() {
        // The instance is registered with Effects under the animation id, and column 0 of the new
        // direction becomes the frame group.
        Effects.getInstance().add(this.animation.animationId, this);
        this.animId = this.animation.getPacked(this.direction, 0);
        this.reset();
    }
}
