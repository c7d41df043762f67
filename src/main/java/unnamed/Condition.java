/*
 * Builds a comparison tree from a byte stream and evaluates it to 1 or 0. load reads the left
 * operand, then a short operator code, then the right operand. readNode reads each operand, and it
 * creates another Condition when its type is 2, so comparisons can nest to any depth. evaluate
 * then recurses through both sides.
 */
package unnamed;

public final class Condition implements ByteLoadable {
   public int operator;
   public ByteLoadable left;
   public ByteLoadable right;

   @Override
   public final void load(ByteReader reader) {
      this.left = readNode(reader);
      this.operator = reader.readShort();
      this.right = readNode(reader);
   }

   // Evaluates the comparison selected by operator; 1 means true, 0 false.
   public final int evaluate() {
      switch(this.operator) {
         case 0:
            return this.equal();
         case 1:
            return this.notEqual();
         case 2:
            return this.less();
         case 3:
            return this.lessOrEqual();
         case 4:
            return this.greater();
         case 5:
            return this.greaterOrEqual();
         case 6:
            return this.logicalAnd();
         case 7:
            return this.logicalOr();
         default:
            // Any operator code outside 0 to 7 evaluates as false.
            return 0;
      }
   }

   private static ByteLoadable readNode(ByteReader reader) {
      short type = reader.readShort();
      Object node = null;
      // Type 2 gives a nested Condition; any other type code is passed to the Condition2
      // constructor, and the node then loads its own data from the same reader.
      if (type == 2) {
         node = new Condition();
      } else {
         node = new Condition2(type);
      }

      ((ByteLoadable)node).load(reader);
      return (ByteLoadable)node;
   }

   private int equal() {
      return (this.left.evaluate() == this.right.evaluate()) ? 1 : 0;
   }

   private int notEqual() {
      return (this.left.evaluate() != this.right.evaluate()) ? 1 : 0;
   }

   private int less() {
      return (this.left.evaluate() < this.right.evaluate()) ? 1 : 0;
   }

   private int lessOrEqual() {
      return (this.left.evaluate() <= this.right.evaluate()) ? 1 : 0;
   }

   private int greater() {
      return (this.left.evaluate() > this.right.evaluate()) ? 1 : 0;
   }

   private int greaterOrEqual() {
      return (this.left.evaluate() >= this.right.evaluate()) ? 1 : 0;
   }

   private int logicalAnd() {
      // Only values above zero count as true, so negative operands are false; the right side is
      // not evaluated when the left is not positive.
      return (this.left.evaluate() > 0 && this.right.evaluate() > 0) ? 1 : 0;
   }

   private int logicalOr() {
      // The right side is evaluated only when the left is zero or negative.
      return (this.left.evaluate() > 0 || this.right.evaluate() > 0) ? 1 : 0;
   }
}
