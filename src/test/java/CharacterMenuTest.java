import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The two menus the soft keys open in play: the character menu (right) and the pause menu (left),
 * each driven by keys from a new game in the village.
 */
public class CharacterMenuTest {

    /** From the start through the tutorial's pages and the village's opening dialogs to free play. */
    static GameHarness toVillage(GameHarness game) throws Exception {
        game.awaitScene(94, 50);
        game.key(-7);
        game.awaitScene(34, 200);
        game.key(-5);
        game.awaitScene(43, 300);
        // each tutorial page waits for its key: any, 4 twice, 5, any, 5, 5, any, 7, any, 0, any
        int[] keys = {-5, -3, -3, 53, -5, 53, 53, -5, 55, -5, 48, -5};
        for (int i = 0; i < keys.length; i++) {
            game.key(keys[i]);
        }
        game.awaitScene(7, 300);
        Object scene = game.get("GameScene", "instance");
        // until the village's three opening scripts are done
        for (int i = 0; i < 600 && (game.scene() != 7 || ((byte[]) GameHarness.member(scene, "scriptDone"))[2] == 0); i++) {
            if (game.scene() == 10) {
                game.key(53);
            } else {
                game.frames(1);
            }
        }
        assertFalse(scripted(scene));
        return game;
    }

    static boolean scripted(Object scene) throws Exception {
        return ((Boolean) GameHarness.member(scene, "scripted")).booleanValue();
    }

    /** Puts an item in the bag the way GameScene.checkSpawnQueue does on a pick-up. */
    static void pickUp(GameHarness game, int id, int quality) throws Exception {
        Class menu = game.loader.loadClass("GameMenu");
        byte[][] bag = (byte[][]) game.get("GameMenu", "bag");
        int slot = ((Number) menu.getMethod("countFilled", byte[][].class).invoke(null, new Object[] {bag})).intValue();
        menu.getMethod("addBagEntry", int.class, byte[][].class, byte.class, byte.class)
                .invoke(null, Integer.valueOf(slot), bag, Byte.valueOf((byte) id), Byte.valueOf((byte) quality));
    }

    /** From play: the right soft key, then the character menu's tab by its row. */
    static void openTab(GameHarness game, int row) throws Exception {
        game.key(-7);
        assertEquals(23, game.scene());
        for (int i = 0; i < row; i++) {
            game.key(-2);
        }
        game.key(-5);
    }

    static int stat(GameHarness game, String name) throws Exception {
        return ((Number) GameHarness.member(game.get("GameScene", "player"), name)).intValue();
    }

    static byte[] row(GameHarness game, String table, int index) throws Exception {
        return ((byte[][]) game.get("GameMenu", table))[index];
    }

    @Test
    public void statusPageSpendsPointsOnAttackOrDefense() throws Exception {
        GameHarness game = toVillage(new GameHarness());
        openTab(game, 0);
        assertEquals(24, game.scene());
        int attack = stat(game, "attack");
        int defense = stat(game, "defense");
        game.key(-5);
        assertEquals(attack + 1, stat(game, "attack"));
        assertEquals(0, game.num("GameMenu", "pointsLeft"));
        game.key(-5);
        assertEquals(attack + 1, stat(game, "attack"));
        game.set("GameMenu", "pointsLeft", Integer.valueOf(1)); // as a level-up gives
        game.key(-2);
        game.key(-5);
        assertEquals(defense + 1, stat(game, "defense"));
        assertEquals(attack + 1, stat(game, "attack"));
        game.key(-7);
        assertEquals(23, game.scene());
    }

    @Test
    public void bagShowsEquipsAndDropsAnItem() throws Exception {
        GameHarness game = toVillage(new GameHarness());
        pickUp(game, 20, 0); // 武器1: attack +21
        pickUp(game, 30, 0); // 衣服1
        int attack = stat(game, "attack");
        openTab(game, 1);
        assertEquals(26, game.scene());
        game.key(-5);
        assertEquals(29, game.scene());
        game.key(-5); // 查看
        assertEquals(28, game.scene());
        game.key(-7);
        game.key(-2);
        game.key(-5); // 装备
        assertEquals(32, game.scene());
        assertEquals(20, row(game, "equipped", 2)[0]);
        assertEquals(30, row(game, "bag", 0)[0]);
        assertEquals(0, row(game, "bag", 1)[2]);
        assertEquals(attack + 21, stat(game, "attack"));
        game.key(-5);
        assertEquals(26, game.scene());
        game.key(-5);
        game.key(-2);
        game.key(-5); // 丢弃
        assertEquals(32, game.scene());
        assertEquals(0, row(game, "bag", 0)[2]);
        game.key(-5);
        assertEquals(26, game.scene());
    }

    @Test
    public void equipPageTakesOnlyTheSlotsKindAndSwapsTheOldPieceBack() throws Exception {
        GameHarness game = toVillage(new GameHarness());
        pickUp(game, 30, 0); // 衣服1, kind 3
        pickUp(game, 20, 0); // 武器1, kind 2: attack +21
        pickUp(game, 21, 0); // 武器2: attack +22
        int attack = stat(game, "attack");
        openTab(game, 2);
        assertEquals(25, game.scene());
        game.key(-2);
        game.key(-2); // 武器
        game.key(-5);
        assertEquals(27, game.scene());
        game.key(-5); // 衣服1 does not fit the weapon slot
        assertEquals(27, game.scene());
        assertEquals(0, row(game, "equipped", 2)[2]);
        game.key(-4);
        game.key(-5);
        assertEquals(32, game.scene());
        assertEquals(attack + 21, stat(game, "attack"));
        game.key(-5);
        assertEquals(25, game.scene());
        game.key(-5);
        game.key(-4); // 武器2, now at bag index 1
        game.key(-5);
        assertEquals(21, row(game, "equipped", 2)[0]);
        assertEquals(20, row(game, "bag", 1)[0]);
        assertEquals(attack + 22, stat(game, "attack"));
    }

    @Test
    public void taskPageShowsTheOpenTask() throws Exception {
        GameHarness game = toVillage(new GameHarness());
        openTab(game, 3);
        assertEquals(35, game.scene());
        game.frames(1);
        // the headers 任务描述 and 任务完成情况 are drawn in red (10944521); a MIDlet that is not
        // the first in the JVM gets a 176x220 display image, which still holds them
        BufferedImage screen = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        int red = 0;
        for (int x = 0; x < screen.getWidth(); x++) {
            for (int y = 0; y < screen.getHeight(); y++) {
                int rgb = screen.getRGB(x, y);
                if ((rgb >> 16 & 255) > 128 && (rgb >> 8 & 255) < 64 && (rgb & 255) < 64) {
                    red++;
                }
            }
        }
        assertTrue(red > 20);
        game.key(-7);
        assertEquals(23, game.scene());
    }

    @Test
    public void skillPageSetsHotkeysAndPlaysThePreview() throws Exception {
        GameHarness game = toVillage(new GameHarness());
        openTab(game, 4);
        assertEquals(39, game.scene());
        Object preview = GameHarness.member(game.get("MainCanvas", "menus"), "previewPlayer");
        assertEquals(12, ((Number) GameHarness.member(preview, "action")).intValue());
        game.key(-4);
        assertEquals(13, ((Number) GameHarness.member(preview, "action")).intValue());
        int frame = ((Number) GameHarness.member(preview, "frame")).intValue();
        game.frames(2);
        assertTrue(frame != ((Number) GameHarness.member(preview, "frame")).intValue());
        game.key(55); // skill 1 on 7; 7's old skill 0 moves to 9
        assertArrayEquals(new byte[] {1, 0}, (byte[]) game.get("GameMenu", "hotkeySkills"));
        game.key(-4);
        game.key(57);
        assertArrayEquals(new byte[] {1, 2}, (byte[]) game.get("GameMenu", "hotkeySkills"));
        game.key(-7);
        game.key(-7);
        assertEquals(7, game.scene());
        game.key(55);
        assertEquals(13, stat(game, "action"));
    }

    @Test
    public void characterMenuOpenedInTheTutorialGoesBackToIt() throws Exception {
        GameHarness game = MenuAndOnlineTest.toMainMenu(false, 0);
        game.key(-5);
        game.awaitScene(43, 300);
        game.key(-7);
        assertEquals(23, game.scene());
        game.key(-7);
        assertEquals(43, game.scene());
    }

    @Test
    public void pauseMusicOffHoldsEveryTrackUntilTurnedOn() throws Exception {
        GameHarness game = toVillage(new GameHarness());
        game.key(-6);
        game.key(-2);
        game.key(-5); // 音乐 off, as MenuAndOnlineTest's toggle turns it off
        Player off = (Player) game.get("MusicPlayer", "player");
        // 返回主菜单, the upload dialog's no, then a new game: neither the menu nor the level starts a track
        game.key(-2);
        game.key(-5);
        game.awaitScene(95, 50);
        game.key(-7);
        game.awaitScene(34, 50);
        game.key(-5);
        game.awaitScene(43, 300);
        assertSame(off, game.get("MusicPlayer", "player"));
        assertEquals(Player.CLOSED, off.getState());
    }
}
