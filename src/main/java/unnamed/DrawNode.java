package unnamed;

/**
 * 链表节点，关联一行的首个 Sprite 与该行的 y。
 */
public final class DrawNode {

    /** 链表下一节点 */
    public DrawNode next;

    /** 节点关联的 Sprite */
    public Sprite sprite;

    /** 该行的 y */
    public int rowY;
}
