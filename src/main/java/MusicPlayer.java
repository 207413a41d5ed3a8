/*
 * Plays one looping MIDI track at a time from the /mid/ resources folder, all through static
 * state. playTrack tears down the current Player with stopTrack and then builds a fresh one with
 * loadTrack. Load errors are printed; stop and start errors are swallowed.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
   static String[] trackFiles = new String[]{"menu.mid", "1.mid", "cunzi.mid", "2.mid", "3.mid"};
   static Player player = null;
   /**
    * Only 0 lets playTrack start a track; nothing shown here changes it.
    */
   static int playState = 0;
   static int currentTrack = 0;


   public MusicPlayer() {
      loadTrack(0);
   }

   public static void loadTrack(int index) {
      String path = "/mid/" + trackFiles[index];
      InputStream inputStream = "".getClass().getResourceAsStream(path);

      try {
         player = Manager.createPlayer(inputStream, "audio/midi");
         player.realize();
         player.prefetch();
         // A loop count of -1 repeats the track indefinitely.
         player.setLoopCount(-1);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("music");
      }

   }

   public static void playTrack(int trackIndex) {
      currentTrack = trackIndex;
      if(playState == 0) {
         stopTrack();
         loadTrack(trackIndex);

         try {
            player.start();
         } catch (MediaException e) {
         } catch (Exception e) {
         }
      }

   }

   public static final void stopTrack() {
      try {
         player.stop();
         player.deallocate();
         player.close();
      } catch (Exception e) {
      }

   }

   public final void close() {
      player.close();
   }
}
