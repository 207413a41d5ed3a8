/*
 * Quest progress lives in the static taskTable, with one row of shorts per task and its state in
 * column 0. tryStartTask moves an offered task to active near its start NPC, and advanceOnEvent
 * counts matching events for active tasks, marking them ready or finishing goal type 4 outright.
 * updateTasks completes ready tasks by goal type, and startTask then activates the row named in
 * column 23. Column 25 is a dialogue stage that is stepped according to MainCanvas.sceneState (7
 * or 10), GameScene.mode and NPC proximity. getRewardMessages and the line builders turn rows and
 * taskTexts into display text.
 */
import java.util.Vector;

public class QuestManager {

    /**
     * Static, so the scene passed to the most recently built instance is the one every instance's
     * addEffect and startDialog calls use.
     */
    public static GameScene game;
    public static final byte KIND_NONE = 0;
    public static final byte KIND_TALK = 1;
    public static final byte KIND_GIVE = 2;
    public static final byte KIND_FIGHT = 3;
    public static final byte KIND_FIND = 4;
    public static final byte KIND_ESCORT = 5;
    public static final byte KIND_DEFEND = 6;
    public static final byte KIND_SEARCH = 7;
    public static final byte KIND_TRAVEL = 8;
    public static final byte KIND_COLLECT = 9;
    public static final byte KIND_REPORT = 10;
    public static final byte KIND_HELP = 11;
    public static final byte KIND_BUY = 12;
    public static final byte KIND_SELL = 13;
    public static final byte KIND_LEARN = 14;
    public static final byte KIND_CRAFT = 15;
    public static final byte KIND_EXPLORE = 16;
    public static final byte KIND_WAIT = 17;
    public static final byte KIND_GUARD = 18;
    public static final byte KIND_CHASE = 19;
    public static final byte KIND_HUNT = 20;
    public static final byte KIND_RITUAL = 21;
    public static final byte KIND_REST = 22;
    public static final byte KIND_SPEAK = 23;
    public static final byte KIND_ENTER = 24;
    public static final byte KIND_CLEAR = 25;
    public static final byte KIND_CHECK = 26;
    /**
     * Replaced, not cleared, by rebuildActiveTasks, so an older reference keeps its old contents.
     */
    Vector taskIndexes = new Vector();
    byte[] taskFlags = new byte[20];
    /**
     * Equal to the width of each mapData row below.
     */
    public static final byte STATE_LIMIT = 47;
    public static final byte STATUS_IDLE = 0;
    public static final byte STATUS_OFFERED = 1;
    public static final byte STATUS_ACTIVE = 2;
    public static final byte STATUS_READY = 3;
    public static final byte STATUS_FINISHED = 4;
    public static final byte STATUS_LOCKED = 5;
    public static final byte STEP_START = 0;
    public static final byte STEP_RUN = 1;
    public static final byte STEP_WAIT = 2;
    public static final byte STEP_END = 3;
    public static final byte STEP_FINAL = 4;
    // Per task: [0] state, [1] goal type, [11]/[12] required/current count,
    // [18] experience, [19] money, [20]/[21] item reward, [23] next task, [25] stage
    static short[][] taskTable = {{2, 4, 0, 0, 1, 0, 0, 0, 0, 10, 17, 1, 0, 0, 0, 0, 17, 10, 100, 0, 0, 3, 0, 1, 1, 0, 17}, {0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 10, 2, 0, 0, 0, 0, 17, 0, 110, 0, 0, 3, 0, 2, 1, 0, 17}, {0, 0, 0, 4, 11, 0, 0, 0, 4, 0, 11, 2, 0, 0, 0, 0, 17, 0, 120, 0, 0, 3, 0, 3, 1, 0, 17}, {0, 5, 0, 4, 11, 0, 0, 0, 4, 15, 12, 2, 0, 0, 0, 0, 17, 0, 130, 0, 0, 3, 0, 4, 1, 0, 17}, {0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 13, 2, 0, 0, 0, 0, 17, 0, 140, 0, 0, 3, 0, 5, 1, 0, 17}, {0, 5, 0, 0, 10, 0, 0, 0, 0, 20, 14, 2, 0, 0, 0, 0, 18, 0, 150, 0, 0, 3, 0, 6, 1, 0, 17}, {0, 0, 0, 4, 17, 0, 0, 0, 4, 0, 17, 2, 0, 0, 0, 0, 17, 0, 160, 0, 0, 3, 0, 7, 1, 0, 17}, {0, 5, 0, 4, 17, 0, 0, 0, 4, 5, 18, 2, 0, 0, 0, 0, 17, 0, 170, 0, 0, 3, 0, 8, 1, 0, 17}, {0, 4, 0, 0, 1, 0, 0, 0, 0, 5, 17, 1, 0, 0, 0, 0, 18, 10, 180, 0, 0, 3, 0, -1, 1, 0, 17}};
 /**
  * Row i pairs with taskTable row i: [0] title, [1] description wrapped by
  * getTaskDescriptionLines, [2] reward text wrapped by getTaskDetailLines.
  */
 public static final String[][] taskTexts =
    {{"\u82f1\u96c4\u6551\u7f8e", "\u53bb\u8001\u541b\u89c2\u6559\u8bad\u6076\u9b3c\u6551\u56de\u6751\u957f\u7684\u5973\u513f\u3002", "\u7ecf\u9a8c100"},
        {"\u4e16\u4e8b\u96be\u6599", "\u8fd4\u56de\u6843\u6e90\u6751\uff0c\u544a\u8bc9\u6751\u957f\u6240\u53d1\u751f\u7684\u4e00\u5207\u3002", "\u7ecf\u9a8c110"},
        {"\u8be2\u95ee\u6751\u6c11", "\u5411\u6751\u6c11\u6253\u542c\u4e0b\uff0c\u8bf4\u4e0d\u5b9a\u4f1a\u6709\u6240\u6536\u83b7\u3002", "\u7ecf\u9a8c120"},
        {"\u5bfb\u627e\u6551\u5175", "\u53bb\u82b1\u679c\u5c71\u627e\u9f50\u5929\u5927\u5723\u5e2e\u5fd9\u3002", "\u7ecf\u9a8c130"},
        {"\u5927\u4e8b\u4e0d\u5999", "\u4e8b\u60c5\u53d1\u5c55\u59cb\u6599\u672a\u53ca\uff0c\u56de\u6751\u627e\u6751\u957f\u60f3\u529e\u6cd5\u3002", "\u7ecf\u9a8c140"},
        {"\u62a5\u4ec7", "\u53bb\u4e71\u846c\u5c97\u4e3a\u5bfb\u627e\u86a9\u5c24\u62a5\u4ec7", "\u7ecf\u9a8c150"},
        {"\u8d70\u4e3a\u4e0a\u7b56", "\u8fd4\u56de\u6843\u6e90\u6751\u60f3\u529e\u6cd5\u3002", "\u7ecf\u9a8c160"},
        {"\u7b2c\u4e09\u53ea\u773c", "\u53bb\u704c\u6c5f\u53e3\u627e\u4e8c\u90ce\u795e\u8be2\u95ee\u8f69\u8f95\u5251\u7684\u4e0b\u843d\u3002", "\u7ecf\u9a8c170"},
        {"\u6d88\u706d\u86a9\u5c24", "\u6700\u540e\u7684\u51b3\u6218\uff0c\u6253\u8d25\u86a9\u5c24\u3002", "\u7ecf\u9a8c180"}
    };
    public static byte currentMode;
    public static short[][] mapData = new short[5][47];
    public static int tickCounter;

    /**
     * Collects, in ascending order, the indexes of tasks in state 2 or 3 (STATUS_ACTIVE and
     * STATUS_READY). Each call replaces the Vector.
     */
    public void rebuildActiveTasks() {
        taskIndexes = new Vector();
        for (int task = 0; task < taskTable.length; task++) {
            short state = taskTable[task][0];
            if (state == STATUS_ACTIVE || state == STATUS_READY) {
                 taskIndexes.addElement(new Integer(task));
            }
        }
    }

    /**
     * Must run before any instance method, because those call startDialog or addEffect through the
     * static game.
     */
    public QuestManager(GameScene scene) {
        game = scene;
    }

    /**
     * Returns false when the NPC array or that slot is null; an index outside the array still
     * throws. Callers pass NPC indexes from column 3 or 8.
     */
    public static boolean isNearPlayer(int npcIndex) {
        if (GameScene.npcs != null && GameScene.npcs[npcIndex] != null) {
            return Painter.hitTestFacing(GameScene.player, GameScene.npcs[npcIndex].x, GameScene.npcs[npcIndex].y, 20, 40);
        }
        return false;
    }

    /**
     * Does nothing for finished tasks. Otherwise it first advances stage 1 to 2 on scene state 7,
     * then starts the task only if it is offered.
     */
    public void tryStartTask(int taskIndex) {
        if (taskTable[taskIndex][0] == STATUS_FINISHED) {
            return;
        }
        // This step sits before the offered check, so it also reaches tasks that startTask made
        // active with stage 1. For example, stage 1 plus sceneState 7 queues effect 13 for this
        // task and sets stage 2, letting updateTasks play the column 26 dialogue.
        if (taskTable[taskIndex][25] == 1 && MainCanvas.sceneState == 7) {
            game.addEffect(0, 0, (byte) 13, 0, taskIndex, 3);
            taskTable[taskIndex][25] = 2;
        }
        if (taskTable[taskIndex][0] != STATUS_OFFERED) {
            return;
        }
        // All four must hold: sceneState 10, the current mode equal to column 2, the player near
        // the NPC in column 3, and stage 0. Stage 1 afterwards stops the start dialogue in column
        // 4 from replaying.
        if (MainCanvas.sceneState == 10 && GameScene.mode == taskTable[taskIndex][2] && isNearPlayer(taskTable[taskIndex][3]) && taskTable[taskIndex][25] == 0) {
            setTaskState(taskIndex, STATUS_ACTIVE);
            game.startDialog(taskTable[taskIndex][4]);
            taskTable[taskIndex][25] = 1;
        }
    }

    public void setTaskData(int cfg0, int cfg1, int cfg2, int cfg3, int cfg4, int cfg5, int cfg6, int cfg7, int cfg8, int cfg9, int cfg10, int cfg11, int cfg12, int cfg13, int cfg14, int cfg15, int cfg16, int cfg17, int cfg18, int cfg19, int cfg20, int cfg21, int cfg22, int cfg23, int cfg24, int cfg25, int cfg26) {
        setTaskData(2, 4, 0, 0, 1, 0, 0, 0, 0, 10, 17, 1, 0, 0, 0, 0, 17, 10, 100, 0, -1, 3, 0, 1, 1, 0, 17);
        setTaskData(0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 10, 2, 0, 0, 0, 0, 17, 0, 1000, 90, 9, 3, 0, 2, 1, 0, 17);
        setTaskData(0, 0, 0, 4, 11, 0, 0, 0, 4, 0, 17, 2, 0, 0, 0, 0, 17, 0, 1000, 90, 9, 3, 0, 2, 1, 0, 17);
        setTaskData(0, 5, 0, 4, 11, 0, 0, 0, 4, 15, 12, 2, 0, 0, 0, 0, 17, 0, 1000, 90, 9, 3, 0, 2, 1, 0, 17);
        setTaskData(0, 4, 0, 0, 1, 0, 0, 0, 0, 5, 17, 1, 0, 0, 0, 0, 18, 10, 100, 0, 2, 3, 0, -1, 1, 0, 17);
    }

    /**
     * Swaps in a new array with the initial values, so all states, counters and stages reset,
     * leaving task 0 active and the rest idle. References to old rows no longer affect the table.
     */
    public static void resetTaskTable() {
        taskTable = new short[][]{{2, 4, 0, 0, 1, 0, 0, 0, 0, 10, 17, 1, 0, 0, 0, 0, 17, 10, 100, 0, 0, 3, 0, 1, 1, 0, 17}, {0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 10, 2, 0, 0, 0, 0, 17, 0, 110, 0, 0, 3, 0, 2, 1, 0, 17}, {0, 0, 0, 4, 11, 0, 0, 0, 4, 0, 11, 2, 0, 0, 0, 0, 17, 0, 120, 0, 0, 3, 0, 3, 1, 0, 17}, {0, 5, 0, 4, 11, 0, 0, 0, 4, 15, 12, 2, 0, 0, 0, 0, 17, 0, 130, 0, 0, 3, 0, 4, 1, 0, 17}, {0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 13, 2, 0, 0, 0, 0, 17, 0, 140, 0, 0, 3, 0, 5, 1, 0, 17}, {0, 5, 0, 0, 10, 0, 0, 0, 0, 20, 14, 2, 0, 0, 0, 0, 18, 0, 150, 0, 0, 3, 0, 6, 1, 0, 17}, {0, 0, 0, 4, 17, 0, 0, 0, 4, 0, 17, 2, 0, 0, 0, 0, 17, 0, 160, 0, 0, 3, 0, 7, 1, 0, 17}, {0, 5, 0, 4, 17, 0, 0, 0, 4, 5, 18, 2, 0, 0, 0, 0, 17, 0, 170, 0, 0, 3, 0, 8, 1, 0, 17}, {0, 4, 0, 0, 1, 0, 0, 0, 0, 5, 17, 1, 0, 0, 0, 0, 18, 10, 180, 0, 0, 3, 0, -1, 1, 0, 17}};
    }

    /**
     * Skips idle and finished rows. Within each remaining row, the stage updates run before
     * completion, and only rows in state READY reach the goal-type switch.
     */
    public void updateTasks() {
        for (int task = 0; task < taskTable.length; task++) {
            short state = taskTable[task][0];
            if (state != STATUS_IDLE && state != STATUS_FINISHED) {
                // Stage 4 is what completion sets; scene state 7 moves it to 5, which no other
                // branch here acts on.
                if (taskTable[task][25] == 4 && MainCanvas.sceneState == 7) {
                    taskTable[task][25] = 5;
                }
                // Stage 2 with sceneState 10, mode equal to column 9 and the column 8 NPC nearby
                // plays the column 26 dialogue once. Stage 3 then blocks replays until scene state
                // 7 resets it to 2 below.
                if (MainCanvas.sceneState == 10 && GameScene.mode == taskTable[task][9] && isNearPlayer(taskTable[task][8]) && taskTable[task][25] == 2) {
                    game.startDialog(taskTable[task][26]);
                    taskTable[task][25] = 3;
                }
                if (MainCanvas.sceneState == 7 && taskTable[task][25] == 3) {
                    taskTable[task][25] = 2;
                }
                if (taskTable[task][0] != STATUS_READY || taskTable[task][0] == STATUS_FINISHED) {
                    continue;
                }
                switch (taskTable[task][1]) {
                    // Goal type 0 needs only sceneState 10 and the column 8 NPC nearby, with no
                    // mode check. startTask writes only the next row, and every next index here is
                    // higher, so the new task is examined later in this same pass.
                    case 0:
                        if (MainCanvas.sceneState != 10 || !isNearPlayer(taskTable[task][8])) {
                            break;
                        }
                        setTaskState(task, STATUS_FINISHED);
                        game.startDialog(taskTable[task][10]);
                        game.addEffect(0, 0, (byte) 31, 0, task, 0);
                        taskTable[task][25] = 4;
                        startTask(task, taskTable[task][23]);
                        break;
                    // Count goals also need column 12 to have reached column 11, plus matching
                    // mode and proximity. advanceOnEvent normally ensures the count before setting
                    // READY.
                    case 1:
                    case 2:
                        if (taskTable[task][12] >= taskTable[task][11] && MainCanvas.sceneState == 10 && GameScene.mode == taskTable[task][9] && isNearPlayer(taskTable[task][8])) {
                            setTaskState(task, STATUS_FINISHED);
                            game.startDialog(taskTable[task][10]);
                            game.addEffect(0, 0, (byte) 31, 0, task, 0);
                            taskTable[task][25] = 4;
                            startTask(task, taskTable[task][23]);
                        }
                        break;
                    // Goal type 5 completes on scene state 7 in the matching mode, with no
                    // proximity check and no effect 31.
                    case 5:
                        if (MainCanvas.sceneState == 7 && GameScene.mode == taskTable[task][9]) {
                            setTaskState(task, STATUS_FINISHED);
                            game.startDialog(taskTable[task][10]);
                            taskTable[task][25] = 4;
                            startTask(task, taskTable[task][23]);
                        }
                        break;
                    // Goal type 4 never completes here; advanceOnEvent finishes it directly.
                    default:
                        break;
                }
            }
        }

    }

    /**
     * With grant false only the text is built, as a preview; with grant true the rewards are also
     * applied, so granting twice pays twice. For task 0 (column 18 = 100, columns 19 and 20 = 0)
     * the result is the fixed header plus one experience line ending in 100.
     */
    public Vector getRewardMessages(int taskIndex, boolean grant) {
        Vector rewardText = new Vector();
        rewardText.addElement("\u4efb\u52a1\u5b8c\u6210");
        if (taskTable[taskIndex][18] != 0) {
            if (grant) {
                Player player = GameScene.player;
                // The experience is added before gainXp, so gainXp sees the new total.
                player.xp += taskTable[taskIndex][18];
                GameScene.player.gainXp(GameScene.player);
            }
            rewardText.addElement(new StringBuffer().append("\u5f97\u5230\u7ecf\u9a8c").append(taskTable[taskIndex][18]).toString());
        }
        if (taskTable[taskIndex][19] != 0) {
            if (grant) {
                // Column 19 is added to game.money.
                game.money += taskTable[taskIndex][19];
            }
            rewardText.addElement(new StringBuffer().append("\u5f97\u5230\u91d1\u94b1").append(taskTable[taskIndex][19]).toString());
        }
        if (taskTable[taskIndex][20] != 0) {
            if (grant) {
            	// countFilled supplies the next slot index. The byte casts keep only the low 8
            	// bits of columns 20 and 21.
            	GameMenu.addBagEntry(GameMenu.countFilled(GameMenu.bag), GameMenu.bag, (byte) taskTable[taskIndex][20], (byte) taskTable[taskIndex][21]);
            }
            // Column 20 also indexes GameMenu.itemNames, so it must be a valid item index.
            rewardText.addElement(new StringBuffer().append("\u5f97\u5230\u7269\u54c1").append(GameMenu.itemNames[taskTable[taskIndex][20]]).toString());
        }
        return rewardText;
    }

    /**
     * Only active rows react, and an event counts when its kind equals column 16 and
     * GameScene.mode equals column 9. The threshold check runs on every event, even a non-matching
     * one, so a row whose column 11 is 0 turns ready on the first event of any kind.
     */
    public void advanceOnEvent(int kind, int posX, int posY) {
        for (int task = 0; task < taskTable.length; task++) {
            if (taskTable[task][0] == STATUS_ACTIVE) {
                switch (taskTable[task][1]) {
                    // Kill-style count: it is capped at column 11, and on reaching it, effect 13
                    // is queued and the task waits in READY for updateTasks.
                    case 1:
                        if (taskTable[task][12] < taskTable[task][11] && GameScene.mode == taskTable[task][9] && taskTable[task][16] == kind) {
                            taskTable[task][12]++;
                        }
                        if (taskTable[task][12] >= taskTable[task][11]) {
                            game.addEffect(0, 0, (byte) 13, 0, 0, 4);
                            setTaskState(task, STATUS_READY);
                            break;
                        } else {
                            break;
                        }
                    // Like type 1, but each counted event also spawns something at the event
                    // position, using columns 13 and 14.
                    case 2:
                        if (taskTable[task][12] < taskTable[task][11] && GameScene.mode == taskTable[task][9] && taskTable[task][16] == kind) {
                            game.addSpawn(posX, posY, (byte) taskTable[task][13], (byte) taskTable[task][14]);
                            taskTable[task][12]++;
                        }
                        if (taskTable[task][12] >= taskTable[task][11]) {
                            game.addEffect(0, 0, (byte) 13, 0, 0, 4);
                            setTaskState(task, STATUS_READY);
                            break;
                        } else {
                            break;
                        }
                    // Uncapped count that finishes immediately. For example, task 0 (mode 10, kind
                    // 17, goal 1) gets kind 17 in mode 10, so column 12 becomes 1 and the task
                    // finishes. startTask(0, 1) then makes task 1 active with stage 2, then READY
                    // because its goal type is 0.
                    case 4:
                        if (GameScene.mode == taskTable[task][9] && taskTable[task][16] == kind) {
                            taskTable[task][12]++;
                        }
                        if (taskTable[task][12] >= taskTable[task][11]) {
                            setTaskState(task, STATUS_FINISHED);
                            taskTable[task][25] = 4;
                            startTask(task, taskTable[task][23]);
                            break;
                        } else {
                            break;
                        }
                }
            }
        }

    }

    /**
     * taskIndex is the row that just finished and nextIndex comes from its column 23, where -1
     * ends the chain. The next row's state is overwritten whatever it was.
     */
    public void startTask(int taskIndex, int nextIndex) {
        if (nextIndex != -1) {
            setTaskState(nextIndex, STATUS_ACTIVE);
            // Stage 2 lets updateTasks play the column 26 dialogue straight away. Stage 1 first
            // waits for tryStartTask to see scene state 7.
            if (taskTable[taskIndex][1] == 4) {
                taskTable[nextIndex][25] = 2;
            } else {
                taskTable[nextIndex][25] = 1;
            }
            // advanceOnEvent never counts goal types 0 and 5, so they go straight to READY and
            // finish in updateTasks.
            if (taskTable[nextIndex][1] == 0 || taskTable[nextIndex][1] == 5) {
                taskTable[nextIndex][0] = STATUS_READY;
            }
        }
    }

    /**
     * Plain write with no range or transition check; completion and chaining rely on it.
     */
    public void setTaskState(int taskIndex, short newStatus) {
        taskTable[taskIndex][0] = newStatus;
    }

    /**
     * The result is a header line, the description in chunks of at most maxCharacters, a progress
     * header, and one progress line. A 23-character description with maxCharacters 10 gives chunks
     * of 10, 10 and 3.
     */
    public static Vector getTaskDescriptionLines(int taskIndex, int maxCharacters) {
        Vector carrier = new Vector();

        int stringPosition = 0;
        String chosenTaskText = taskTexts[taskIndex][1];
        carrier.addElement("\u4efb\u52a1\u63cf\u8ff0:");
        // maxCharacters must be at least 1; with 0, substring keeps the whole text and the loop
        // never ends. An empty description adds no chunk lines.
        while (!chosenTaskText.equals("")) {
            if (chosenTaskText.length() > maxCharacters) {
                carrier.addElement(chosenTaskText.substring(0, maxCharacters));
                chosenTaskText = chosenTaskText.substring(maxCharacters);
            } else {
                carrier.addElement(chosenTaskText);
                chosenTaskText = "";
            }
        }
        carrier.addElement("\u4efb\u52a1\u5b8c\u6210\u60c5\u51b5:");
        String chosenFeedback;
        // Types 1 and 2 show current/required from columns 12 and 11, each with its own prefix;
        // every other type gets one fixed line.
        if (taskTable[taskIndex][1] == 1) {
            chosenFeedback = new StringBuffer().append("\u5df2\u6d88\u706d: ").append(taskTable[taskIndex][12]).append("/").append(taskTable[taskIndex][11]).toString();
        } else if (taskTable[taskIndex][1] == 2) {
            chosenFeedback = new StringBuffer().append("\u5df2\u83b7\u5f97: ").append(taskTable[taskIndex][12]).append("/").append(taskTable[taskIndex][11]).toString();
        } else {
            chosenFeedback = "\u672a\u5b8c\u6210";
        }
        carrier.addElement(chosenFeedback);
        return carrier;
    }

    /**
     * Same layout as getTaskDescriptionLines, but it wraps the reward text from taskTexts[2]
     * instead of the description.
     */
    public static Vector getTaskDetailLines(int taskIndex, int maxCharacters) {
        Vector carrier = new Vector();

        int stringPosition = 0;
        String chosenTaskTitle = taskTexts[taskIndex][0];
        String chosenTaskText = taskTexts[taskIndex][1];
        String chosenTaskReward = taskTexts[taskIndex][2];
        carrier.addElement("\u4efb\u52a1\u5956\u52b1:");
        while (!chosenTaskReward.equals("")) {
            if (chosenTaskReward.length() > maxCharacters) {
                carrier.addElement(chosenTaskReward.substring(0, maxCharacters));
                chosenTaskReward = chosenTaskReward.substring(maxCharacters);
            } else {
                carrier.addElement(chosenTaskReward);
                chosenTaskReward = "";
            }
        }
        carrier.addElement("\u4efb\u52a1\u5b8c\u6210\u60c5\u51b5:");
        String chosenFeedback;
        if (taskTable[taskIndex][1] == 1) {
            chosenFeedback = new StringBuffer().append("\u5df2\u6d88\u706d: ").append(taskTable[taskIndex][12]).append("/").append(taskTable[taskIndex][11]).toString();
        } else if (taskTable[taskIndex][1] == 2) {
            chosenFeedback = new StringBuffer().append("\u5df2\u83b7\u5f97: ").append(taskTable[taskIndex][12]).append("/").append(taskTable[taskIndex][11]).toString();
        } else {
            // For goal types other than 1 and 2, the line appends 0 and the raw state code from
            // column 0.
            chosenFeedback = new StringBuffer().append("\u672a\u5b8c\u6210").append(stringPosition).append("   ").append(taskTable[taskIndex][0]).append("    ").toString();
        }
        carrier.addElement(chosenFeedback);
        return carrier;
    }

    /**
     * Returns the first row not finished, or 0 when every row is finished, which looks the same as
     * row 0 being unfinished.
     */
    public int findFirstUnfinishedTask() {
        int selectedTaskIndex = 0;
        for (int task = 0; task < taskTable.length; task++) {
            if (taskTable[task][0] != STATUS_FINISHED) {
                selectedTaskIndex = task;
                break;
            }
        }
        return selectedTaskIndex;
    }
}
