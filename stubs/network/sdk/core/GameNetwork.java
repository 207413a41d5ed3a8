package network.sdk.core;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the vendor's network SDK: a game score server kept in memory.
 * connect() connects unless the system property network.offline is "true"; submitScore records the
 * score and answers {"0", message} while connected, a non-"0" code and a message when not.
 */
public class GameNetwork {
   private static int gameId;
   private static String channel;
   private static String appKey;
   private static int leftSoftKey;
   private static int rightSoftKey;
   private static boolean connected = false;
   private static boolean online = false;
   private static MIDlet midlet;
   private static int bestScore = 0;
   private static int lastScore = 0;

   public static void init(int id, String channelId, String key) {
      gameId = id;
      channel = channelId;
      appKey = key;
   }

   public static void setConfig(int leftKey, int rightKey) {
      leftSoftKey = leftKey;
      rightSoftKey = rightKey;
   }

   public static boolean isConnected() {
      return connected;
   }

   public static void connect() {
      connected = !"true".equals(System.getProperty("network.offline"));
   }

   public static void login(MIDlet m, NetworkCallback callback) {
      midlet = m;
      if(callback != null) {
         callback.onResult(connected ? "0" : "1");
      }
   }

   public static void setMidlet(MIDlet m) {
      midlet = m;
   }

   public static void setOnline(boolean on) {
      online = on;
   }

   public static String[] submitScore(int score) {
      if(!connected) {
         return new String[]{"1", "no network"};
      }

      lastScore = score;
      if(score > bestScore) {
         bestScore = score;
      }

      return new String[]{"0", "score " + score + " recorded, best " + bestScore};
   }
}
