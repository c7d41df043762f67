/*
 * Holds one item's catalog record read from a data stream and computes its shop price. load reads
 * the id, title, description, level, base value, effect bytes and an optional icon source
 * rectangle. The first icon image seen becomes a sheet shared by every entry, and draw cuts this
 * entry's rectangle from it. getValue replaces the base price for four ids using purchase counters
 * in Item and halves it when the half-price flag is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemEntry {
   public short id = 0;
   public char[] description;
   public char[] title;
   public byte type = 0;
   public static Image icons;
   public int srcX;
   public int srcY;
   public int srcWidth;
   public int srcHeight;
   /**
    * The base price from the stream, which getValue may overwrite in place, so later calls start
    * from the stored value.
    */
   private int value;
   public int level;
   public byte[] effectData;

   public final int getValue() {
      switch(this.id) {
      case 21:
         // The price doubles with each purchase (5000, 10000, then 20000); after that, the last
         // stored value is kept.
         switch(Item.lifeStonesBought) {
         case 0:
            this.value = 5000;
            break;
         case 1:
            this.value = 10000;
            break;
         case 2:
            this.value = 20000;
            break;
         default:
            break;
         }
         break;
      case 30:
         switch(Item.qiStonesBought) {
         case 0:
            this.value = 5000;
            break;
         case 1:
            this.value = 10000;
            break;
         case 2:
            this.value = 20000;
            break;
         default:
            break;
         }
         break;
      case 32:
         // The price rises by 100 per purchase, so after 3 bought it is 500 + 300 = 800.
         this.value = 500 + Item.attackStonesBought * 100;
         break;
      case 33:
         this.value = 500 + Item.defenseStonesBought * 100;
         break;
      default:
         break;
      }

      // The shift halves and rounds down, so 801 becomes 400.
      if (Item.hasHalfPriceCard) {
         return this.value >> 1;
      }

      return this.value;
   }

   public final void load(DataInputStream in) throws IOException {
      this.id = in.readShort();
      this.title = in.readUTF().toCharArray();
      this.description = in.readUTF().toCharArray();
      this.level = in.read();
      // Masking reads the short as unsigned, giving 0 to 65535.
      this.value = in.readShort() & '\uffff';
      // One byte is read and discarded to stay aligned with the record layout.
      in.read();
      this.effectData = new byte[in.readShort()];
      in.readFully(this.effectData);
      
      final boolean hasIcon = in.readBoolean();

      if (hasIcon) {
    	 final short imageId = in.readShort();

         // the icon sheet is shared by all items
         if (icons == null) {
            icons = ResourceLoader.getInstance().getImage(imageId);
         }

         this.srcX = in.readShort();
         this.srcY = in.readShort();
         this.srcWidth = in.readShort();
         this.srcHeight = in.readShort();
      }
   }

   public final void draw(Graphics g, int x, int y) {
      // Because the sheet is shared, nothing draws until some entry with an icon has loaded; an
      // entry without its own rectangle keeps zero source fields.
      if (icons == null) {
         return;
      }

      // Anchor 20 is TOP | LEFT in MIDP Graphics.
      GameUtil.drawImageRegion(g, icons, this.srcX, this.srcY, this.srcWidth, this.srcHeight, 0, x, y, 20);
   }
}
