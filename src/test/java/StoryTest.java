import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The story: the tutorial into the village, the NPCs' dialogs, the tasks and their rewards.
 */
public class StoryTest {

    /** The tutorial's pages, each turned by the key it asks for, then the village's opening scripts. */
    static GameHarness toVillage() throws Exception {
        return CharacterMenuTest.toVillage(new GameHarness());
    }

    /** Walks up to the village NPC and presses 5 by it. */
    static void talkTo(GameHarness game, int npc) throws Exception {
        Object person = ((Object[]) game.get("GameScene", "npcs"))[npc];
        for (int i = 0; i < 300 && game.scene() == 7; i++) {
            int dx = PlayTest.of(person, "x") - PlayTest.of(PlayTest.hero(game), "x");
            if (dx > 10) {
                PlayTest.step(game, -4);
            } else if (dx < -10) {
                PlayTest.step(game, -3);
            } else if (PlayTest.of(PlayTest.hero(game), "action") == 9) {
                game.key(53);
            } else {
                game.frames(1);
            }
        }
        assertEquals(10, game.scene());
    }

    static short task(GameHarness game, int task, int column) throws Exception {
        return ((short[][]) game.get("QuestManager", "taskTable"))[task][column];
    }

    @Test
    public void villageNpcStartsItsDialogAndPlayGoesOn() throws Exception {
        GameHarness game = toVillage();
        talkTo(game, 0);
        assertEquals(2, game.num("MainCanvas", "dialogIndex"));
        game.key(53);
        assertEquals(7, game.scene());
    }

    @Test
    public void firstWorldMapOffersTheVillageAndTheTempleOnly() throws Exception {
        GameHarness game = toVillage();
        int[] map = (int[]) game.get("TileMapLevel", "mapSize");
        PlayTest.place(game, map[0] * 24 - 100, PlayTest.of(PlayTest.hero(game), "y")); // skips the walk
        game.press(-4);
        game.awaitScene(95, 30);
        game.release(-4);
        game.key(-7);
        assertEquals(40, game.scene());
        Method open = game.loader.loadClass("MainCanvas").getDeclaredMethod("openPlaces");
        open.setAccessible(true);
        assertArrayEquals(new byte[] {0, 1}, (byte[]) open.invoke(null));
        game.key(-2);
        game.key(53); // 老君观
        game.awaitScene(7, 100);
        assertEquals(6, game.num("GameScene", "mode"));
    }

    @Test
    public void lastFightWonEndsTheGameInTheMainMenu() throws Exception {
        GameHarness game = PlayTest.newGame();
        // skips the story up to the last fight: its first five scripts done, a hero who kills
        Object scene = game.get("GameScene", "instance");
        System.arraycopy(new byte[] {1, 1, 1, 1, 1}, 0, (byte[]) GameHarness.member(scene, "scriptDone"), 0, 5);
        PlayTest.enter(game, 5);
        PlayTest.strongHero(game);
        // script 5 brings the boss, script 6 follows his fall; their dialogs go on with 5
        for (int i = 0; i < 600 && game.scene() != 95; i++) {
            Object[] actors = (Object[]) GameHarness.member(scene, "actors");
            if (game.scene() == 10) {
                game.key(53);
            } else if (actors != null && PlayTest.of(actors[0], "hp") > 0 && !CharacterMenuTest.scripted(scene)) {
                assertEquals(18, PlayTest.of(actors[0], "kind"));
                PlayTest.killFirstEnemy(game);
            } else {
                game.frames(1);
            }
        }
        assertEquals(99, ((Number) GameHarness.member(scene, "nextMode")).intValue());
        Object renderer = GameHarness.member(game.get("MainCanvas", "instance"), "renderer");
        assertEquals(3, PlayTest.of(renderer, "dialogType"));
        game.key(-7);
        assertEquals(34, game.scene());
    }

    @Test
    public void templeBossEndsTheFirstTaskAndTheNextIsHandedInWithItsRewardOnce() throws Exception {
        GameHarness game = toVillage();
        // a hero of level 10 (xpNext 510), so that the boss and one reward do not level him up
        GameHarness.setMember(PlayTest.hero(game), "level", Integer.valueOf(10));
        PlayTest.enter(game, 10);
        assertEquals(2, task(game, 0, 0));
        for (int i = 0; i < 20 && game.scene() != 10; i++) game.frames(1);
        game.key(53); // the temple's dialog
        assertEquals(7, game.scene());
        PlayTest.strongHero(game);
        Object hero = PlayTest.hero(game);
        Object boss = PlayTest.enemy(game, 0);
        assertEquals(17, PlayTest.of(boss, "kind"));
        // the ultimate at full rage once the boss is on screen
        for (int i = 0; i < 100 && PlayTest.of(boss, "x") > 200; i++) game.frames(1);
        GameHarness.setMember(hero, "mp", GameHarness.member(hero, "maxMp"));
        PlayTest.step(game, 48);
        for (int i = 0; i < 60 && PlayTest.of(boss, "hp") > 0; i++) game.frames(1);
        assertTrue(PlayTest.of(boss, "hp") <= 0);
        game.awaitScene(10, 20);
        game.key(53); // the boss's last words
        assertEquals(4, task(game, 0, 0));
        assertEquals(3, task(game, 1, 0));
        // out of the temple to the world map, and on to the village, once the boss has gone
        for (int i = 0; i < 20 && PlayTest.of(boss, "action") != 19; i++) game.frames(1);
        game.press(-4);
        game.awaitScene(95, 200);
        game.release(-4);
        game.key(-7);
        assertEquals(40, game.scene());
        game.key(53);
        game.awaitScene(7, 100);
        assertEquals(0, game.num("GameScene", "mode"));
        // task 1 is handed in to NPC 0: its reward (column 18) once
        int xp = PlayTest.of(PlayTest.hero(game), "xp");
        talkTo(game, 0);
        game.frames(2);
        assertEquals(4, task(game, 1, 0));
        assertEquals(10, game.num("MainCanvas", "dialogIndex"));
        assertEquals(xp + task(game, 1, 18), PlayTest.of(PlayTest.hero(game), "xp"));
        game.key(53);
        // task 2 is handed in to NPC 4 just short of the next level: the reward levels him up
        hero = PlayTest.hero(game);
        GameHarness.setMember(hero, "xp", Integer.valueOf(PlayTest.of(hero, "xpNext") - 1));
        talkTo(game, 4);
        game.frames(2);
        assertEquals(4, task(game, 2, 0));
        assertEquals(11, PlayTest.of(hero, "level"));
        assertEquals(0, PlayTest.of(hero, "xp"));
    }
}
