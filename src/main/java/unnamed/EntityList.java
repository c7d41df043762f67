package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EntityList {

    public DrawNode head = null;

    private static DrawNode[] pool = new DrawNode[200];

    static {
        for (int i = 0; i < 200; i++) {
            pool[i] = new DrawNode();
            pool[i].index = -1000;
        }
    }

    public static void resetPool() {
        for (int i = 0; i < 200; i++) {
            pool[i].index = -1000;
            pool[i].point = null;
            pool[i].next = null;
        }
    }

    // A key of -1000 marks a free pool node
    private static DrawNode obtainNode() {
        for (int i = 0; i < 200; i++) {
            if (pool[i].index == -1000) {
                pool[i].index = 0;
                return pool[i];
            }
        }
        return null;
    }

    private static void releaseNode(DrawNode node) {
        node.index = -1000;
        node.point = null;
        node.next = null;
    }

    public final void clear() {
        head = null;
    }

    public final void drawAll(Graphics g, int cameraX, int cameraY) {
        for (DrawNode node = head; node != null; node = node.next) {
            for (Sprite spr = node.point; spr != null; spr = spr.parent) {
                spr.draw(g, cameraX, cameraY);
            }
        }
    }

    public final void updateAll() {
        for (DrawNode node = head; node != null; node = node.next) {
            for (Sprite spr = node.point; spr != null; spr = spr.parent) {
                spr.update();
            }
        }
    }

    public final void remove(Sprite spr) {
        if (spr == null) return;
        if (head == null) return;
        if (head.index > spr.baseY) return;
        DrawNode current = head;
        DrawNode prev = head;
        while (current != null) {
            if (current.index > spr.baseY) return;
            if (current.index >= spr.baseY) break;
            prev = current;
            current = current.next;
        }
        if (current == null) return;
        if (current.index > spr.baseY) return;
        Sprite tmp = current.point;
        if (tmp == spr) {
            current.point = tmp.parent;
            if (current.point == null) {
                if (current == head) {
                    head = current.next;
                } else {
                    prev.next = current.next;
                }
                releaseNode(current);
            }
            spr.parent = null;
            return;
        }
        tmp = current.point;
        Sprite prevSpr = tmp;
        while (tmp != null) {
            if (tmp == spr) {
                prevSpr.parent = tmp.parent;
                spr.parent = null;
                return;
            }
            prevSpr = tmp;
            tmp = tmp.parent;
        }
    }

    // Nodes are kept sorted by y; sprites within a node are sorted by x
    public final void insert(Sprite spr) {
        if (spr == null) return;
        if (head == null) {
            head = obtainNode();
            head.point = spr;
            head.index = spr.baseY;
            spr.parent = null;
            return;
        }
        if (head.index > spr.baseY) {
            DrawNode node = obtainNode();
            node.index = spr.baseY;
            node.point = spr;
            spr.parent = null;
            node.next = head;
            head = node;
            return;
        }
        DrawNode current = head;
        DrawNode prev = head;
        while (current != null) {
            if (current.index > spr.baseY) {
                DrawNode node = obtainNode();
                node.index = spr.baseY;
                node.point = spr;
                spr.parent = null;
                node.next = current;
                prev.next = node;
                return;
            }
            if (current.index >= spr.baseY) break;
            prev = current;
            current = current.next;
        }
        if (current != null) {
            Sprite tmp = current.point;
            if (tmp.baseX > spr.baseX) {
                current.point = spr;
                spr.parent = tmp;
                return;
            }
            Sprite prevSpr = tmp;
            while (tmp != null) {
                if (tmp.baseX > spr.baseX) {
                    prevSpr.parent = spr;
                    spr.parent = tmp;
                    return;
                }
                if (tmp == spr) return;
                prevSpr = tmp;
                tmp = tmp.parent;
            }
            if (tmp == null) {
                prevSpr.parent = spr;
                spr.parent = null;
                return;
            }
        }
        DrawNode node = obtainNode();
        node.index = spr.baseY;
        node.point = spr;
        spr.parent = null;
        prev.next = node;
    }

    public final void reposition(Sprite spr, int x, int y) {
        remove(spr);
        spr.baseX = x;
        spr.baseY = y;
        insert(spr);
    }

    public final void refreshAll() {
        DrawNode node = head;
        Effects.reset();
        for (; node != null; node = node.next) {
            Sprite spr = node.point;
            while (spr != null) {
                if (spr == GameState.player) {
                    spr = spr.parent;
                } else {
                    spr.show();
                    spr = spr.parent;
                }
            }
        }
    }
}
