package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemEntry {
   public short id = 0;
   public char[] name;
   public char[] desc;
   public byte type = 0;
   public static Image icons;
   public int srcX;
   public int srcY;
   public int srcWidth;
   public int srcHeight;
   private int value;
   public int level;
   public byte[] data;

   public final int getValue() {
      switch(this.id) {
      case 21:
         switch(Item.firstCounter) {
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
         switch(Item.secondCounter) {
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
         this.value = 500 + Item.thirdCounter * 100;
         break;
      case 33:
         this.value = 500 + Item.fourthCounter * 100;
         break;
      default:
         break;
      }

      if (Item.enabledFlag) {
         return this.value >> 1;
      }

      return this.value;
   }

   public final void load(DataInputStream data) throws IOException {
      this.id = data.readShort();
      this.desc = data.readUTF().toCharArray();
      this.name = data.readUTF().toCharArray();
      this.level = data.read();
      this.value = data.readShort() & '\uffff';
      data.read();
      this.data = new byte[data.readShort()];
      data.readFully(this.data);
      
      final boolean hasIcon = data.readBoolean();

      if (hasIcon) {
    	 final short imageId = data.readShort();

         // the icon sheet is shared by all items
         if (icons == null) {
            icons = ResourceLoader.getInstance().getImage(imageId);
         }

         this.srcX = data.readShort();
         this.srcY = data.readShort();
         this.srcWidth = data.readShort();
         this.srcHeight = data.readShort();
      }
   }

   public final void draw(Graphics g, int x, int y) {
      if (icons == null) {
         return;
      }

      GameUtil.drawImageRegion(g, icons, this.srcX, this.srcY, this.srcWidth, this.srcHeight, 0, x, y, 20);
   }
}
