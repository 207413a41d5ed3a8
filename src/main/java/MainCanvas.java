/*
 * Runs the game from one Canvas. Each paint call advances frameCount and sceneTimer, then switches
 * on sceneState to update or queue that scene's drawing, and finally flushes Painter and clears
 * lastKey. keyPressed switches on the same state and sends the key to a list menu, a GameMenu
 * handler, the renderer or the player. Scenes hand over through shared statics: cursor, the dialog
 * indexes, popupLines and popupBack. setScene resets cursor and sceneTimer, so each list opens on
 * its first row and a scene can detect its own first frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's only screen. Each frame runs the scene that sceneState names and then draws
 * Painter's queue; key presses go to that scene's handler.
 */
public class MainCanvas extends Canvas {

    static MainCanvas instance;
    /**
     * Both paint and keyPressed switch on this value. A value neither switch lists draws nothing
     * new and ignores keys, though Painter is still flushed.
     */
    static byte sceneState;
    static byte lastSceneState;
    /**
     * setScene sets this to 0 and paint increments it before the switch, so a scene's first frame
     * sees 1.
     */
    static int sceneTimer;
    static int frameCount;
    static GameMenu menus;
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static byte[] unlockFlags = new byte[3];
    /**
     * The keys held down: -7..-1 are bits 0..6, the number keys 48..57 bits 7..16.
     */
    static int flagBits;
    static byte dialogIndex;
    static byte dialogSub;
    /**
     * In scene 10, dialogIndex selects a row of dialogs and dialogLine the line shown from it.
     * Each confirm key advances dialogLine.
     */
    static byte dialogLine;
    /**
     * The key pressed since the last frame, 0 when none.
     */
    int lastKey;
    SceneRenderer renderer;
    static final byte SCENE_WORLD_MAP = 40;
    static final byte SCENE_EXIT = 41;
    // cursor of the main menu, the pause menu and the world map
    static int cursor;
    static String[] popupLines;
    /**
     * In scene 32 any key returns to this scene.
     */
    static byte popupBack;
    // 世界地图: 每处从第一关进入
    static final String[] places = {"桃源村", "老君观", "花果山", "乱葬岗", "灌江口"};
    /**
     * The mode each place starts at. openPlaces treats a place as covering five modes from this
     * value, so place 2 covers 11..15.
     */
    static final byte[] placeModes = {0, 6, 11, 16, 1};
    // 对话, 按 GameScene.startDialog 的编号
    static final String[][] dialogs = {
        {"村长：少侠，请留步！"}, {"村长：村外妖魔横行。"}, {"村民：最近村外不太平。"},
        {"村民：小心山里的妖怪。"}, {"村民：路上多加小心。"}, {"村民：听说老君观闹鬼。"},
        {"村民：村长在找你呢。"}, {"村长：我的女儿被抓走了！"}, {"恶鬼：竟敢闯进老君观！"},
        {"少女：多谢少侠相救。"}, {"村长：竟有此事！去问问村民吧。"}, {"村长：去花果山找大圣吧。"},
        {"大圣：俺老孙来帮你！"}, {"村长：大事不妙！"}, {"少侠：蚩尤，纳命来！"},
        {"蚩尤：哈哈，来得正好！"}, {"蚩尤：我们后会有期！"}, {"村长：做得好，少侠！"},
        {"二郎神：轩辕剑在我这里。"}, {"二郎神：拿好轩辕剑！"}, {"蚩尤：我不会放过你的！"},
        {"蚩尤：不……我败了……"}
    };

    /**
     * Builds the GameScene before the GameMenu that wraps it. Item data is loaded before save
     * slots 0..3 are read.
     */
    public MainCanvas() {
        instance = this;
        setFullScreenMode(true);
        GameScene scene = new GameScene();
        menus = new GameMenu(scene);
        menus.loadItemData();
        for (int slot = 0; slot < 4; ++slot) {
            menus.loadGame(slot, false);
        }
    }

    static void setScene(byte scene) {
        lastSceneState = sceneState;
        sceneState = scene;
        sceneTimer = 0;
        cursor = 0;
    }

    /**
     * Example: key -1 gives 1 (bit 0), and key 53 gives 1 << 12 = 4096. Any other code gives 0, so
     * setFlag and clearFlag leave flagBits unchanged.
     */
    static int keyBit(int keyCode) {
        if (keyCode >= -7 && keyCode <= -1) {
            return 1 << (-keyCode - 1);
        }
        if (keyCode >= 48 && keyCode <= 57) {
            return 1 << (keyCode - 41);
        }
        return 0;
    }

    static void setFlag(int keyCode) {
        flagBits |= keyBit(keyCode);
    }

    static boolean isFlagSet(int keyCode) {
        return (flagBits & keyBit(keyCode)) != 0;
    }

    static void clearFlag(int keyCode) {
        flagBits &= ~keyBit(keyCode);
    }

    static void showPopup(String[] lines, byte backScene) {
        popupLines = lines;
        popupBack = backScene;
        setScene((byte) 32);
    }

    /**
     * Draws straight to the Graphics in screen coordinates instead of queuing, so it lands beneath
     * everything Painter flushes later in the same frame.
     */
    static void fillScreen(Graphics g, int colour) {
        g.setColor(colour);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws value/max with the digit sheet of the status page, from x rightwards.
     */
    static void drawNumberRight(int value, int max, int x, int y, int digitWidth, int digitHeight, int anchor, int layer) {
        // The returned count places the slash at x + count * digitWidth. max starts one digit
        // width after the slash.
        int count = GameMenu.drawNumber(83, value, x, y, digitWidth, 0, anchor, layer, digitHeight, 0, true);
        Painter.addText((byte) 4, "/", x + count * digitWidth, y, anchor, 16777215, layer);
        GameMenu.drawNumber(83, max, x + (count + 1) * digitWidth, y, digitWidth, 0, anchor, layer, digitHeight, 0, true);
    }

    /**
     * One line every 25 pixels, centred in a filled box.
     */
    static void drawMenuBox(int x, int y, int w, int h, String[] lines, int layer) {
        // The second rectangle is inset by one pixel, which leaves a one-pixel border in the first
        // colour. Text goes on layer + 1 so the flush sort draws it above the box.
        Painter.addShape((byte) 1, x, y, w, h, true, 20, 2714797, layer);
        Painter.addShape((byte) 1, x + 1, y + 1, w - 2, h - 2, true, 20, 18493298, layer);
        for (int i = 0; i < lines.length; ++i) {
            Painter.addText((byte) 4, lines[i], x + w / 2, y + 5 + 25 * i, 17, 16777215, layer + 1);
        }
    }

    /**
     * The new game: puts back every value that GameMenu.saveGame writes as it is at launch.
     */
    static void resetGameState() {
        GameScene scene = GameScene.instance;
        // Fresh arrays of the old lengths, so every entry is back to zero.
        scene.scriptDone = new byte[scene.scriptDone.length];
        QuestManager.resetTaskTable();
        unlockFlags = new byte[unlockFlags.length];
        // a new hero has the launch level, stats, exp, hp and rage
        GameScene.player = new Player(scene);
        GameMenu.bag = new byte[GameMenu.bag.length][15];
        GameMenu.equipped = new byte[GameMenu.equipped.length][15];
        GameScene.mode = 0;
        GameMenu.pointsLeft = 1;
        GameMenu.allocatedPoints = new int[]{0, 0};
    }

    // 桃源村, then each place whose five levels hold the target level (column 9) of a task under way
    static byte[] openPlaces() {
        // The task list is rebuilt before taskIndexes is read, so the result reflects current task
        // state.
        GameScene.quests.rebuildActiveTasks();
        byte[] open = new byte[places.length];
        // open[0] is already 0 from the new array, so place 0 is always listed and the count
        // starts at 1. Example: one active task with target 13 adds place 2, giving {0, 2}. The
        // break adds each place at most once.
        int count = 1;
        for (int place = 1; place < places.length; ++place) {
            for (int i = 0; i < GameScene.quests.taskIndexes.size(); ++i) {
                int target = QuestManager.taskTable[((Integer) GameScene.quests.taskIndexes.elementAt(i)).intValue()][9];
                if (target >= placeModes[place] && target < placeModes[place] + 5) {
                    open[count++] = (byte) place;
                    break;
                }
            }
        }
        byte[] list = new byte[count];
        System.arraycopy(open, 0, list, 0, count);
        return list;
    }

    static int score() {
        return GameScene.player.xp;
    }

    static int levelTrack() {
        // Mode 0 gives track 2. Other modes index {1, 3, 4} by mode % 3, e.g. mode 11 gives 4 and
        // mode 6 gives 1.
        return GameScene.mode == 0 ? 2 : new byte[]{1, 3, 4}[GameScene.mode % 3];
    }

    /**
     * Flips playState between 0 and 1. From 0 it stops the track; from any other value it sets 0
     * and starts the given track.
     */
    static void toggleMusic(int track) {
        if (MusicPlayer.playState == 0) {
            MusicPlayer.stopTrack();
            MusicPlayer.playState = 1;
        } else {
            MusicPlayer.playState = 0;
            MusicPlayer.playTrack(track);
        }
    }

    // A list menu over a cleared screen, the chosen row between marks.
    static void drawList(Graphics g, String[] rows) {
        fillScreen(g, 0);
        String[] lines = new String[rows.length];
        for (int i = 0; i < rows.length; ++i) {
            lines[i] = i == cursor ? "》" + rows[i] + "《" : rows[i];
        }
        // Painter subtracts the scroll when drawing, so adding it here keeps the menu fixed at
        // screen position 40,100. Height is 25 per row plus one.
        drawMenuBox(TileMapLevel.scrollX + 40, TileMapLevel.scrollY + 100, 160, 25 * rows.length + 1, lines, 20);
    }

    // Up/down move the cursor; returns the row taken with 5/fire or the left soft key, else -1.
    static int listKey(int keyCode, int rows) {
        switch (keyCode) {
        case -1:
        case 50:
            // Wraps upward: with 5 rows, cursor 0 becomes (0 + 4) % 5 = 4. Down wraps 4 back to 0.
            cursor = (cursor + rows - 1) % rows;
            break;
        case -2:
        case 56:
            cursor = (cursor + 1) % rows;
            break;
        case -6:
        case -5:
        case 53:
            return cursor;
        }
        return -1;
    }

    protected void paint(Graphics g) {
        // The renderer is created on the first paint, not in the constructor.
        if (renderer == null) {
            renderer = new SceneRenderer(GameMIDlet.g_Instance);
            renderer.openScreen((byte) 34);
        }
        ++frameCount;
        ++sceneTimer;
        g.setFont(smallFont);
        GameScene scene = GameScene.instance;
        int x = TileMapLevel.scrollX;
        int y = TileMapLevel.scrollY;
        switch (sceneState) {
        case 94:
            SceneRenderer.paintConnect(g);
            break;
        case 95:
            renderer.paintUpload(g);
            break;
        case 34:
            // Only on the scene's first frame, so the track is not restarted every frame.
            if (sceneTimer == 1) {
                MusicPlayer.playTrack(0);
            }
            drawList(g, new String[]{"开始游戏", "继续游戏", MusicPlayer.playState == 0 ? "音乐 开" : "音乐 关", "更多游戏", "退出游戏"});
            break;
        case 1:
            // Runs one load phase per frame, so the loading text is drawn between phases. Once
            // LOAD_DONE is reached, loadPhase goes back to 0 for the next load, the level track
            // starts, and mode 23 goes to scene 43 while every other mode goes to 7.
            if (GameScene.loadPhase < GameScene.LOAD_DONE) {
                scene.runLoadPhase(GameScene.loadPhase++);
            } else {
                GameScene.loadPhase = 0;
                MusicPlayer.playTrack(levelTrack());
                setScene(GameScene.mode == 23 ? (byte) 43 : (byte) 7);
            }
            fillScreen(g, 0);
            Painter.addText((byte) 4, "加载中…", TileMapLevel.scrollX + 120, TileMapLevel.scrollY + 160, 17, 16777215, 20);
            break;
        case 43:
            scene.drawTutorial(g, false);
            break;
        case 7:
            scene.update();
            scene.render(g, true);
            break;
        case 10:
            scene.render(g, true);
            // The level stays drawn underneath. Layer 200 puts the dialog box above it.
            drawMenuBox(TileMapLevel.scrollX, TileMapLevel.scrollY + 250, 240, 26, new String[]{dialogs[dialogIndex][dialogLine]}, 200);
            break;
        case 15:
            fillScreen(g, 0);
            // Checked in order: a dead player first, then nextMode 99, then -1 for the world map.
            // Any other nextMode becomes the mode, and scene 1 loads it.
            if (GameScene.player.hp <= 0) {
                renderer.showResult(score(), (byte) 2, (byte) 34);
            } else if (scene.nextMode == 99) {
                renderer.showResult(score(), (byte) 3, (byte) 34);
            } else if (scene.nextMode == -1) {
                renderer.showResult(score(), (byte) 1, SCENE_WORLD_MAP);
            } else {
                GameScene.mode = scene.nextMode;
                renderer.showResult(score(), (byte) 1, (byte) 1);
            }
            break;
        case SCENE_WORLD_MAP:
            // Recomputed on every frame and every key from the same task state, so the row the
            // cursor marks matches the place chosen in keyPressed.
            byte[] open = openPlaces();
            String[] rows = new String[open.length];
            for (int i = 0; i < open.length; ++i) {
                rows[i] = places[open[i]];
            }
            drawList(g, rows);
            break;
        case 3:
            drawList(g, new String[]{"继续游戏", MusicPlayer.playState == 0 ? "音乐 开" : "音乐 关", "返回主菜单"});
            break;
        case 23:
            fillScreen(g, 0);
            menus.drawCharacterTabs(x + 76, y + 100);
            break;
        case 24:
            fillScreen(g, 0);
            menus.drawCharacterPage(x + 32, y + 10);
            break;
        case 25:
            fillScreen(g, 0);
            menus.drawEquipPage(x + 32, y + 10);
            break;
        case 26:
        case 27:
            fillScreen(g, 0);
            menus.drawBag(x + 32, y + 10);
            break;
        case 28:
            fillScreen(g, 0);
            menus.drawItemDetail(x + 32, y + 10, 20);
            break;
        case 29:
            fillScreen(g, 0);
            menus.drawBag(x + 32, y + 10);
            menus.drawItemActionMenu(x + 76, y + 200, true);
            break;
        case 30:
        case 31:
            fillScreen(g, 0);
            menus.drawSaveSlots(x + 32, y + 10, 20);
            break;
        case 35:
            fillScreen(g, 0);
            menus.drawTaskList(x + 32, y + 10, GameScene.quests.findFirstUnfinishedTask());
            break;
        case 39:
            fillScreen(g, 0);
            menus.drawSkillPage(x + 32, y + 10);
            break;
        case 32:
            fillScreen(g, 0);
            drawMenuBox(x, y + 50, 240, 25 * popupLines.length + 1, popupLines, 20);
            break;
        case SCENE_EXIT:
            GameMIDlet.exitApp();
            break;
        }
        // Clearing lastKey after the flush means a key press is seen by one frame only.
        Painter.flush(g);
        lastKey = 0;
    }

    protected void keyPressed(int keyCode) {
        lastKey = keyCode;
        switch (sceneState) {
        case 94:
            renderer.handleKeyCode(keyCode);
            break;
        case 95:
            renderer.handleCommand(keyCode);
            break;
        case 34:
            switch (listKey(keyCode, 5)) {
            case 0:
                // A new game resets saved state, sets mode 23 and dialogState 0, then loads. The
                // load ends in scene 43 because the mode is 23.
                resetGameState();
                GameScene.mode = 23;
                GameScene.instance.dialogState = 0;
                setScene((byte) 1);
                break;
            case 1:
                // Scene 31 shares its drawing and key handling with 30.
                setScene((byte) 31);
                break;
            case 2:
                toggleMusic(0);
                break;
            case 3:
                GameMIDlet.openUrl(0);
                break;
            case 4:
                renderer.showResult(score(), (byte) 4, SCENE_EXIT);
                break;
            }
            break;
        case 7:
        case 43:
            GameScene.player.handleKeyPress(keyCode);
            break;
        case 10:
            // Only fire (-5) and the 5 key advance a line. Past the last line, play resumes in
            // scene 7.
            if (keyCode == -5 || keyCode == 53) {
                if (++dialogLine >= dialogs[dialogIndex].length) {
                    setScene((byte) 7);
                }
            }
            break;
        case SCENE_WORLD_MAP:
            byte[] open = openPlaces();
            int place = listKey(keyCode, open.length);
            if (place >= 0) {
                // The chosen row indexes open, which gives the place, and placeModes gives that
                // place's start mode.
                GameScene.mode = placeModes[open[place]];
                setScene((byte) 1);
            }
            break;
        case 3:
            switch (listKey(keyCode, 3)) {
            case 0:
                setScene((byte) 7);
                break;
            case 1:
                toggleMusic(levelTrack());
                break;
            case 2:
                renderer.showResult(score(), (byte) 3, (byte) 34);
                break;
            }
            break;
        case 23:
            menus.handleCharacterKey(keyCode);
            break;
        case 24:
            menus.handleAllocKey(keyCode);
            break;
        case 25:
            menus.handleEquipKey(keyCode);
            break;
        case 26:
        case 27:
            menus.handleBagKey(keyCode);
            break;
        case 28:
            // Only key -7 leaves the item detail, and it goes to the action menu of scene 29.
            if (keyCode == -7) {
                setScene((byte) 29);
            }
            break;
        case 29:
            menus.handleSubMenuKey(keyCode);
            break;
        case 30:
        case 31:
            menus.handleSaveSlotKey(keyCode);
            break;
        case 35:
            if (keyCode == -7) {
                setScene((byte) 23);
            }
            break;
        case 39:
            menus.handleSkillKey(keyCode);
            break;
        case 32:
            setScene(popupBack);
            break;
        }
    }

    protected void keyReleased(int keyCode) {
        // The held-key bit is cleared in every scene, but only play (7) and the tutorial (43) pass
        // the release on to the player.
        clearFlag(keyCode);
        if (sceneState == 7 || sceneState == 43) {
            GameScene.player.handleKeyRelease(keyCode);
        }
    }

    // the track that hideNotify stopped plays again, once one has been started
    protected void showNotify() {
        if (MusicPlayer.player != null) {
            MusicPlayer.playTrack(MusicPlayer.currentTrack);
        }
    }

    /**
     * Music stops on every hide. Only scene 7 switches to the pause list of scene 3; other scenes,
     * the tutorial included, stay as they are.
     */
    protected void hideNotify() {
        MusicPlayer.stopTrack();
        if (sceneState == 7) {
            setScene((byte) 3);
        }
    }
}
