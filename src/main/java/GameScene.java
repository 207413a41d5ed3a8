/*
 * Runs one level of a side-scrolling action game: loading, the per-frame update and draw,
 * collisions, scripted scenes, pickups, short-lived effects, projectiles, weather particles and
 * the tutorial. runLoadPhase is called one phase at a time to rebuild the level, including its
 * NPCs, enemies, pickups and shot lists. After that, update moves the world and render draws it,
 * running the scripted scene and collision checks along the way. Most state is static and shared
 * with other classes: the camera's scroll position, the shot and effect lists, and the current
 * level number in mode. Effects and shots are plain int arrays kept in Vectors, with each slot's
 * meaning fixed by the code that creates them.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// ============================================================
// 2D 横版游戏场景类
// ============================================================

public final class GameScene {
	/**
	 * Static so that static helpers and other classes can reach it; it is filled from
	 * MainCanvas.instance when the scene is constructed.
	 */
	static MainCanvas canvas;          // 游戏画布
	static TileMapLevel camera;          // 当前关卡地图
	/**
	 * Each entry is an int[9] built by addEffectTo. Slots 0 and 1 hold the position, 2 the type, 3
	 * the direction (-1 or 1), 4 and 5 the velocity, 6 and 7 the hit width and height, and 8 an
	 * age counter.
	 */
	static Vector enemyShots;        // 会伤害玩家的飞行效果
	/**
	 * Each entry is an int[6] from addSpawn: x, y, type and id. A type of -1 restores hp, -2
	 * restores mp, and any other value is an item id for the bag.
	 */
	static Vector spawnQueue;          // 地图上可拾取的道具
	static Vector playerShots;              // 会伤害敌人的飞行效果
	/**
	 * Level number that selects every per-level table below: NPCs, enemies, pickups, exits and
	 * scripts.
	 */
	static byte mode = 0;                // 当前关卡
	static byte stageId = 0;
	byte subPhase;
	static Random random = new Random();              // 随机数
	static int frameCount = 0;                // 帧计数器
	static GameScene instance;         // 实例引用
	/**
	 * Starts at 999 and is not changed anywhere in this class.
	 */
	int money = 999;
	static Player player;                      // 玩家
	static QuestManager quests;              // 任务管理器
	/**
	 * While it is above zero, update skips actors, shots and traps, and render blanks the screen
	 * and hides the HUD. update counts it down by one each frame, and drawParticles holds it at 2
	 * while particleTimer runs.
	 */
	int transition;                            // 场景切换计数器
	byte lastMode;                           // 上一个关卡
	/**
	 * Read after scene 15 is entered. A value of -1 ends the current chain of levels, 99 is set by
	 * the last level-5 script, and any other value is the next level number.
	 */
	byte nextMode;                           // 下一个关卡
	int scrollOffset = 0;
	static short mapId = 0;
	/**
	 * Only level 0 fills this. render and talkToNpc touch it only when mode is 0, and initNpcs
	 * sets it to null for every other level.
	 */
	static SpriteAnimation[] npcs = new SpriteAnimation[5];  // NPC 列表
	boolean ready = false;

	// 状态栏图像区域
	int[][] iconRects = {
		{ 0, 0, 160, 24 }, { 53, 24, 100, 4 }, { 53, 28, 100, 4 }, { 53, 32, 100, 4 }
	};

	/**
	 * Registers itself as the static instance before building the map, player and quest manager,
	 * because each of them is given this scene.
	 */
	public GameScene() {
		instance = this;
		canvas = MainCanvas.instance;
		camera = new TileMapLevel(240, 320, this);
		player = new Player(this);
		quests = new QuestManager(this);
	}

	/**
	 * Partly shuffles arr in place and returns its first count entries. Each step i swaps arr[i]
	 * with a random arr[j], j in [i, arr.length), so count must not exceed arr.length. Example:
	 * arr={10,20,30}, count=1, j=2 gives arr={30,20,10} and result {30}.
	 */
	public static int[] shuffle(int count, int[] arr) {
		int[] result = new int[count];
		for (int i = 0; i < count; ++i) {
			// randomRange excludes its upper bound, so j never runs past the last index.
			int j = randomRange(i, arr.length);
			result[i] = arr[i];
			arr[i] = arr[j];
			arr[j] = result[i];
			// Reads arr[i] again after the swap, so result keeps the swapped-in value rather than
			// the old one.
			result[i] = arr[i];
		}
		return result;
	}

	/**
	 * Phases do different work: 2 sets up NPCs, 4 resets lists and images and places pickups, 5
	 * and 9 preload images, 6 configures the player, 7 builds enemies, and 8 loads the map and the
	 * actors that depend on scripts. Phase 7 must run before phase 8, because initActors can
	 * replace the actors that loadEnemies built.
	 */
	public void runLoadPhase(int phase) {
		switch (phase) {
		case 2: // 初始化 NPC
			System.out.println("gameRank=" + mode);
			initNpcs();
			transition = 0;
			// Clearing particleTimer lets drawParticles stop the weather once the particles fall
			// off screen.
			particleTimer = 0;
			break;
		case 4: {
			ready = false;
			// Effects are cleared before Painter drops its images, so no leftover effect draws
			// with an image that has been unloaded.
			effects.removeAllElements();
			Painter.clearAllImages();
			enemyShots = new Vector();
			playerShots = new Vector();
			Painter.getImage(52);
			Painter.getImage(53);
			loadSpawns();
			break;
		}
		case 5:
			Painter.getImage(0);
			Painter.getImage(45);
			break;
		case 6:
			player.setupStage(mode);
			break;
		case 9:
			Painter.getImage(51);
			Painter.getImage(35);
			break;
		case 7: // 加载敌人数据
			loadEnemies(mode);
			// A new enemy set always starts outside any script; checkStartScript decides again on
			// the next update.
			scripted = false;
			player.stopped = false;
			break;
		case 8:
			camera.load(mode);
			// Must follow camera.load. For level 5, loadEnemies leaves actors null, and this is
			// where the level-5 actor appears once its script has finished.
			initActors();
			break;
		default:
			break;
		}
	}

	// NPC 初始化
	public void initNpcs() {
		// Each row is handed unchanged to a SpriteAnimation. The array length fixes how many NPCs
		// the level-0 loops walk over.
		npcs = null;
		switch (mode) {
		case 0:
			short[][] records = {
				{ 0, 190, 287 }, { 1, 340, 287 }, { 2, 560, 287 }, { 3, 420, 287 }, { 4, 760, 287 }
			};
			npcs = new SpriteAnimation[records.length];
			for (int i = 0; i < npcs.length; ++i) {
				npcs[i] = new SpriteAnimation(this, records[i]);
			}
			break;
		default:
			break;
		}
	}

	public void onEvent(int code) {
	}

	Player[] actors;
	short[][] actorData;

	// 第5关剧情完成后生成敌人
	public void initActors() {
		// Only level 5 uses this, and only after scriptDone[5] is set. Until then, runScript case
		// 5 creates the same single actor at timer 48, so the actor appears either during the
		// scene or on a later reload.
		switch (mode) {
		case 5:
			if (scriptDone[5] == 0) {
				return;
			}
			actorData = new short[][] {
				{ 150, 239, 18, 1, 1 }
			};
			if (actorData != null) {
				actors = new Player[actorData.length];
				for (int i = 0; i < actorData.length; ++i) {
					actors[i] = new Player(this);
					actors[i].loadFromData(actorData[i]);
				}
			}
			break;
		default:
			break;
		}
	}

	// 加载敌人数据并生成敌人实例
	public void loadEnemies(int level) {
		// Each row of five shorts goes to Player.loadFromData. Levels 0 and 15 get an empty array,
		// which gives zero actors. Level 5 and any number with no case leave actorData null, so
		// actors stay null and a message is printed.
		actors = null;
		actorData = null;
		switch (level) {
		case 0:
			actorData = new short[0][];
			break;
		case 1:
			actorData = new short[][] {
				{ 350, 263, 10, 1, 1 }, { 550, 263, 11, 1, 1 }
			};
			break;
		case 2:
			actorData = new short[][] {
				{ 350, 311, 12, 1, 1 }, { 550, 311, 10, 1, 1 }
			};
			break;
		case 3:
			actorData = new short[][] {
				{ 350, 335, 11, 1, 1 }, { 550, 335, 16, 1, 1 }
			};
			break;
		case 4:
			actorData = new short[][] {
				{ 350, 239, 16, 1, 1 }, { 550, 239, 12, 1, 1 }
			};
			break;
		case 6:
			actorData = new short[][] {
				{ 350, 287, 10, 1, 1 }, { 550, 287, 11, 1, 1 }
			};
			break;
		case 7:
			actorData = new short[][] {
				{ 350, 335, 12, 1, 1 }, { 550, 335, 16, 1, 1 }
			};
			break;
		case 8:
			actorData = new short[][] {
				{ 350, 167, 11, 1, 1 }, { 550, 167, 10, 1, 1 }
			};
			break;
		case 9:
			actorData = new short[][] {
				{ 350, 191, 16, 1, 1 }, { 550, 191, 12, 1, 1 }
			};
			break;
		case 10:
			actorData = new short[][] {
				{ 312, 263, 17, 1, 1 }
			};
			break;
		case 11:
			actorData = new short[][] {
				{ 350, 215, 10, 1, 1 }, { 550, 215, 12, 1, 1 }
			};
			break;
		case 12:
			actorData = new short[][] {
				{ 350, 263, 11, 1, 1 }, { 550, 263, 16, 1, 1 }
			};
			break;
		case 13:
			actorData = new short[][] {
				{ 350, 95, 12, 1, 1 }, { 550, 95, 10, 1, 1 }
			};
			break;
		case 14:
			actorData = new short[][] {
				{ 350, 143, 16, 1, 1 }, { 550, 143, 11, 1, 1 }
			};
			break;
		case 15:
			actorData = new short[0][];
			break;
		case 16:
			actorData = new short[][] {
				{ 350, 239, 10, 1, 1 }, { 550, 239, 12, 1, 1 }
			};
			break;
		case 17:
			actorData = new short[][] {
				{ 350, 215, 11, 1, 1 }, { 550, 215, 16, 1, 1 }
			};
			break;
		case 18:
			actorData = new short[][] {
				{ 350, 335, 12, 1, 1 }, { 550, 335, 10, 1, 1 }
			};
			break;
		case 19:
			actorData = new short[][] {
				{ 350, 239, 16, 1, 1 }, { 550, 239, 11, 1, 1 }
			};
			break;
		case 20:
			actorData = new short[][] {
				{ 240, 287, 19, 1, 1 }
			};
			break;
		}
		if (actorData != null) {
			actors = new Player[actorData.length];
			for (int i = 0; i < actorData.length; ++i) {
				actors[i] = new Player(this);
				actors[i].loadFromData(actorData[i]);
			}
		} else {
			System.out.println("Load Enemy Data Fail");
		}
		// The table is needed only while the actors are built, so it is dropped right after.
		actorData = null;
	}

	/**
	 * There is only a default branch, so every level returns -1.
	 */
	public int findIndex() {
		int index = -1;
		switch (mode) {
		default:
			return index;
		}
	}

	public void updateActors() {
		// Actors freeze while doorPanning is set, but shots and the player still move.
		if (doorPanning) {
			return;
		}
		if (actors != null) {
			for (int i = 0; i < actors.length; ++i) {
				actors[i].updateState();
			}
			return;
		}
	}

	public void drawActors(Graphics graphics) {
		if (actors != null) {
			for (int i = 0; i < actors.length; ++i) {
				// Actors in action 19 are not drawn. runScript case 6 waits for exactly that
				// action on actor 0 before it plays the level-5 ending.
				if (actors[i] != null && actors[i].action != 19) {
					actors[i].draw();
				}
			}
			return;
		}
	}

	/**
	 * The order matters. runScript runs first, so scripted state changes show this frame.
	 * updateWorld runs after everything is drawn, so hits use positions from update. Quests run
	 * last.
	 */
	public void render(Graphics graphics, boolean flag) {
		++frameCount;
		runScript();
		// The map is painted normally only when there is no transition and no shake. Otherwise it
		// may be painted once without its second layer, and then the screen is filled with colour
		// 0.
		if (transition < 1 && TileMapLevel.shakeTimer < 1) {
			camera.paint(graphics, true, true);
		} else {
			if (TileMapLevel.shakeTimer > 0) {
				camera.paint(graphics, true, false);
			}
			MainCanvas.fillScreen(graphics, 0);
		}
		player.draw();
		moveParticles();
		drawParticles(graphics);
		// The HUD is hidden during the level-0 opening scene and during transitions.
		if (!(scripted && mode == 0) && transition < 1) {
			drawHud(graphics, TileMapLevel.scrollX, TileMapLevel.scrollY);
		}
		drawActors(graphics);
		drawShots(enemyShots);
		drawShots(playerShots);
		drawSpawns(graphics);
		if (mode == 0) {
			for (int i = 0; i < npcs.length; ++i) {
				// NPCs in state 3 are neither updated nor drawn; talkToNpc also refuses to start a
				// dialog with them.
				if (npcs[i].state != 3) {
					npcs[i].update();
					npcs[i].render();
				}
			}
		}
		camera.drawTraps(camera.traps);
		updateWorld();
		drawEffects(graphics);
		// Every task in the table is offered a chance to start each frame before the active tasks
		// advance.
		for (int i = 0; i < QuestManager.taskTable.length; ++i) {
			quests.tryStartTask(i);
		}
		quests.updateTasks();
	}

	// 玩家走到地图右端时切换关卡
	public void checkExit() {
		// Fires only in normal play (sceneState 7), with no camera bounds set and no script
		// running, within 30 px of the map's right edge. Example: 100 tiles of 16 px gives 1600,
		// so the threshold is x >= 1570. Levels 5 and 20 have no case here; they are left through
		// their scripts instead.
		if (MainCanvas.sceneState == 7 && !camera.boundsSet && !scripted
				&& player.x >= (short) (TileMapLevel.mapSize[0] * TileMapLevel.tileWidth) - 30) {
			switch (mode) {
			case 0:
				MainCanvas.setScene((byte) 15);
				lastMode = mode;
				nextMode = -1;
				// Leaving level 0 also sets unlock flag 2, the same flag the tutorial sets when it
				// finishes.
				MainCanvas.unlockFlags[2] = 1;
				break;
			case 1:
			case 2:
			case 3:
				MainCanvas.setScene((byte) 15);
				lastMode = mode;
				nextMode = (byte) (mode + 1);
				break;
			case 4:
				MainCanvas.setScene((byte) 15);
				lastMode = mode;
				nextMode = (byte) (mode + 1);
				break;
			case 6:
			case 7:
			case 8:
				lastMode = mode;
				MainCanvas.setScene((byte) 15);
				nextMode = (byte) (mode + 1);
				break;
			case 9:
				lastMode = mode;
				MainCanvas.setScene((byte) 15);
				// Once task 0 is finished, the chain from level 9 stops here instead of going on
				// to level 10.
				if (QuestManager.taskTable[0][0] == QuestManager.STATUS_FINISHED) {
					nextMode = -1;
					break;
				}
				nextMode = (byte) (mode + 1);
				break;
			case 10:
				// Level 10 can only be left after its single actor is dead; until then, reaching
				// the edge does nothing.
				if (actors[0].hp <= 0) {
					lastMode = mode;
					MainCanvas.setScene((byte) 15);
					nextMode = -1;
				}
				break;
			case 11:
			case 12:
			case 13:
				lastMode = mode;
				MainCanvas.setScene((byte) 15);
				nextMode = (byte) (mode + 1);
				break;
			case 14:
				lastMode = mode;
				MainCanvas.setScene((byte) 15);
				if (QuestManager.taskTable[3][0] == QuestManager.STATUS_FINISHED) {
					nextMode = -1;
					break;
				}
				nextMode = (byte) (mode + 1);
				break;
			case 15:
				lastMode = mode;
				MainCanvas.setScene((byte) 15);
				nextMode = -1;
				break;
			case 16:
			case 17:
			case 18:
			case 19:
				lastMode = mode;
				MainCanvas.setScene((byte) 15);
				if (QuestManager.taskTable[5][0] == QuestManager.STATUS_FINISHED) {
					nextMode = -1;
					break;
				}
				nextMode = (byte) (mode + 1);
				break;
			}
		}
	}

	public void onPause() {
	}

	/**
	 * Runs checkStartScript before any movement, so a script that starts this frame can take over
	 * the player first. checkExit runs last, so it sees the player's final position for the frame.
	 */
	public void update() {
		checkStartScript();
		if (transition < 1) {
			updateActors();
			moveShots(enemyShots);
			moveShots(playerShots);
			camera.animateTraps(camera.traps);
		}
		if (transition > 0) {
			// Counted down after the gated block, so the frame on which it reaches zero is still
			// skipped.
			--transition;
		}
		camera.updateMovers();
		player.updateState();
		// The camera follows the player after the player has moved, so the view never lags a frame
		// behind.
		camera.followTarget(player.x, player.y, player.facing);
		camera.updateScroll();
		camera.animateTraps(camera.traps);
		camera.updateDoors(camera.doors);
		checkExit();
	}

	// 启动对话,类型显示
	public void startDialog(int type) {
		// Switching sceneState to 10 pauses the script timers, since both script methods count
		// only in state 7. Incrementing scriptTimer here pushes it past the value that triggered
		// the dialog, so the same dialog is not opened again when play resumes.
		System.out.println("type:" + type);
		MainCanvas.flagBits = 0;
		MainCanvas.clearFlag(54);
		MainCanvas.clearFlag(-4);
		MainCanvas.clearFlag(52);
		MainCanvas.clearFlag(-3);
		// The player is set to action 9 for the length of the dialog.
		player.setState((byte) 9);
		player.action = 9;
		MainCanvas.sceneTimer = 0;
		MainCanvas.sceneState = 10;
		MainCanvas.dialogIndex = (byte) type;
		MainCanvas.dialogSub = 0;
		MainCanvas.dialogLine = 0;
		++scriptTimer;
		++spawnCounter;
	}

	private void checkEnemyShots() {
		// Walks the list backwards. Every shot type does the same 50 damage with 0 defence; the
		// switch only names types 1 and 6 separately.
		for (int i = enemyShots.size() - 1; i >= 0; --i) {
			int[] shot = (int[]) enemyShots.elementAt(i);
			// The player box starts FOOT_OFFSET lower and its height is adjusted by hitX+hitY-2.
			// The shot's box uses slots 6 and 7 as its width and height.
			if (Painter.rectOverlaps(player.x, player.y + Player.FOOT_OFFSET, player.width,
					player.height - 2 + player.hitX + player.hitY, shot[0], shot[1], shot[6], shot[7])) {
				switch (shot[2]) {
				case 1:
					player.takeDamage(50, 0);
					break;
				case 6:
					player.takeDamage(50, 0);
					break;
				default:
					player.takeDamage(50, 0);
					break;
				}
			}
		}
	}

	/**
	 * Checks each live actor against the player, skipping actors in actions 35, 17, 19 and 8. The
	 * actor's attack lands first unless the player is in action 11, 12, 13, 14 or 20. Otherwise
	 * the player's swing is tried, and body contact comes last.
	 */
	private void checkEnemyHits() {
		if (actors != null) {
			int count = actors.length;
			for (int i = 0; i < count; ++i) {
				if (actors[i].hp > 0 && actors[i].action != 35 && actors[i].action != 17
						&& actors[i].action != 19 && actors[i].action != 8) {
					if (overlapsPlayer(actors[i]) && player.action != 12 && player.action != 11
							&& player.action != 13 && player.action != 20 && player.action != 14) {
						player.takeDamage(actors[i].attack, player.defense);
					} else if (playerHits(actors[i])) {
						// In actions 11 to 14 or 20, or on frames 34 and 35, the hit counts as
						// strong. Action 20 does half damage, so an attack of 40 lands as 20.
						// Every hit alerts the actor.
						if (player.action == 12 || player.action == 11 || player.action == 13
								|| player.action == 20 || player.action == 14 || player.frameIndex == 34
								|| player.frameIndex == 35) {
							actors[i].subState = player.action;
							actors[i].takeHit(true,
									player.action == 20 ? player.attack / 2 : player.attack);
							actors[i].alerted = true;
						} else {
							actors[i].takeHit(false, player.attack);
							actors[i].alerted = true;
						}
					} else if (collidesWithPlayer(actors[i]) && player.action != 14) {
						player.takeDamage(actors[i].attack, player.defense);
					}
				}
			}
			return;
		}
	}

	/**
	 * Both boxes are widened by halfWidth on one side and halfHeight on the other, depending on
	 * facing. Contact only counts while the actor is in action 10, and never for kind 17.
	 */
	public boolean collidesWithPlayer(Player other) {
		if (!Painter.rectOverlaps(
				player.x + (player.facing ? -player.halfWidth : -player.halfHeight), player.y,
				player.width + player.halfHeight + player.halfWidth, player.height,
				other.x + (other.facing ? -other.halfHeight : -other.halfWidth), other.y,
				other.width + other.halfHeight + other.halfWidth, other.height)) {
			return false;
		}
		switch (other.kind) {
		case 17:
			return false;
		default:
			if (other.action == 10) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Needs the actor in action 10 and not of kind 17 or 19. The actor's box grows by halfWidth to
	 * the left when facing is true and to the right otherwise.
	 */
	public boolean overlapsPlayer(Player other) {
		if (other.action != 10) {
			return false;
		}
		if (other.kind == 17 || other.kind == 19) {
			return false;
		}
		if (Painter.rectOverlaps(other.x + (other.facing ? -other.halfWidth : 0), other.y,
				other.halfWidth + other.width, other.height,
				player.x + (!player.facing ? -player.halfHeight : -player.halfWidth), player.y,
				player.width + player.halfHeight + player.halfWidth, player.height)) {
			return true;
		}
		return false;
	}

	// 判断玩家的攻击帧是否碰到敌人
	public boolean inDangerZone(Player other) {
		// Uses the same widened boxes as collidesWithPlayer, but only true on the player's attack
		// frames 27, 28 and 31 to 34.
		byte[] frames = { 27, 28, 31, 32, 33, 34 };
		for (int i = 0; i < frames.length; ++i) {
			if (player.frameIndex == frames[i]
					&& Painter.rectOverlaps(
							player.x + (player.facing ? -player.halfWidth : -player.halfHeight),
							player.y, player.width + player.halfHeight + player.halfWidth,
							player.height,
							other.x + (other.facing ? -other.halfHeight : -other.halfWidth), other.y,
							other.width + other.halfHeight + other.halfWidth, other.height)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Also has a side effect: whenever the player is on frame 34, it sets a 4-frame screen shake,
	 * even if nothing is hit. Kinds 17 and 19 can be hit only while in action 42.
	 */
	public boolean playerHits(Player other) {
		byte[] frames = { 27, 28, 31, 32, 33, 34, 35 };
		if (player.frameIndex == 34) {
			TileMapLevel.shakeTimer = 4;
		}
		if (other.kind == 17 && other.action != 42) {
			return false;
		}
		if (other.kind == 19 && other.action != 42) {
			return false;
		}
		for (int i = 0; i < frames.length; ++i) {
			// The player's reach is a strip halfWidth wide, to the left of x when facing is true,
			// or starting at x+width otherwise. Frame 35 counts here but not in inDangerZone.
			if (player.frameIndex == frames[i]
					&& Painter.rectOverlaps(
							player.x + (player.facing ? -player.halfWidth : player.width),
							player.y, player.halfWidth, player.height,
							other.x + (other.facing ? -other.halfHeight : -other.halfWidth), other.y,
							other.width + other.halfHeight + other.halfWidth, other.height)) {
				return true;
			}
		}
		return false;
	}

	public boolean isHit(Player other) {
		return false;
	}

	/**
	 * Player shots are checked first, then melee and contact, then enemy shots, and finally traps
	 * and doors.
	 */
	public void updateWorld() {
		checkPlayerShots();
		checkEnemyHits();
		checkEnemyShots();
		camera.checkTrapDamage(camera.traps);
		camera.triggerStart(camera.doors);
	}

	/**
	 * Every player shot that overlaps a live actor lands a strong hit at player.attack, once per
	 * frame per shot. Shots are not removed here; moveShots and drawShots decide when a shot
	 * leaves its list.
	 */
	public void checkPlayerShots() {
		if (actors != null) {
			int count = actors.length;
			for (int i = 0; i < count; ++i) {
				if (actors[i].hp > 0 && actors[i].action != 35 && actors[i].action != 17
						&& actors[i].action != 19 && actors[i].action != 8) {
					for (int j = 0; j < playerShots.size(); ++j) {
						int[] shot = (int[]) playerShots.elementAt(j);
						if (Painter.rectOverlaps(shot[0], shot[1], shot[6], shot[7], actors[i].x,
								actors[i].y, actors[i].width, actors[i].height)) {
							actors[i].takeHit(true, player.attack);
						}
					}
				}
			}
			return;
		}
	}

	// 拾取玩家碰到的道具
	public boolean checkSpawnQueue() {
		// Pickups use a fixed 20x20 box, and at most one is taken per call. If the bag is full,
		// the method returns false at once without looking at the other pickups.
		for (int i = spawnQueue.size() - 1; i >= 0; --i) {
			int[] spawn = (int[]) spawnQueue.elementAt(i);
			if (Painter.rectOverlaps(player.x, player.y, player.width, player.height - 2, spawn[0], spawn[1], 20,
					20)) {
				if (spawn[2] == -1) {
					player.hp = player.maxHp;
					spawnQueue.removeElementAt(i);
					return true;
				}
				if (spawn[2] == -2) {
					player.mp = player.maxMp;
					spawnQueue.removeElementAt(i);
					return true;
				}
				// countFilled gives the next free slot; a value equal to the bag length means no
				// slot is free.
				byte slot = GameMenu.countFilled(GameMenu.bag);
				if (slot == GameMenu.bag.length) {
					return false;
				}
				GameMenu.addBagEntry(slot, GameMenu.bag, (byte) spawn[2], (byte) spawn[3]);
				// Shows a type-20 effect. Its slot 5 gets the item id and slot 6 the second value,
				// which drawEffects uses for the name and the quality colour.
				addEffect(0, 0, (byte) 20, 0, spawn[2], spawn[3]);
				spawnQueue.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 15 zero bytes, because the switch has no cases.
	 */
	public byte[] getPalette(byte a, byte b) {
		byte[] palette = new byte[15];
		switch (b) {
		}
		return palette;
	}

	// 绘制状态栏
	private void drawHud(Graphics graphics, int x, int y) {
		// Draws the frame, then three bars whose width is scaled against their maximum. Example:
		// hp 30 of maxHp 120 gives 100*30/120 = 25 px. maxHp, maxMp and xpNext must not be zero.
		Painter.drawImage(51, x, y, iconRects[0], 20, (byte) 0, 100);
		byte[] offX = { 53, 53, 53 };
		byte[] offY = { 4, 10, 16 };
		Painter.drawImage(51, x + offX[0], y + offY[0], iconRects[1][0], iconRects[1][1],
				iconRects[1][2] * player.hp / player.maxHp, iconRects[1][3], Painter.ANCHOR_TOP, (byte) 0,
				103);
		Painter.drawImage(51, x + offX[1], y + offY[1], iconRects[2][0], iconRects[2][1],
				iconRects[2][2] * player.mp / player.maxMp, iconRects[2][3], Painter.ANCHOR_TOP, (byte) 0,
				103);
		Painter.drawImage(51, x + offX[2], y + offY[2], iconRects[3][0], iconRects[3][1],
				iconRects[3][2] * player.xp / player.xpNext, iconRects[3][3], Painter.ANCHOR_TOP,
				(byte) 0, 103);
	}

	public void loadSpawns() {
		// A new queue is made for every level. Only the levels listed here get a pickup, and each
		// of them is an mp refill (type -2).
		spawnQueue = new Vector();
		switch (mode) {
		case 6:
			addSpawn(1662, 215, -2, 0);
			break;
		case 7:
			addSpawn(1646, 335, -2, 0);
			break;
		case 8:
			addSpawn(1424, 167, -2, 0);
			break;
		case 9:
			addSpawn(1442, 191, -2, 0);
			break;
		case 11:
			addSpawn(1680, 215, -2, 0);
			break;
		case 12:
			addSpawn(1386, 263, -2, 0);
			break;
		case 13:
			addSpawn(1308, 95, -2, 0);
			break;
		case 14:
			addSpawn(1478, 143, -2, 0);
			break;
		}
	}

	public void addSpawn(int x, int y, int type, int id) {
		// Slots 4 and 5 stay zero.
		int[] spawn = new int[6];
		spawn[0] = x;
		spawn[1] = y;
		spawn[2] = type;
		spawn[3] = id;
		spawnQueue.addElement(spawn);
	}

	public static void drawSpawns(Graphics graphics) {
		for (int i = 0; i < spawnQueue.size(); ++i) {
			int[] spawn = (int[]) spawnQueue.elementAt(i);
			switch (spawn[2]) {
			case -2:
				// Refills of both kinds come from image 18: the mp refill at source x 20 and the
				// hp refill at source x 0, each 20x20.
				Painter.drawImage(18, spawn[0], spawn[1], 20, 0, 20, 20, 3, (byte) 0, 19);
				break;
			case -1:
				Painter.drawImage(18, spawn[0], spawn[1], 0, 0, 20, 20, 3, (byte) 0, 19);
				break;
			default:
				GameMenu.drawItemIcon(spawn[2], spawn[0], spawn[1], 19);
				break;
			}
		}
	}

	/**
	 * Divides the distance by steps with truncation, so steps must not be zero. Example: (0,0) to
	 * (25,5) in 10 steps gives {2,0}. A move too short for any step, like (0,0) to (5,5), becomes
	 * {10,10}, so movement never stalls.
	 */
	public static int[] computeStep(int x1, int y1, int x2, int y2, int steps) {
		int[] step = new int[2];
		step[0] = (x2 - x1) / steps;
		step[1] = (y2 - y1) / steps;
		if (step[0] == 0 && step[1] == 0) {
			step[0] = 10;
			step[1] = 10;
		}
		return step;
	}

	// 图标
	public void drawIcon(int x, int y, int type, boolean flag) {
		// type must be 0 to 3. It indexes the four-entry offset arrays, and any other value leaves
		// sizes null.
		byte[][] frames = { { 0, 0, 64, 64 } };
		byte[] sizes = null;
		switch (type) {
		case 0:
			sizes = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 1:
			sizes = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 2:
			sizes = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 3:
			sizes = new byte[] { 0, 0, 0, 0, 0 };
			break;
		}
		byte[] offX = new byte[] { 0, 0, 0, 0 };
		if (flag) {
			offX = new byte[] { 0, 0, 0, 0 };
		}
		byte[] offY = new byte[] { 0, 0, 0, 0 };
		Painter.drawSprite(121, x + offX[type], y + offY[type], flag, frames, sizes, 21);
	}

	// 绘制特效队列
	public void drawEffects(Graphics graphics) {
		// Effects are int[7] from addEffect: x, y, frame counter, type, then three arguments. Most
		// types draw the frame chosen by slot 2, advance it, and remove the effect after the last
		// frame. The --i keeps this forward loop from skipping the element that shifts into the
		// freed slot.
		for (int i = 0; i < effects.size(); ++i) {
			int[] fx = (int[]) effects.elementAt(i);
			short[][] frameData = null;
			byte[] idx = null;
			switch (fx[3]) {
			case 1: {
				frameData = new short[][] { { 0, 0, 21, 32 }, { 21, 0, 21, 32 }, { 42, 0, 21, 32 } };
				idx = new byte[] { 0, 1, 2 };
				byte[] offX = new byte[] { 0, 0, 0 };
				byte[] offXFlipped = new byte[] { 0, 0, 0 };
				byte[] offY = new byte[] { 0, 0, 0 };
				Painter.drawImage(35,
						fx[0] + (fx[4] == 0 ? offX[fx[2]] : offXFlipped[fx[2]]),
						fx[1] + offY[fx[2]], frameData[idx[fx[2]]], Painter.ANCHOR_BOTTOM,
						fx[4] == 0 ? (byte) 0 : (byte) 1, 50);
				// Slot 4 picks the flip and offset table, so 0 draws unflipped and any other value
				// draws mirrored.
				if (++fx[2] == idx.length) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			}
			case 2: {
				frameData = new short[][] { { 0, 0, 32, 21 }, { 32, 0, 32, 21 }, { 0, 21, 32, 21 },
						{ 32, 21, 32, 21 }, { 0, 42, 32, 21 }, { 32, 42, 32, 21 } };
				idx = new byte[] { 0, 1, 2, 3, 4, 5 };
				Painter.drawImage(19, fx[0], fx[1], frameData[idx[fx[2]]], 33, (byte) 0, 100);
				if (++fx[2] == idx.length) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			}
			case 5: {
				boolean flag = fx[4] == 1; // 方向标志
				frameData = new short[][] { { 0, 0, 32, 32 }, { 32, 0, 32, 32 }, { 0, 32, 32, 32 } };
				idx = new byte[] { 0, 1, 2 };
				Painter.drawImage(50, fx[0], fx[1], frameData[idx[fx[2]]], 2 | 1,
						flag == false ? (byte) 0 : (byte) 1, 50);
				if (++fx[2] == idx.length) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			}
			case 8: {
				idx = new byte[] { 0, 1, 2, 3 };
				byte[] offY = { 0, 0, 0, 0 };
				byte[] offX = { 0, 0, 0, 0 };
				drawPair(fx[0] + offX[fx[2]], fx[1] + offY[fx[2]], idx[fx[2]], false);
				if (++fx[2] == idx.length) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			}
			case 13:
				MainCanvas.menus.drawNotice(0, 0, fx[5], fx[6]);
				// Notice kind 3 stays for 50 frames and every other kind for 15.
				if (++fx[2] == (fx[5] == 3 ? 50 : 15)) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			case 15: {
				idx = new byte[] { 0, 1, 2, 3, 4, 5, 6 };
				byte[] offY = { 0, 0, 1, 1, 1, 2, -15 };
				byte[] offX = new byte[] { 0, 0, 0, 0, 0, 0, 0 };
				drawTile(fx[0] + offX[fx[2]], fx[1] + offY[fx[2]], idx[fx[2]], true, 21);
				if (++fx[2] == idx.length) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			}
			case 19:
				GameMenu.drawNoticeBanner(TileMapLevel.scrollX,
						320 + TileMapLevel.scrollY - 20, 240, 20, 200, false, ""
								, fx[5] < 30 ? MainCanvas.menus.qualityColors[fx[6]] : MainCanvas.menus.qualityColors[0]);
				if (++fx[2] == 20) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			case 20: // 物品名提示
				GameMenu.drawNoticeBanner(TileMapLevel.scrollX,
						320 + TileMapLevel.scrollY - 20, 240, 20, 200, false, ""
								+ GameMenu.itemNames[fx[5]], fx[5] < 30
								? MainCanvas.menus.qualityColors[fx[6]] : MainCanvas.menus.qualityColors[0]);
				if (++fx[2] == 20) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			case 21: // 数字显示
				// The number rises 6 px per frame for 4 frames.
				fx[1] -= 6;
				GameMenu.drawNumber(84, fx[6], fx[0], fx[1], 15, 1, 20, 30, 19, 0, true);
				if (++fx[2] == 4) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			case 22: {
				idx = new byte[] { 0, 1, 2, 3, 4, 5, 6 };
				drawFrames(128, fx[0], fx[1], idx[fx[2]], false, 19);
				if (++fx[2] == idx.length) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			}
			case 26: {
				idx = new byte[] { 0, 1, 2, 2 };
				byte[] offX = new byte[] { 0, 0, 0, 0 };
				short[] offY = new short[] { 280, 280, 280, 280 };
				drawBanner(fx[0] + offX[fx[2]], fx[1] + offY[fx[2]], idx[fx[2]]);
				// From frame 2 on, the column hurts the player for 100 damage, ignoring defence,
				// whenever the player's facing test meets a 40x200 area at its base.
				if (fx[2] > 1 && Painter.hitTestFacing(player, fx[0] + offX[fx[2]],
						fx[1] + offY[fx[2]], 40, 200)) {
					player.takeDamage(100, 0);
				}
				if (++fx[2] == idx.length) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			}
			case 27: // 数字显示
				fx[1] -= 4;
				GameMenu.drawNumber(85, fx[6], fx[0], fx[1], 25, 1, 20, 30, 35, 0, true);
				if (++fx[2] == 10) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			case 30: {
				idx = new byte[] { 0, 1, 2, 3 };
				drawIcon(fx[0], fx[1], fx[2], fx[4] == 1);
				if (++fx[2] == idx.length) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			}
			case 31: { // 任务奖励提示框
				// The second argument is true only on the first frame. The box grows 25 px per
				// message line and stays for 60 frames.
				Vector lines = quests.getRewardMessages(fx[5], fx[2] == 0);
				String[] texts = new String[lines.size()];
				for (int j = 0; j < lines.size(); ++j) {
					texts[j] = (String) lines.elementAt(j);
				}
				int count = texts.length;
				MainCanvas.drawMenuBox(TileMapLevel.scrollX, TileMapLevel.scrollY + 50, 240,
						25 * count + 1, texts, 20);
				if (++fx[2] == 60) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			}
			case 32: // 玩家静态绘制
				player.drawFrame(fx[0], fx[1] + Player.FOOT_OFFSET, 3, fx[4] == 1, 19);
				// Drawn once and removed on the same frame.
				effects.removeElementAt(i);
				--i;
				break;
			case 33: {
				idx = new byte[] { 22, 23 };
				short[][] offs = new short[][] { { 0, 0 }, { 0, 0 } };
				// Slides 8 px per frame, left when slot 4 is 1 and right otherwise, for two
				// frames.
				fx[0] += (fx[4] == 1 ? -8 : 8);
				Painter.drawSprite(105,
						fx[0] + (fx[4] == 1 ? -offs[fx[2]][1] : -offs[fx[2]][0]),
						fx[1] + Player.FOOT_OFFSET, fx[4] == 1,
						ResourceLoader.bodySheet,
						ResourceLoader.bodyFrames[idx[fx[2]]], fx[5]);
				if (++fx[2] == 2) {
					effects.removeElementAt(i);
					--i;
				}
				break;
			}
			// This type is never removed here, so it stays until the effect list is cleared.
			case 34:
				Painter.drawSprite(105, fx[0], fx[1] + Player.FOOT_OFFSET, fx[4] == 1,
						ResourceLoader.bodySheet, ResourceLoader.bodyFrames[2], fx[5]);
				break;
			}
		}
	}

	/**
	 * type must be 0 to 6, or sizes stays null before it is drawn.
	 */
	public void drawTile(int x, int y, int type, boolean flag, int layer) {
		short[][] frames = { { 0, 0, 64, 32 } };
		byte[] sizes = null;
		switch (type) {
		case 0:
			sizes = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 1:
			sizes = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 2:
			sizes = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 3:
			sizes = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 4:
			sizes = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 5:
			sizes = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 6:
			sizes = new byte[] { 0, 0, 0, 0, 0 };
			break;
		}
		Painter.drawSprite(36, x, y, flag, frames, sizes, layer);
	}

	// 每5个字节一组: 帧号, x偏移, y偏移, 翻转x偏移, 翻转标志
	public void drawFrames(int imageId, int x, int y, int type, boolean flag, int layer) {
		// type must be 0 to 6. Each group of five takes its x offset from entry 1 unflipped or
		// entry 3 flipped, and flipping toggles the stored flip bit with XOR.
		byte[][] frames = { { 0, 0, 64, 64 } };
		byte[] data = null;
		switch (type) {
		case 0:
			data = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 1:
			data = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 2:
			data = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 3:
			data = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 4:
			data = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 5:
			data = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 6:
			data = new byte[] { 0, 0, 0, 0, 0 };
			break;
		}
		for (int i = 0; i < data.length; i += 5) {
			Painter.drawImage(imageId,
					x + data[i + (!flag ? 1 : 3)], y + data[i + 2],
					frames[data[i]], 36, flag ? (byte) (data[i + 4] ^ 1) : data[i + 4], layer);
		}
	}

	/**
	 * The x offset comes from entry 3 when flag is set. A stored flip of 1 draws unflipped and 0
	 * draws flipped. The layer is y+18, so lower pairs draw in front.
	 */
	private void drawPair(int x, int y, int type, boolean flag) {
		int[][] frames = { { 0, 0, 64, 64 } };
		byte[] data = null;
		switch (type) {
		case 0:
			data = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 1:
			data = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 2:
			data = new byte[] { 0, 0, 0, 0, 0 };
			break;
		case 3:
			data = new byte[] { 0, 0, 0, 0, 0 };
			break;
		}
		for (int i = 0; i < data.length; i += 5) {
			Painter.drawImage(33, x + data[i + (flag ? 3 : 1)],
					y + data[i + 2], frames[data[i]], 36,
					data[i + 4] == 1 ? (byte) 0 : (byte) 1, y + 18);
		}
	}

	public static void addEffect(int x, int y, byte type, int a, int b, int c) {
		// A new effect always starts at frame 0, with the type in slot 3.
		effects.addElement(new int[] { x, y, 0, type, a, b, c });
	}

	public static void addEffectTo(int x, int y, int type, boolean flag, int a, int b, int c, int d,
			int e, Vector list) {
		int[] fx = new int[9];
		fx[0] = x;
		fx[1] = y;
		fx[2] = type;
		// Slot 3 holds the direction as a sign: -1 when flag is set and 1 otherwise. Type 10
		// multiplies it into its x velocity, and drawShots turns -1 into a flipped image.
		fx[3] = flag ? -1 : 1;
		fx[4] = a;
		fx[5] = b;
		fx[6] = c;
		fx[7] = d;
		fx[8] = e;
		list.addElement(fx);
	}

	// 绘制飞行效果, 移出屏幕的被删除
	public void drawShots(Vector list) {
		short[][] frameData = null;
		// A shot more than 40 px outside the 240x320 view is dropped. The backward loop lets
		// entries be removed in place.
		for (int i = list.size() - 1; i >= 0; --i) {
			int[] fx = (int[]) list.elementAt(i);
			if (fx[0] > TileMapLevel.scrollX + 240 + 40 || fx[0] < TileMapLevel.scrollX - 40
					|| fx[1] > TileMapLevel.scrollY + 320 + 40
					|| fx[1] < TileMapLevel.scrollY - 40) {
				list.removeElementAt(i);
				continue;
			}
			boolean flag = fx[3] == -1;
			switch (fx[2]) {
			case 2: {
				frameData = new short[][] { { 0, 0, 32, 16 }, { 32, 0, 32, 16 }, { 0, 16, 32, 16 }, { 32, 16, 32, 16 } };
				int a = 0;
				// Type 2 uses frames 2 and 3 when slot 4 is 0 and frames 0 and 1 otherwise,
				// switching each frame by the age's parity.
				if (fx[4] == 0) {
					a = 2 + (fx[8] % 2);
				} else {
					a = fx[8] % 2;
				}
				Painter.drawImage(22, fx[0], fx[1], frameData[a], 36,
						flag == false ? (byte) 0 : (byte) 1, 20);
				break;
			}
			case 6: {
				frameData = new short[][] { { 0, 0, 32, 32 }, { 32, 0, 32, 32 } };
				Painter.drawImage(24, fx[0], fx[1], frameData[fx[8] % 2], 36,
						flag == false ? (byte) 0 : (byte) 1, 20);
				break;
			}
			case 10: {
				frameData = new short[][] { };
				break;
			}
			case 52:
				Painter.drawImage(45, fx[0], fx[1], 36, flag == false ? (byte) 0 : (byte) 1, 22);
				break;
			case 53: {
				byte[] idx = new byte[] { 0, 1, 2, 3 };
				// The frame for type 53 advances here, not in moveShots, and the shot is removed
				// after its fourth frame. moveShots reads the same counter to choose its offsets
				// and hitbox.
				drawFrame(fx[0], fx[1], idx[fx[8]], flag, 22);
				if (++fx[8] == idx.length) {
					list.removeElementAt(i);
				}
				break;
			}
			}
		}
	}

	/**
	 * Types 0 and 1 draw one 40x53 frame. Type 2 draws a 77-px base topped by 53-px pieces at
	 * y-77, y-130 (drawn both flipped and unflipped) and y-183.
	 */
	public void drawBanner(int x, int y, int type) {
		int[][] frames = { { 0, 0, 40, 53 }, { 0, 53, 40, 53 }, { 0, 106, 40, 53 }, { 0, 106, 40, 53 },
				{ 0, 106, 40, 53 }, { 40, 0, 40, 77 } };
		switch (type) {
		case 0:
		case 1:
			Painter.drawImage(21, x, y, frames[type], 36, (byte) 0, 19);
			break;
		case 2:
			Painter.drawImage(21, x, y, frames[5], 36, (byte) 0, 19);
			Painter.drawImage(21, x + 5, y - 77, frames[4], 36, (byte) 0, 19);
			Painter.drawImage(21, x + 5, y - 77 - 53, frames[4], 36, (byte) 1, 19);
			Painter.drawImage(21, x + 5, y - 77 - 53, frames[4], 36, (byte) 0, 19);
			Painter.drawImage(21, x + 5, y - 77 - 53 - 53, frames[4], 36, (byte) 1, 19);
			break;
		}
	}

	/**
	 * Slots 4 and 5 are the velocity and slot 8 the age. Walking backwards lets a shot remove
	 * itself.
	 */
	public void moveShots(Vector list) {
		for (int i = list.size() - 1; i >= 0; --i) {
			int[] fx = (int[]) list.elementAt(i);
			boolean dirFlag = fx[3] == -1;
			switch (fx[2]) {
			case 2:
			case 52:
				fx[0] += fx[4];
				fx[1] += fx[5];
				// Types 2 and 52 move in a straight line for 45 frames.
				if (++fx[8] == 45) {
					list.removeElementAt(i);
				}
				break;
			case 4:
				// Type 4 waits two frames before moving and lives for 20.
				if (fx[8] > 1) {
					fx[0] += fx[4];
					fx[1] += fx[5];
				}
				if (++fx[8] == 20) {
					list.removeElementAt(i);
				}
				break;
			case 5:
				// A type-5 shot that has already landed turns into a type-24 effect and is
				// removed.
				if (fx[5] == 0) {
					addEffect(fx[0] + 5, fx[1], (byte) 24, 0, 0, 0);
					list.removeElementAt(i);
					break;
				}
				fx[1] += fx[5];
				// 落到地面时对齐到图块底边
				if (!camera.isFree(fx[0], fx[1] + fx[5]) && fx[1] > 200) {
					fx[1] = (short) ((fx[1] + fx[5]) / TileMapLevel.tileHeight * TileMapLevel.tileHeight - 1) + Player.FOOT_OFFSET;
					fx[5] = 0;
				}
				break;
			case 6:
			case 8:
				if (fx[8] > 0) {
					fx[0] += fx[4];
					fx[1] += fx[5];
				}
				if (++fx[8] == 20) {
					list.removeElementAt(i);
				}
				break;
			case 7: {
				if (fx[8] >= 4) {
					list.removeElementAt(i);
					break;
				}
				byte[] dx = new byte[] { 0, 0, 0, 0 };
				byte[] dy = new byte[] { 0, 0, 0, 0 };
				fx[0] += dx[fx[8]];
				fx[1] += dy[fx[8]];
				break;
			}
			case 10:
				// Type 10's x velocity is scaled by the direction sign in slot 3.
				fx[0] += fx[4] * fx[3];
				fx[1] += fx[5];
				if (++fx[8] == 20) {
					list.removeElementAt(i);
				}
				break;
			case 53: {
				byte[] dy = new byte[] { 0, 20, 20, 0 };
				byte[] dx;
				if (dirFlag) {
					dx = new byte[] { 0, -30, -20, -2 };
				} else {
					dx = new byte[] { 0, 20, 12, 13 };
				}
				// Each frame of type 53 sets its own hitbox size in slots 6 and 7, which the
				// collision checks read as width and height.
				switch (fx[8]) {
				case 0:
					fx[6] = 45;
					fx[7] = 64;
					break;
				case 1:
					fx[6] = 47;
					fx[7] = 123;
					break;
				case 2:
					fx[6] = 48;
					fx[7] = 176;
					break;
				case 3:
					fx[6] = 38;
					fx[7] = 180;
					break;
				}
				fx[0] += dx[fx[8]];
				fx[1] += dy[fx[8]];
				break;
			}
			}
		}
	}

	/**
	 * type must be 0 to 3, or frames stays null before it is drawn.
	 */
	public void drawFrame(int x, int y, int type, boolean flag, int layer) {
		short[] frames = null;
		switch (type) {
		case 0:
			frames = new short[] { 0, 0, 0, 0, 0 };
			break;
		case 1:
			frames = new short[] { 0, 0, 0, 0, 0 };
			break;
		case 2:
			frames = new short[] { 0, 0, 0, 0, 0 };
			break;
		case 3:
			frames = new short[] { 0, 0, 0, 0, 0 };
			break;
		}
		Painter.drawSprite(118, x, y, flag, new byte[][] { { 0, 0, 64, 64 } }, frames, 20);
	}

	/**
	 * Shared list of int[7] effects from addEffect. It is cleared in load phase 4.
	 */
	public static Vector effects = new Vector();
	static byte loadPhase = 0;
	public static final byte LOAD_INIT = 1;
	public static final byte LOAD_IMAGES = 2;
	public static final byte LOAD_MAP = 3;
	public static final byte LOAD_ACTORS = 4;
	public static final byte LOAD_ITEMS = 5;
	public static final byte LOAD_EFFECTS = 6;
	public static final byte LOAD_SOUND = 7;
	public static final byte LOAD_SCRIPT = 8;
	public static final byte LOAD_DONE = 10;
	/**
	 * These hold the character codes of '4' through '9', ':' and ';', which MIDP also uses as its
	 * number-key codes.
	 */
	public static final byte KEY_NUM4 = 52;
	public static final byte KEY_NUM5 = 53;
	public static final byte KEY_NUM6 = 54;
	public static final byte KEY_NUM7 = 55;
	public static final byte KEY_NUM8 = 56;
	public static final byte KEY_NUM9 = 57;
	public static final byte KEY_COLON = 58;
	public static final byte KEY_SEMICOLON = 59;
	int scriptIndex;
	int scriptTimer;
	/**
	 * One flag per scripted scene, set to 1 when that scene ends. Index 5 also tells initActors
	 * whether the level-5 actor exists yet.
	 */
	byte[] scriptDone = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	boolean scripted;

	// 找到第一个未完成的剧情并判断是否开始
	public void checkStartScript() {
		// Scripts start only in normal play (sceneState 7). The first unfinished index is chosen;
		// if all are done, scriptIndex keeps its last value. Scripts 1 and 2 have no case here,
		// because they run straight on from script 0 while scripted is still set.
		if (scripted) {
			return;
		}
		if (MainCanvas.sceneState != 7) {
			return;
		}
		for (int i = 0; i < scriptDone.length; ++i) {
			if (scriptDone[i] == 0) {
				scriptIndex = i;
				break;
			}
		}
		switch (scriptIndex) {
		case 0:
			if (mode == 0) {
				player.setState((byte) 31);
				player.facing = false;
				TileMapLevel.scrollX = 0;
				scripted = true;
				scriptTimer = 0;
			}
			break;
		case 3:
			if (mode == 10) {
				System.out.println("scriptcurIndex:" + scriptIndex);
				scripted = true;
				scriptTimer = 0;
			}
			break;
		case 4:
			if (mode == 20) {
				System.out.println("scriptcurIndex:" + scriptIndex);
				scripted = true;
				scriptTimer = 0;
			}
			break;
		case 5:
			if (mode == 5) {
				scripted = true;
				scriptTimer = 0;
			}
			break;
		case 6:
			if (mode == 5 && actors != null
					&& actors[0].action == 19) {
				scripted = true;
				scriptTimer = 0;
				player.setState((byte) 9);
			}
			break;
		}
		if (MainCanvas.sceneState == 7) {
			// Counts up on every normal-play frame, even with no script running, so each script
			// start resets it to 0.
			scriptTimer++;
		}
	}

	/**
	 * type must be 0 to 2, and the sprite is flipped when flag is false.
	 */
	public void drawMessage(int x, int y, int type, boolean flag) {
		byte[] offY = new byte[] { 10, 10, 10 };
		Painter.drawSprite(20, x + new byte[] { 0, 0, 0 }[type], y + offY[type],
				!flag,
				ResourceLoader.shieldSheet, ResourceLoader.shieldFrames[type], 19);
		Painter.fillShadow(x, y + 10, 30, 4, 19);
	}

	/**
	 * Plays the current script one frame at a time by comparing scriptTimer with fixed frame
	 * numbers. A finished script sets its scriptDone flag and moves scriptIndex on. Only those
	 * that also clear scripted hand control back.
	 */
	public void runScript() {
		if (!scripted) {
			return;
		}
		switch (scriptIndex) {
		case 0: {
			player.setState((byte) 9);
			TileMapLevel.scrollX = 230;
			npcs[0].facing = false;
			if (scriptTimer == 0) {
				npcs[3].facing = true;
			}
			// Each image is held for two ticks. Example: scriptTimer 7 gives 7 % 6 = 1, which is
			// image 0.
			byte[] pattern = { 0, 0, 1, 1, 2, 2 };
			if (scriptTimer < 52) {
				drawMessage(380, 287, pattern[scriptTimer % pattern.length], true);
				npcs[3].update();
				npcs[3].render();
			}
			if (scriptTimer == 40) {
				startDialog(7);
			}
			if (scriptTimer == 50) {
				addEffect(npcs[3].x - 10, npcs[3].y + 10 + 5, (byte) 15, 1, 0, 0);
				addEffect(380, 302, (byte) 15, 1, 0, 0);
			}
			if (scriptTimer == 65) {
				scriptDone[scriptIndex] = 1;
				scriptIndex++;
				scriptTimer = 0;
			}
			break;
		}
		case 1: {
			TileMapLevel.scrollX = 0;
			if (scriptTimer == 10) {
				TileMapLevel.scrollX = 0;
				npcs[0].facing = true;
				player.setState((byte) 31);
			}
			// The player is stopped at x 150 and dialog 0 opens. The clamp keeps the check from
			// firing again on the next frame.
			if (player.x > 150) {
				player.x = 150;
				if (player.action != 9) {
					player.setState((byte) 9);
				}
				startDialog(0);
			}
			if (scriptTimer == 30) {
				scriptDone[scriptIndex] = 1;
				scriptIndex++;
				scriptTimer = 0;
			}
			break;
		}
		case 2:
			// The player walks while the camera is still moving, and stops once it has passed x
			// 250.
			if (camera.moveCamera(player.x, player.y, player.facing)
					&& player.action != 31) {
				player.setState((byte) 31);
			}
			if (player.x > 250) {
				player.setState((byte) 9);
			}
			if (scriptTimer == 30) {
				startDialog(1);
			}
			if (scriptTimer == 35) {
				scriptDone[scriptIndex] = 1;
				scriptIndex++;
				scriptTimer = 0;
				scripted = false;
			}
			break;
		case 3:
			if (scriptTimer == 2) {
				startDialog(8);
			}
			if (scriptTimer == 7) {
				scriptDone[scriptIndex] = 1;
				scriptIndex++;
				scriptTimer = 0;
				scripted = false;
			}
			break;
		case 4:
			if (scriptTimer == 10) {
				// Relies on level 20 having exactly one actor from loadEnemies.
				actors[0].setState((byte) 24);
			}
			if (scriptTimer >= 13) {
				actors[0].setState((byte) 9);
			}
			if (scriptTimer == 30) {
				startDialog(16);
			}
			if (scriptTimer == 35) {
				player.setState((byte) 31);
			}
			if (scriptTimer == 60) {
				scriptDone[scriptIndex] = 1;
				scriptIndex++;
				scriptTimer = 0;
				scripted = false;
				lastMode = mode;
				MainCanvas.setScene((byte) 15);
				nextMode = -1;
			}
			break;
		case 5:
			if (scriptTimer == 10) {
				player.setState((byte) 18);
			}
			if (scriptTimer == 15) {
				player.setState((byte) 18);
			}
			if (scriptTimer == 20) {
				player.setState((byte) 18);
			}
			if (scriptTimer == 25) {
				player.setState((byte) 18);
			}
			if (scriptTimer == 30) {
				startDialog(19);
			}
			if (scriptTimer == 35) {
				addEffect(150, 249, (byte) 8, 1, 0, 0);
			}
			if (scriptTimer < 40) {
				Painter.drawImage(82, 150, 249, 36, (byte) 0, 19);
			}
			if (scriptTimer == 45) {
				addEffect(130, 249, (byte) 15, 1, 0, 0);
			}
			if (scriptTimer == 48) {
				// Same row that initActors uses for level 5, so the actor made here matches the
				// one rebuilt on later reloads.
				actorData = new short[][] {
					{ 150, 239, 18, 1, 1 }
				};
				if (actorData != null) {
					actors = new Player[actorData.length];
					for (int i = 0; i < actorData.length; ++i) {
						actors[i] = new Player(this);
						actors[i].loadFromData(actorData[i]);
					}
				}
			}
			if (scriptTimer == 55) {
				startDialog(20);
			}
			if (scriptTimer == 60) {
				scriptDone[scriptIndex] = 1;
				scriptIndex++;
				scriptTimer = 0;
				scripted = false;
			}
			break;
		case 6:
			if (scriptTimer == 5) {
				addEffect(actors[0].x, actors[0].y + 10, (byte) 8, 1, 0, 0);
			}
			if (scriptTimer == 20) {
				startDialog(21);
			}
			if (scriptTimer == 30) {
				addEffect(actors[0].x, actors[0].y + 10, (byte) 8, 1, 0, 0);
			}
			// The fall image is drawn only between frames 8 and 31.
			if (scriptTimer > 7 && scriptTimer < 32) {
				Painter.drawSprite(80, actors[0].x, actors[0].y + Player.FOOT_OFFSET,
						!actors[0].facing, ResourceLoader.fallSheet, ResourceLoader.fallFrames[0], 19);
			}
			if (scriptTimer == 40) {
				scriptDone[scriptIndex] = 1;
				scriptIndex++;
				scriptTimer = 0;
				scripted = false;
				lastMode = mode;
				MainCanvas.setScene((byte) 15);
				// 99 is the value this script leaves for whatever runs after scene 15.
				nextMode = 99;
			}
			break;
		}
		if (MainCanvas.sceneState == 7) {
			scriptTimer++;
		}
	}

	/**
	 * Only level 0 has NPCs. The first one that passes the player's 20x40 facing test picks a
	 * dialog by its state; state 3 returns false without trying the NPCs after it.
	 */
	public boolean talkToNpc() {
		if (mode == 0) {
			for (int i = 0; i < npcs.length; ++i) {
				if (Painter.hitTestFacing(player, npcs[i].x, npcs[i].y, 20, 40)) {
					switch (npcs[i].state) {
					case 0:
						startDialog(2);
						break;
					case 1:
						startDialog(6);
						break;
					case 2:
						startDialog(5);
						break;
					case 3:
						return false;
					case 4:
						startDialog(3);
						break;
					}
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * The input is clamped to 1 to 99, so chance(0) still succeeds 1% of the time and chance(100)
	 * only 99%. The unsigned shift clears the sign bit, so the modulo is never negative.
	 */
	public static boolean chance(int percent) {
		if (percent > 99) {
			percent = 99;
		}
		if (percent < 1) {
			percent = 1;
		}
		return (random.nextInt() >>> 1) % 100 < percent;
	}

	/**
	 * bound must be positive; the result is in [0, bound).
	 */
	public int randomBelow(int bound) {
		return (random.nextInt() >>> 1) % bound;
	}

	/**
	 * Returns a value in [min, max) whatever order the two ends come in, or the value itself when
	 * they are equal. Example: randomRange(5, 2) gives 2, 3 or 4.
	 */
	public static int randomRange(int a, int b) {
		if (a == b) {
			return a;
		}
		if (a > b) {
			int tmp = b;
			b = a;
			a = tmp;
		}
		return (random.nextInt() >>> 1) % (b - a) + a;
	}

	public void clearActors() {
		actors = null;
	}

	/**
	 * actors must not be null, and an empty array counts as all defeated.
	 */
	public boolean allDefeated() {
		for (int i = 0; i < actors.length; ++i) {
			if (actors[i].hp > 0) {
				return false;
			}
		}
		return true;
	}

	public void noopHook(int a, int b, int c, boolean flag, int d) {
	}

	public static final byte ENEMY_LIMIT = 35;
	public static byte particleCount = 40;
	public static int[][] particlePos;
	public static int[][] particleVel;
	public static byte particleDrift = 20;
	int screenH = 320;
	int screenW = 240;
	int particleTimer = 0;
	/**
	 * Sized from particleCount when the scene is built, and made again in initParticles.
	 */
	byte[] particleFrame = new byte[particleCount];
	int spawnCounter;
	int spawnIndex;
	boolean doorPanning;

	/**
	 * Particles drift towards the side the player faces: the drift is +25 when facing is true and
	 * -25 otherwise. Even-numbered particles start in a band just above the view, odd ones
	 * anywhere down its height.
	 */
	public void initParticles() {
		particlePos = new int[particleCount][2];
		particleVel = new int[particleCount][2];
		particleFrame = new byte[particleCount];
		int startX = 240;
		if (player.facing) {
			particleDrift = 25;
		} else {
			particleDrift = -25;
			startX = -240;
		}
		for (int i = 0; i < particleCount; ++i) {
			if (i % 2 == 0) {
				// When facing is false, startX is -240 and randomRange swaps the ends, so x falls
				// in [-240, 1) relative to scrollX.
				particlePos[i][0] = (short) (TileMapLevel.scrollX + randomRange(1, startX));
				particlePos[i][1] = -(short) (TileMapLevel.scrollY + randomRange(1, 20));
			} else {
				particlePos[i][0] = (short) (TileMapLevel.scrollX + randomRange(20, startX));
				particlePos[i][1] = (short) (TileMapLevel.scrollY + randomRange(1, screenH));
			}
			particleVel[i][0] = 2 + particleDrift;
			particleVel[i][1] = 2 + Math.abs(particleDrift);
			particleFrame[i] = (byte) (Math.abs(random.nextInt()) % 3);
		}
	}

	/**
	 * Each frame x moves by the velocity plus the drift and y falls by the velocity plus 15.
	 * Example: facing true gives x -= 27+25 = 52 and y += 27+15 = 42.
	 */
	public void moveParticles() {
		if (particlePos == null) {
			return;
		}
		int startX = 240;
		if (!player.facing) {
			startX = -240;
		}
		for (int i = 0; i < particleCount; ++i) {
			particlePos[i][0] -= (particleVel[i][0] + particleDrift);
			particlePos[i][1] += (particleVel[i][1] + 15);
			// Particles are recycled only while particleTimer is running. Afterwards they fall out
			// of view, which lets drawParticles stop.
			if (particleTimer > 0) {
				// 仍在屏幕内的不重新生成
				if (particlePos[i][0] + particleVel[i][0] >= TileMapLevel.scrollX
						&& particlePos[i][1] + particleVel[i][1] <= TileMapLevel.scrollY + screenH) {
					continue;
				}
				if (i % 2 == 0) {
					particlePos[i][0] = (short) (TileMapLevel.scrollX + randomRange(1, startX));
					particlePos[i][1] = -(short) (TileMapLevel.scrollY + randomRange(1, 20));
				} else {
					particlePos[i][0] = (short) (TileMapLevel.scrollX + randomRange(20, startX));
					particlePos[i][1] = (short) (TileMapLevel.scrollY + randomRange(1, screenH));
				}
				particleVel[i][0] = 2 + particleDrift;
				// Recycled particles fall at a fixed 17, not the 2+|drift| set in initParticles.
				particleVel[i][1] = 17;
				particleFrame[i] = (byte) (Math.abs(random.nextInt()) % 3);
			}
		}
	}

	public void drawParticles(Graphics graphics) {
		byte[][] frames;
		if (particlePos == null) {
			return;
		}
		// With the timer spent, drawing continues until every particle is below the view. The loop
		// breaks at the first one still above the bottom and returns if it reaches the last
		// particle without finding one.
		if (particleTimer <= 0) {
			for (int i = 0; i < particleCount; ++i) {
				if (particlePos[i][1] < TileMapLevel.scrollY + screenH) {
					break;
				}
				if (i == particleCount - 1) {
					return;
				}
			}
		} else {
			--particleTimer;
			// While the timer runs, the transition is held at 2, so render blanks the map and
			// update freezes actors behind the particles.
			transition = 2;
		}
		frames = new byte[][] { { 0, 0, 21, 32 }, { 21, 0, 21, 32 }, { 42, 0, 21, 32 } };
		if (player.action == 14) {
			// During player action 14 the screen flashes white on every even frame.
			if (MainCanvas.frameCount % 2 == 0) {
				MainCanvas.fillScreen(graphics, 16777215);
			} else {
				camera.drawTiles();
			}
		}
		for (int i = 0; i < particleCount; ++i) {
			Painter.drawImage(46, particlePos[i][0], particlePos[i][1], frames[particleFrame[i]], 20,
					particleVel[i][0] > 0 ? (byte) 1 : (byte) 0, 29);
		}
	}

	/**
	 * Hits every live, on-screen actor with a strong hit of four times the player's attack,
	 * skipping the same actions as checkEnemyHits.
	 */
	public void hitAllOnScreen() {
		if (actors == null) {
			return;
		}
		int length = actors.length;
		for (int i = 0; i < length; ++i) {
			if (actors[i].hp > 0 && actors[i].action != 35 && actors[i].action != 17
					&& actors[i].action != 19 && actors[i].action != 8) {
				if (Painter.isOnScreen(actors[i].x, actors[i].y, actors[i].width, actors[i].height,
						36)) {
					actors[i].takeHit(true, player.attack * 4);
				}
			}
		}
	}

	public void onTick(int a, int b, int c) {
	}

	/**
	 * Puts the player just past the left edge at y 263 and restarts the script index and spawn
	 * counters. scriptDone is not reset.
	 */
	public void resetLevel() {
		TileMapLevel.scrollX = 0;
		player.x = -10;
		player.y = 263;
		scriptIndex = 0;
		spawnCounter = 0;
		spawnIndex = 0;
	}

	public void onUnload() {
	}

	String[] dialogLines = null;
	int extraCounter;
	public static final byte DIR_NONE = 0;
	public static final byte DIR_UP = 1;
	public static final byte DIR_DOWN = 2;
	public static final byte DIR_LEFT = 3;
	public static final byte DIR_RIGHT = 4;
	public static final byte DIR_FORWARD = 5;
	public static final byte DIR_BACK = 6;
	public static final byte SPEED_SLOW = 7;
	public static final byte SPEED_FAST = 8;
	public static final byte SPEED_MAX = 9;
	byte dialogState = 0;


	/**
	 * Refills mp on every call, even when flag makes it return early. Pages advance in steps of
	 * 10, each waiting for any key or for given codes: 53 is the 5 key, 55 and 57 are the 7 and 9
	 * keys, and 48 is the 0 key. The live level runs behind the text.
	 */
	public void drawTutorial(Graphics graphics, boolean flag) {
		player.mp = player.maxMp;
		if (flag) {
			return;
		}
		String[][] pages = { { "欢迎来到苍神世界,在", "这个世界里您将控制南", "", "先熟悉下操作:" }, { "按4、6键控制主角左", "右移动，8键下蹲，", "1、2、3键分别是左", "跳、跳跃和右跳；" }, { "当向一个方向行走一段", "时间就会疾跑，这时速", "度会很快哦，当然也可",
				"以在蹲下时按5或8键", "" }, { "对话和拾取物品是按5", "键来完成的。" }, { "好啦，基本移动操作应", "该已经熟练了，下面是", "" }, { "", "连续按5键可以使出", "三连击，疾跑时按5键", "可以滑步攻击；" }, { "接着是空中的攻击，在", "跳跃上升时可以按5键", "" }, { "最后是消灭敌人的关键",
				"操作了，那就是使用技", "" }, { "技能可以通过按右软键", "调出菜单在人物技能选", "项中设置快捷键，一共", "有4个技能，可以同时",
				"设置7、9键作为技能", "使用的快捷键，" }, { "每种技能的威力、范围、", "效果各不相同，要在适", "当的场合切换使用哦，", "当然技能不是免费了，",
				"使用技能会消耗一定的", "怒气值，如果怒气值不", "够就不能使用了。" }, { "在怒气值满的情况下可", "", "使用会消耗所有怒气，", "当然威力也是非常惊人", "" }, { "好啦，所有的操作您应", "该都学会了吧，我的地", "盘您做主！拯救苍神一", "" }, };
		switch (dialogState) {
		case 0:
			dialogLines = pages[0];
			if (canvas.lastKey != 0) {
				dialogState = 10;
			}
			break;
		case 10:
			dialogLines = pages[1];
			if (canvas.lastKey == -3 || canvas.lastKey == -4) {
				dialogState = 20;
			}
			break;
		case 20:
			dialogLines = pages[2];
			if (canvas.lastKey == -3 || canvas.lastKey == -4) {
				dialogState = 30;
			}
			break;
		case 30:
			dialogLines = pages[3];
			if (canvas.lastKey == -5 || canvas.lastKey == 53) {
				dialogState = 40;
			}
			break;
		case 40:
			dialogLines = pages[4];
			if (canvas.lastKey != 0) {
				dialogState = 50;
			}
			break;
		case 50:
			dialogLines = pages[5];
			if (canvas.lastKey == 53 || canvas.lastKey == -5) {
				dialogState = 60;
			}
			break;
		case 60:
			dialogLines = pages[6];
			if (canvas.lastKey == -5 || canvas.lastKey == 53) {
				dialogState = 70;
			}
			break;
		case 70:
			dialogLines = pages[7];
			if (canvas.lastKey != 0) {
				dialogState = 80;
			}
			break;
		case 80:
			dialogLines = pages[8];
			if (canvas.lastKey == 55 || canvas.lastKey == 57) {
				dialogState = 90;
			}
			break;
		case 90:
			dialogLines = pages[9];
			if (canvas.lastKey != 0) {
				dialogState = 100;
			}
			break;
		case 100:
			dialogLines = pages[10];
			if (canvas.lastKey == 48) {
				dialogState = 110;
			}
			break;
		case 110:
			dialogLines = pages[11];
			if (canvas.lastKey != 0) {
				dialogState = 120;
			}
			break;
		case 120:
			// After the last page the game goes to scene 1 with unlock flag 2 set and the level
			// reset to 0.
			MainCanvas.setScene((byte) 1);
			MainCanvas.unlockFlags[2] = 1;
			mode = 0;
			return;
		}
		if (MainCanvas.frameCount % 5 == 0) {
		}
		// The scene is fully updated and drawn under the tutorial text, so the player can try each
		// control.
		update();
		render(graphics, true);
		byte[] bob = { 0, 1, 2, 3, 4, 5 };
		Painter.drawSprite(77, 200, 191 + Player.FOOT_OFFSET, false, ResourceLoader.idleSheet,
				ResourceLoader.idleFrames[bob[MainCanvas.frameCount / 2 % bob.length]], 19);
		for (int i = 0; i < dialogLines.length; ++i) {
			Painter.addText((byte) 4, dialogLines[i],
					TileMapLevel.scrollX + 120, TileMapLevel.scrollY + 50 + i * 25, 0x10 | 1, 0, 300);
		}
	}

	public static final byte MODE_START = 1;
	public static final byte MODE_PLAY = 2;
	public static final byte MODE_PAUSE = 5;
	public static final byte MODE_OVER = 6;
	public static final byte MODE_CLEAR = 8;
	boolean paused = false;
	public static final byte STATE_HOLD = 13;
	public static final byte STATE_ENTER = 15;
	public static final byte STATE_EXIT = 19;
	public static final byte STATE_SWING = 20;
	public static final byte STATE_FIGHT = 21;
	public static final byte STATE_TWO_SWING = 27;
	public static final byte STATE_BLOCK = 22;
	public static final byte STATE_DASH = 23;
	public static final byte STATE_CHARGE = 24;
	public static final byte STATE_HIT = 26;
	public static final byte STATE_ITEM = 30;
	public static final byte STATE_MENU = 31;
	public static final byte STATE_WIN = 32;
	public static final byte STATE_GUARD = 33;
	public static final byte STATE_LOSE = 34;
	int blockingActor;

	/**
	 * Returns false for every position.
	 */
	public boolean actorBlocks(int x, int y) {
		return false;
	}

}
