/*
 * Loading screen showing one randomly chosen tip from a fixed set of string ids and a loading line
 * whose last dotCount characters appear one more per paint. startRepaintThread starts a thread
 * only while the static running flag is false; that thread repaints the engine every 500 ms while
 * needsRepaint is set and the engine state is 0, and stops once running is cleared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen2 extends GameCanvasBase implements Runnable {

    public char[] loadingText;

    public int textLength;

    public int textY;

    public int dotsShown;

    public static int dotCount = 3;

    public BitmapFont textRenderer = null;

    public final short[] tipIds = {6, 8, 9, 12, 16, 17, 18, 19, 20};

    public char[][] tipTexts;

    public int tipIndex;

    public int tipCount;

    public static boolean running;

    public static boolean needsRepaint;

    public SplashScreen2() {
        StringTable st = StringTable.getInstance();
        loadingText = st.getChars((short) 4);
        textLength = loadingText.length;
        textRenderer = BitmapFont.getInstance();
        textY = 292;
        visible = true;
        tipCount = tipIds.length;
        tipTexts = new char[tipCount][];
        for (int i = 0; i < tipCount; i++) {
            tipTexts[i] = st.getChars(tipIds[i]);
        }
        pickTip();
    }

    public final void startRepaintThread() {
        if (running) return;
        running = true;
        new Thread(this).start();
    }

    public final synchronized void run() {
        while (running) {
            if (needsRepaint && GameState.engine.state == 0) {
                GameState.engine.repaint();
            }
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
        }
    }

    private void pickTip() {
        tipIndex = GameState.randomRange(0, tipCount - 1);
    }

    public final void paint(Graphics g) {
        GameUtil.fillBackground(g, 0);
        g.setColor(0xFFFFFF);
        GameUtil.drawWrappedText(g, tipTexts[tipIndex], 100, 220);
        // Example: a 10-character text with dotCount 3 shows 7, 8, 9, then 10 characters before
        // cycling back.
        textRenderer.drawText(g, loadingText, 0, textLength - dotCount + dotsShown, 10, textY);
        dotsShown++;
        if (dotsShown > dotCount) {
            dotsShown = 0;
        }
    }

    public final void onTick() {
    }
}
