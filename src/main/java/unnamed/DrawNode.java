package unnamed;

/**
 * 链表节点，关联一个 Sprite 与一个整数索引。
 */
public final class DrawNode {

    /** 链表下一节点 */
    public DrawNode next;

    /** 节点关联的 Sprite */
    public Sprite sprite;

    /** 节点索引 */
    public int rowY;
}
