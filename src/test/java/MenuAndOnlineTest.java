/*
 * Drives the game by keys from the connect prompt (scene 94) to the main menu (scene 34) and on
 * into its entries, then checks the outcome through harness reflection: the network's connection,
 * the music player's state across a toggle and a pause, the message sent to the host, the midlet's
 * instance after exit and the upload dialog's state. toMainMenu is the shared entry path and
 * awaitUpload the shared poll. The system property network.offline is shared state that some tests
 * set and the @After method clears.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The start, the main menu and the online dialogs, each driven by keys from GameMIDlet's start.
 */
public class MenuAndOnlineTest {

    /**
     * Clearing the property after every test keeps a test that went offline from leaving later
     * tests offline.
     */
    @After
    public void online() {
        System.clearProperty("network.offline");
    }

    /** From the connect prompt's yes (or no) to the main menu, cursor on the given row. */
    static GameHarness toMainMenu(boolean yes, int row) throws Exception {
        GameHarness game = new GameHarness();
        game.awaitScene(94, 50);
        // -6 is the left soft key (yes) and -7 the right (no); both lead to the main menu.
        game.key(yes ? -6 : -7);
        game.awaitScene(34, 200);
        for (int i = 0; i < row; i++) {
            // Each -2 moves the menu cursor down one row, so row 4 takes four presses from the
            // top.
            game.key(-2);
        }
        return game;
    }

    @Test
    public void connectPromptYesConnectsAndOpensMainMenu() throws Exception {
        GameHarness game = toMainMenu(true, 0);
        // Loaded through the harness's class loader; isConnected is static, hence invoke(null).
        Class network = game.loader.loadClass("network.sdk.core.GameNetwork");
        assertEquals(Boolean.TRUE, network.getMethod("isConnected").invoke(null));
    }

    @Test
    public void connectPromptNoOpensMainMenuOffline() throws Exception {
        assertEquals(34, toMainMenu(false, 0).scene());
    }

    @Test
    public void connectPromptGivesUpWithoutNetwork() throws Exception {
        System.setProperty("network.offline", "true");
        GameHarness game = new GameHarness();
        game.awaitScene(94, 50);
        game.key(-6);
        // Read right after the key, while the connection attempt is still under way; the longer
        // wait that follows gives it time to give up and reach the menu.
        assertTrue(((Boolean) game.get("SceneRenderer", "connecting")).booleanValue());
        game.awaitScene(34, 300);
    }

    @Test
    public void musicToggleStopsTheTrackAndStartsItAgain() throws Exception {
        GameHarness game = toMainMenu(false, 2);
        game.key(-5);
        // After the first choose, playState is 1 and the player is closed; choosing again gives 0
        // and a started player.
        assertEquals(1, game.num("MusicPlayer", "playState"));
        assertEquals(Player.CLOSED, ((Player) game.get("MusicPlayer", "player")).getState());
        game.key(-6); // the left soft key chooses as 5 does
        assertEquals(0, game.num("MusicPlayer", "playState"));
        assertEquals(Player.STARTED, ((Player) game.get("MusicPlayer", "player")).getState());
    }

    @Test
    public void musicComesBackWhenThePausedMidletResumes() throws Exception {
        GameHarness game = toMainMenu(false, 0);
        game.key(-5);
        game.awaitScene(43, 300);
        MIDletBridge.getMIDletAccess().pauseApp();
        Player paused = (Player) game.get("MusicPlayer", "player");
        assertEquals(Player.CLOSED, paused.getState());
        MIDletBridge.getMIDletAccess().startApp();
        Player resumed = (Player) game.get("MusicPlayer", "player");
        // Resuming builds a new Player rather than restarting the closed one, hence assertNotSame.
        assertNotSame(paused, resumed);
        assertEquals(Player.STARTED, resumed.getState());
    }

    @Test
    public void moreGamesAsksTheHostToOpenTheGamesPortal() throws Exception {
        // A one-element array lets the anonymous listener write into a final local; the loop below
        // polls it up to 100 times at 20 ms.
        final String[] said = new String[1];
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                said[0] = text;
            }
        });
        GameHarness game = toMainMenu(false, 3);
        game.key(-5);
        for (int i = 0; i < 100 && said[0] == null; i++) {
            Thread.sleep(20);
        }
        assertTrue(said[0], said[0].endsWith("http://wap.portal.example/gamecms/go/jpgd?cpId=000000&contentId=000000000000"));
    }

    @Test
    public void exitThroughTheUploadDialogDestroysTheMidlet() throws Exception {
        GameHarness game = toMainMenu(false, 4);
        game.key(-5);
        // Exit opens the upload dialog (scene 95) first; -7 declines it and the midlet is
        // destroyed.
        assertEquals(95, game.scene());
        game.keyToExit(-7);
        assertNull(game.get("GameMIDlet", "g_Instance"));
    }

    @Test
    public void failedUploadOffersRetryThatSucceedsOnline() throws Exception {
        GameHarness game = toMainMenu(false, 4);
        // Set only after the menu is reached, so the start is unaffected; the upload then fails to
        // state 3, and once the property is cleared the retry reaches state 2.
        System.setProperty("network.offline", "true");
        game.key(-5);
        game.key(-6);
        awaitUpload(game, 3);
        System.clearProperty("network.offline");
        game.key(-6);
        awaitUpload(game, 2);
    }

    /**
     * Polls the renderer's uploadState one frame at a time for up to 200 frames, then asserts so
     * that a timeout reports the state actually reached.
     */
    static void awaitUpload(GameHarness game, int state) throws Exception {
        Object renderer = GameHarness.member(game.get("MainCanvas", "instance"), "renderer");
        for (int i = 0; i < 200 && ((Number) GameHarness.member(renderer, "uploadState")).intValue() != state; i++) {
            game.frames(1);
        }
        assertEquals(state, ((Number) GameHarness.member(renderer, "uploadState")).intValue());
    }
}
