/*
 * Reads a list of child roles with position offsets and later spawns one Monster for each entry.
 * readFrom stores each id plus one and loads its role through SceneManager, and spawnAll later
 * loads it again by that id. spawnAll builds each minion, places it relative to the player or the
 * parent, hides it, registers it and inserts it into one sprite layer. readFrom has to run first,
 * because spawnAll uses the arrays it fills.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 怪物生成表（SpawnTable）。
 *
 * <p>读取时预加载所有可能召唤的子角色；
 * {@link #spawnAll} 以宿主位置为参照生成全部分身。</p>
 */
public final class SpawnTable {

    /** 子角色总数 */
    public int count;

    /** 子角色 ID 数组（加 1 偏移后） */
    public short[] ids;
    /** 相对位置偏移 X */
    public short[] offsetX;
    /** 相对位置偏移 Y */
    public short[] offsetY;

    /**
     * 从流读取子角色列表。
     */
    public final void readFrom(DataInputStream in) throws IOException {
        this.count = in.readByte();
        this.ids = new short[this.count];
        this.offsetX = new short[this.count];
        this.offsetY = new short[this.count];

        for (int i = 0; i < this.count; i++) {
            // The stored id is the file value plus one, so 4 in the file means role 5.
            this.ids[i] = (short) (in.readShort() + 1);
            // 预加载角色资源到缓存
            SceneManager.getInstance().loadRole(this.ids[i]);
            this.offsetX[i] = in.readShort();
            this.offsetY[i] = in.readShort();
        }
    }

    /**
     * 一次性生成所有子角色。
     * 遍历 ID 列表，为每个创建 Monster 分身。
     */
    public final void spawnAll(Monster parent) {
        Monster minion = null;

        SceneManager scene = SceneManager.getInstance();
        int childCount = this.ids.length;

        for (int i = 0; i < childCount; i++) {
            // 从缓存获取 Role
            minion = new Monster();
            minion.species = scene.loadRole(this.ids[i]);
            // moveState is set before restart, so the animation starts in state 2.
            minion.moveState = 2;
            // 初始化动画与行为数据
            minion.restart();
            // levelIndex is copied from the parent before resetStats runs.
            minion.levelIndex = parent.levelIndex;
            minion.resetStats();

            // 标签：随机数 + "分身" + 序号
            StringBuffer sb = new StringBuffer();
            sb.append(GameState.randomRange(0, 1000000))
              .append("分身")
              .append(i);
            // The name is a random number from 0 to 1000000, the suffix and the index, so minions
            // from one call get different names.
            minion.name = sb.toString();

            // 以玩家为参照 vs 以宿主为参照
            if (this.offsetX[i] <= -1000 && this.offsetY[i] <= -1000) {
                // 相对玩家坐标（偏移值 +1000 区分）
                minion.baseX = GameState.player.baseX
                        + (this.offsetX[i] + 1000);
                // Offsets of -1000 or less on both axes place the minion relative to the player
                // with 1000 added back, so offsets -1020 and -1000 give the player's X minus 20
                // and the same Y.
                minion.baseY = GameState.player.baseY
                        + (this.offsetY[i] + 1000);
            } else {
                // 相对宿主坐标
                minion.baseX = parent.baseX
                        + this.offsetX[i];
                minion.baseY = parent.baseY
                        + this.offsetY[i];
            }

            // Minions start hidden.
            minion.setVisible(false);

            // 继承不可动标志
            minion.hostile = minion.species.keepAlive;

            // 注册到全局注册表
            scene.registerObject(minion);

            // 放入对应精灵组
            if (minion.species.usesItemLayer) {
                // The item layer wins when both layer flags are set, and with neither flag set the
                // minion goes into the monster layer.
                GameState.itemSprites.insert(minion);
            } else if (minion.species.usesPlayerLayer) {
                GameState.playerSprites.insert(minion);
            } else {
                GameState.monsterSprites.insert(minion);
            }
        }
    }
}
