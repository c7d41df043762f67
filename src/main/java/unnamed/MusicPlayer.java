/*
 * A single shared MIDI player that loads tracks by name from a packed archive and advances once
 * per tick. play and readState store the wanted track in savedTrack and set pendingTrack. The next
 * unpaused tick with no pauseCounter left runs switchTrack, which makes that track current and
 * closes any other player. Later ticks run ensurePlaying, which rebuilds and starts the player.
 * Volume steps from 0 to 5 and wraps at both ends, and 0 turns music off.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
   public int tickCount;
   /**
    * Number of ticks to skip before tick does any work; resetPauseCounter sets it to 60.
    */
   public int pauseCounter;
   public boolean enabled;
   /**
    * True while a new savedTrack still has to go through switchTrack on a tick.
    */
   private boolean pendingTrack;
   private String savedTrack;
   public String currentTrack;
   public boolean paused;
   public boolean playing;
   private Player player;
   private static MusicPlayer instance;
   public VolumeControl volumeControl;
   public int volume;
   private PackFile musicArchive;
   private MusicPlayer() {
      super();
      this.enabled = true;
      this.volume = 3;
      this.musicArchive = new PackFile("/music.idx", "/music.pkg");
   }
   public synchronized static MusicPlayer getInstance() {
      if(instance==null) {
    	  instance = new MusicPlayer();
      }
      return instance;
   }
   public void resetPauseCounter() {
      this.pauseCounter = 60;
   }

   private static String getMimeType() {
      return "audio/midi";
   }

   public void readState(DataInputStream dataInput) {
      try {
         this.pendingTrack = true;
         this.savedTrack = dataInput.readUTF();
         // An empty string is read back as no track, matching writeState, which writes an empty
         // string for null.
         if (this.savedTrack.length() == 0) this.savedTrack = null;
      } catch (Exception e) {
         return;
      }
   }

   public void writeState(DataOutputStream dataOutput) {
      try {
         if (this.savedTrack == null) { dataOutput.writeUTF(""); return; }
         dataOutput.writeUTF(this.savedTrack);
      } catch (Exception e) {
      }
   }

   public void release() {
      this.stopAndClose();
      // stopAndClose leaves player set if stop or close throws, so it is closed again here.
      if (this.player != null) {
         this.player.close();
         this.player = null;
      }

      this.currentTrack = null;
   }

   public void increaseVolume() {
      // Steps up to 5, and a press at 5 wraps to 0, which turns music off and closes the player.
      // For example, 4 becomes 5 and stays on, while 5 becomes 0 and turns off.
      if (this.volume < 5) {
         ++this.volume;
         if (this.volume > 0) {
            this.enabled = true;
         }
      } else {
         this.volume = 0;
         this.enabled = false;
         this.stopAndClose();
      }

      this.applyVolume(this.volume);
   }

   public void decreaseVolume() {
      // Dropping to 0 turns music off and closes the player, and a press at 0 wraps to 5 and turns
      // it back on.
      if (this.volume > 0) {
         --this.volume;
         if (this.volume == 0) {
            this.enabled = false;
            this.stopAndClose();
         }
      } else {
         this.volume = 5;
         this.enabled = true;
      }

      this.applyVolume(this.volume);
   }

   private void applyVolume(int volume) {
      this.volume = volume;
      if (this.volumeControl == null) {
         return;
      }

      // Scales 0..5 onto the VolumeControl range 0..100 in steps of 20; for example, volume 3
      // gives level 60.
      this.volumeControl.setLevel(volume * 20);
   }

   private void applyLoopCount(int loopCount) {
      if (this.player == null) {
         return;
      }
      if (loopCount == 0) {
         // A count of 0 becomes -1, which the Player treats as looping forever; it rejects 0.
         loopCount = -1;
      }
      try {
         this.player.setLoopCount(loopCount);
      } catch (Exception e) {
      }
   }

   private void playTrack(String trackName, String mime, int loopCount) {
      // Skips reloading when the same track already has a live player.
      if (this.player != null && trackName != null && trackName.equals(this.currentTrack)) {
         return;
      }
      loadTrack(trackName, mime);
      applyLoopCount(loopCount);
   }

   private void loadTrack(String trackName, String mime) {
      // currentTrack is set before loading, so if loading fails, player stays null and
      // ensurePlaying retries this track on later ticks.
      this.currentTrack = trackName;
      String mimeType = getMimeType();
      try {
         this.stopAndClose();
         byte[] data = this.musicArchive.read(trackName);
         this.player = Manager.createPlayer(new ByteArrayInputStream(data), mimeType);
         Thread.sleep(20L);
         this.player.prefetch();
         Thread.sleep(20L);
         Control[] controls = this.player.getControls();
         // Keeps the first VolumeControl found so later volume changes take effect at once;
         // applyVolume then gives the new player the stored level.
         for(int i = 0; i < controls.length; ++i) {
            if (controls[i] instanceof VolumeControl) {
               this.volumeControl = (VolumeControl)controls[i];
               break;
            }
         }
         this.applyVolume(this.volume);
      } catch (Exception e) {
      }
   }

   private void startPlayback() {
      // Does nothing while music is off, no player exists, playback has already started or play is
      // paused; playing becomes true only after start returns.
      if (!this.enabled) {
         return;
      }
      if (this.player == null) {
         return;
      }
      if (this.playing) {
         return;
      }
      try {
         if (this.paused) {
            return;
         }
         this.player.start();
         this.playing = true;
      } catch (Exception e) {
      }
   }

   public void stopPlayback() {
      this.stopAndClose();
   }

   private void stopAndClose() {
      if (this.player == null) {
         return;
      }
      try {
    	  // playing is cleared first, so it stays false even if stop or close throws.
    	  this.playing = false;
    	  this.player.stop();
    	  this.player.close();
    	  this.player = null;
    	  this.volumeControl = null;
      } catch (Exception e) {
      }
   }

   public void tick() {
      ++this.tickCount;
      // While paused, tickCount still advances, but pauseCounter and playback are left untouched.
      if (this.paused) {
         return;
      }
      if (this.pauseCounter > 0) {
         --this.pauseCounter;
         return;
      }
      // A pending switch takes the whole tick; ensurePlaying runs only on ticks with nothing
      // pending.
      if (this.pendingTrack) {
    	  this.switchTrack();
      }else if (this.enabled) {
    	  this.ensurePlaying();
      }
   }

   private void ensurePlaying() {
      if (this.currentTrack == null) {
         return;
      }
      if (this.player == null) {
    	  // Builds a player for currentTrack that loops forever and clears playing, because the
    	  // new player has not started yet.
    	  this.playTrack(this.currentTrack, getMimeType(), -1);
    	  this.playing = false;
    	  this.startPlayback();
      } else if (!this.playing) {
    	  this.startPlayback();
      }
   }

   private void switchTrack() {
      this.pendingTrack = false;
      // With music off or no player, only currentTrack changes, and ensurePlaying loads it on a
      // later tick.
      if (!this.enabled) {
         this.currentTrack = this.savedTrack;
         return;
      }
      if (this.player == null) {
         this.currentTrack = this.savedTrack;
         return;
      }
      if (this.savedTrack == null) {
         return;
      }
      if (this.savedTrack.equals(this.currentTrack)) {
         return;
      }
      // Closing leaves player null, so the next tick's ensurePlaying loads the new currentTrack.
      this.stopAndClose();
      this.currentTrack = this.savedTrack;
   }

   public void play(String trackName) {
      if (trackName == null) {
         return;
      }
      this.pendingTrack = true;
      this.savedTrack = trackName;
      this.playTrack(trackName, getMimeType(), -1);
   }

   public void pause() {
      this.paused = true;
   }

   public void resume() {
      this.paused = false;
      // Clearing playing makes the next tick call start again on the existing player.
      this.playing = false;
   }
}
