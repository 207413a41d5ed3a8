import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.microemu.app.Config;

/**
 * Saving in a slot from the character menu (scene 30) and loading from the main menu's 继续游戏
 * (scene 31), driven by keys.
 */
public class SaveLoadTest {

    static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    static short[][] copy(short[][] table) {
        short[][] copy = new short[table.length][];
        for (int i = 0; i < table.length; i++) {
            copy[i] = (short[]) table[i].clone();
        }
        return copy;
    }

    static byte[][] copy(byte[][] table) {
        byte[][] copy = new byte[table.length][];
        for (int i = 0; i < table.length; i++) {
            copy[i] = (byte[]) table[i].clone();
        }
        return copy;
    }

    @Test
    public void savedSlotComesBackAfterARestart() throws Exception {
        // the file record store lives under user.home: the build's target/home, as the pom sets
        // it, also when run outside Maven; start with no saves
        System.setProperty("user.home", new File("target", "home").getAbsolutePath());
        File store = Config.getConfigPath();
        assertTrue(store.getPath(), store.getAbsolutePath().startsWith(new File("target").getAbsolutePath()));
        delete(store);
        GameHarness game = CharacterMenuTest.toVillage(new GameHarness("file"));
        // skips the walk and the fights: into 老君观 as the world map sends the hero, at level 3
        // with 7 exp and the first task's goal reached (state 3)
        game.set("GameScene", "mode", Byte.valueOf((byte) 6));
        game.set("MainCanvas", "sceneState", Byte.valueOf((byte) 1));
        game.awaitScene(7, 100);
        Object hero = game.get("GameScene", "player");
        GameHarness.setMember(hero, "level", Integer.valueOf(3));
        GameHarness.setMember(hero, "xp", Integer.valueOf(7));
        ((short[][]) game.get("QuestManager", "taskTable"))[0][0] = 3;
        CharacterMenuTest.pickUp(game, 20, 1);
        CharacterMenuTest.pickUp(game, 30, 0);
        CharacterMenuTest.openTab(game, 1);
        game.key(-5);
        game.key(-2);
        game.key(-5); // 武器1 equipped from the bag
        game.key(-5);
        game.key(-7);
        game.key(-2);
        game.key(-2);
        game.key(-2);
        game.key(-2);
        game.key(-5);
        assertEquals(30, game.scene());
        game.key(-2);
        game.key(-2);
        game.key(-5); // saves in 存档3
        int attack = CharacterMenuTest.stat(game, "attack");
        byte[][] bag = copy((byte[][]) game.get("GameMenu", "bag"));
        byte[][] equipped = copy((byte[][]) game.get("GameMenu", "equipped"));
        short[][] tasks = copy((short[][]) game.get("QuestManager", "taskTable"));
        assertEquals(20, equipped[2][0]);

        GameHarness again = new GameHarness("file");
        again.awaitScene(94, 50);
        again.key(-7);
        again.awaitScene(34, 200);
        again.key(-2);
        again.key(-5);
        assertEquals(31, again.scene());
        // the slot list: 存档1 empty, 存档3 with its date and level
        byte[][] info = (byte[][]) again.get("GameMenu", "saveInfo");
        assertEquals(0, info[0][1]);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) % 100, info[2][0]);
        assertEquals(now.get(Calendar.MONTH) + 1, info[2][1]);
        assertEquals(3, info[2][6]);
        again.key(-2);
        again.key(-2);
        again.key(-5);
        again.awaitScene(7, 100);
        assertEquals(6, again.num("GameScene", "mode"));
        assertEquals(3, CharacterMenuTest.stat(again, "level"));
        assertEquals(7, CharacterMenuTest.stat(again, "xp"));
        assertEquals(attack, CharacterMenuTest.stat(again, "attack"));
        assertArrayEquals(bag, (byte[][]) again.get("GameMenu", "bag"));
        assertArrayEquals(equipped, (byte[][]) again.get("GameMenu", "equipped"));
        assertArrayEquals(tasks, (short[][]) again.get("QuestManager", "taskTable"));
    }

    @Test
    public void emptySlotStartsANewGame() throws Exception {
        GameHarness game = CharacterMenuTest.toVillage(new GameHarness());
        Object hero = game.get("GameScene", "player");
        GameHarness.setMember(hero, "level", Integer.valueOf(3)); // as after some fights
        CharacterMenuTest.pickUp(game, 20, 0);
        // 返回主菜单 from the pause menu, the upload dialog's no, then 继续游戏 on the empty 存档1
        game.key(-6);
        game.key(-2);
        game.key(-2);
        game.key(-5);
        game.awaitScene(95, 50);
        game.key(-7);
        game.awaitScene(34, 50);
        game.key(-2);
        game.key(-5);
        assertEquals(31, game.scene());
        game.key(-5);
        game.awaitScene(7, 100);
        assertNotSame(hero, game.get("GameScene", "player"));
        assertEquals(0, CharacterMenuTest.stat(game, "level"));
        assertEquals(0, CharacterMenuTest.row(game, "bag", 0)[2]);
        assertEquals(0, game.num("GameScene", "mode"));
        assertArrayEquals(new byte[13], (byte[]) GameHarness.member(game.get("GameScene", "instance"), "scriptDone"));
    }
}
