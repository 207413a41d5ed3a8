/*
 * Submits one score on its own thread, connecting first if needed, and records the outcome in the
 * renderer's uploadState: 2 when the first response element is "0", else 3, with any exception
 * also giving 3 so the dialog offers a retry.
 */
import network.sdk.core.GameNetwork;

class ScoreUploadThread extends Thread {
   private final int score;
   private final SceneRenderer sceneRenderer;

   ScoreUploadThread(SceneRenderer sceneRenderer, int score) {
      this.sceneRenderer = sceneRenderer;
      this.score = score;
   }

   public void run() {
      try {
         if(!GameNetwork.isConnected()) {
            GameNetwork.connect();
         }

         String[] response = GameNetwork.submitScore(this.score);
         if(response[0].equals("0")) {
            this.sceneRenderer.uploadState = 2;
         } else {
            this.sceneRenderer.uploadState = 3;
            System.out.println(response[1]);
         }
      } catch (Exception e) {
         this.sceneRenderer.uploadState = 3;
      }

   }
}
