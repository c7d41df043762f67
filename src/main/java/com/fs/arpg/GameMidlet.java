/*
 * Starts the game. On the first start it stores the MIDlet, its Display and a new MainCanvas in
 * GameState, then shows the splash screen. Later starts only show that same canvas again.
 */
package com.fs.arpg;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameState;
import unnamed.MainCanvas;

public final class GameMidlet extends MIDlet {

	protected void startApp() {
		if (GameState.engine == null) {
			GameState.midlet = this;
			GameState.display = Display.getDisplay(this);
			GameState.engine = new MainCanvas();
			GameState.display.setCurrent(GameState.engine);
			MainCanvas.showSplashScreen();
		} else {
			GameState.display.setCurrent(GameState.engine);
		}
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
