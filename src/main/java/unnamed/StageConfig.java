/*
 * Reads one stage's settings in a fixed stream order: an animation block, a skill, an enabled
 * flag, a short priority, and an unsigned byte time limit scaled by 1000 (byte 30 gives 30000).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StageConfig {
   public Animation info;
   public Skill payload;
   public boolean enabled;
   public int priority;
   public int timeLimit;

   public final void readFrom(DataInputStream stream) throws IOException {
      this.info = Animation.readBlock(stream);
      this.payload = Skill.create(stream);
      this.enabled = stream.readBoolean();
      this.priority = stream.readShort();
      this.timeLimit = (stream.readByte() & 255) * 1000;
   }
}
