import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/**
 * Play in a level: loading, the hero's actions, fighting, items, the exit, death, doors and the
 * menus that open from play. Each test starts a new game from the main menu; a level is entered
 * the way the world map enters one (GameScene.mode, then the loading scene 1).
 */
public class PlayTest {

    /** Runs on the game's event thread between two frames. */
    abstract static class Step implements Runnable {
        Exception error;

        abstract void act() throws Exception;

        public void run() {
            try {
                act();
            } catch (Exception e) {
                error = e;
            }
        }
    }

    static void onGame(GameHarness game, Step step) throws Exception {
        game.display.callSerially(step);
        game.flush();
        if (step.error != null) throw step.error;
    }

    /** The connect prompt's no, then 开始游戏: the tutorial (scene 43). */
    static GameHarness newGame() throws Exception {
        GameHarness game = new GameHarness();
        game.awaitScene(94, 50);
        game.key(-7);
        game.awaitScene(34, 200);
        game.key(-5);
        game.awaitScene(43, 100);
        return game;
    }

    /**
     * Loads a level as the world map does: mode, then scene 1, which ends in play (7), or soon
     * after it in the level's opening dialog (10), as in level 10.
     */
    static void enter(final GameHarness game, final int mode) throws Exception {
        onGame(game, new Step() {
            void act() throws Exception {
                game.set("GameScene", "mode", Byte.valueOf((byte) mode));
                game.set("MainCanvas", "sceneState", Byte.valueOf((byte) 1));
            }
        });
        for (int i = 0; i < 100 && game.scene() == 1; i++) {
            game.frames(1);
        }
        assertTrue("scene " + game.scene(), game.scene() == 7 || game.scene() == 10);
    }

    static Object hero(GameHarness game) throws Exception {
        return game.get("GameScene", "player");
    }

    static int of(Object target, String name) throws Exception {
        return ((Number) GameHarness.member(target, name)).intValue();
    }

    static Object enemy(GameHarness game, int i) throws Exception {
        return ((Object[]) GameHarness.member(game.get("GameScene", "instance"), "actors"))[i];
    }

    /** Strong enough to fell an enemy with one blow, and blows take 1 hp (the stats are set). */
    static void strongHero(GameHarness game) throws Exception {
        GameHarness.setMember(hero(game), "attack", Integer.valueOf(5000));
        GameHarness.setMember(hero(game), "defense", Integer.valueOf(100000));
    }

    /** The hero's highest point (least y) during the last actions(). */
    static int top;

    /**
     * The hero's actions from now on, each change once, until he is back in 9 (idle), leaves
     * play or n frames have passed. Polled without sleeping, so no frame is missed.
     */
    static String actions(GameHarness game, int n) throws Exception {
        StringBuffer seen = new StringBuffer();
        int last = -1;
        int end = game.num("MainCanvas", "frameCount") + n;
        top = Integer.MAX_VALUE;
        while (game.num("MainCanvas", "frameCount") < end && game.scene() == 7) {
            int action = of(hero(game), "action");
            top = Math.min(top, of(hero(game), "y"));
            if (action != last) {
                seen.append(seen.length() == 0 ? "" : " ").append(action);
                last = action;
                if (action == 9 && seen.length() > 1) break;
            }
            Thread.yield();
        }
        return seen.toString();
    }

    /**
     * Plays the action started by the last key to its end: it must be entered, end in the next
     * action its script row names (ResourceLoader.attackScripts) unless landing (39) cuts it
     * short, and the hero must come back to idle (9).
     */
    static String plays(GameHarness game, int action) throws Exception {
        String seen = " " + actions(game, 120) + " ";
        int at = seen.indexOf(" " + action + " ");
        assertTrue(seen, at >= 0);
        assertTrue(seen, seen.endsWith(" 9 "));
        String then = seen.substring(at + 2 + String.valueOf(action).length()).trim().split(" ")[0];
        byte[][] scripts = (byte[][]) game.get("ResourceLoader", "attackScripts");
        for (int r = 0; r < scripts.length; r++) {
            if (scripts[r][0] == action && !then.equals("39")) {
                assertEquals(seen, String.valueOf(scripts[r][1]), then);
            }
        }
        return seen.trim();
    }

    /** Sets the hero at x, y between two frames. */
    static void place(GameHarness game, final int x, final int y) throws Exception {
        final Object hero = hero(game);
        onGame(game, new Step() {
            void act() throws Exception {
                GameHarness.setMember(hero, "x", Integer.valueOf(x));
                GameHarness.setMember(hero, "y", Integer.valueOf(y));
            }
        });
    }

    /** Waits up to n frames for the hero's action. */
    static void awaitAction(GameHarness game, int action, int n) throws Exception {
        for (int i = 0; i < n && of(hero(game), "action") != action && game.scene() == 7; i++) {
            game.frames(1);
        }
        assertEquals(action, of(hero(game), "action"));
    }

    /** Holds the key for one frame (one step of walking). */
    static void step(GameHarness game, int key) throws Exception {
        game.press(key);
        game.release(key);
    }

    @Test
    public void everyLevelLoadsWithTheHeroStandingAndWalking() throws Exception {
        GameHarness game = newGame();
        // 0 is the village (StoryTest), 23 the tutorial that newGame loaded
        for (int mode = 1; mode < 23; mode++) {
            enter(game, mode);
            assertEquals("mode " + mode, "9", actions(game, 5));
            int x = of(hero(game), "x");
            game.press(-4);
            game.frames(2);
            // in level 22 a rising mover may have lifted him: walking off it, he falls (15)
            int action = of(hero(game), "action");
            assertTrue("mode " + mode + ": " + action, action == 21 || mode == 22 && action == 15);
            assertTrue("mode " + mode, of(hero(game), "x") > x);
            game.release(-4);
        }
    }

    @Test
    public void heroPlaysEachOfHisActions() throws Exception {
        GameHarness game = newGame();
        enter(game, 15); // a level without enemies
        Object hero = hero(game);
        int floor = of(hero, "y");
        // walk, which held for about a second breaks into the run, and 5 while running slides;
        // then back to the left edge, where the actions below cannot carry him off the level
        game.press(-4);
        game.frames(6);
        assertEquals(21, of(hero, "action"));
        assertTrue(of(hero, "x") > 40);
        awaitAction(game, 31, 10);
        step(game, 53);
        plays(game, 32);
        game.release(-4);
        // the run the other way stops on release
        game.press(-3);
        awaitAction(game, 31, 20);
        game.release(-3);
        game.frames(1);
        assertEquals(9, of(hero, "action"));
        game.hold(-3, 10);
        // jump: up, fall, land on the floor
        step(game, -1);
        assertEquals("6 7 39 9", plays(game, 6));
        assertTrue("rose to " + top, top < floor - 40);
        assertEquals(floor, of(hero, "y"));
        // crouch (loops), then the slide out of it
        step(game, -2);
        game.frames(5);
        assertEquals(4, of(hero, "action"));
        step(game, -2);
        plays(game, 5);
        // the three-blow combo
        game.press(53);
        game.press(53);
        game.press(53);
        game.release(53);
        plays(game, 10);
        // the jump attack: 5 while rising
        step(game, -1);
        for (int i = 0; i < 10 && of(hero, "frame") < 3; i++) game.frames(1);
        step(game, 53);
        assertTrue(plays(game, 25).endsWith("39 9"));
        // the skills on the quick slots 7 and 9: first 12 and 13, then 11 and 20 (set as the skill
        // page sets them, which CharacterMenuTest drives by keys)
        byte[] states = (byte[]) game.get("GameMenu", "skillStates");
        for (int page = 0; page < 2; page++) {
            if (page == 1) {
                game.set("GameMenu", "hotkeySkills", new byte[] {2, 3});
            }
            byte[] slots = (byte[]) game.get("GameMenu", "hotkeySkills");
            assertEquals(page * 2, slots[0]);
            assertEquals(page * 2 + 1, slots[1]);
            for (int slot = 0; slot < 2; slot++) {
                GameHarness.setMember(hero, "mp", Integer.valueOf(30)); // rage for one skill
                step(game, slot == 0 ? 55 : 57);
                plays(game, states[slots[slot]]);
                assertEquals(0, of(hero, "mp"));
            }
        }
        // the ultimate: 0 at full rage
        GameHarness.setMember(hero, "mp", GameHarness.member(hero, "maxMp"));
        step(game, 48);
        plays(game, 14);
        assertEquals(0, of(hero, "mp"));
        // hurt: walk into an enemy in a level that has them
        enter(game, 1);
        strongHero(game);
        game.press(-4);
        awaitAction(game, 17, 200);
        game.release(-4);
        plays(game, 17);
    }

    /** A Random that always draws 0: every enemy is of level hero + 1 and every kill drops an item. */
    static void fixedLuck(GameHarness game) throws Exception {
        game.set("GameScene", "random", new Random() {
            public int nextInt() {
                return 0;
            }
        });
    }

    /** Walks up to the first enemy and strikes until it falls; returns it. */
    static Object killFirstEnemy(GameHarness game) throws Exception {
        Object enemy = enemy(game, 0);
        for (int i = 0; i < 300 && of(enemy, "hp") > 0; i++) {
            int dx = of(enemy, "x") - of(hero(game), "x");
            if (dx > 30) {
                step(game, -4);
            } else if (dx < -25) {
                step(game, -3);
            } else {
                game.key(53);
            }
        }
        assertTrue(of(enemy, "hp") <= 0);
        return enemy;
    }

    @Test
    public void killingAnEnemyGivesItsExperience() throws Exception {
        GameHarness game = newGame();
        fixedLuck(game);
        enter(game, 1);
        strongHero(game);
        Object hero = hero(game);
        int xp = of(hero, "xp");
        int level = of(hero, "level");
        Object enemy = killFirstEnemy(game);
        assertEquals(4 * (level + 1), of(enemy, "xp"));
        assertEquals(xp + of(enemy, "xp"), of(hero, "xp"));
        game.frames(10);
        assertEquals(19, of(enemy, "action"));
    }

    @Test
    public void pickingUpADropPutsItInTheBag() throws Exception {
        GameHarness game = newGame();
        fixedLuck(game);
        enter(game, 1);
        strongHero(game);
        killFirstEnemy(game);
        game.frames(3);
        Vector drops = (Vector) game.get("GameScene", "spawnQueue");
        assertEquals(1, drops.size());
        int[] drop = (int[]) drops.elementAt(0);
        byte[][] bag = (byte[][]) game.get("GameMenu", "bag");
        assertEquals(0, bag[0][2]);
        for (int i = 0; i < 100 && drops.size() > 0; i++) {
            int dx = drop[0] - of(hero(game), "x");
            if (dx > 15) {
                step(game, -4);
            } else if (dx < -15) {
                step(game, -3);
            } else if (of(hero(game), "action") == 9) {
                game.key(53);
            } else {
                game.frames(1);
            }
        }
        assertEquals(0, drops.size());
        assertEquals(drop[2], bag[0][0]);
        assertEquals(drop[3], bag[0][1]);
        assertEquals(1, bag[0][2]);
    }

    @Test
    public void walkingOffTheRightEdgeLeadsToTheNextLevel() throws Exception {
        GameHarness game = newGame();
        enter(game, 1);
        strongHero(game);
        int[] map = (int[]) game.get("TileMapLevel", "mapSize");
        place(game, map[0] * 24 - 100, of(hero(game), "y")); // skips the long walk
        game.press(-4);
        game.awaitScene(95, 30);
        game.release(-4);
        assertEquals(15, game.num("MainCanvas", "lastSceneState"));
        Object renderer = GameHarness.member(game.get("MainCanvas", "instance"), "renderer");
        assertEquals("顺利过关", ((String[]) GameHarness.member(renderer, "resultLines"))[0]);
        game.key(-7);
        game.awaitScene(7, 100);
        assertEquals(2, game.num("GameScene", "mode"));
        assertEquals(10, of(hero(game), "x"));
    }

    @Test
    public void heroDeathLeadsToTheFailDialogAndTheMainMenu() throws Exception {
        GameHarness game = newGame();
        enter(game, 1);
        GameHarness.setMember(hero(game), "hp", Integer.valueOf(1)); // one blow kills him
        game.press(-4);
        awaitAction(game, 8, 300);
        game.release(-4);
        game.awaitScene(95, 10);
        assertEquals(15, game.num("MainCanvas", "lastSceneState"));
        Object renderer = GameHarness.member(game.get("MainCanvas", "instance"), "renderer");
        assertEquals("闯关失败", ((String[]) GameHarness.member(renderer, "resultLines"))[0]);
        game.key(-7);
        assertEquals(34, game.scene());
    }

    @Test
    public void walkingIntoTheGapOfLevel6FailsTheLevel() throws Exception {
        GameHarness game = newGame();
        enter(game, 6);
        strongHero(game);
        place(game, 1800, of(hero(game), "y")); // skips the walk to the gap at x 1872
        game.press(-4);
        game.awaitScene(95, 60);
        game.release(-4);
        assertEquals(15, game.num("MainCanvas", "lastSceneState"));
        assertEquals(0, of(hero(game), "hp"));
        Object renderer = GameHarness.member(game.get("MainCanvas", "instance"), "renderer");
        assertEquals("闯关失败", ((String[]) GameHarness.member(renderer, "resultLines"))[0]);
    }

    @Test
    public void doorOpensWhenTheHeroReachesItsSwitch() throws Exception {
        final GameHarness game = newGame();
        enter(game, 2);
        strongHero(game);
        Object hero = hero(game);
        short[] door = ((short[][]) GameHarness.member(game.get("GameScene", "camera"), "doors"))[0];
        int floor = of(hero, "y");
        // skip the long walk: jump at the closed door from just before it; it stops him
        place(game, door[0] - 60, floor);
        game.frames(2);
        step(game, 51);
        actions(game, 60);
        assertTrue(of(hero, "x") < door[0]);
        assertEquals(0, door[4]);
        // skip the climb: set him on the top step of the staircase under the switch
        place(game, door[2], door[3] - 5);
        game.frames(2);
        assertTrue(door[4] > 0);
        for (int i = 0; i < 200 && door[4] != 4; i++) game.frames(1);
        assertEquals(4, door[4]);
        assertEquals(Boolean.FALSE, GameHarness.member(game.get("GameScene", "instance"), "doorPanning"));
        // the same jump now passes the open door
        place(game, door[0] - 60, floor);
        game.frames(2);
        step(game, 51);
        actions(game, 60);
        assertTrue(of(hero, "x") > door[0] + 20);
    }

    @Test
    public void pauseAndCharacterMenusOpenAndCloseFromPlay() throws Exception {
        GameHarness game = newGame();
        enter(game, 1);
        game.key(-6);
        assertEquals(3, game.scene());
        int ticks = game.num("GameScene", "frameCount");
        game.frames(3);
        assertEquals("paused", ticks, game.num("GameScene", "frameCount"));
        game.key(53);
        assertEquals(7, game.scene());
        game.key(-7);
        assertEquals(23, game.scene());
        ticks = game.num("GameScene", "frameCount");
        game.frames(3);
        assertEquals("paused", ticks, game.num("GameScene", "frameCount"));
        game.key(-7);
        assertEquals(7, game.scene());
        game.frames(3);
        assertTrue("running", game.num("GameScene", "frameCount") > ticks);
    }
}
