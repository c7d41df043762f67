/*
 * Holds one numeric condition whose type code chooses both which fields load reads and how
 * evaluate computes an int, with boolean checks yielding 1 or 0. load must run on data of the same
 * type before evaluate. Type 2 and unknown types read nothing and evaluate to 0.
 */
package unnamed;

public final class Condition2 implements ByteLoadable {
   private int requiredLevel;
   private short statId;
   private int requiredValue;
   public short targetId = 0;
   public int type;
   public int intValue;
   public String stringValue;

   public Condition2(int type) {
      this.type = type;
   }

   public final void load(ByteReader reader) {
      switch(this.type) {
         case 0:
            this.intValue = reader.readInt();
            return;
         case 1:
            this.stringValue = reader.readUtf();
            return;
         case 2:
         default:
            return;
         case 3:
            this.targetId = reader.readShort();
            return;
         case 4:
            this.targetId = reader.readShort();
            return;
         case 5:
            this.targetId = reader.readShort();
            return;
         case 6:
            this.statId = reader.readShort();
            this.requiredValue = reader.readByteValue();
            return;
         case 7:
            this.requiredLevel = reader.readInt();
            return;
         case 8:
            this.targetId = reader.readShort();
      }
   }

   /**
    * Type 0 returns the stored number and 1 a named game variable. Type 3 checks that the task is
    * pending, 4 that it is pending with its goal met, 5 that its goal is met but it is no longer
    * pending, and 8 that it is finished. Type 6 checks a player stat against requiredValue and 7
    * the player level against requiredLevel.
    */
   public final int evaluate() {
      switch(this.type) {
         case 0:
            return this.intValue;
         case 1:
            return GameState.getVariable(this.stringValue);
         case 2:
         default:
            return 0;
         case 3:
            return MissionManager.getInstance().getTask(this.targetId).pending ? 1 : 0;
         case 4:
            Task task;
            return (task = MissionManager.getInstance().getTask(this.targetId)).pending && task.goalMet ? 1 : 0;
         case 5:
            return !(task = MissionManager.getInstance().getTask(this.targetId)).pending && task.goalMet ? 1 : 0;
         case 6:
            return GameState.player.getStat(this.statId) >= this.requiredValue ? 1 : 0;
         case 7:
            return GameState.player.level >= this.requiredLevel ? 1 : 0;
         case 8:
            return MissionManager.getInstance().getTask(this.targetId).finished ? 1 : 0;
      }
   }
}
