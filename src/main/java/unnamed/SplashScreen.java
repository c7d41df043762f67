/*
 * Shows logo images centered on a 240x320 canvas for two seconds each, then replaces itself on the
 * MainCanvas stack with a TitleCanvas. The /logo.fs text lists the image resources and may also
 * carry a link name and URL, which are stored in GameState. paint and update drive the display and
 * the timing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameCanvasBase {
 public Vector frames;
 public Image frameImage;
 public int imageX;
 public int imageY;
 public int frameIndex;
 public long lastFrameTime;

 public SplashScreen() {
  this.visible = true;
  this.init();
 }

 private void init() {
  String data = GameUtil.loadString("/logo.fs");
  // no logo: an empty list, so the first update() moves on to the title
  if (data == null) {
   this.frames = new Vector();
   return;
  }
  data = data.trim();
  if (data.length() == 0) {
   this.frames = new Vector();
   return;
  }
  // "<frames>;<config>", frames separated by '&'
  int scriptIdx = data.indexOf(';');
  String frameList = data;
  String configTag = null;
  // A ';' at index 0 is not taken as a separator, so the whole text becomes the frame list.
  if (scriptIdx > 0) {
   frameList = data.substring(0, scriptIdx);
   configTag = data.substring(scriptIdx + 1);
  }
  this.loadFrames(frameList);
  parseConfig(configTag);
  if (this.frames.size() == 0) {
   return;
  }
  this.frameImage = (Image) this.frames.elementAt(0);
  this.centerImage();
 }

 private void centerImage() {
  // The shift halves the free space, so a 200x100 image lands at (20,110); the timer restarts with
  // each new frame.
  this.imageX = (240 - this.frameImage.getWidth()) >> 1;
  this.imageY = (320 - this.frameImage.getHeight()) >> 1;
  this.lastFrameTime = System.currentTimeMillis();
 }

 private static void parseConfig(String cfg) {
  if (cfg == null) return;
  // A config of name;url sets both fields; without a separator after index 0, the whole text is
  // the URL.
  int sep = cfg.indexOf(';');
  if (sep > 0) {
   GameState.linkName = cfg.substring(0, sep);
   GameState.linkUrl = cfg.substring(sep + 1);
  } else {
   GameState.linkUrl = cfg;
  }
 }

 private void loadFrames(String names) {
  this.frames = new Vector();
  int start = 0;
  while (start < names.length()) {
   // For example, a.png&b.png yields a.png and then b.png, each read as /name.
   int end = names.indexOf('&', start + 1);
   if (end < 0) end = names.length();
   String name = names.substring(start, end);
   try {
    byte[] data = GameUtil.readResourceBytes("/" + name);
    Image img = Image.createImage(data, 0, data.length);
    this.frames.addElement(img);
   } catch (Exception e) {
    // frames that fail to load are skipped
   }
   start = end + 1;
  }
 }

 private static void advanceScreen() {
  // The splash is popped before the title is pushed, so it is replaced rather than covered.
  MainCanvas.popScreen();
  TitleCanvas s = new TitleCanvas();
  MainCanvas.pushScreen(s);
  s.showLoadingScreen();
 }

 public final void paint(Graphics g) {
  GameUtil.fillBackground(g, 0xFFFFFF);
  if (this.frameImage == null) return;
  // Anchor 20 is TOP | LEFT in MIDP Graphics.
  g.drawImage(this.frameImage, this.imageX, this.imageY, 20);
 }

 public final void update() {
  long now = System.currentTimeMillis();
  // Each frame stays at least 2000 ms. When every frame failed to load, lastFrameTime is still 0,
  // so the first call moves on at once.
  if (now - this.lastFrameTime < 2000L) return;
  this.frameIndex++;
  if (this.frameIndex >= this.frames.size()) {
   advanceScreen();
   return;
  }
  this.lastFrameTime = now;
  this.frameImage = (Image) this.frames.elementAt(this.frameIndex);
  this.centerImage();
 }
}
