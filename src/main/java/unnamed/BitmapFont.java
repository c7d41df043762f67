/*
 * Renders text with a bitmap font read once from "/font.dat", falling back to the small system
 * font for characters the file lacks. The singleton constructor loads glyph rows into one byte
 * array reached through a sorted character table. drawChar finds a glyph by binary search, unpacks
 * its 1-bit rows into a shared 12x12 ARGB buffer and passes it to GameUtil.drawRGBPixels. Layout
 * methods walk a char array and break lines on '&' (most also on '|') or when the next advance
 * would pass the width, stepping lines by 14 pixels. Glyph color is taken from the Graphics
 * object, so callers set it first; alpha, blinkFlag and pageCount carry state between calls.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
   public int baseline;
   public int descent;
   public int narrowWidth;
   public int narrowHeight;
   public int wideWidth;
   public int wideHeight;
   public char[] chars;
   public short[] glyphOffsets;
   public int glyphCount;
   public byte[] glyphData;
   private static BitmapFont instance;
   /**
    * Written into the top byte of every bitmap pixel drawn; 255 is opaque, and resetAlpha restores
    * it.
    */
   public int alpha = 255;
   public static final Font font;
   /**
    * Shared 12x12 scratch image (144 ints) reused by every drawChar call, so a glyph must fit
    * within 12 columns and 12 rows.
    */
   public int[] pixelBuffer;
   /**
    * Paired with outlineDy: the four diagonal one-pixel offsets at which outline copies are drawn
    * before the fill.
    */
   public final int[] outlineDx = new int[]{1, 1, -1, -1};
   public final int[] outlineDy = new int[]{1, -1, 1, -1};
   /**
    * Flipped by each drawScrollArrows call, so the arrows alternate between two positions from one
    * call to the next.
    */
   public boolean blinkFlag;
   /**
    * Number of scroll positions computed by the last drawScrollableText call whose text
    * overflowed; it is left unchanged when the text fits.
    */
   public int pageCount;

   /**
    * Lazily creates the single instance; the first call pays for the font file load.
    */
   public static BitmapFont getInstance() {
      if (instance == null) {
         instance = new BitmapFont();
      }
      return instance;
   }

   private BitmapFont() {
      this.loadFont("/font.dat");
      this.pixelBuffer = new int[144];
   }

   public final void resetAlpha() {
      this.alpha = 255;
   }

   /**
    * The same advance that getCharAdvance gives any character above 127.
    */
   public final int getWideCharAdvance() {
      return this.wideWidth + 2;
   }

   /**
    * Expects a header of glyph count (short), wide width and baseline (bytes), wide height
    * (short), narrow width and descent (bytes), narrow height (short) and an int that is skipped.
    * Then each glyph is a short character code followed by one byte per row. Every exception is
    * swallowed, so a missing or short file leaves glyphData null or the tables partly filled.
    */
   private void loadFont(String path) {
      try {
         DataInputStream dis = GameUtil.openDataStream(path);
         this.glyphCount = dis.readShort();
         this.chars = new char[this.glyphCount];
         this.glyphOffsets = new short[this.glyphCount];
         this.wideWidth = dis.read();
         this.baseline = dis.read();
         this.wideHeight = dis.readShort();
         this.narrowWidth = dis.read();
         this.descent = dis.read();
         this.narrowHeight = dis.readShort();
         // Sized as if every glyph had wideHeight rows, then copied down to the length actually
         // used once reading ends.
         byte[] glyphBuffer = new byte[this.glyphCount * this.wideHeight];
         dis.readInt();
         short offset = 0;

         for (int i = 0; i < this.glyphCount; i++) {
            this.chars[i] = (char)dis.readShort();
            int h = this.narrowHeight;
            // Codes above 127 are stored with wideHeight rows and the rest with narrowHeight, so
            // this rule must match the file to stay aligned with the stream.
            if (isWide(this.chars[i])) {
               h = this.wideHeight;
            }

            dis.readFully(glyphBuffer, offset, h);
            // Start of this glyph in glyphData; its rows follow as consecutive bytes.
            this.glyphOffsets[i] = offset;
            offset += h;
         }

         try {
            dis.close();
         } catch (Exception e) {
         }

         this.glyphData = new byte[offset];
         System.arraycopy(glyphBuffer, 0, this.glyphData, 0, offset);
      } catch (Exception e) {
      }
   }

   /**
    * Codes above 127 use the wide width and row count.
    */
   private static boolean isWide(char c) {
      return c > 127;
   }

   /**
    * Draws length characters from text[offset] left to right. Digits advance a fixed 8 pixels,
    * wide characters wideWidth+2, and all others narrowWidth+2.
    */
   public final void drawText(Graphics g, char[] text, int offset, int length, int x, int y) {
      int currentX = x;

      for (int i = 0; i < length; i++) {
         char ch = text[i + offset];
         this.drawChar(g, ch, currentX, y);
         if (ch >= '0' && ch <= '9') {
            currentX += 8;
         } else if (isWide(ch)) {
            currentX += 2 + this.wideWidth;
         } else {
            currentX += 2 + this.narrowWidth;
         }
      }
   }

   public final void drawTextAt(Graphics g, char[] text, int x, int y) {
      this.drawText(g, text, 0, text.length, x, y);
   }

   /**
    * Shifts x left by half the measured width, so a 40-pixel run at x=120 starts at 100.
    * measureTextRange does not apply the 8-pixel digit step that drawText uses.
    */
   public final void drawTextCentered(Graphics g, char[] text, int offset, int length, int x, int y) {
      this.drawText(g, text, offset, length, x - (this.measureTextRange(text, offset, length) >> 1), y);
   }

   public final void drawTextHCentered(Graphics g, char[] text, int x, int y) {
      int w = this.measureText(text);
      this.drawText(g, text, 0, text.length, x - (w >> 1), y);
   }

   /**
    * Returns the pixel height drawWrappedText would use for the same text and width, at 14 per
    * line with the last line included, so empty text gives 14. E.g. width 20 and an advance of 8
    * per character: "abc" reaches 16, the third character would make 24 > 20, so it wraps and the
    * result is 28.
    */
   public final int measureWrappedHeight(char[] text, int width) {
      int currentWidth = 0;
      int height = 0;

      char ch;
      for (int i = 0; i < text.length; i++) {
         // '&' and '|' force a line break
         if ((ch = text[i]) != '&' && ch != '|') {
            int chWidth = this.getCharAdvance(ch);
            // A character that would overflow starts the next line instead of being split.
            if (currentWidth + chWidth > width) {
               currentWidth = 0;
               height += 14;
            }

            currentWidth += chWidth;
         } else {
            currentWidth = 0;
            height += 14;
         }
      }

      return height + 14;
   }

   /**
    * Uses the same break rules as measureWrappedHeight while drawing each glyph where it falls, so
    * its returned height equals measureWrappedHeight for the same input.
    */
   public final int drawWrappedText(Graphics g, char[] text, int x, int y, int width) {
      int currentWidth = 0;
      int currentX = x;
      int currentY = y;

      char ch;
      for (int i = 0; i < text.length; i++) {
         if ((ch = text[i]) != '&' && ch != '|') {
            int chWidth = this.getCharAdvance(ch);
            if (currentWidth + chWidth > width) {
               currentWidth = 0;
               currentY += 14;
               currentX = x;
            }

            this.drawChar(g, ch, currentX, currentY);
            currentWidth += chWidth;
            currentX += chWidth;
         } else {
            currentWidth = 0;
            currentX = x;
            currentY += 14;
         }
      }

      return currentY + 14 - y;
   }

   /**
    * Static variant for the system font: advances come from font.charWidth and lines step by its
    * height instead of 14. Glyphs are drawn with g.drawChar in whatever font g holds, so g's font
    * should match the static font used for measuring.
    */
   public static int drawWrappedTextNative(Graphics g, char[] text, int x, int y, int width) {
      int currentWidth = 0;
      int currentX = x;
      int currentY = y;

      char ch;
      for (int i = 0; i < text.length; i++) {
         if ((ch = text[i]) != '&' && ch != '|') {
            int chWidth = font.charWidth(ch);
            if (currentWidth + chWidth > width) {
               currentWidth = 0;
               currentY += font.getHeight();
               currentX = x;
            }

            g.drawChar(ch, currentX, currentY, 0);
            currentWidth += chWidth;
            currentX += chWidth;
         } else {
            currentWidth = 0;
            currentX = x;
            currentY += font.getHeight();
         }
      }

      return currentY + font.getHeight() - y;
   }

   /**
    * Draws outlined system-font text clipped to a window starting at listTop, with textY as the
    * first line's position. (listTop - textY) divided by the line height is the scroll position.
    * Returns the full text height, and when that exceeds the window it updates pageCount and draws
    * a bar at x=220 or side arrows.
    */
   public final int drawScrollableText(Graphics g, char[] text, int x, int listTop, int listHeight, int textY, int width, int fillColor, int outlineColor, boolean withScrollBar) {
      // Reserves 20 pixels of the width; without a bar, the text is also indented by 5.
      width -= 20;
      if (!withScrollBar) {
         x += 5;
      }

      // visible area snapped to whole lines
      int visibleHeight = listHeight / font.getHeight() * font.getHeight();
      // With 13-pixel lines, listHeight 100 snaps to 91; the clip is 240 wide starting from x 0.
      g.setClip(0, listTop, 240, visibleHeight);
      int originalX = x;
      int originalY = textY;
      int currentWidth = 0;
      int currentX = x;
      int currentY = textY;

      char ch;
      for (int i = 0; i < text.length; i++) {
         if ((ch = text[i]) != '&' && ch != '|') {
            int chWidth = font.charWidth(ch);
            if (currentWidth + chWidth > width) {
               currentWidth = 0;
               currentY += font.getHeight();
               currentX = originalX;
            }

            this.drawCharOutlinedNative(g, ch, currentX, currentY, fillColor, outlineColor);
            currentWidth += chWidth;
            currentX += chWidth;
         } else {
            currentWidth = 0;
            currentX = originalX;
            currentY += font.getHeight();
         }
      }

      // Resets the clip to 240x320 rather than to the caller's earlier clip.
      g.setClip(0, 0, 240, 320);
      int totalHeight;
      // totalHeight counts every line including the last. E.g. totalHeight 130, visibleHeight 91
      // and 13-pixel lines give 39/13+1 = 4 positions, offsets 0 to 3.
      if ((totalHeight = currentY + font.getHeight() - originalY) > visibleHeight) {
         this.pageCount = (totalHeight - visibleHeight) / font.getHeight() + 1;
         if (this.pageCount * font.getHeight() < totalHeight - visibleHeight) {
            this.pageCount++;
         }

         if (withScrollBar) {
            // The number of whole lines scrolled above the window serves as the current position.
            drawScrollBar(g, 220, listTop + 10, visibleHeight - 20, (listTop - originalY) / font.getHeight(), this.pageCount);
         } else {
            this.drawScrollArrows(g, originalX, listTop, visibleHeight, width, (listTop - originalY) / font.getHeight(), this.pageCount);
         }
      }

      return totalHeight;
   }

   /**
    * Draws a 7-pixel-wide bar: an outlined up triangle from y to y+7, a down triangle ending at
    * y+height-2, and between them a track from y+9 of height-18 pixels holding a 5x5 thumb.
    * Nothing is drawn when totalPages is 1.
    */
   public static void drawScrollBar(Graphics g, int x, int y, int height, int viewTop, int totalPages) {
      int trackY = y + 7 + 2;
      int trackHeight = height - 14 - 4;
      int thumbX = x + 1;
      int thumbY = 0;
      if (totalPages != 1) {
         if (totalPages > 1) {
            // The thumb moves linearly from trackY+1 at viewTop 0 to trackY+trackHeight-6 on the
            // last page. E.g. y 10, height 100, 4 pages and viewTop 1 give trackY 19, trackHeight
            // 82 and thumbY 19+1+75*1/3 = 45.
            thumbY = trackY + 1 + (trackHeight - 5 - 2) * viewTop / (totalPages - 1);
         }

         // Vertex triples (x, y) for the up and down triangles, each outlined by the three lines
         // below.
         int[] arrows = new int[]{x + 3, y, x, y + 7, x + 7, y + 7, x + 3, y + height - 2, x, y - 7 + height, x + 7, y - 7 + height};
         g.setColor(0);
         g.fillRect(x, trackY, 7, trackHeight);
         g.drawLine(arrows[0], arrows[1], arrows[2], arrows[3]);
         g.drawLine(arrows[0], arrows[1], arrows[4], arrows[5]);
         g.drawLine(arrows[2], arrows[3], arrows[4], arrows[5]);
         g.drawLine(arrows[6], arrows[7], arrows[8], arrows[9]);
         g.drawLine(arrows[6], arrows[7], arrows[10], arrows[11]);
         g.drawLine(arrows[8], arrows[9], arrows[10], arrows[11]);
         g.setColor(11261628);
         g.fillRect(x + 1, trackY + 1, 5, trackHeight - 2);
         g.setColor(15791766);
         g.fillRect(thumbX, thumbY, 5, 5);
      }
   }

   /**
    * Same geometry as drawScrollBar, with caller-chosen colors for the track outline, the track
    * fill and the thumb.
    */
   public static void drawScrollBarColored(Graphics g, int x, int y, int height, int viewTop, int totalPages, int trackColor, int fillColor, int thumbColor) {
      int trackY = y + 7 + 2;
      int trackHeight = height - 14 - 4;
      int thumbX = x + 1;
      int thumbY = 0;
      if (totalPages != 1) {
         if (totalPages > 1) {
            thumbY = trackY + 1 + (trackHeight - 5 - 2) * viewTop / (totalPages - 1);
         }

         int[] arrows = new int[]{x + 3, y, x, y + 7, x + 7, y + 7, x + 3, y + height - 2, x, y - 7 + height, x + 7, y - 7 + height};
         g.setColor(trackColor);
         g.fillRect(x, trackY, 7, trackHeight);
         g.drawLine(arrows[0], arrows[1], arrows[2], arrows[3]);
         g.drawLine(arrows[0], arrows[1], arrows[4], arrows[5]);
         g.drawLine(arrows[2], arrows[3], arrows[4], arrows[5]);
         g.drawLine(arrows[6], arrows[7], arrows[8], arrows[9]);
         g.drawLine(arrows[6], arrows[7], arrows[10], arrows[11]);
         g.drawLine(arrows[8], arrows[9], arrows[10], arrows[11]);
         g.setColor(fillColor);
         g.fillRect(x + 1, trackY + 1, 5, trackHeight - 2);
         g.setColor(thumbColor);
         g.fillRect(thumbX, thumbY, 5, 5);
      }
   }

   /**
    * Draws a left triangle at viewLeft-10 when viewOffset is above 0, and a right one past the
    * text width when more positions remain. Both are 18 pixels tall and centered on the window's
    * vertical middle.
    */
   private void drawScrollArrows(Graphics g, int viewLeft, int viewTop, int viewHeight, int viewWidth, int viewOffset, int totalPages) {
      if (totalPages != 1) {
         int arrowLeft = viewLeft - 10;
         int arrowRight = viewLeft + viewWidth + 10;
         // On alternate calls both arrows sit 2 pixels further out, so redrawing every frame makes
         // them pulse.
         if (this.blinkFlag) {
            arrowRight += 2;
            arrowLeft -= 2;
            this.blinkFlag = false;
         } else {
            this.blinkFlag = true;
         }

         g.setColor(0);
         if (viewOffset > 0) {
            g.drawLine(arrowLeft, viewTop + (viewHeight >> 1), arrowLeft + 9, viewTop + (viewHeight >> 1) - 9);
            g.drawLine(arrowLeft, viewTop + (viewHeight >> 1), arrowLeft + 9, viewTop + (viewHeight >> 1) + 9);
            g.drawLine(arrowLeft + 9, viewTop + (viewHeight >> 1) - 9, arrowLeft + 9, viewTop + (viewHeight >> 1) + 9);
         }

         if (viewOffset < totalPages - 1) {
            g.drawLine(arrowRight, viewTop + (viewHeight >> 1) - 9, arrowRight + 9, viewTop + (viewHeight >> 1));
            g.drawLine(arrowRight, viewTop + (viewHeight >> 1) + 9, arrowRight + 9, viewTop + (viewHeight >> 1));
            g.drawLine(arrowRight, viewTop + (viewHeight >> 1) - 9, arrowRight, viewTop + (viewHeight >> 1) + 9);
         }
      }
   }

   /**
    * Outlines by drawing the text at the four diagonal one-pixel offsets in outlineColor, then
    * once more in fillColor. The fill must come last so it covers the centers.
    */
   public final void drawTextOutlined(Graphics g, char[] text, int x, int y, int fillColor, int outlineColor) {
      int outlineDirections = this.outlineDx.length;
      g.setColor(outlineColor);

      for (int i = 0; i < outlineDirections; i++) {
         this.drawText(g, text, 0, text.length, x + this.outlineDx[i], y + this.outlineDy[i]);
      }

      g.setColor(fillColor);
      this.drawText(g, text, 0, text.length, x, y);
   }

   /**
    * Single-character form of drawTextOutlined, used by the markup renderers when an outline color
    * is given.
    */
   public final void drawCharOutlined(Graphics g, char c, int x, int y, int fillColor, int outlineColor) {
      int outlineDirections = this.outlineDx.length;
      g.setColor(outlineColor);

      for (int i = 0; i < outlineDirections; i++) {
         this.drawChar(g, c, x + this.outlineDx[i], y + this.outlineDy[i]);
      }

      g.setColor(fillColor);
      this.drawChar(g, c, x, y);
   }

   /**
    * Same four-offset outline done with Graphics.drawChar; MIDP treats anchor 0 as top-left.
    */
   private void drawCharOutlinedNative(Graphics g, char c, int x, int y, int fillColor, int outlineColor) {
      int outlineDirections = this.outlineDx.length;
      g.setColor(outlineColor);

      for (int i = 0; i < outlineDirections; i++) {
         g.drawChar(c, x + this.outlineDx[i], y + this.outlineDy[i], 0);
      }

      g.setColor(fillColor);
      g.drawChar(c, x, y, 0);
   }

   /**
    * Draws one bitmap glyph with its top-left at (x, y), in g's current color at the instance
    * alpha. A space draws nothing, leaving the caller to advance.
    */
   public final void drawChar(Graphics g, char c, int x, int y) {
      if (c == ' ') {
         return;
      }

      short glyphOffset;
      if ((glyphOffset = this.findGlyphOffset(c)) < 0) {
         // no bitmap glyph, fall back to the system font
         g.drawChar(c, x, y, 20);
         return;
      }

      int glyphWidth = this.narrowWidth;
      int glyphHeight = this.narrowHeight;
      if (isWide(c)) {
         glyphWidth = this.wideWidth;
         glyphHeight = this.wideHeight;
      }

      // getColor returns 0xRRGGBB, so OR-ing alpha into bits 24-31 makes an ARGB pixel; alpha 255
      // gives full opacity.
      int currentColor = g.getColor() | this.alpha << 24;
      int bitIndex = 0;
      int rowBaseIndex = 0;
      int pixelIndex = 0;

      // unpack the 1-bit glyph into a 12x12 ARGB buffer
      for (int row = 0; row < glyphHeight; row++) {
         // Each row is one byte read from the most significant bit down; set bits take the color,
         // and clear bits take 16777215, whose alpha byte is zero.
         int rowByte = this.glyphData[glyphOffset + row] & 255;

         for (int bit = 7; bit >= 0; bit--) {
            if ((rowByte >> bit & 1) != 0) {
               this.pixelBuffer[pixelIndex] = currentColor;
            } else {
               this.pixelBuffer[pixelIndex] = 16777215;
            }

            pixelIndex++;
            // bitIndex counts columns in the current buffer row. When it reaches glyphWidth, the
            // rest of the 12-wide row is padded and writing jumps to the next row, so an 8-wide
            // glyph fills each row with one byte plus 4 padding pixels.
            if (++bitIndex >= glyphWidth) {
               bitIndex = 0;
               rowBaseIndex += 12;

               for (int fillIndex = pixelIndex; fillIndex < rowBaseIndex; fillIndex++) {
                  this.pixelBuffer[fillIndex] = 16777215;
               }

               pixelIndex = rowBaseIndex;
            }
         }
      }

      // Always passes the full 12x12 block, with padding beyond the glyph width.
      GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 12, x, y, 12, 12, true);
   }

   /**
    * Advance used by the wrapping and markup layouts: wide characters get wideWidth+2, '\\' and
    * '+' a fixed 6, and all others narrowWidth+2. Unlike in drawText, digits get no special step
    * here.
    */
   public final int getCharAdvance(char c) {
      if (isWide(c)) {
         return this.wideWidth + 2;
      } else {
         switch(c) {
            case '\\':
            case '+':
               return 6;
            default:
               return this.narrowWidth + 2;
         }
      }
   }

   /**
    * Align values 17, 24, 33, 36 and 40 are MIDP anchor combinations of HCENTER or RIGHT with TOP
    * or BOTTOM. Horizontal shifts use the measured width, and BOTTOM moves up one 14-pixel line.
    * Any other value draws with x,y as the top-left.
    */
   public final void drawString(Graphics g, String text, int x, int y, int align) {
      int adjustedX = x;
      int adjustedY = y;
      char[] textChars = text.toCharArray();
      int textWidth = this.measureTextRange(text.toCharArray(), 0, textChars.length);
      switch(align) {
         case 8:
         case 16:
         default:
            break;
         case 17:
            adjustedX = x - (textWidth >> 1);
            break;
         case 24:
            adjustedX = x - textWidth;
            break;
         case 33:
            adjustedX = x - (textWidth >> 1);
            adjustedY = y - getLineHeight();
            break;
         case 36:
            adjustedY = y - getLineHeight();
            break;
         case 40:
            adjustedX = x - textWidth;
            adjustedY = y - getLineHeight();
      }

      this.drawText(g, textChars, 0, textChars.length, adjustedX, adjustedY);
   }

   public final int measureText(char[] text) {
      return this.measureTextRange(text, 0, text.length);
   }

   /**
    * Sums 2 plus the wide or narrow width for each character, treating digits, '\\' and '+' like
    * any other character. E.g. three narrow letters with narrowWidth 6 measure 24.
    */
   public final int measureTextRange(char[] text, int offset, int length) {
      int totalWidth = 0;

      for (int i = 0; i < length; i++) {
         int advance;
         if (text[i + offset] > 127) {
            advance = 2 + this.wideWidth;
         } else {
            advance = 2 + this.narrowWidth;
         }

         totalWidth += advance;
      }

      return totalWidth;
   }

   /**
    * Searches chars, which must be in ascending order. Each pass tests both ends and the midpoint,
    * then keeps one half and also drops the end just tested. Returns -1 when the character is
    * absent, which drawChar treats as having no bitmap glyph.
    */
   private short findGlyphOffset(char c) {
      int low = 0;
      int high = this.glyphCount - 1;

      while (low <= high) {
         if (this.chars[low] == c) {
            return this.glyphOffsets[low];
         }

         if (this.chars[high] == c) {
            return this.glyphOffsets[high];
         }

         int mid = low + high >> 1;
         if (this.chars[mid] == c) {
            return this.glyphOffsets[mid];
         }

         if (this.chars[mid] > c) {
            low++;
            high = mid - 1;
         } else {
            low = mid + 1;
            high--;
         }
      }

      return -1;
   }

   /**
    * The 14-pixel line step that the bitmap layouts use directly.
    */
   public static int getLineHeight() {
      return 14;
   }

   /**
    * Moves the start right by 6 pixels per unit returned by GameUtil.decimalDigits, then
    * drawDigits lays the digits leftward from there in 6-pixel steps.
    */
   public final void drawNumber(Graphics g, int value, int x, int y) {
      this.drawDigits(g, value, x + GameUtil.decimalDigits(value) * 6, y);
   }

   /**
    * x acts as the right edge: the last digit's left side is at x-narrowWidth, and each earlier
    * digit sits 6 pixels further left. E.g. 305 draws '5', then '0', then '3'. Zero is drawn on
    * its own because the loop would draw nothing.
    */
   private void drawDigits(Graphics g, int value, int x, int y) {
      int currentX = x - this.narrowWidth;
      if (value == 0) {
         this.drawChar(g, '0', currentX, y);
      } else {
         // digits are drawn right to left
         for (int val = value; val != 0; val /= 10) {
            this.drawChar(g, (char)('0' + val % 10), currentX, y);
            currentX -= 6;
         }
      }
   }

   /**
    * Draws markup text from index start: '&' breaks the line, '{' and '}' switch to and from
    * highlightColor, '$' stops, and charSpacing widens each advance. Returns the index where
    * drawing stopped (text end, '$', or a line passing height), and that character is not drawn.
    * If every index up to start+length is processed, it returns the drawn height currentY - y
    * instead.
    */
   public final int drawRichText(Graphics g, char[] text, int start, int length, int width, int height, int x, int y, int defaultColor, int highlightColor, int outlineColor, int charSpacing) {
      int currentColor = defaultColor;

      // find whether start lies inside a '{' ... '}' highlight block
      int index;
      char ch;
      // text[start] must exist. The nearest brace at or before start decides the starting color,
      // and the default color is used when no brace is found.
      for (index = start; index >= 0; index--) {
         if ((ch = text[index]) == '{') {
            currentColor = highlightColor;
            break;
         }

         if (ch == '}') {
            currentColor = defaultColor;
            break;
         }
      }

      int originalX = x;
      int currentX = x;
      int currentY = y;
      int currentWidth = 0;
      g.setColor(defaultColor);
      int endIndex = start + length;

      // The bound is inclusive, so up to length+1 indices are processed.
      for (index = start; index <= endIndex; index++) {
         if (index >= text.length) {
            return index;
         }

         if ((ch = text[index]) == '&') {
            currentY += 14;
            currentX = originalX;
            currentWidth = 0;
         } else if (ch == '{') {
            currentColor = highlightColor;
         } else if (ch == '}') {
            currentColor = defaultColor;
         } else {
            if (ch == '$') {
               return index;
            }

            // Set before each glyph because drawChar takes its color from g.
            g.setColor(currentColor);
            if (currentWidth + this.getCharAdvance(ch) + charSpacing > width) {
               currentY += 14;
               currentX = originalX;
               currentWidth = 0;
            }

            // Checked after wrapping, so a character whose line would start beyond height is not
            // drawn, and its index is returned.
            if (currentY - y > height) {
               return index;
            }

            // A negative outlineColor turns outlines off.
            if (outlineColor < 0) {
               this.drawChar(g, ch, currentX, currentY);
            } else {
               this.drawCharOutlined(g, ch, currentX, currentY, currentColor, outlineColor);
            }

            currentX += this.getCharAdvance(ch) + charSpacing;
            currentWidth += this.getCharAdvance(ch) + charSpacing;
         }
      }

      return currentY - y;
   }

   /**
    * Draws all of text with the same '&', '{' and '}' handling as drawRichText, but with no
    * spacing, height limit or '$'; '|' is drawn as a glyph. Returns currentY - y, so a single line
    * yields 0 rather than 14.
    */
   public final int drawColoredText(Graphics g, char[] text, int width, int x, int y, int defaultColor, int highlightColor, int outlineColor) {
      int originalX = x;
      int currentX = x;
      int currentY = y;
      int currentWidth = 0;
      g.setColor(defaultColor);
      int currentColor = defaultColor;

      for (char ch : text) {
         if (ch == '&') {
            currentY += 14;
            currentX = originalX;
            currentWidth = 0;
         } else if (ch == '{') {
            currentColor = highlightColor;
         } else if (ch == '}') {
            currentColor = defaultColor;
         } else {
            g.setColor(currentColor);
            if (currentWidth + this.getCharAdvance(ch) > width) {
               currentY += 14;
               currentX = originalX;
               currentWidth = 0;
            }

            if (outlineColor < 0) {
               this.drawChar(g, ch, currentX, currentY);
            } else {
               this.drawCharOutlined(g, ch, currentX, currentY, currentColor, outlineColor);
            }

            currentX += this.getCharAdvance(ch);
            currentWidth += this.getCharAdvance(ch);
         }
      }

      return currentY - y;
   }

   static {
      // The MIDP values 0, 0, 8 select the system face, plain style and small size; the native
      // layouts measure with this font.
      font = Font.getFont(0, 0, 8);
   }
}
