/*
 * Represents a quest loaded from a stream, optionally chained to a parent read inline before it.
 * update is polled: while goalMet is false it calls the onBegin hook, and once it is true, along
 * with the parent's if any, it calls start. start builds dialog lines, header lines followed by
 * one per reward, and shows the first; each advance grants the reward on the line being left and
 * shows the next, returning true after the last. Subclasses supply onBegin, onTick, onPrepare,
 * getExtraLines and render.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Task {

    public int headerLineCount;

    public boolean goalMet;

    public boolean isMainTask;

    public short id;

    public char[] title;

    public char[] description;

    public int stage;

    public int[] rewardEntries;

    private String[] lines;

    private int lastLine;

    private int lineIndex;

    public Task parent;

    public boolean pending;

    public boolean finished;

    public ItemEntry pendingItem = null;

    public final int getStage() {
        // With a staged parent, the parent's stage applies once this task's goal is met.
        if (parent != null && parent.stage != 0) {
            if (!goalMet) return stage;
            return parent.stage;
        }
        return stage;
    }

    public void load(DataInputStream in) throws IOException {
        // A non-negative id means the parent's record comes next in the stream and is read
        // recursively before this task's own fields.
        short parentId = in.readShort();
        if (parentId >= 0) {
            parent = MissionManager.createTask(parentId);
            parent.load(in);
        }
        stage = in.readShort();
        in.readShort();
        in.readShort();
        id = in.readShort();
        isMainTask = in.readBoolean();
        title = in.readUTF().toCharArray();
        description = in.readUTF().toCharArray();
        in.readUTF();
        in.readInt();
        int rewardCount = in.readShort();
        rewardEntries = new int[rewardCount];
        readRewards(in);
    }

    /**
     * With a parent, both goals have to be met.
     */
    public final boolean isComplete() {
        if (parent == null) return goalMet;
        return goalMet && parent.goalMet;
    }

    public final boolean advance() {
        // Example: one header line and two rewards. The first call shows reward 0's line, the
        // second grants reward 0 and shows reward 1's line, the third grants reward 1 and returns
        // true.
        if (lineIndex - headerLineCount >= 0) {
            int kind = (rewardEntries[lineIndex - headerLineCount] >> 24) & 0xFF;
            switch (kind) {
                case 1:
                    GameState.player.addExp(rewardEntries[lineIndex - headerLineCount] & 0xFFFF);
                    break;
                case 0:
                    GameState.player.money += rewardEntries[lineIndex - headerLineCount] & 0xFFFF;
                    break;
                case 2:
                    int count = rewardEntries[lineIndex - headerLineCount] & 0xFF;
                    short itemId = (short) ((rewardEntries[lineIndex - headerLineCount] >> 16) & 0xFF);
                    ItemEntry entry = GameState.getItem(itemId);
                    if (Item.isUsedAtOnce(itemId)) {
                        // Items of this kind are used right away instead of going to the inventory
                        Item tempItem = Item.EMPTY;
                        // Item.EMPTY is one shared object, so its template is replaced on each
                        // use.
                        tempItem.template = entry;
                        tempItem.applyEffects();
                        StringBuffer sb = new StringBuffer();
                        sb.append("\u83b7\u5f97");
                        sb.append(entry.title);
                        sb.append("\u5e76\u5df2\u4f7f\u7528,");
                        sb.append(tempItem.describeEffects());
                        GameState.screen.enqueueMessage(sb.toString().toCharArray());
                    } else {
                        GameState.player.addItems(itemId, count);
                        if (entry.type == 1 || entry.type == 2) {
                            // Only the last such item is kept; after the final line it is offered
                            // in a confirm dialog with question 112.
                            pendingItem = entry;
                        }
                    }
                    break;
            }
        }
        // lastLine - 1 is the last index that can still advance; past it the dialog is done.
        if (lineIndex > lastLine - 1) {
            if (pendingItem != null) {
                StringBuffer sb = new StringBuffer();
                StringTable st = StringTable.getInstance();
                st.appendChars((short) 24, sb);
                sb.append(pendingItem.title);
                st.appendChars((short) 114, sb);
                GameState.screen.itemCode = pendingItem.id;
                GameState.screen.dialogBox.questionId = 112;
                GameState.screen.dialogBox.showConfirm(sb.toString().toCharArray());
                pendingItem = null;
            }
            return true;
        }
        lineIndex++;
        GameState.screen.dialogBox.show(lines[lineIndex].toCharArray());
        return false;
    }

    // Each entry keeps the reward kind in its top byte and the amount (or item id and count) below it
    private void readRewards(DataInputStream in) throws IOException {
        int len = rewardEntries.length;
        for (int index = 0; index < len; index++) {
            // Entries start at 0 in the new array, so OR-ing builds them. Example: kind 2, item 7,
            // count 3 gives 0x02070003; kinds 0 and 1 keep the low 16 bits, and other kinds read
            // no payload.
            int kind = in.readShort();
            rewardEntries[index] |= kind << 24;
            switch (kind) {
                case 1:
                    rewardEntries[index] |= in.readInt() & 0xFFFF;
                    break;
                case 0:
                    rewardEntries[index] |= in.readInt() & 0xFFFF;
                    break;
                case 2:
                    rewardEntries[index] |= (in.readInt() & 0xFF) << 16 | (in.readInt() & 0xFF);
                    break;
            }
        }
    }

    public int render(Graphics g, int x, int y, int width) {
        return 0;
    }

    /**
     * Clears only one level of parent.
     */
    public void reset() {
        finished = false;
        goalMet = false;
        if (parent != null) {
            parent.goalMet = false;
        }
    }

    public void onBegin() {
    }

    /**
     * Returns true exactly when start is called; goalMet is not set here.
     */
    public final boolean update() {
        if (!goalMet) {
            if (parent != null) {
                parent.onBegin();
            } else {
                onBegin();
            }
            return false;
        }
        if (parent != null) {
            parent.onTick();
            if (parent.goalMet) {
                start();
                return true;
            }
            return false;
        }
        start();
        return true;
    }

    public void onTick() {
    }

    /**
     * Returning null gives a single header line, the title line.
     */
    public String[] getExtraLines() {
        return null;
    }

    public void onPrepare() {
    }

    public final void start() {
        if (finished) return;
        if (title.length == 0) return;
        // Side quests add 1 to a named game variable each time they start.
        if (!isMainTask) {
            GameState.addVariable("\u652f\u7ebf\u4efb\u52a1", 1);
        }
        onPrepare();
        int rewardCount = rewardEntries.length;
        String[] extra = getExtraLines();
        if (extra != null) {
            // extra.length + 1 counts the extra lines plus the title line, so reward i lands at
            // lines[i + headerLineCount].
            headerLineCount = extra.length + 1;
            lines = new String[rewardCount + headerLineCount];
            System.arraycopy(extra, 0, lines, 0, extra.length);
            lines[extra.length] = new StringBuffer("\u4efb\u52a1:").append(title).append(" ")
                    .append(StringTable.getInstance().getChars((short) 21)).toString();
        } else {
            headerLineCount = 1;
            lines = new String[rewardCount + headerLineCount];
            lines[0] = new StringBuffer("\u4efb\u52a1:").append(title).append(" ")
                    .append(StringTable.getInstance().getChars((short) 21)).toString();
        }
        lineIndex = 0;
        lastLine = lines.length - 1;
        for (int i = 0; i < rewardCount; i++) {
            int kind = (rewardEntries[i] >> 24) & 0xFF;
            switch (kind) {
                case 1:
                    lines[i + headerLineCount] = "\u83b7\u5f97\u7ecf\u9a8c" + (rewardEntries[i] & 0xFFFF);
                    break;
                case 0:
                    lines[i + headerLineCount] = "\u83b7\u5f97\u91d1\u94b1" + (rewardEntries[i] & 0xFFFF);
                    break;
                case 2:
                    ItemEntry entry = GameState.getItem((short) ((rewardEntries[i] >> 16) & 0xFF));
                    int count = rewardEntries[i] & 0xFF;
                    lines[i + headerLineCount] = new StringBuffer("\u83b7\u5f97").append(entry.title).append(count)
                            .append("\u4e2a").toString();
                    break;
            }
        }
        if (lines.length > 0) {
            GameState.screen.loadQuestLists();
            GameState.screen.activeTask = this;
            GameState.screen.dialogBox.show(lines[lineIndex].toCharArray());
        }
        pending = false;
    }
}
