/*
 * Keeps sprites in a depth-sorted draw list: one node per distinct baseY, nodes ordered by
 * ascending y, each holding a chain of sprites linked through nextInRow and ordered by ascending
 * baseX. Nodes come from a static pool of 200 shared by every list, where a rowY of -1000 marks a
 * free node. drawAll and updateAll walk rows in order, so sprites with a larger y are drawn later
 * and paint over those above them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EntityList {

    public DrawNode head = null;

    /**
     * Shared by all instances, so at most 200 rows can be in use across every list together.
     */
    private static DrawNode[] pool = new DrawNode[200];

    static {
        for (int i = 0; i < 200; i++) {
            pool[i] = new DrawNode();
            pool[i].rowY = -1000;
        }
    }

    /**
     * Marks all 200 nodes free and unlinks them, whether or not a list still refers to them.
     */
    public static void resetPool() {
        for (int i = 0; i < 200; i++) {
            pool[i].rowY = -1000;
            pool[i].sprite = null;
            pool[i].next = null;
        }
    }

    // A key of -1000 marks a free pool node
    private static DrawNode obtainNode() {
        // Linear scan for the first free node; setting its key to 0 marks it taken, and null comes
        // back when all 200 are in use.
        for (int i = 0; i < 200; i++) {
            if (pool[i].rowY == -1000) {
                pool[i].rowY = 0;
                return pool[i];
            }
        }
        return null;
    }

    private static void releaseNode(DrawNode node) {
        node.rowY = -1000;
        node.sprite = null;
        node.next = null;
    }

    public final void clear() {
        // Drops the chain without returning its nodes to the pool; they stay taken until
        // resetPool.
        head = null;
    }

    public final void drawAll(Graphics g, int cameraX, int cameraY) {
        for (DrawNode node = head; node != null; node = node.next) {
            for (Sprite spr = node.sprite; spr != null; spr = spr.nextInRow) {
                spr.draw(g, cameraX, cameraY);
            }
        }
    }

    public final void updateAll() {
        for (DrawNode node = head; node != null; node = node.next) {
            for (Sprite spr = node.sprite; spr != null; spr = spr.nextInRow) {
                spr.update();
            }
        }
    }

    /**
     * Locates the sprite's row by its current baseY, so it has to run before baseY changes, as
     * reposition does.
     */
    public final void remove(Sprite spr) {
        if (spr == null) return;
        if (head == null) return;
        // Rows are sorted ascending, so a first row already past spr's y means no row can hold it.
        if (head.rowY > spr.baseY) return;
        DrawNode current = head;
        DrawNode prev = head;
        while (current != null) {
            if (current.rowY > spr.baseY) return;
            if (current.rowY >= spr.baseY) break;
            prev = current;
            current = current.next;
        }
        if (current == null) return;
        if (current.rowY > spr.baseY) return;
        Sprite rowSprite = current.sprite;
        if (rowSprite == spr) {
            current.sprite = rowSprite.nextInRow;
            // An emptied row is unlinked from the chain and returned to the pool.
            if (current.sprite == null) {
                if (current == head) {
                    head = current.next;
                } else {
                    prev.next = current.next;
                }
                releaseNode(current);
            }
            spr.nextInRow = null;
            return;
        }
        rowSprite = current.sprite;
        Sprite prevSpr = rowSprite;
        while (rowSprite != null) {
            if (rowSprite == spr) {
                prevSpr.nextInRow = rowSprite.nextInRow;
                spr.nextInRow = null;
                return;
            }
            prevSpr = rowSprite;
            rowSprite = rowSprite.nextInRow;
        }
    }

    // Nodes are kept sorted by y; sprites within a node are sorted by x
    public final void insert(Sprite spr) {
        if (spr == null) return;
        if (head == null) {
            head = obtainNode();
            head.sprite = spr;
            head.rowY = spr.baseY;
            spr.nextInRow = null;
            return;
        }
        if (head.rowY > spr.baseY) {
            DrawNode node = obtainNode();
            node.rowY = spr.baseY;
            node.sprite = spr;
            spr.nextInRow = null;
            node.next = head;
            head = node;
            return;
        }
        DrawNode current = head;
        DrawNode prev = head;
        while (current != null) {
            // Example: with rows at y 10 and 20, inserting y 15 stops at 20 and links a new node
            // between them.
            if (current.rowY > spr.baseY) {
                DrawNode node = obtainNode();
                node.rowY = spr.baseY;
                node.sprite = spr;
                spr.nextInRow = null;
                node.next = current;
                prev.next = node;
                return;
            }
            if (current.rowY >= spr.baseY) break;
            prev = current;
            current = current.next;
        }
        if (current != null) {
            Sprite rowSprite = current.sprite;
            // Within a row only a strictly larger x takes a place, so a sprite with equal x goes
            // after the existing ones.
            if (rowSprite.baseX > spr.baseX) {
                current.sprite = spr;
                spr.nextInRow = rowSprite;
                return;
            }
            Sprite prevSpr = rowSprite;
            while (rowSprite != null) {
                if (rowSprite.baseX > spr.baseX) {
                    prevSpr.nextInRow = spr;
                    spr.nextInRow = rowSprite;
                    return;
                }
                // A sprite already in the row, met before any larger x, is left where it is.
                if (rowSprite == spr) return;
                prevSpr = rowSprite;
                rowSprite = rowSprite.nextInRow;
            }
            if (rowSprite == null) {
                prevSpr.nextInRow = spr;
                spr.nextInRow = null;
                return;
            }
        }
        // Reached only when every row has a smaller y; prev is then the last node, so the new row
        // goes at the end.
        DrawNode node = obtainNode();
        node.rowY = spr.baseY;
        node.sprite = spr;
        spr.nextInRow = null;
        prev.next = node;
    }

    public final void reposition(Sprite spr, int x, int y) {
        remove(spr);
        spr.baseX = x;
        spr.baseY = y;
        insert(spr);
    }

    /**
     * Calls release on every sprite except GameState.player, after Effects.reset; the nodes and
     * head stay as they are.
     */
    public final void releaseAll() {
        DrawNode node = head;
        Effects.reset();
        for (; node != null; node = node.next) {
            Sprite spr = node.sprite;
            while (spr != null) {
                if (spr == GameState.player) {
                    spr = spr.nextInRow;
                } else {
                    spr.release();
                    spr = spr.nextInRow;
                }
            }
        }
    }
}
