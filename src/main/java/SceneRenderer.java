/*
 * Drives two online screens, a connect prompt and a score result dialog, each split into a paint
 * method called every frame and a key handler. handleKeyCode starts a background connect and sets
 * connecting, which paintConnect polls until the connection is up or times out, then it moves to
 * nextScreen. showResult fills the dialog text and resets uploadState; handleCommand starts a
 * ScoreUploadThread, which moves uploadState from waiting to done or failed for paintUpload to
 * draw. The static nextScreen is shared by both flows.
 */
import javax.microedition.lcdui.Graphics;

import network.sdk.core.GameNetwork;
import network.sdk.core.NetworkCallback;

public class SceneRenderer implements Runnable {
   GameMIDlet gameMidlet = null;
   static int screenWidth;
   static int screenHeight;
   static boolean connecting = false;
   static int waitFrames = 0;
   /**
    * These are used as switch case labels, so they must stay final with constant initializers.
    */
   private final byte stateIdle = 0;
   private final byte stateWaiting = 1;
   private final byte stateDone = 2;
   private final byte stateFailed = 3;
   /**
    * Holds 0 to 3, matching stateIdle to stateFailed. ScoreUploadThread writes it from its own
    * thread.
    */
   byte uploadState;
   private int score;
   private byte dialogType;
   private String[] resultLines;
   final byte stateLoading = 1;
   final byte actionOk = 2;
   final byte actionCancel = 3;
   final byte actionBack = 4;
   /**
    * Screen to go to after either flow ends; showResult and openScreen both overwrite it.
    */
   public static byte nextScreen = 0;
   static final int gameId = 11066;
   static final String channelCode = "YOUR_CHANNEL_ID";
   static final String appKey = "YOUR_APP_KEY";


   public SceneRenderer(GameMIDlet midlet) {
      this.gameMidlet = midlet;
      initNetwork();
   }

   public static void initNetwork() {
      System.out.print("net init");
      GameNetwork.init(gameId, channelCode, appKey);
      // These match the soft key codes that handleKeyCode and handleCommand act on.
      GameNetwork.setConfig(-6, -7);
      // The fixed 240 by 320 size matches the literal sizes used when painting.
      screenWidth = 240;
      screenHeight = 320;
   }

   public void openScreen(byte screenId) {
      nextScreen = screenId;
      MainCanvas.setScene((byte)94);
   }

   public static void paintConnect(Graphics g) {
      MainCanvas.fillScreen(g, 0);
      String[] prompt = new String[]{"需要联网才能使用", "互动功能，", "是否立刻联网？"};
      Painter.addShape((byte)1, TileMapLevel.scrollX, TileMapLevel.scrollY, 240, 320, true, 20, 0, 1);
      // This check runs on every paint, so waitFrames counts frames. The scene moves on to
      // nextScreen whether or not the connection came up.
      if(connecting) {
         Painter.addText((byte)4, "正在联网中，", 120 + TileMapLevel.scrollX, 30 + TileMapLevel.scrollY, 17, 16777215, 150);
         Painter.addText((byte)4, "请稍候\u2026", 120 + TileMapLevel.scrollX, 50 + TileMapLevel.scrollY, 17, 16777215, 150);
         if(GameNetwork.isConnected()) {
            waitFrames = 0;
            connecting = false;
            MainCanvas.setScene(nextScreen);
            System.out.println("init logoIn");
         } else if(++waitFrames == 100) {
            // stop waiting for the connection after 100 frames
            waitFrames = 0;
            connecting = false;
            MainCanvas.setScene(nextScreen);
            System.out.println("init not logoIn");
         }
      } else {
         for(int i = 0; i < prompt.length; ++i) {
            Painter.addText((byte)4, prompt[i], 3, 15 + 20 * i, 20, 16777215, 150);
         }

         drawYesNo("是", "否");
      }

   }

   /**
    * Places the yes label near the left of the bottom edge (x 3) and the no label near the right
    * (x 237), both offset by the scroll position; a null label is not drawn.
    */
   static void drawYesNo(String yesLabel, String noLabel) {
      if(yesLabel != null) {
         Painter.addText((byte)4, yesLabel, 3 + TileMapLevel.scrollX, 318 + TileMapLevel.scrollY, 36, 16777215, 150);
      }

      if(noLabel != null) {
         Painter.addText((byte)4, noLabel, 237 + TileMapLevel.scrollX, 318 + TileMapLevel.scrollY, 40, 16777215, 150);
      }

   }

   public void startConnect() {
      Runnable task = new Runnable() {
         public void run() {
            try {
               GameNetwork.connect();
            } catch (Exception e) {
            }

         }
      };
      (new Thread(task)).start();
   }

   /**
    * connect runs on its own thread, so setMidlet and setOnline run right away, before the
    * connection is up.
    */
   public void startSession() {
      try {
         if(!GameNetwork.isConnected()) {
            this.startConnect();
         }

         GameNetwork.setMidlet(GameMIDlet.g_Instance);
         GameNetwork.setOnline(true);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleKeyCode(int keyCode) {
      // -6 and -7 are the soft keys
      switch(keyCode) {
      case -7:
         MainCanvas.setScene((byte)34);
         break;
      case -6:
         this.startConnect();
         // From the next frame on, paintConnect shows the waiting text and polls isConnected.
         connecting = true;
      }

   }

   /**
    * Unlike startConnect, this connects on the caller's thread and blocks until connect returns.
    */
   public void connectAndLogin() {
      if(!GameNetwork.isConnected()) {
         GameNetwork.connect();
      }

      GameNetwork.login(GameMIDlet.g_Instance, new NetworkCallback() {
         public void onResult(String result) {
         }
      });
   }

   public void run() {
   }

   /**
    * Picks the dialog text for types 1 to 4; any other type leaves resultLines as it was.
    */
   public void setResultType(int score, byte type) {
      this.dialogType = type;
      switch(type) {
      case 1:
         this.resultLines = new String[]{"顺利过关", "点击是提交成绩", "点击否进入下一关"};
         break;
      case 2:
         this.resultLines = new String[]{"闯关失败", "点击是提交成绩", "点击否返回"};
         break;
      case 3:
         this.resultLines = new String[]{"点击是提交成绩", "点击否返回主菜单"};
         break;
      case 4:
         this.resultLines = new String[]{"点击是提交成绩", "点击否退出游戏"};
      }

   }

   public void showResult(int score, byte type, byte nextScreen) {
      this.score = score;
      this.setResultType(score, type);
      this.nextScreen = nextScreen;
      MainCanvas.setScene((byte)95);
      // Reset to idle so the dialog opens on the yes/no prompt even after an earlier upload
      // finished or failed.
      this.uploadState = this.stateIdle;
   }

   public void paintUpload(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      switch(this.uploadState) {
      case stateIdle:
         g.setColor(16777215);
         // Anchor 17 is TOP | HCENTER, so each line is centred on x 120 of the 240 wide screen, at
         // y 20, 40 and 60.
         for(int i = 0; i < this.resultLines.length; ++i) {
            g.drawString(this.resultLines[i], 120, 20 + i * 20, 17);
         }

         drawYesNo("是", "否");
         break;
      case stateWaiting:
         Painter.addText((byte)4, "正在上传积分，", 120 + TileMapLevel.scrollX, 30 + TileMapLevel.scrollY, 17, 16777215, 150);
         Painter.addText((byte)4, "请稍候\u2026", 120 + TileMapLevel.scrollX, 50 + TileMapLevel.scrollY, 17, 16777215, 150);
         break;
      case stateDone:
         Painter.addText((byte)4, "积分上传成功", 120 + TileMapLevel.scrollX, 30 + TileMapLevel.scrollY, 17, 16777215, 150);
         drawYesNo("", "继续游戏");
         break;
      case stateFailed:
         Painter.addText((byte)4, "积分上传失败", 120 + TileMapLevel.scrollX, 30 + TileMapLevel.scrollY, 17, 16777215, 150);
         drawYesNo("重新上传", "继续游戏");
      }

   }

   public void handleCommand(int keyCode) {
      switch(keyCode) {
      // While an upload is waiting this key is ignored, so the dialog can't be left before the
      // thread sets a result.
      case -7:
         switch(this.uploadState) {
         case stateIdle:
         case stateDone:
         case stateFailed:
            MainCanvas.setScene(nextScreen);
         }

         return;
      case -6:
      case -5:
      // 53 is the key code for the 5 key. A submit starts only from idle or failed; in waiting
      // this blocks a second thread, and in done nothing happens.
      case 53:
         switch(this.uploadState) {
         case stateIdle:
            this.uploadScore(this.score);
            break;
         case stateFailed:
            this.uploadScore(this.score);
         }

         return;
      default:
      }
   }

   private void uploadScore(int score) {
      // Set before the thread starts so that a key press arriving right away finds waiting and
      // does not start a second upload.
      this.uploadState = this.stateWaiting;
      (new ScoreUploadThread(this, score)).start();
   }
}
