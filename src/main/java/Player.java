/**
 * Simulates, moves and draws one actor: the hero when kind is 0, a figure that loops fixed frame
 * lists when kind is 1, and the other actors of kinds 10, 11, 12, 16, 17, 18 and 19. Each tick,
 * updateState first adopts the state that setState queued in pendingState and resets frame, then
 * handleInput or one of the script players picks frameIndex and motion, while an AI routine may
 * queue the next state for the following tick. Script rows hold the state, the state that follows
 * it, then one sprite frame per tick. The hero moves through moveBy and the others through
 * moveWithGravity; both test the shared GameScene.camera tile map and call land() when they touch
 * ground. draw() renders from the drawX and drawY that the update left behind, and since game and
 * GameScene.player are shared by every instance, the other actors read and change the hero
 * directly.
 */
public final class Player
    extends Sprite {

    /**
     * Two pairs share a value: FLINCH_STATE equals CROUCH_STATE (8) and BLOCK_STATE equals
     * SPECIAL_STATE (16), so a switch on action cannot tell the members of either pair apart. The
     * update code below compares action against literal numbers rather than these names.
     */
    public static final byte IDLE_STATE = 0,
            WALK_STATE = 1,
            JUMP_STATE = 3,
            FALL_STATE = 4,
            HURT_STATE = 6,
            ATTACK_STATE = 7,
            CROUCH_STATE = 8,
            DASH_STATE = 9,
            SLIDE_STATE = 10,
            GUARD_STATE = 11,
            THROW_STATE = 12,
            SPECIAL_STATE = 16,
            SPECIAL_STATE_TWO = 17,
            RECOVER_STATE = 18,
            DEATH_STATE = 19,
            FLINCH_STATE = 8,
            BLOCK_STATE = 16;
    // vertical offset added when drawing the sprite and its effects
    public static byte FOOT_OFFSET = 10;

    /**
     * Static, so every Player shares one scene: each constructor call overwrites it with the scene
     * it was given, and all instances then read the most recent one.
     */
    public static GameScene game;
    /**
     * Static flag shared by all instances; setupStage raises it again each time a stage begins.
     */
    public static boolean active = true;
    /**
     * action is the state being played this tick. pendingState is what setState last asked for,
     * and updateState copies it into action at the start of the next tick, so a state change is
     * never seen by the code that requested it until one tick later.
     */
    public byte action, pendingState, inputState;
    /**
     * mp and maxMp pay for the skill keys, xp and xpNext drive levelling in gainXp, and hitX and
     * hitY come from the per-frame hitbox tables; updateState adds hitY to drawY.
     */
    int mp, maxMp, xp, xpNext, attack, defense, crit, luck, accuracy, hitX, hitY;
    /**
     * homeX and homeY record the spawn point, and patrolRange is measured from homeX when a
     * pausing enemy picks its next walking direction. drawX and drawY are rebuilt from zero each
     * tick as draw offset plus position.
     */
    int moveSpeed, patrolRange, homeX, homeY, drawX, drawY, level;
    /**
     * Counts down by one per updateState. While it is above zero, takeHit and fireProjectile
     * ignore hits, draw blinks the hero, and other kinds show their health bar.
     */
    byte hurtTimer;
    /**
     * When true, key presses and releases are ignored and moveBy skips its map clamping in scene
     * state 7. Death sets it; scripted actors clear it again for the hero.
     */
    boolean stopped = false;
    /**
     * The sprite frame chosen from the current script row. It also indexes the hitbox tables, so
     * it must stay within the rows those tables hold for the current kind.
     */
    byte frameIndex;
    /**
     * pressing decides whether jumps and falls drift sideways. enraged is a queued mid-air attack
     * for the hero, raised by the attack key after jump frame 2 and spent in state 6; for kind 18
     * it widens the attack range and picks state 25. startFall is raised by a move that leaves the
     * ground and is consumed before that same move returns.
     */
    boolean pressing = true,
            enraged = false,
            startFall = false;
    /**
     * Destination used by animateIdle in state 21, reached through moveTowards.
     */
    int targetX,
            targetY;
    /**
     * These per-frame lookup arrays are cleared at the start of every update and rebuilt by
     * whichever state case needs one, so none of them survives from one tick to the next.
     */
    byte[] stepFrames = null;
    byte[] yOffsets = null;
    byte[] idleFrames = null;
    /**
     * chaseX holds the hero's x plus 10, captured at frame 0 of scripted state 10. jumpSpeedY is
     * the hero's vertical speed, capped at 30 by applyGravity. speedStep is the gravity added per
     * tick, but playAttackScript state 25 stores the hero's x in it as scratch.
     */
    int chaseX,
            reserved,
            subState,
            counterA,
            counterB,
            counterC,
            counterD,
            counterE,
            jumpSpeedY,
            speedStep = 4;
    int prevState = -2;
    /**
     * Vertical shift that the script players set per frame. draw adds it for kinds 17 and 19, and
     * state 10 of attack scripts also uses it to place its shots.
     */
    int hitboxOffset;
    int ticks = 0;
    /**
     * Frame at which the hero's combo state 10 ends and returns to 9. Attack presses during the
     * combo raise it from 4 to 9 to 20, so each press lengthens the combo.
     */
    byte comboPhase;
    final byte maxSpeed,
            defaultWidth,
            jumpHeight;
    /**
     * Set by fireProjectile when hp reaches zero, so the next land() puts the hero into state 8
     * instead of playing the landing effect.
     */
    boolean dying;
    boolean waiting;
    int targetId;
    int holdTime;
    /**
     * Gate for the AI routines: an attack starts only while it is true, starting one clears it,
     * and patrol timers or pauses raise it again.
     */
    boolean alerted;
    /**
     * Ticks between AI decisions. loadFromData sets it to 15 to 25, and it is re-rolled to 30 to
     * 50 after each decision.
     */
    int thinkDelay;
    /**
     * Tick counter for the patrol and pause states; it is reset whenever a decision is taken.
     */
    int actionTimer;

    /**
     * Sets the fixed tuning fields and stores the scene in the static field, which replaces the
     * scene seen by every other Player.
     */
    public Player(GameScene game) {
        maxSpeed = 4;
        defaultWidth = 9;
        jumpHeight = 20;
        dying = false;
        targetId = -1;
        thinkDelay = 20;
        Player.game = game;
    }

    /**
     * Places the hero at the start of a stage. Idle state 9 is written into both action and
     * pendingState, so the next updateState does not treat it as a change and keeps frame at 0.
     */
    public void setupStage(int stage) {
        pendingState = 9;
        action = 9;
        frame = 0;
        hurtTimer = 0;
        dying = false;
        kind = 0;
        x = 10;
        active = true;
        // level 22 is a climb: its map is 120 tiles tall, with its floor at 2856
        int[] levelStartY = {287, 263, 311, 335, 239, 239, 287, 335, 167, 191, 263, 215, 263, 95,
                143, 287, 239, 215, 335, 239, 287, 287, 2855, 287};
        // Indexed directly by stage, so only stages 0 to 23 have a start height; a larger stage
        // number throws an index exception.
        y = levelStartY[stage];
        switch (stage) {
            case 20:
                x = 50;
                break;
            case 22:
                x = 100;
                break;
            default:
                break;
        }
        // Runs before the refill below, so the refill reads maxHp and maxMp as they stand after
        // this call.
        MainCanvas.menus.recalcStats();
        // Only modes 0 and 23 refill hp and mp; in any other mode the hero keeps the values he
        // carried in.
        if (GameScene.mode != 0) {
            if (GameScene.mode == 23) {
                hp = maxHp;
                mp = maxMp;
            }
        } else {
            hp = maxHp;
            mp = maxMp;
        }
        homeY = y;
        stopped = false;
        drawX = x;
        drawY = y + FOOT_OFFSET;
    }

    /**
     * Runs on every downward contact with ground, but only acts when the actor is in one of the
     * airborne or hit states 15, 7, 29, 17 or 25. Any kind other than 0 dies on such a landing,
     * with hp set to 0 and state 8. The hero dies too if dying is set; otherwise he enters state
     * 39 on frame 3 with two landing effects.
     */
    private void land() {
        if (action == 15 || action == 7 || action == 29 || action == 17 || action == 25) {
            if (kind != 0) {
                hp = 0;
                setState((byte) 8);
                return;
            }
            if (dying) {
                setState((byte) 8);
                hp = 0;
            } else {
                frameIndex = 3;
                setState((byte) 39);
                // Both branches give -12, so the first effect sits 12 px left of x whichever way
                // the hero faces; the second sits 20 or 15 px to the right.
                int vx = facing ? -12 : -12;
                GameScene.addEffect(x + vx, y + 3, (byte) 1, 0, 0, 0);
                vx = facing ? 20 : 15;
                GameScene.addEffect(x + vx, y + 3, (byte) 1, 1, 0, 0);
            }
        }
    }

    /**
     * Hero movement with collision against other actors, closed doors, solid tiles, moving
     * platforms and slopes. The horizontal step is resolved first and the vertical step after it
     * at the new x, so a diagonal move can slide along a wall. Callers split large moves into
     * several calls, because each call tests only the end point and not the path.
     */
    public void moveBy(int dx, int dy) {
        // Refreshes width, height and offsets for the current frameIndex before they are used in
        // the collision tests below.
        updateHitbox();
        TileMapLevel tileMap = GameScene.camera;
        // In scene state 32 the hero does not move at all, though the hitbox is still refreshed.
        if (MainCanvas.sceneState == 32) {
            return;
        }
        // offset of the leading edge in the direction of movement
        int edge = dx + (dx < 0 ? 0 : dx == 0 ? facing ? 0 : width : width);
        if (dx != 0) {
            // actorBlocks leaves the index of the actor it hit in game.blockingActor, which both
            // branches read. The hero is pushed flush to that actor's right side when moving left,
            // or one pixel short of its left side otherwise; the width used is GameScene.player's.
            if (game.actorBlocks(x + edge, y)) {
                if (facing) {
                    x = game.actors[game.blockingActor].x + game.actors[game.blockingActor].width;
                } else {
                    int actorX = game.actors[game.blockingActor].x;
                    x = actorX - GameScene.player.width - 1;
                }
            } else if (tileMap.hitsClosedDoor(x + edge, y, tileMap.doors)) {
                if (facing) {
                    x = tileMap.doors[tileMap.hitIndex][0] + 20;
                } else {
                    short targetLeft = tileMap.doors[tileMap.hitIndex][0];
                    x = targetLeft - GameScene.player.width - 1;
                }
            } else if (tileMap.isFree(x + edge, y) && tileMap.isFree(x + edge, y - height)) {
                x += dx;
            } else if (dx < 0) {
                // Blocked while moving left, so x snaps to the right side of the blocking tile.
                // With a tile width of 24, x 50 and dx -4: 46 / 24 * 24 + 24 = 48.
                x = (short) ((x + edge) / TileMapLevel.tileWidth * TileMapLevel.tileWidth + TileMapLevel.tileWidth);
            } else {
                // Blocked while moving right, so the right side stops one pixel before the tile.
                // With a tile width of 24, x 40, width 22 and dx 4: x + edge = 66, 66 / 24 * 24 =
                // 48, and 48 - 22 - 1 = 25.
                x = (short) ((x + edge) / TileMapLevel.tileWidth * TileMapLevel.tileWidth - width - 1);
            }
        }
        if (dy > 0) {
            // A moving platform under the feet, tested at the spot it will reach this tick,
            // carries the hero by its own step and sets his y to its standing height.
            if (tileMap.hitTestMovers(x + tileMap.moveDx, y + dy + tileMap.moveDy)) {
                x += tileMap.moveDx;
                y = tileMap.moverStandY;
                land();
            } else if (tileMap.isPassable(x + 5, y + dy)
                    && tileMap.isPassable(x + width - 5, y + dy)) {
                // A climbable tile under the centre is stood on from above. y snaps to one pixel
                // above its row: with a tile height of 24 and y + dy = 100, that gives 100 / 24 *
                // 24 - 1 = 95.
                if (tileMap.isClimbable(x + width / 2, y + dy)) {
                    land();
                    y = (short) ((y + dy) / TileMapLevel.tileHeight * TileMapLevel.tileHeight - 1);
                } else {
                    y += dy;
                    // Only a fall that begins outside the airborne, hit and death states raises
                    // startFall, and that flag switches the hero to falling state 15 further down.
                    if (action != 15
                        && action != 7
                        && action != 17
                        && action != 8
                        && action != 40
                        && action != 25) {
                        startFall = true;
                    }
                }
            } else {
                // Solid ground below: land and rest one pixel above the row that was reached.
                land();
                y = (short) ((y + dy) / TileMapLevel.tileHeight * TileMapLevel.tileHeight - 1);
            }
        } else if (dy < 0) {
            // Rising requires both top corners to be open; otherwise the head snaps just under the
            // ceiling row and a fall begins.
            if (tileMap.isOpen(x, y + dy - height)
                    && tileMap.isOpen(x + width, y + dy - height)) {
                y += dy;
            } else {
                y = (short) ((y + dy - height) / TileMapLevel.tileHeight * TileMapLevel.tileHeight + TileMapLevel.tileHeight + height);
                startFall = true;
            }
        }

        // Slopes are tested at the centre bottom and only on downward moves. With y 100 and centre
        // x % 24 = 6, a rising slope puts y at 96 + 24 - 6 - 1 = 113, while a falling slope puts
        // it at 96 + 6 - 1 = 101, so height follows the diagonal across the 24 px tile.
        if (tileMap.isSlopeRisingRight(x + width / 2, y) && dy > 0) {
            land();
            y = (short) (y / 24 * 24 + 24 - (x + width / 2) % 24 - 1);
        } else if (tileMap.isSlopeFallingRight(x + width / 2, y)
                && dy > 0) {
            land();
            y = (short) (y / 24 * 24 + (x + width / 2) % 24 - 1);
        } else if (startFall) {
            setState((byte) 15);
        }
        // Cleared so that the next move starts without a stale fall request.
        startFall = false;
        // Clamping applies in scene state 7 when neither scripted nor stopped, and in scene 43
        // regardless. x is kept inside the camera bounds when they are set, or else at 0 or more,
        // and is never past the map width minus the sprite width; y is kept at 10 or more.
        if (MainCanvas.sceneState == 7
                && !game.scripted
                && !stopped
                || MainCanvas.sceneState == 43) {
            if (GameScene.camera.boundsSet) {
                x = (short) java.lang.Math.max(TileMapLevel.scrollX, x);
                x = (short) java.lang.Math.min(x, tileMap.maxX - width);
            } else {
                x = (short) java.lang.Math.max(0, x);
            }
            x = (short) java.lang.Math.min(x, TileMapLevel.mapSize[0] * 24 - width);
            y = (short) java.lang.Math.max(10, y);
        }
    }

    /**
     * Clears the frame arrays and draw offsets, then picks frameIndex for the current action;
     * drawX and drawY end as the position plus whatever offset the case set.
     */
    public void animateIdle() {
        stepFrames = null;
        yOffsets = null;
        idleFrames = null;
        drawY = 0;
        drawX = drawY;

        switch (action) {
            case 9:
                idleFrames = new byte[]{};
                frameIndex = idleFrames[frame];
                if (++frame == idleFrames.length) {
                    frame = 0;
                }
                break;
            // Cycles eight frames while gliding toward targetX and targetY at up to 6 px per axis
            // per tick. On arrival, action is set to 9 directly, bypassing pendingState.
            case 21:
                idleFrames = new byte[]{4, 5, 6, 7, 8, 9, 10, 11};
                frameIndex = idleFrames[frame];
                yOffsets = new byte[]{};
                if (moveTowards(this, targetX, targetY, 6, 6)) {
                    frame = 0;
                    action = 9;
                }
                if (++frame >= idleFrames.length) {
                    frame = 0;
                }
                break;
            default:
                break;
        }
        drawX += x;
        drawY += y;
    }

    /**
     * Moves mover by at most stepX and stepY per axis, snapping onto the target once within one
     * step. With x 10, tx 20 and stepX 6: x becomes 16, then |16 - 20| = 4 is within the step, so
     * x becomes 20. The result is true on arrival, and also once the mover's frame counter reaches
     * 30, which is used as the step count.
     */
    public static boolean moveTowards(Player mover, int tx, int ty, int stepX, int stepY) {
        if (Math.abs(mover.x - tx) > stepX) {
            if (mover.x < tx) {
                mover.x += stepX;
            } else {
                mover.x -= stepX;
            }
        } else {
            mover.x = tx;
        }
        if (Math.abs(mover.y - ty) > stepY) {
            if (mover.y < ty) {
                mover.y += stepY;
            } else {
                mover.y -= stepY;
            }
        } else {
            mover.y = ty;
        }
        if (mover.x == tx && mover.y == ty) {
            return true;
        }
        // give up after 30 steps
        if (++mover.frame >= 30) {
            return true;
        }
        return false;
    }

    /**
     * AI for kind 18. It reads the suspect's action and position but changes this actor's fields,
     * so callers pass the actor itself as suspect. It does nothing while dead or while the scene
     * runs a script.
     */
    public void updateBossAi(Player suspect, Sprite target, int maxDist) {
        if (hp <= 0) {
            return;
        }
        if (game.scripted) {
            return;
        }
        if (enraged) {
            // Enraged widens the range to 120 whatever the caller passed.
            maxDist = 120;
        }
        int suspectCenterX = suspect.x + suspect.width / 2;
        int targetCenterX = target.x + target.width / 2;
        // State 21 walks and may pause; state 25 fires; state 42 pauses and then turns back toward
        // the home range.
        switch (suspect.action) {
            case 21:
                // Facing true walks toward smaller x at moveSpeed, and the vertical step of 5
                // keeps gravity acting on the walk.
                moveWithGravity(facing ? -moveSpeed : moveSpeed, 5);
                if (actionTimer > 15) {
                    alerted = true;
                }
                // Every thinkDelay ticks the timer resets, a new delay of 30 to 50 is drawn, and a
                // 50% roll switches to pause state 42.
                if (++actionTimer >= thinkDelay) {
                    actionTimer = 0;
                    alerted = true;
                    thinkDelay = GameScene.randomRange(30, 50);
                    if (GameScene.chance(50)) {
                        setState((byte) 42);
                    }
                }
                // An attack needs the target within maxDist horizontally (by left edges and by
                // centres) and within 20 px vertically, with alerted set. The actor turns toward
                // the target and picks 25 when enraged or 24 otherwise; equal centres start no
                // attack.
                if (Math.abs(target.x - suspect.x) < maxDist
                        && Math.abs(target.y - suspect.y) < 20
                        && alerted
                        && Math.abs(suspectCenterX - targetCenterX) < maxDist) {
                    if (suspectCenterX > targetCenterX) {
                        facing = true;
                        actionTimer = 0;
                        setState(enraged ? (byte) 25 : (byte) 24);
                        alerted = false;
                        return;
                    }
                    if (suspectCenterX < targetCenterX) {
                        facing = false;
                        actionTimer = 0;
                        alerted = false;
                        setState(enraged ? (byte) 25 : (byte) 24);
                        return;
                    }
                }
                break;
            case 25:
                // On frame 5 a single enemy shot is launched from 45 px left of x when facing left
                // or 55 px right of it otherwise, with horizontal speed 15 in the facing
                // direction.
                if (frame == 5) {
                    int ex = x + (facing ? -45 : 55);
                    int vx = facing ? -15 : 15;
                    GameScene.addEffectTo(ex, y - 18, 6, facing, vx, 0, 36, 20, 0, GameScene.enemyShots);
                }
                break;
            case 42:
                // After 15 ticks of pausing, enraged is re-rolled at 50% and walking resumes.
                // Beyond homeX + patrolRange the actor faces toward smaller x, below homeX toward
                // larger x, and in between it turns around on a 50% roll.
                if (++actionTimer >= 15) {
                    enraged = GameScene.chance(50);
                    actionTimer = 0;
                    setState((byte) 21);
                    if (suspectCenterX > homeX + patrolRange) {
                        facing = true;
                    } else if (suspectCenterX < homeX) {
                        facing = false;
                    } else {
                        if (GameScene.chance(50)) {
                            facing = !facing;
                        }
                    }
                }
                alerted = true;
                break;
            default:
                break;
        }
    }

    /**
     * Splits a distance into steps parts with integer division, truncating toward zero: from 0 to
     * 25 in 3 steps gives 8. When both parts are zero the step becomes 10 on each axis instead, so
     * the mover still advances. steps must not be zero, because integer division by zero throws.
     */
    public static int[] computeStep(int fromX, int fromY, int toX, int toY, int steps) {
        int[] step = new int[2];
        step[0] = (toX - fromX) / steps;
        step[1] = (toY - fromY) / steps;
        if (step[0] == 0 && step[1] == 0) {
            step[0] = 10;
            step[1] = 10;
        }
        return step;
    }

    /**
     * Plays a kind-19 script row. Each tick it shows the frame at index 2 + frame, applies the
     * per-state motion, drawing and hero side effects, then advances frame. When the row ends, it
     * either loops (when columns 0 and 1 match) or queues the state in column 1. States with no
     * row are skipped entirely.
     */
    public void playScript(byte[][] script) {
        int index = findScriptIndex(action, script);
        if (index == -1) {
            return;
        }

        // Default shift for states that do not set their own below.
        hitboxOffset = -80;
        frameIndex = script[index][2 + frame];

        switch (action) {
            // The shift rises to -20, -60 and -80 over the first three frames; later frames keep
            // the default of -80.
            case 6:
                switch (frame) {
                    case 0:
                        hitboxOffset = -20;
                        break;
                    case 1:
                        hitboxOffset = -60;
                        break;
                    case 2:
                        hitboxOffset = -80;
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (frame) {
                    case 0:
                        hitboxOffset = -80;
                        // Draws two extra copies of effect frame 13 stacked above the body, their
                        // heights tied to this frame's hitboxOffset.
                        Painter.drawSprite(25, x + (facing ? -17 : -9), y + FOOT_OFFSET + hitboxOffset - 30, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                        Painter.drawSprite(25, x + (facing ? -17 : -9), y + FOOT_OFFSET + hitboxOffset - 10, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                        break;
                    case 1:
                        hitboxOffset = -40;
                        Painter.drawSprite(25, x + (facing ? -17 : -9), y + FOOT_OFFSET + hitboxOffset - 70, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                        Painter.drawSprite(25, x + (facing ? -17 : -9), y + FOOT_OFFSET + hitboxOffset - 30, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                        break;
                    case 2:
                        hitboxOffset = 0;
                        Painter.drawSprite(25, x + (facing ? -17 : -9), y + FOOT_OFFSET + hitboxOffset - 70, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                        Painter.drawSprite(25, x + (facing ? -17 : -9), y + FOOT_OFFSET + hitboxOffset - 30, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                        break;
                    case 3:
                        hitboxOffset = -2;
                        Painter.drawSprite(25, x + (facing ? -17 : -9), y + FOOT_OFFSET + hitboxOffset - 30, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                        Painter.drawSprite(25, x + (facing ? -17 : -9), y + FOOT_OFFSET + hitboxOffset - 10, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                        break;
                    case 4:
                        hitboxOffset = 0;
                        Painter.drawSprite(25, x + (facing ? -17 : -9), y + FOOT_OFFSET + hitboxOffset - 10, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                        break;
                    default:
                        break;
                }
                break;
            // On the first frame the actor drops its reward, freezes the hero and forces him idle,
            // unless he is in state 9 already.
            case 8:
                hitboxOffset = 0;
                if (frame == 0) {
                    spawnDrop();
                    GameScene.player.stopped = true;
                    if (GameScene.player.action != 9) {
                        GameScene.player.setState((byte) 9);
                    }
                }
                break;
            case 9:
                {
                    // frame / 2 % 3 holds each offset for two frames: frames 0 and 1 give 0,
                    // frames 2 and 3 give -3, frames 4 and 5 give 0, and the cycle then repeats.
                    byte[] bobOffsets = {0, -3, 0};
                    hitboxOffset += bobOffsets[frame / 2 % 3];
                    break;
                }
            case 10:
                {
                    // The destination is captured once, on frame 0. Each frame then moves a third
                    // of the distance that remains: from x 100 toward 160 it moves 20, then (160 -
                    // 120) / 3 = 13.
                    if (frame == 0) {
                        chaseX = GameScene.player.x + 10;
                    }
                    int[] step = computeStep(x, y, chaseX, y, 3);
                    x += step[0];
                    switch (frame) {
                        case 0:
                            hitboxOffset = -110;
                            // The trail copies use the step just taken, so they sit one and two
                            // steps behind or ahead of the new x.
                            Painter.drawSprite(25, x - step[0] + (facing ? 10 : -40), y + FOOT_OFFSET + hitboxOffset + 13, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                            Painter.drawSprite(25, x - step[0] * 2 + (facing ? 10 : -40), y + FOOT_OFFSET + hitboxOffset + 50, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                            break;
                        case 1:
                            hitboxOffset = -140;
                            Painter.drawSprite(25, x + step[0] + (facing ? 10 : -40), y + FOOT_OFFSET + hitboxOffset, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                            Painter.drawSprite(25, x + step[0] * 2 + (facing ? 10 : -40), y + FOOT_OFFSET + hitboxOffset + 20, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                            break;
                        case 2:
                            hitboxOffset = -140;
                            Painter.drawSprite(25, x + step[0] * 2 + (facing ? 10 : -40), y + FOOT_OFFSET + hitboxOffset + 20, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[13], 19);
                            break;
                        default:
                            hitboxOffset = -140;
                            break;
                    }
                    break;
                }
            // While in hit state 17 the actor stays alert and keeps its health bar shown by
            // holding hurtTimer at 10.
            case 17:
                alerted = true;
                hurtTimer = 10;
                break;
            case 19:
                // On the first frame the hero is released and an effect is spawned at the actor's
                // feet.
                if (frame == 0) {
                    GameScene.player.stopped = false;
                    GameScene.addEffect(x, y + 10 + 5, (byte) 8, facing ? 1 : 0, 0, 0);
                }
                break;
            // Flying patrol at 6 px per tick, bouncing off the view edges 10 px inside a 240 px
            // span once actionTimer exceeds 10. When the timer reaches thinkDelay with the hero
            // within 100 px, the actor faces him and queues attack 24. With the hero farther away
            // the timer is not reset, so the check repeats every tick.
            case 21:
                {
                    byte[] bobOffsets = {0, -3, 0};
                    hitboxOffset += bobOffsets[frame / 2 % 3];
                    x += (facing ? -6 : 6);
                    if (x < TileMapLevel.scrollX + 10 && actionTimer > 10) {
                        facing = false;
                    }
                    if (x > TileMapLevel.scrollX + 240 - 10 && actionTimer > 10) {
                        facing = true;
                    }
                    actionTimer++;
                    if (actionTimer >= thinkDelay) {
                        if (Math.abs(GameScene.player.x - x) < 100) {
                            facing = GameScene.player.x < x;
                            actionTimer = 0;
                            alerted = true;
                            thinkDelay = GameScene.randomRange(30, 50);
                            setState((byte) 24);
                        }
                    }
                    break;
                }
            // Frame 0 is skipped by stepping past it at once; frame 6 releases the hero and spawns
            // the feet effect.
            case 35:
                hitboxOffset = 0;
                if (frame == 0) {
                    frame++;
                }
                if (frame == 6) {
                    GameScene.player.stopped = false;
                    GameScene.addEffect(x, y + 10 + 5, (byte) 8, facing ? 1 : 0, 0, 0);
                }
                break;
            case 42:
                hitboxOffset = 0;
                break;
            default:
                break;
        }
        // The frame advances only during normal play (scene state 7, no script), so a scripted
        // scene freezes the animation.
        if (!game.scripted
                && MainCanvas.sceneState == 7) {
            frame++;
        }
        // A row with n entries holds n - 2 frames; the row is finished once frame reaches n - 2.
        if (frame == script[index].length - 2) {
            if (script[index][0] == script[index][1]) {
                frame = 0;
            } else {
                setState(script[index][1]);
            }
        }
    }

    /**
     * The per-tick update for every kind. frame resets only when pendingState differs from action;
     * otherwise it continues from where the last tick left it.
     */
    public void updateState() {
        stepFrames = null;
        yOffsets = null;
        idleFrames = null;
        drawY = 0;
        drawX = drawY;
        if (pendingState != action) {
            frame = 0;
            action = pendingState;
        }
        // Decremented once per tick, so a hurtTimer of 4 keeps hits out for the next four updates.
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        // Kind 0 reads input, kind 1 plays fixed frames, and the other listed kinds run a script
        // player plus an AI. For unlisted kinds nothing runs, and drawX and drawY stay at 0.
        switch (kind) {
            case 0:
                handleInput();
                updateHitbox();
                drawX += x;
                // The hitbox is refreshed before hitY is added, so for the hero the draw offset
                // matches the frame just chosen.
                drawY += y + hitY;
                break;
            case 1:
                updateAltAnim();
                updateHitbox();
                drawX += x;
                drawY += y + hitY;
                break;
            case 10:
                playActionScript(ResourceLoader.kind10Script);
                updateWalkerAi(this, GameScene.player, 100);
                // Here hitY is added before updateHitbox runs, so it comes from the previous
                // refresh. The sideways shift after it does use the new halfWidth and halfHeight.
                drawX += x;
                drawY += y + hitY;
                updateHitbox();
                drawX += facing ? -halfWidth : -halfHeight;
                break;
            case 11:
                playActionScript(ResourceLoader.kind11Script);
                updateWalkerAi(this, GameScene.player, 100);
                drawX += x;
                drawY += y + hitY;
                updateHitbox();
                drawX += facing ? -halfWidth : -halfHeight;
                break;
            case 12:
                playActionScript(ResourceLoader.kind12Script);
                updateWalkerAi(this, GameScene.player, 100);
                drawX += x;
                drawY += y + hitY;
                updateHitbox();
                drawX += facing ? -halfWidth : -halfHeight;
                break;
            case 16:
                playActionScript(ResourceLoader.kind16Script);
                updateWalkerAi(this, GameScene.player, 100);
                drawX += x;
                drawY += y + hitY;
                updateHitbox();
                drawX += facing ? -halfWidth : -halfHeight;
                break;
            case 17:
                // Kind 17 has no AI call here; its attack script handles its own patrol and attack
                // choice.
                playAttackScript(ResourceLoader.kind17Script);
                updateHitbox();
                drawX += x;
                drawY += y + hitY;
                drawX += facing ? -halfWidth : -halfHeight;
                break;
            case 18:
                playActionScript(ResourceLoader.kind18Script);
                updateBossAi(this, GameScene.player, 100);
                drawX += x;
                drawY += y + hitY;
                updateHitbox();
                drawX += facing ? -halfWidth : -halfHeight;
                break;
            case 19:
                playScript(ResourceLoader.kind19Script);
                updateHitbox();
                drawX += x;
                drawY += y + hitY;
                drawX += facing ? -halfWidth : -halfHeight;
                break;
            default:
                break;
        }
    }

    /**
     * Plays a script row for the walking kinds and kind 18, using moveWithGravity for motion.
     * Unlike the other two script players, its frame advance is gated only by scene state 7 and
     * not by a running script.
     */
    public void playActionScript(byte[][] script) {
        int index = findScriptIndex(action, script);
        if (index == -1) {
            return;
        }
        frameIndex = script[index][2 + frame];
        switch (action) {
            case 8:
                if (frame == 0) {
                    spawnDrop();
                }
                break;
            case 9:
                // Idle still steps 2 px down so that gravity acts, and the actor turns alert after
                // frame 1.
                moveWithGravity(0, 2);
                if (frame > 1) {
                    alerted = true;
                }
                break;
            case 15:
                {
                    // Fall speed grows by 1 per frame from 14 and is capped at 20: frame 3 gives
                    // 17, frame 7 gives 21, which is capped to 20.
                    int fallSpeed = 14 + frame;
                    if (fallSpeed > 20) {
                        fallSpeed = 20;
                    }
                    moveWithGravity(0, fallSpeed);
                    break;
                }
            case 17:
                alerted = true;
                break;
            case 40:
                // Knockback keeps the health bar shown and pushes 8 px per step; facing true
                // pushes toward larger x, away from the direction that facing true walks. subState
                // adds extra pushes: 11 adds one plus a hop whose offsets are indexed by frame (so
                // at most four frames), 12 adds four, 13 adds one, and 20 adds a 5 px push and
                // clears hurtTimer.
                hurtTimer = 10;
                moveWithGravity(facing ? 8 : -8, 5);
                switch (subState) {
                    case 11:
                        moveWithGravity(facing ? 8 : -8, 5);
                        yOffsets = new byte[]{-10, -20, -10, 0};
                        drawY = yOffsets[frame];
                        break;
                    case 12:
                        moveWithGravity(facing ? 8 : -8, 5);
                        moveWithGravity(facing ? 8 : -8, 5);
                        moveWithGravity(facing ? 8 : -8, 5);
                        moveWithGravity(facing ? 8 : -8, 5);
                        break;
                    case 13:
                        moveWithGravity(facing ? 8 : -8, 5);
                        break;
                    case 20:
                        hurtTimer = 0;
                        moveWithGravity(facing ? 5 : -5, 5);
                        break;
                    default:
                        break;
                }
                break;
            case 42:
                moveWithGravity(0, 2);
                break;
            default:
                break;
        }
        if (MainCanvas.sceneState == 7) {
            frame++;
        }
        if (frame == script[index].length - 2) {
            if (script[index][0] == script[index][1]) {
                frame = 0;
            } else if (script[index][0] == 40) {
                if (subState == 10) {
                    setState(script[index][1]);
                } else {
                    setState((byte) 42);
                }
            } else {
                setState(script[index][1]);
            }
        }
    }

    /**
     * Plays a kind-17 script row. It uses the same frame and row-end rules as playScript, with a
     * default shift of -100, and it also carries that kind's own patrol, attack choice and shots.
     */
    public void playAttackScript(byte[][] script) {
        int index = findScriptIndex(action, script);
        if (index == -1) {
            return;
        }
        hitboxOffset = -100;
        frameIndex = script[index][2 + frame];
        switch (action) {
            case 6:
                switch (frame) {
                    case 0:
                        hitboxOffset = -20;
                        break;
                    case 1:
                        hitboxOffset = -60;
                        break;
                    case 2:
                        hitboxOffset = -80;
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // The shift rises over the first frames as -80, -60, -20.
                switch (frame) {
                    case 0:
                        hitboxOffset = -80;
                        break;
                    case 1:
                        hitboxOffset = -60;
                        break;
                    case 2:
                        hitboxOffset = -20;
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                hitboxOffset = 0;
                if (frame == 0) {
                    spawnDrop();
                    GameScene.player.stopped = true;
                    if (GameScene.player.action != 9) {
                        GameScene.player.setState((byte) 9);
                    }
                }
                break;
            case 9:
                {
                    byte[] bobOffsets = {0, -3, 0};
                    hitboxOffset += bobOffsets[frame / 2 % 3];
                    break;
                }
            case 10:
                // On frame 3 three enemy shots are spawned at once: one from 10 px right of x with
                // horizontal speed 0, and two from 10 px left and 30 px right of x with speeds -10
                // and 10.
                if (frame == 3) {
                    GameScene.addEffectTo(x + 10, y + hitboxOffset - 18, 2,
                            facing, 0, 15, 23, 40, 0, GameScene.enemyShots);
                    GameScene.addEffectTo(x - 10, y + hitboxOffset - 18, 2,
                            facing, -10, 15, 30, 26, 0, GameScene.enemyShots);
                    GameScene.addEffectTo(x + 30, y + hitboxOffset - 18, 2,
                            facing, 10, 15, 30, 26, 0, GameScene.enemyShots);
                }
                break;
            case 17:
                alerted = true;
                hurtTimer = 10;
                break;
            case 19:
                if (frame == 0) {
                    GameScene.player.stopped = false;
                    GameScene.addEffect(x, y + 10 + 5, (byte) 8, facing ? 1 : 0, 0, 0);
                }
                break;
            // The same flying patrol as in playScript, except the edge bounce has no timer gate
            // and the hero must be within 60 px. Below half health the actor picks state 25
            // instead of 24: with maxHp 2000, hp 999 or less.
            case 21:
                {
                    byte[] bobOffsets = {0, -3, 0};
                    hitboxOffset += bobOffsets[frame / 2 % 3];
                    x += (facing ? -6 : 6);
                    if (x < (TileMapLevel.scrollX + 10)) {
                        facing = false;
                    }
                    if (x > (TileMapLevel.scrollX + 240
                            - 10)) {
                        facing = true;
                    }
                    actionTimer++;
                    if (actionTimer >= thinkDelay) {
                        if (java.lang.Math.abs(GameScene.player.x - x) < 60) {
                            actionTimer = 0;
                            alerted = true;
                            thinkDelay = GameScene.randomRange(30, 50);
                            if (hp < maxHp / 2) {
                                setState((byte) 25);
                                break;
                            }
                            setState((byte) 24);
                        }
                    }
                    break;
                }
            case 25:
                // Frame 1 stores the hero's x in speedStep, and frame 13 sets scene transition 4
                // and spawns effect 26 at that x, at the top of the view.
                if (frame == 1) {
                    speedStep = GameScene.player.x;
                }
                if (frame == 13) {
                    game.transition = 4;
                    GameScene.addEffect(speedStep, TileMapLevel.scrollY, (byte) 26, 0, 0, 0);
                }
                break;
            case 35:
                hitboxOffset = 0;
                // The dialog is started once, because frame is stepped past 0 at the same time.
                if (frame == 0) {
                    game.startDialog(9);
                    frame++;
                }
                if (frame == 6) {
                    GameScene.player.stopped = false;
                    GameScene.addEffect(x, y + 10 + 5, (byte) 8, facing ? 1 : 0, 0, 0);
                }
                break;
            case 42:
                hitboxOffset = 0;
                break;
            default:
                break;
        }
        if (!game.scripted
                && MainCanvas.sceneState == 7) {
            frame++;
        }
        if (frame == script[index].length - 2) {
            if (script[index][0] == script[index][1]) {
                frame = 0;
            } else {
                setState(script[index][1]);
            }
        }
    }

    /**
     * Another AI variant with the same rules as updateWalkerAi, except that walking never starts
     * an attack; only an alert idle actor within range does.
     */
    public void checkEnemyHit(Player suspect, Sprite target, int maxDist) {
        if (game.scripted) {
            return;
        }
        if (hp <= 0) {
            return;
        }
        int suspectCenterX = suspect.x + suspect.width / 2;
        int targetCenterX = target.x + target.width / 2;
        switch (suspect.action) {
            case 9:
                if (Math.abs(target.x - suspect.x) < maxDist
                        && Math.abs(target.y - suspect.y) < 20
                        && alerted
                        && Math.abs(suspectCenterX - targetCenterX) < maxDist) {
                    if (suspectCenterX > targetCenterX) {
                        facing = true;
                        actionTimer = 0;
                        setState((byte) 24);
                        alerted = false;
                        return;
                    }
                    if (suspectCenterX < targetCenterX) {
                        facing = false;
                        actionTimer = 0;
                        alerted = false;
                        setState((byte) 24);
                        return;
                    }
                }
                break;
            case 17:
                alerted = true;
                break;
            case 21:
                moveWithGravity(facing ? -moveSpeed : moveSpeed, 5);
                if (actionTimer > 15) {
                    alerted = true;
                }
                if (++actionTimer >= thinkDelay) {
                    actionTimer = 0;
                    alerted = true;
                    thinkDelay = GameScene.randomRange(30, 50);
                    if (GameScene.chance(50)) {
                        setState((byte) 42);
                    }
                }
                break;
            case 42:
                if (++actionTimer >= 15) {
                    actionTimer = 0;
                    setState((byte) 21);
                    if (suspectCenterX > homeX + patrolRange) {
                        facing = true;
                    } else if (suspectCenterX < homeX) {
                        facing = false;
                    } else {
                        if (GameScene.chance(50)) {
                            facing = !facing;
                        }
                    }
                }
                alerted = true;
                break;
            default:
                break;
        }
    }

    /**
     * Levels up the given Player at most once per call. xp resets to 0 rather than carrying over:
     * with xp 45 and xpNext 40, the 5 extra points are lost. Each level grants 2 menu points,
     * recalculates stats, refills hp and mp, and queues state 18.
     */
    public void gainXp(Player player) {
        // a task reward is added to the hero's xp before he is passed here as himself
        if (player != this) {
            // An enemy passes the hero here, so the hero receives this enemy's xp reward.
            player.xp += xp;
        }
        if (player.xp >= player.xpNext) {
            player.level++;
            player.xp = 0;
            GameMenu.pointsLeft += 2;
            MainCanvas.menus.recalcStats();
            player.hp = player.maxHp;
            player.mp = player.maxMp;
            player.setState((byte) 18);
        }
    }

    /**
     * Spawns the death effect, or for kind 17 advances the quest tracker, then on a 20% roll drops
     * an item at the actor's centre.
     */
    public void spawnDrop() {
        if (kind != 17) {
            GameScene.addEffect(x, y + 10 + 5, (byte) 8, facing ? 1 : 0, 0, 0);
        } else {
            GameScene.quests.advanceOnEvent(kind, x, y);
        }
        if (GameScene.chance(20)) {
            byte[] qualityTable = {0, 0, 0, 0, 1, 1, 1, 2, 2, 3};
            int levelBonus = level / 5;
            // The item id combines level / 5, plus 1 on a 15% roll while level is below 40, plus a
            // random multiple of 10 from 0 to 40. Level 23 with the bonus and a roll of 3 gives 4
            // + 1 + 30 = 35.
            int itemId = levelBonus + (GameScene.chance(15) && level < 40
                    ? 1
                    : 0) + game.randomBelow(5) * 10;
            // The quality table has four slots giving 0, three giving 1, two giving 2 and one
            // giving 3, so higher qualities come up less often.
            byte quality = qualityTable[game.randomBelow(10)];
            game.addSpawn(x + width / 2, y + 5, itemId, quality);
        }
    }

    public void setHitboxStand() {
        byte[][] frameOffsets = {};
        halfHeight = frameOffsets[frameIndex][0];
        halfWidth = frameOffsets[frameIndex][1];
        width = 27;
        height = 45;
    }

    public void setHitboxCrouch() {
        byte[][] frameOffsets = {};
        halfHeight = frameOffsets[frameIndex][0];
        halfWidth = frameOffsets[frameIndex][1];
        width = 22;
        height = 39;
    }

    public void setHitboxJump() {
        int[][] frameOffsets = {};
        halfHeight = frameOffsets[frameIndex][0];
        halfWidth = frameOffsets[frameIndex][1];
        width = 30;
        height = 49;
    }

    /**
     * Kind 12 hitbox. The table has a single row, so only frameIndex 0 has offsets; draw shifts by
     * 20 px when facing and by 0 otherwise.
     */
    public void setHitboxRun() {
        int[][] frameOffsets = {{0, 20}};
        halfHeight = frameOffsets[frameIndex][0];
        halfWidth = frameOffsets[frameIndex][1];
        width = 23;
        height = 44;
    }

    public void setHitboxHeavy() {
        int[][] frameOffsets = {};
        halfHeight = frameOffsets[frameIndex][0];
        halfWidth = frameOffsets[frameIndex][1];
        width = 35;
        height = 63;
    }

    public void setHitboxDash() {
        int[][] frameOffsets = {};
        halfHeight = frameOffsets[frameIndex][0];
        halfWidth = frameOffsets[frameIndex][1];
        width = 37;
        height = 40;
    }

    public void setHitboxLow() {
        byte[][] frameOffsets = {};
        width = 18;
        height = 49;
        halfHeight = frameOffsets[frameIndex][1];
        halfWidth = frameOffsets[frameIndex][0];
        hitX = frameOffsets[frameIndex][2];
        hitY = frameOffsets[frameIndex][3];
    }

    public void setHitboxBlock() {
        int[][] frameOffsets = {};
        halfHeight = frameOffsets[frameIndex][0];
        halfWidth = frameOffsets[frameIndex][1];
        width = 31;
        height = 45;
    }

    public void setHitboxSwing() {
        int[][] frameOffsets = {};
        halfHeight = frameOffsets[frameIndex][0];
        halfWidth = frameOffsets[frameIndex][1];
        width = 31;
        height = 62;
    }

    /**
     * Adds speedStep to the vertical speed and caps it at 30. From -26 with a step of 4, the speed
     * is -22, -18, and so on, reaching 2 after seven calls; that is when the jump turns into a
     * fall.
     */
    public void applyGravity() {
        jumpSpeedY += speedStep;
        if (jumpSpeedY > 30) {
            jumpSpeedY = 30;
        }
    }

    /**
     * Linear search on column 0: the first matching row wins, and -1 means no row. Every row needs
     * at least one entry.
     */
    public int findScriptIndex(int index, byte[][] script) {
        for (int i = 0; i < script.length; i++) {
            if (script[i][0] == index) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shared opener for the skill states: a flash effect at the hero plus scene transition 5.
     */
    public void startSkillFlash() {
        GameScene.addEffect(x, y, (byte) 30, facing ? 1 : 0, 0, 0);
        game.transition = 5;
    }

    /**
     * The hero's per-tick update. It applies the held direction keys, checks for death and for
     * falling off the map, plays the attackScripts row for the current action with its motion and
     * effects, and then advances the frame. Every state the hero can be in needs a row in
     * attackScripts, because the index found is used without a check.
     */
    public void handleInput() {
        // Restores the normal frame delay once the 400 value set elsewhere has taken effect.
        if (GameMIDlet.frameDelay == 400) {
            GameMIDlet.frameDelay = 80;
        }

        // Runs first, so held direction keys can turn an idle hero into walking before this tick's
        // state is played.
        updateFacing();

        // While not already in death state 8, zero hp starts dying and freezes input.
        if (action != 8) {
            if (hp <= 0) {
                stopped = true;
                hp = 0;
                setState((byte) 8);
            }
            // fell below the bottom of the map
            if (y > TileMapLevel.mapSize[1] * 24 + 40 && !stopped) {
                // The threshold is 40 px below the map bottom, with the map height counted in 24
                // px tiles.
                stopped = true;
                hp = 0;
                MainCanvas.setScene((byte) 15);
            }
        }

        int scriptIndex = findScriptIndex(action, ResourceLoader.attackScripts);
        frameIndex = ResourceLoader.attackScripts[scriptIndex][2 + frame];
        switch (action) {
            case 4:
                // A 1 px downward probe each tick keeps ground and fall detection running in this
                // state.
                moveBy(0, 1);
                break;
            case 5:
                if (frame != 0) {
                    // After frame 0, two moves of 8 px forward and 16 px down each give 16 px per
                    // tick.
                    moveBy(facing ? -8 : 8, 16);
                    moveBy(facing ? -8 : 8, 16);
                }
                break;
            case 6:
                if (frame == 0) {
                    // The jump starts at speed -26. From frame 1 on, gravity is added and the
                    // speed is applied as two half-steps. With pressing set, the hero drifts 8 px
                    // per tick in the facing direction.
                    jumpSpeedY = -26;
                }
                if (frame > 0) {
                    applyGravity();
                }
                if (facing) {
                    moveBy(pressing ? -4 : 0, frame == 0 ? 0 : jumpSpeedY / 2);
                    moveBy(pressing ? -4 : 0, frame == 0 ? 0 : jumpSpeedY / 2);
                } else {
                    moveBy(pressing ? 4 : 0, frame == 0 ? 0 : jumpSpeedY / 2);
                    moveBy(pressing ? 4 : 0, frame == 0 ? 0 : jumpSpeedY / 2);
                }
                // An attack queued during the jump takes over the jump immediately.
                if (enraged) {
                    setState((byte) 25);
                    enraged = false;
                }
                // At the apex, when the speed is no longer negative, the jump becomes the falling
                // arc of state 7.
                if (jumpSpeedY >= 0) {
                    setState((byte) 7);
                }
                break;
            case 7:
                // Entering this arc discards any queued mid-air attack.
                enraged = false;
                applyGravity();
                if (facing) {
                    moveBy(pressing ? -4 : 0, jumpSpeedY / 2);
                    moveBy(pressing ? -4 : 0, jumpSpeedY / 2);
                } else {
                    moveBy(pressing ? 4 : 0, jumpSpeedY / 2);
                    moveBy(pressing ? 4 : 0, jumpSpeedY / 2);
                }
                break;
            case 8:
                // Death: the game slows to a frame delay of 300, the hero slides 10 px per tick
                // opposite to the way facing true walks, and his sprite bobs by the offsets
                // indexed by frame, so the row may have at most four frames.
                yOffsets = new byte[]{-10, -5, 0, 0};
                GameMIDlet.frameDelay = 300;
                moveBy(facing ? 10 : -10, 1);
                drawY = yOffsets[frame];
                break;
            case 9:
                moveBy(0, 5);
                break;
            case 10:
                // The combo ends when frame reaches comboPhase, which attack presses can raise
                // from 4 to 9 to 20. Frames 32 and 33 lift the sprite.
                if (frame == comboPhase) {
                    setState((byte) 9);
                }
                switch (frameIndex) {
                    case 32:
                        drawY = -10;
                        break;
                    case 33:
                        drawY = -25;
                        break;
                    default:
                        break;
                }
                moveBy(0, 1);
                break;
            case 11:
                if (frame == 0) {
                    startSkillFlash();
                }
                if (frame == 5) {
                    // On frame 5 a player shot is fired from 60 px behind x when facing toward
                    // smaller x, or from 20 px ahead otherwise, at speed 20, and the screen
                    // shakes.
                    int ex = x + (facing ? -60 : 20);
                    int vx = facing ? -20 : 20;
                    GameScene.addEffectTo(ex, y + FOOT_OFFSET, 53, facing, vx, 0, 49, 80, 0, GameScene.playerShots);
                    TileMapLevel.shakeTimer = 4;
                }
                moveBy(0, 5);
                break;
            case 12:
                if (frame == 0) {
                    startSkillFlash();
                }
                // The dash moves 15 px on frame 5 and three times 15 px on frame 6, 60 px in all,
                // in single steps so that each move is collision-checked.
                if (frame == 5) {
                    moveBy(facing ? -15 : 15, 5);
                }
                if (frame == 6) {
                    TileMapLevel.shakeTimer = 4;
                    moveBy(facing ? -15 : 15, 5);
                    moveBy(facing ? -15 : 15, 5);
                    moveBy(facing ? -15 : 15, 5);
                }
                break;
            case 13:
                if (frame == 0) {
                    startSkillFlash();
                }
                switch (frame) {
                    case 4:
                        drawY = -10;
                        break;
                    case 5:
                        drawY = -25;
                        break;
                    case 7:
                        {
                            TileMapLevel.shakeTimer = 4;
                            updateHitbox();
                            int ex = x + (facing ? -100 : 50);
                            int vx = facing ? -20 : 20;
                            GameScene.addEffectTo(ex, y + FOOT_OFFSET, 52, facing, vx, 0, 49, 80, 0, GameScene.playerShots);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 14:
                // The full-screen hit lands on frame 18. The hero rises 15, 40 and then 85 px over
                // frames 1 to 3, stays up, and comes back down over frames 30 to 32. Frame 15
                // starts 30 ticks of particles, and frame 31 cuts them to 2.
                if (frame == 18) {
                    game.hitAllOnScreen();
                }
                switch (frame) {
                    case 0:
                    case 32:
                        drawY = 0;
                        break;
                    case 1:
                    case 31:
                        drawY = -15;
                        break;
                    case 2:
                    case 30:
                        drawY = -40;
                        break;
                    case 4:
                        game.transition = 10;
                        GameScene.addEffect(x, y - 85, (byte) 30,
                                facing ? 1 : 0, 0, 0);
                        // falls through
                    case 3:
                        drawY = -85;
                        break;
                    case 15:
                        game.initParticles();
                        game.particleTimer = 30;
                        game.transition = 30;
                        drawY = -85;
                        break;
                    default:
                        drawY = -85;
                        break;
                }

                // Prints the frame number to standard output on every tick of this state.
                System.out.println(new StringBuffer().append("index:").append(frame).toString());

                if (frame == 31) {
                    game.particleTimer = 2;
                    game.transition = 2;
                }
                break;
            case 15:
                {
                    // Fall speed grows by 3 per frame from 16 and is capped at 30: frame 4 gives
                    // 28, frame 5 gives 31, which is capped to 30. It is applied as two
                    // half-steps, with 8 px of drift per tick while pressing.
                    int fallSpeed = 16 + frame * 3;
                    if (fallSpeed > 30) {
                        fallSpeed = 30;
                    }
                    if (pressing) {
                        if (facing) {
                            moveBy(-4, fallSpeed / 2);
                            moveBy(-4, fallSpeed / 2);
                        } else {
                            moveBy(4, fallSpeed / 2);
                            moveBy(4, fallSpeed / 2);
                        }
                    } else {
                        moveBy(0, fallSpeed / 2);
                        moveBy(0, fallSpeed / 2);
                    }
                    break;
                }
            case 17:
                // Hit bob indexed by frame, so the row may have at most four frames, with a 5 px
                // push per tick opposite to the way facing true walks.
                yOffsets = new byte[]{0, -5, -5, 0};
                drawY += yOffsets[frame];
                moveBy(facing ? 5 : -5, 0);
                break;
            case 18:
                // Level-up display: frame 0 spawns an effect. Later frames draw a badge image that
                // climbs 2 px per frame and alternates between two 15 px rows of the image on odd
                // and even frames.
                frameIndex = 0;
                if (frame == 0) {
                    GameScene.addEffect(x - 25, y + 8, (byte) 22, 0, 0, 0);
                    break;
                }
                Painter.drawImage(129, x - 8, y - 20 - 2 * frame, 0, frame % 2 * 15, 31, 15, 36, (byte) 0, 21);
                break;
            case 20:
                if (frame == 0) {
                    startSkillFlash();
                }
                // Movement totals 75 px: 30 px on frame 5 and 15 px on each of frames 6 to 8. From
                // frame 4 on, two trail effects are spawned every tick; both branches spawn the
                // same pair.
                if (frame == 6 || frame == 7 || frame == 8) {
                    moveBy(facing ? -15 : 15, 5);
                }
                if (frame == 5) {
                    moveBy(facing ? -15 : 15, 5);
                    moveBy(facing ? -15 : 15, 5);
                    TileMapLevel.shakeTimer = 4;
                }
                if (frame > 3) {
                    if (frame != 4 && frame != 6) {
                        int ex = x + (facing ? -10 : -10);
                        GameScene.addEffect(ex, y, (byte) 32, facing ? 1 : 0, 0, 0);
                        int ex2 = x + (facing ? 0 : -20);
                        GameScene.addEffect(ex2, y, (byte) 32, facing ? 1 : 0, 0, 0);
                    } else {
                        int ex = x + (facing ? -10 : -10);
                        GameScene.addEffect(ex, y, (byte) 32, facing ? 1 : 0, 0, 0);
                        int ex2 = x + (facing ? 0 : -20);
                        GameScene.addEffect(ex2, y, (byte) 32, facing ? 1 : 0, 0, 0);
                    }
                }
                moveBy(0, 5);
                break;
            case 21:
                // Walking moves 8 px per tick, with a 10 px downward probe so that stepping off a
                // ledge starts a fall.
                if (facing) {
                    moveBy(-8, 10);
                } else {
                    moveBy(8, 10);
                }
                break;
            case 25:
                // The air attack holds still on frame 0, then moves three times 8 px per tick
                // forward and 8 px down each time.
                moveBy(frame == 0 ? 0 : facing ? -8 : 8, 8);
                moveBy(frame == 0 ? 0 : facing ? -8 : 8, 8);
                moveBy(frame == 0 ? 0 : facing ? -8 : 8, 8);
                break;
            case 31:
                // 12 px per tick forward, with pairs of effects on frames 0 and 2.
                if (facing) {
                    moveBy(-8, 10);
                    moveBy(-4, 10);
                } else {
                    moveBy(8, 10);
                    moveBy(4, 10);
                }
                if (frame == 0 || frame == 2) {
                    int ex = x + (facing ? 24 : -25);
                    GameScene.addEffect(ex, y, (byte) 33, facing ? 1 : 0, 19, 0);
                    int ex2 = x + (facing ? 45 : -45);
                    GameScene.addEffect(ex2, y, (byte) 33, facing ? 1 : 0, 18, 0);
                }
                break;
            case 32:
                if (facing) {
                    moveBy(-8, 10);
                } else {
                    moveBy(8, 10);
                }
                break;
            default:
                break;
        }

        // The frame is advanced before the row-end test, and the test compares against the number
        // of frames in the row. When the death row ends, the game goes to scene 15 and the normal
        // frame delay is restored. Rows whose two leading columns match loop; the others queue
        // their follow-up state.
        if (++frame == ResourceLoader.attackScripts[scriptIndex].length - 2) {
            if (action == 8) {
                drawX += x;
                drawY += y;
                MainCanvas.setScene((byte) 15);
                GameMIDlet.frameDelay = 80;
            } else if (ResourceLoader.attackScripts[scriptIndex][0]
                    == ResourceLoader.attackScripts[scriptIndex][1]) {
                frame = 0;
            } else {
                setState(ResourceLoader.attackScripts[scriptIndex][1]);
            }
        }
    }

    /**
     * Kind 1 update: loops fixed frame lists for the skill states without input or movement,
     * adding menu animations and screen effects at set frames. Only state 14 leaves by itself,
     * back to idle.
     */
    public void updateAltAnim() {
        switch (action) {
            case 11:
                idleFrames = new byte[]{12, 13, 13, 13, 13, 12};
                frameIndex = idleFrames[frame];
                // On the second frame a menu animation of the projectile is added, 60 px behind or
                // 20 px ahead of x.
                if (frame == 1) {
                    int ex = x + (facing ? -60 : 20);
                    int ey = y + FOOT_OFFSET;
                    GameMenu.addAnimation(ex, ey, 53,
                            facing, facing ? -20 : 20, 0, 49, 80, 0,
                            GameMenu.animations);
                }
                if (++frame == idleFrames.length) {
                    frame = 0;
                }
                break;
            case 12:
                idleFrames = new byte[]{43, 44, 45, 46, 47, 48, 49, 49};
                frameIndex = idleFrames[frame];
                // Frame 1 shifts the drawing 15 px and frames 2 to 7 shift it 45 px; the other
                // frames draw unshifted.
                if (frame == 1) {
                    drawX = 15;
                }
                if (frame > 1 && frame <= 7) {
                    drawX = 45;
                }
                if (++frame == idleFrames.length) {
                    frame = 0;
                }
                break;
            case 13:
                idleFrames = new byte[]{17, 17, 16, 16, 16, 16, 16, 16};
                frameIndex = idleFrames[frame];
                switch (frame) {
                    case 0:
                        drawY = -10;
                        break;
                    case 1:
                        drawY = -25;
                        break;
                    case 3:
                        {
                            updateHitbox();
                            int ex = x + (facing ? -100 : 50);
                            int ey = y + FOOT_OFFSET;
                            GameMenu.addAnimation(ex, ey, 52,
                                    facing, facing ? -20 : 20, 0, 49, 80, 0,
                                    GameMenu.animations);
                            break;
                        }
                    default:
                        break;
                }
                if (++frame == idleFrames.length) {
                    frame = 0;
                }
                break;
            case 14:
                {
                    // Uses the hero's attackScripts row for this state, with the lift offsets for
                    // a shorter row: down again over frames 17 to 19. Particles start on frame 4.
                    int scriptIndex = findScriptIndex(action, ResourceLoader.attackScripts);
                    frameIndex = ResourceLoader.attackScripts[scriptIndex][2 + frame];
                    switch (frame) {
                        case 0:
                        case 19:
                            drawY = 0;
                            break;
                        case 1:
                        case 18:
                            drawY = -15;
                            break;
                        case 2:
                        case 17:
                            drawY = -40;
                            break;
                        case 4:
                            game.particleTimer = 10;
                            game.transition = 10;
                            game.initParticles();
                            // falls through
                        case 3:
                            drawY = -85;
                            break;
                        default:
                            drawY = -85;
                            break;
                    }
                    if (++frame == ResourceLoader.attackScripts[scriptIndex].length - 2) {
                        setState((byte) 9);
                    }
                    break;
                }
            case 20:
                idleFrames = new byte[]{50, 51, 52, 53, 52, 53, 52, 53, 50};
                frameIndex = idleFrames[frame];
                // Draw shift by frame: 15 on frame 1, 45, 60 and 75 on frames 2 to 4 (15 * (frame
                // - 1) + 30), 75 on frames 5 and 6, and 0 on frames 0, 7 and 8. The two trail
                // effects are spawned every frame, since both branches match.
                if (frame == 1) {
                    drawX = 15;
                } else if (frame != 2 && frame != 3 && frame != 4) {
                    if (frame > 0 && frame < 7) {
                        drawX = 75;
                    }
                } else {
                    drawX = 15 * (frame - 1) + 30;
                }
                if (frame != 0 && frame != 2) {
                    int ex = x + (facing ? -10 : -10);
                    GameScene.addEffect(ex, y, (byte) 32, facing ? 1 : 0, 0, 0);
                    int ex2 = x + (facing ? 0 : -20);
                    GameScene.addEffect(ex2, y, (byte) 32, facing ? 1 : 0, 0, 0);
                } else {
                    int ex = x + (facing ? -10 : -10);
                    GameScene.addEffect(ex, y, (byte) 32, facing ? 1 : 0, 0, 0);
                    int ex2 = x + (facing ? 0 : -20);
                    GameScene.addEffect(ex2, y, (byte) 32, facing ? 1 : 0, 0, 0);
                }
                if (++frame == idleFrames.length) {
                    frame = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws a 40 px health bar at the given spot with a fill of 40 * hp / maxHp: hp 1500 of 3000
     * gives 20 px. The kind picks the icon drawn 20 px to the left; for kinds without an icon, the
     * bars are drawn and the method returns.
     */
    public void drawBossHpBar(int px, int py) {
        Painter.addShape((byte) 1, px, py, 40, 5, true, 20, 15076904, 1000);
        Painter.addShape((byte) 1, px, py, 40 * hp / maxHp, 5, true, 20, 16247048, 1001);
        int icon;
        switch (kind) {
            case 10:
                icon = 2;
                break;
            case 11:
                icon = 1;
                break;
            case 12:
                icon = 0;
                break;
            case 16:
                icon = 3;
                break;
            case 18:
                icon = 4;
                break;
            default:
                return;
        }
        Painter.drawImage(42, px - 20, py, icon * 20, 0, 20, 20, 20, (byte) 0, 1001);
    }

    public void drawMarker(int px, int py) {
        int markerY = py + FOOT_OFFSET;
        // The marker alternates between two 25 px rows of its image on even and odd scene frames,
        // mirrored by facing.
        Painter.drawImage(30, px, markerY, 0, GameScene.frameCount % 2 == 0 ? 25 : 0, 53, 25, 36, !facing ? (byte) 0 : (byte) 1, 20);
    }

    public void drawIcon(int index, boolean flip, int anchor) {
        // The anchor argument is not read here; 20 is passed to the drawing call.
        Painter.drawSprite(117, drawX + (flip ? -halfWidth : -halfHeight), drawY + FOOT_OFFSET, flip, ResourceLoader.iconSheet, ResourceLoader.iconFrames[index], 20);
    }

    public void drawFrame(int px, int py, int variant, boolean flip, int anchor) {
        byte[] frameData = null;
        switch (variant) {
            case 0:
                frameData = new byte[]{0, 0, 0, 0, 0};
                break;
            case 1:
                frameData = new byte[]{0, 0, 0, 0, 0};
                break;
            case 2:
                frameData = new byte[]{0, 0, 0, 0, 0};
                break;
            case 3:
                frameData = new byte[]{0, 0, 0, 0, 0};
                break;
            default:
                break;
        }
        Painter.drawSprite(119, px, py, flip,
                new byte[][]{{0, 0, 64, 64}}, frameData,
                anchor);
    }

    public void drawEffectFrame(int px, int py, int variant, boolean flip, int anchor) {
        byte[] frameData = null;
        switch (variant) {
            case 0:
                frameData = new byte[]{0, 0, 0, 0, 0};
                break;
            case 1:
                frameData = new byte[]{0, 0, 0, 0, 0};
                break;
            case 2:
                frameData = new byte[]{0, 0, 0, 0, 0};
                break;
            default:
                break;
        }
        Painter.drawSprite(120, px, py, flip,
                new byte[][]{{0, 0, 64, 64}}, frameData,
                anchor);
    }

    /**
     * Renders from the drawX and drawY left by the last update. updateHitbox runs first so the
     * shifts match the current frameIndex.
     */
    public void draw() {
        updateHitbox();
        // Other kinds show their health bar at the top right of a 240 px view while recently hit.
        if (hurtTimer > 0 && kind != 0) {
            drawBossHpBar(TileMapLevel.scrollX + 240 - 40, TileMapLevel.scrollY);
        }

        switch (kind) {
            case 0:
            case 1:
                // The hero and kind 1 are hidden in state 19. Their frameIndex selects the sheet:
                // 50 and up, 43 to 49, 40 to 42, or the body sheet below 40.
                if (action == 19) {
                    return;
                }
                // blink while invulnerable
                if (hurtTimer > 0 && hurtTimer % 2 == 0) {
                    // hurtTimer falls by one per tick, so with 4 the sprite is hidden, shown,
                    // hidden, shown over four ticks.
                    return;
                }
                if (frameIndex >= 50) {
                    drawFrame(drawX + (facing ? -halfWidth : -halfHeight), drawY + FOOT_OFFSET, frameIndex - 50, facing, 20);
                    break;
                }
                if (frameIndex >= 43) {
                    drawIcon(frameIndex - 43, facing, 20);
                    break;
                }
                if (frameIndex >= 40) {
                    drawEffectFrame(drawX + (facing ? -halfWidth : -halfHeight), drawY + FOOT_OFFSET, frameIndex - 40, facing, 20);
                    break;
                }
                Painter.drawSprite(105, drawX + (facing ? -halfWidth : -halfHeight), drawY + FOOT_OFFSET, facing, ResourceLoader.bodySheet, ResourceLoader.bodyFrames[frameIndex], 20);
                break;
            case 10:
                // The other kinds draw at drawX with anchor 19 instead of the hero's 20.
                Painter.drawSprite(39, drawX, drawY + FOOT_OFFSET, facing, ResourceLoader.fxSheet, ResourceLoader.fxFrames[frameIndex], 19);
                break;
            case 11:
                Painter.drawSprite(41, drawX, drawY + FOOT_OFFSET, facing, ResourceLoader.auraSheet, ResourceLoader.auraFrames[frameIndex], 19);
                break;
            case 12:
                Painter.drawSprite(40, drawX, drawY + FOOT_OFFSET, facing, ResourceLoader.burstSheet, ResourceLoader.burstFrames[frameIndex], 19);
                break;
            case 16:
                Painter.drawSprite(38, drawX, drawY + FOOT_OFFSET, facing, ResourceLoader.sparkSheet, ResourceLoader.sparkFrames[frameIndex], 19);
                break;
            case 17:
                // Kinds 17 and 19 are drawn mirrored relative to facing, raised by hitboxOffset,
                // and get a 4 px shadow as wide as width + halfHeight + halfWidth.
                Painter.drawSprite(20, drawX, drawY + FOOT_OFFSET + hitboxOffset, !facing, ResourceLoader.shieldSheet, ResourceLoader.shieldFrames[frameIndex], 19);
                Painter.fillShadow(drawX, drawY + FOOT_OFFSET, width + halfHeight + halfWidth, 4, 19);
                break;
            case 18:
                Painter.drawSprite(23, drawX, drawY + FOOT_OFFSET, facing, ResourceLoader.hitSheet, ResourceLoader.hitFrames[frameIndex], 19);
                break;
            case 19:
                Painter.drawSprite(25, drawX, drawY + FOOT_OFFSET + hitboxOffset, !facing, ResourceLoader.effectSheet, ResourceLoader.effectFrames[frameIndex], 19);
                Painter.fillShadow(drawX, drawY + FOOT_OFFSET, width + halfHeight + halfWidth, 4, 19);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a key press into a state change. Presses are ignored while the hero is stopped, a
     * script runs or a door pan plays. The key is recorded as held before the switch, so
     * updateFacing and the release handler can see it. The codes 48 to 57 are the MIDP number keys
     * 0 to 9, and several negative codes act as alternates for them.
     */
    public void handleKeyPress(int key) {
        if (stopped) {
            return;
        }
        if (game.scripted) {
            return;
        }
        if (game.doorPanning) {
            return;
        }

        MainCanvas.setFlag(key);
        switch (key) {
            // -7 clears all effects and opens scene 23. -6 clears them and opens scene 3, except
            // in scene state 43.
            case -7:
                GameScene.effects.removeAllElements();
                MainCanvas.setScene((byte) 23);
                break;
            case -6:
                if (MainCanvas.sceneState != 43) {
                    MainCanvas.setScene((byte) 3);
                    GameScene.effects.removeAllElements();
                }
                break;
            case -5:
            case 53:
                // Attack: from idle it first tries an NPC talk or a queued spawn and only then
                // starts the combo with end frame 4. Within the combo, each press raises the end
                // frame to 9 and then 20. During a jump after frame 2 it queues the air attack.
                if (action == 31) {
                    setState((byte) 32);
                    break;
                }
                if (action == 9) {
                    if (game.talkToNpc() || game.checkSpawnQueue()) {
                        break;
                    }
                    setState((byte) 10);
                    comboPhase = 4;
                    break;
                }
                if (action == 10) {
                    if (comboPhase == 4) {
                        comboPhase = 9;
                        break;
                    }
                    if (comboPhase == 9) {
                        comboPhase = 20;
                    }
                    break;
                }
                if (action != 6 && action != 7) {
                    if (action == 4) {
                        setState((byte) 5);
                    }
                    break;
                }
                if (frame > 2) {
                    enraged = true;
                }
                break;
            case -4:
            case 54:
                // From idle this walks toward larger x. In the air it steers that way with drift
                // on. From state 4 it returns to idle.
                if (action == 9) {
                    facing = false;
                    setState((byte) 21);
                    break;
                }
                if (action != 6 && action != 7 && action != 15) {
                    if (action == 4) {
                        setState((byte) 9);
                    }
                    break;
                }
                facing = false;
                pressing = true;
                break;
            case -3:
            case 52:
                // The mirror of the previous key: facing true, toward smaller x.
                if (action == 9) {
                    facing = true;
                    setState((byte) 21);
                    break;
                }
                if (action != 6 && action != 7 && action != 15) {
                    if (action == 4) {
                        setState((byte) 9);
                    }
                    break;
                }
                facing = true;
                pressing = true;
                break;
            case -2:
            case 56:
                // From idle this enters state 4; from 4 it goes on to 5.
                if (action == 9) {
                    setState((byte) 4);
                    break;
                }
                if (action == 4) {
                    setState((byte) 5);
                }
                break;
            case -1:
            case 50:
                // A jump is allowed from idle, walking or state 31. Drift is on only when jumping
                // from a walk, so a standing jump goes straight up.
                if (action != 9 && action != 21 && action != 31) {
                    if (action == 4) {
                        setState((byte) 9);
                    }
                    break;
                }
                if (action == 21) {
                    pressing = true;
                } else {
                    pressing = false;
                }
                setState((byte) 6);
                break;
            case 48:
                // Needs mp exactly at maxMp, and then spends all of it.
                if (action != 21 && action != 9 || mp != maxMp) {
                    break;
                }
                setState((byte) 14);
                mp -= mp;
                break;
            case 49:
                if (action != 9 && action != 21) {
                    break;
                }
                // Jumps with drift set and a fixed direction, facing true for this key and false
                // for the next.
                pressing = true;
                facing = true;
                setState((byte) 6);
                break;
            case 51:
                if (action != 9 && action != 21) {
                    break;
                }
                pressing = true;
                facing = false;
                setState((byte) 6);
                break;
            case 55: // quick slot 1
                // Costs 30 mp. The state comes from the skill assigned to the hotkey slot.
                if (action != 21 && action != 9 || mp < 30) {
                    break;
                }
                mp -= 30;
                setState(GameMenu.skillStates[GameMenu.hotkeySkills[0]]);
                break;
            case 57: // quick slot 2
                if (action != 21 && action != 9 || mp < 30) {
                    break;
                }
                mp -= 30;
                setState(GameMenu.skillStates[GameMenu.hotkeySkills[1]]);
                break;
            default:
                break;
        }
    }

    /**
     * The released key's code is not checked, so releasing any key while walking (current or
     * pending state 21), in state 23 or in state 31 returns the hero to idle, and a 1 px probe
     * down follows.
     */
    public void handleKeyRelease(int key) {
        if (stopped) {
            return;
        }
        if (game.scripted) {
            return;
        }

        if (action != 10 && pendingState != 10 || !MainCanvas.isFlagSet(-5) && !MainCanvas.isFlagSet(53) || comboPhase == 20) {}

        if (action == 21 || pendingState == 21 || action == 23 || action == 31 || pendingState == 31) {
            setState((byte) 9);
            moveBy(0, 1);
        }
    }

    /**
     * Maps the current frame to the nearest combo end point: frame 3 gives 4, frame 7 gives 9,
     * frame 12 gives 20.
     */
    public void updateComboStage() {
        if (frame <= 4) {
            comboPhase = 4;
        } else if (frame <= 9) {
            comboPhase = 9;
        } else {
            comboPhase = 20;
        }
    }

    /**
     * Chooses the hitbox table for the kind. Unlisted kinds keep whatever size they had.
     */
    public void updateHitbox() {
        switch (kind) {
            case 0:
            case 1:
                setHitboxDefault();
                break;
            case 6:
                setHitboxLow();
                break;
            case 10:
                setHitboxMid();
                break;
            case 11:
                setHitboxFront();
                break;
            case 12:
                setHitboxRun();
                break;
            case 16:
                setHitboxTall();
                break;
            case 17:
                setHitboxWall();
                break;
            case 18:
                setHitboxWide();
                break;
            case 19:
                setHitboxNarrow();
                break;
            default:
                break;
        }
    }

    /**
     * Single-row table, so only frameIndex 0 is covered. The height grows by the row's hitX and
     * hitY entries on top of 56.
     */
    public void setHitboxWide() {
        byte[][] frameSubstates = {{0, 20, 0, 0}};
        width = 33;
        height = 56 + frameSubstates[frameIndex][2] + frameSubstates[frameIndex][3];
        halfHeight = frameSubstates[frameIndex][0];
        halfWidth = frameSubstates[frameIndex][1];
        hitX = frameSubstates[frameIndex][2];
        hitY = frameSubstates[frameIndex][3];
    }

    public void setHitboxNarrow() {
        byte[][] frameSubstates = {{0, 0, 0, 0}};
        width = 23;
        height = 40 + frameSubstates[frameIndex][2];
        halfHeight = frameSubstates[frameIndex][0];
        halfWidth = frameSubstates[frameIndex][1];
        hitX = frameSubstates[frameIndex][2];
        hitY = frameSubstates[frameIndex][3];
    }

    /**
     * Like the others, but halfHeight carries an extra 20 px, so the draw shift is 20 px even when
     * not facing.
     */
    public void setHitboxFront() {
        byte[][] frameSubstates = {{0, 20, 0, 0}};
        width = 23;
        height = 56 + frameSubstates[frameIndex][2] + frameSubstates[frameIndex][3];
        halfHeight = frameSubstates[frameIndex][0] + 20;
        halfWidth = frameSubstates[frameIndex][1];
        hitX = frameSubstates[frameIndex][2];
        hitY = frameSubstates[frameIndex][3];
    }

    public void setHitboxMid() {
        byte[][] frameSubstates = {{0, 20, 0, 0}};
        width = 22;
        height = 51 + frameSubstates[frameIndex][2] + frameSubstates[frameIndex][3];
        halfHeight = frameSubstates[frameIndex][0];
        halfWidth = frameSubstates[frameIndex][1];
        hitX = frameSubstates[frameIndex][2];
        hitY = frameSubstates[frameIndex][3];
    }

    /**
     * Only halfHeight and halfWidth come from the table; hitX and hitY keep their previous values.
     */
    public void setHitboxTall() {
        int[][] frameSubstates = {{0, 20}};
        width = 21;
        height = 57;
        halfHeight = frameSubstates[frameIndex][0] + 20;
        halfWidth = frameSubstates[frameIndex][1];
    }

    public void setHitboxWall() {
        int[][] frameSubstates = {{0, 0, 0, 0}};
        width = 23;
        height = 50;
        halfHeight = frameSubstates[frameIndex][0];
        halfWidth = frameSubstates[frameIndex][1];
        hitX = frameSubstates[frameIndex][2];
        hitY = frameSubstates[frameIndex][3];
    }

    /**
     * Hitbox for kinds 0 and 1. frameIndex must be 0 to 53, because a larger value throws an index
     * exception.
     */
    public void setHitboxDefault() {
        // a row per frameIndex 0..53; the strike frames 27, 28, 31..35 reach 35 px in front
        byte[][] frameSubstates = {
                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 35, 0, 0}, {0, 35, 0, 0}, {0, 0, 0, 0},
                {0, 0, 0, 0}, {0, 35, 0, 0}, {0, 35, 0, 0}, {0, 35, 0, 0}, {0, 35, 0, 0}, {0, 35, 0, 0},
                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}
        };
        halfHeight = frameSubstates[frameIndex][0];
        // halfWidth is the draw shift when facing and halfHeight when not, so the strike rows move
        // the sprite 35 px only while facing.
        halfWidth = frameSubstates[frameIndex][1];
        hitX = frameSubstates[frameIndex][2];
        hitY = frameSubstates[frameIndex][3];
        width = 22;
        height = 45;
    }

    /**
     * Queues a state and zeroes frame at once; action itself changes on the next updateState.
     * Asking again for the current state restarts its animation from frame 0.
     */
    public void setState(byte state) {
        // an enemy dying caps the player's hp and mp at their maximums
        if (state == 8 && kind != 0) {
            if (GameScene.player.hp > GameScene.player.maxHp) {
                GameScene.player.hp = GameScene.player.maxHp;
            }
            if (GameScene.player.mp > GameScene.player.maxMp) {
                GameScene.player.mp = GameScene.player.maxMp;
            }
        }
        if (state == 9 && action != 21) {}
        frame = 0;
        this.pendingState = state;
    }

    /**
     * Applies a hit to this actor, but only while it is idle or in state 39, alive and not in its
     * hurtTimer window. When aIsPlayer is false the damage is the hero's attack minus this
     * defense, with a floor of 1: attack 50 against defense 20 gives 30. When it is true the
     * damage is 1.
     */
    public void fireProjectile(boolean aIsPlayer) {
        if (hurtTimer > 0 || hp <= 0) {
            return;
        }
        if (action != 9 && action != 39) {
            return;
        }

        int damage = 0;
        if (!aIsPlayer) {
            damage = GameScene.player.attack - defense;
        }
        if (damage < 1) {
            damage = 1;
        }
        GameScene.addEffect(x, y - height, (byte) 21, 0, 0, damage);
        if (hurtTimer == 0) {
            hp -= damage;
            hurtTimer = 4;
            // A lethal hit only sets dying and hands xp to the hero; no state is queued here, so
            // the death is played out by land() or by other code.
            if (hp <= 0) {
                dying = true;
                gainXp(GameScene.player);
            } else {
                int ex = x + width / 2;
                int ey = y - height / 2 + FOOT_OFFSET;
                GameScene.addEffect(ex, ey + GameScene.randomRange(0, 15), (byte) 5, facing ? 1 : 0, 0, 0);
            }
        }
    }

    /**
     * Enemy hit from an attack value. pressing is cleared even when the hit is ignored. Ignored
     * during hurtTimer, in states 19, 8, 12, 13 or 11, or when hp is already zero or less.
     */
    public void takeHit(boolean knockBack, int attackerAttack) {
        pressing = false;
        if (hurtTimer > 0) {
            return;
        }
        if (action == 19 || action == 8
                || action == 12 || action == 13 || action == 11 || hp <= 0) {
            return;
        }

        // The raw damage is drawn between the attack and the attack plus a fifth of it, then
        // reduced by defense with a floor of 1. Attack 50 and defense 20 give 50 to 60 from
        // randomRange, so 30 to 40.
        int damage = GameScene.randomRange(attackerAttack, attackerAttack + attackerAttack / 5) - defense;
        if (damage < 1) {
            damage = 1;
        }
        if (hurtTimer == 0) {
            GameScene.addEffect(x, y - height, (byte) 21, 0, 0, damage);
            hp -= damage;
            hurtTimer = 4;
            if (hp <= 0) {
                int ex = x + width / 2;
                int ey = y - height / 2 + FOOT_OFFSET;
                GameScene.addEffect(ex, ey + GameScene.randomRange(0, 15), (byte) 5, facing ? 1 : 0, 0, 0);
                setState((byte) 8);
                gainXp(GameScene.player);
            } else {
                // A surviving actor turns to face the hero by taking the opposite of his facing.
                // It then flinches into knockback 40 or hit state 17, unless it is in states 10, 6
                // or 15, or is of kind 17 or 19.
                if (action != 10 && action != 6 && action != 15) {
                    facing = !GameScene.player.facing;
                    if (kind != 17 && kind != 19) {
                        if (knockBack) {
                            setState((byte) 40);
                        } else {
                            setState((byte) 17);
                        }
                    }
                }
                int ex = x + width / 2;
                int ey = y - height / 2 + FOOT_OFFSET;
                GameScene.addEffect(ex, ey + GameScene.randomRange(0, 15), (byte) 5, facing ? 1 : 0, 0, 0);
            }
        }
    }

    /**
     * A fixed-damage hit with no random spread, no effects and no xp. It grants a 15 tick
     * hurtTimer window instead of 4. It is ignored in states 19, 8, 12 and 13 but, unlike takeHit,
     * not in 11. Attack 30 against defense 12 removes 18 hp.
     */
    public void takeDamage(int attackValue, int defenseValue) {
        if (action == 19 || action == 8
            || action == 12 || action == 13) {
            return;
        }
        int damage = attackValue - defenseValue;
        if (damage < 1) {
            damage = 1;
        }
        if (hurtTimer == 0) {
            hp -= damage;
            hurtTimer = 15;
            if (hp <= 0) {
                setState((byte) 8);
            } else {
                setState((byte) 17);
            }
        }
    }

    /**
     * Level 3 gives 120 maxHp and maxMp, attack 34, defense 6, luck and accuracy 28, crit 8, and
     * xpNext 10 + 5 * 9 = 55.
     */
    public void setLevelStats(int lv) {
        maxHp = 60 + lv * 20;
        maxMp = 60 + lv * 20;
        // These formulas set the base stats for a given level.
        attack = 10 + lv * 8;
        defense = 3 + lv;
        luck = 25 + lv;
        accuracy = 25 + lv;
        crit = 5 + lv;
        xpNext = 10 + 5 * lv * lv;
    }

    /**
     * Spawns an actor from a record of x, y, kind, a facing flag (0 for false) and a level. It
     * sets idle directly in action and pendingState, then derives level and stats. The first AI
     * decision comes after 15 to 25 ticks.
     */
    public void loadFromData(short[] data) {
        thinkDelay = GameScene.randomRange(15, 25);
        drawX = x = data[0];
        y = data[1];
        drawY = y;
        kind = (byte) data[2];
        if (data[3] == 0) {
            facing = false;
        } else {
            facing = true;
        }

        patrolRange = 200;
        level = data[4];
        action = 9;
        pendingState = 9;
        homeX = x;
        homeY = y;

        // Only in modes outside 0 to 4 and 6 to 9 is kind 12 swapped for a random pick of 10, 11,
        // 12 or 16.
        switch (GameScene.mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
                break;
            default:
                {
                    byte[] substituteKinds = {10, 11, 12, 16};
                    if (kind == 12) {
                        kind = substituteKinds[game.randomBelow(4)];
                    }
                    break;
                }
        }

        // The record's level is overwritten here: 1 in mode 6, and otherwise the hero's level plus
        // 1 to 5. Only kind 18 reads the record's level back.
        if (GameScene.mode == 6) {
            level = 1;
        } else {
            level = GameScene.player.level + GameScene.randomRange(1, 5);
        }

        maxHp = 60 + level * 20;
        switch (kind) {
            // Kind 3 sets action as well as pendingState, so it enters state 10 without a frame
            // reset.
            case 3:
                action = 10;
                setState((byte) 10);
                break;
            case 10:
                patrolRange = 200;
                setState((byte) 21);
                moveSpeed = 4;
                facing = true;
                break;
            case 11:
                patrolRange = 200;
                setState((byte) 21);
                moveSpeed = 2;
                facing = true;
                break;
            case 12:
                patrolRange = 200;
                setState((byte) 21);
                moveSpeed = 4;
                facing = true;
                break;
            // Kind 16 queues no state and stays idle.
            case 16:
                patrolRange = 200;
                moveSpeed = 4;
                facing = true;
                break;
            case 17:
                // Kinds 17, 18 and 19 return early with fixed health and their own attack and
                // defense, skipping the shared formulas at the end.
                maxHp = 2000;
                patrolRange = 200;
                moveSpeed = 4;
                facing = true;
                maxMp = 60 + level * 5;
                attack = 120;
                defense = 100;
                xp = 4 * level;
                hp = maxHp;
                return;
            case 18:
                setState((byte) 9);
                patrolRange = 200;
                moveSpeed = 4;
                facing = true;
                level = data[4];
                maxHp = 3000;
                maxMp = 60 + level * 5;
                attack = level * 10;
                defense = level * 5;
                xp = 6 * level;
                hp = maxHp;
                // Prints the boss maximum hp to standard output.
                System.out.println(new StringBuffer().append("hp_max:").append(maxHp).toString());
                return;
            case 19:
                maxHp = 6000;
                patrolRange = 200;
                moveSpeed = 4;
                facing = true;
                maxMp = 60 + level * 5;
                attack = 400;
                defense = 250;
                xp = 4 * level;
                hp = maxHp;
                return;
            default:
                setState((byte) 21);
                moveSpeed = 6;
                break;
        }

        // Shared formulas for the other kinds. Level 6 gives maxHp 180, maxMp 90, attack 53,
        // defense 30 and an xp reward of 24.
        maxMp = 60 + level * 5;
        attack = 5 + level * 8;
        defense = level * 5;
        xp = 4 * level;
        hp = maxHp;
    }

    /**
     * AI variant where an idle actor is always alert, so it attacks as soon as the target is in
     * range. A walking actor attacks only if it already faces the target; facing true requires the
     * target's centre to be at smaller x.
     */
    public void checkAttackHit(Player suspect, Sprite target, int maxDist) {
        if (game.scripted) {
            return;
        }
        if (hp <= 0) {
            return;
        }

        int sx2 = suspect.x + suspect.width / 2;
        int tx2 = target.x + target.width / 2;

        switch (suspect.action) {
            case 9:
                alerted = true;
                if (java.lang.Math.abs(target.x - suspect.x) < maxDist
                        && java.lang.Math.abs(target.y - suspect.y) < 20
                        && alerted
                        && java.lang.Math.abs(sx2 - tx2) < maxDist) {
                    if (sx2 > tx2) {
                        facing = true;
                        actionTimer = 0;
                        setState((byte) 24);
                        alerted = false;
                        return;
                    }
                    if (sx2 < tx2) {
                        facing = false;
                        actionTimer = 0;
                        alerted = false;
                        setState((byte) 24);
                        return;
                    }
                }
                break;
            case 17:
                alerted = true;
                break;
            case 21:
                moveWithGravity(facing ? -moveSpeed : moveSpeed, 5);
                if (actionTimer > 15) {
                    alerted = true;
                }
                if (++actionTimer >= thinkDelay) {
                    actionTimer = 0;
                    alerted = true;
                    thinkDelay = GameScene.randomRange(30, 50);
                    if (GameScene.chance(50)) {
                        setState((byte) 42);
                    }
                }
                if (java.lang.Math.abs(target.x - suspect.x) < maxDist
                        && java.lang.Math.abs(target.y - suspect.y) < 20
                        && alerted
                        && java.lang.Math.abs(sx2 - tx2) < maxDist) {
                    if (sx2 > tx2 && facing) {
                        facing = true;
                        actionTimer = 0;
                        setState((byte) 24);
                        alerted = false;
                        return;
                    }
                    if (sx2 < tx2 && !facing) {
                        facing = false;
                        actionTimer = 0;
                        alerted = false;
                        setState((byte) 24);
                        return;
                    }
                }
                break;
            case 42:
                if (++actionTimer >= 15) {
                    actionTimer = 0;
                    setState((byte) 21);
                    if (sx2 > homeX + patrolRange) {
                        facing = true;
                    } else if (sx2 < homeX) {
                        facing = false;
                    } else {
                        if (GameScene.chance(50)) {
                            facing = !facing;
                        }
                    }
                }
                alerted = true;
                break;
            default:
                break;
        }
    }

    /**
     * AI for kinds 10, 11, 12 and 16. An idle or walking actor attacks with state 24 once alert
     * and within range, turning toward the target first. Walking also keeps gravity on and may
     * pause on a 50% roll every thinkDelay ticks. A pause lasts 15 ticks and then resumes the walk
     * toward the home range.
     */
    public void updateWalkerAi(Player suspect, Sprite target, int maxDist) {
        if (game.scripted) {
            return;
        }
        if (hp <= 0) {
            return;
        }

        int sx2 = suspect.x + suspect.width / 2;
        int tx2 = target.x + target.width / 2;

        switch (suspect.action) {
            case 9:
                if (java.lang.Math.abs(target.x - suspect.x) < maxDist
                        && java.lang.Math.abs(target.y - suspect.y) < 20
                        && alerted
                        && java.lang.Math.abs(sx2 - tx2) < maxDist) {
                    if (sx2 > tx2) {
                        facing = true;
                        actionTimer = 0;
                        setState((byte) 24);
                        alerted = false;
                        return;
                    }
                    if (sx2 < tx2) {
                        facing = false;
                        actionTimer = 0;
                        alerted = false;
                        setState((byte) 24);
                        return;
                    }
                }
                break;
            case 17:
                alerted = true;
                break;
            case 21:
                moveWithGravity(facing ? -moveSpeed : moveSpeed, 5);
                if (actionTimer > 15) {
                    alerted = true;
                }
                if (++actionTimer >= thinkDelay) {
                    actionTimer = 0;
                    alerted = true;
                    thinkDelay = GameScene.randomRange(30, 50);
                    if (GameScene.chance(50)) {
                        setState((byte) 42);
                    }
                }
                if (java.lang.Math.abs(target.x - suspect.x) < maxDist
                        && java.lang.Math.abs(target.y - suspect.y) < 20
                        && alerted
                        && java.lang.Math.abs(sx2 - tx2) < maxDist) {
                    if (sx2 > tx2) {
                        facing = true;
                        actionTimer = 0;
                        setState((byte) 24);
                        alerted = false;
                        return;
                    }
                    if (sx2 < tx2) {
                        facing = false;
                        actionTimer = 0;
                        alerted = false;
                        setState((byte) 24);
                        return;
                    }
                }
                break;
            case 42:
                if (++actionTimer >= 15) {
                    actionTimer = 0;
                    setState((byte) 21);
                    if (sx2 > homeX + patrolRange) {
                        facing = true;
                    } else if (sx2 < homeX) {
                        facing = false;
                    } else {
                        if (GameScene.chance(50)) {
                            facing = !facing;
                        }
                    }
                    // on screen: turn towards the target
                    if (isOnScreen(x, y)) {
                        if (sx2 > tx2) {
                            facing = true;
                        } else {
                            facing = false;
                        }
                    }
                }
                alerted = true;
                break;
            default:
                break;
        }
    }

    /**
     * Reports whether a box of this actor's size at the given point is on screen, with 36 passed
     * to Painter as a margin.
     */
    public boolean isOnScreen(int px, int py) {
        if (Painter.isOnScreen(px, py, width, height, 36)) {
            return true;
        }
        return false;
    }

    /**
     * True when vy lies within range of vx, inclusive, and ty differs from tx by less than 10.
     * With vx 100 and range 30, vy may be 70 to 130.
     */
    public boolean isInRange(int vx, int vy, int range, int tx, int ty) {
        if (vy <= vx + range && vy >= vx - range) {
            if (java.lang.Math.abs(ty - tx) < 10) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Strict test: a distance equal to range counts as outside.
     */
    public boolean isWithin(int first, int second, int range) {
        if (java.lang.Math.abs(first - second) < range) {
            return true;
        }
        return false;
    }

    /**
     * Enemy movement with the same vertical, slope and clamping rules as moveBy, but without actor
     * or door checks. When the feet or head would meet a wall, the actor reverses facing but still
     * takes the horizontal step. Map clamping depends only on scene state 7.
     */
    public void moveWithGravity(int moveX, int moveY) {
        updateHitbox();
        TileMapLevel tileMap = GameScene.camera;
        // leading edge of the sprite after the horizontal move
        int nextX = x + moveX + (moveX < 0 ? 0 : moveX == 0 ? facing ? 0 : width : width);
        if (tileMap.isFree(nextX, y) && tileMap.isFree(nextX, y - height)) {
            // walkers turn around at ledges and slopes
            if (GameScene.camera.isPassable(nextX, y + moveY)
                    && !GameScene.camera.isSlopeRisingRight(x + moveX, y + moveY)
                    && !GameScene.camera.isSlopeRisingRight(x + moveX + width, y + moveY)
                    && !GameScene.camera.isSlopeFallingRight(x + moveX, y + moveY)
                    && !GameScene.camera.isSlopeFallingRight(x + moveX + width, y + moveY)
                    && !GameScene.camera.isSlopeRisingRight(nextX, y + moveY - height)
                    && !GameScene.camera.isSlopeFallingRight(nextX, y + moveY - height)
                    && action == 21 && moveX != 0) {
                // When the ground ahead is passable or a slope is near while walking, the actor
                // reverses facing and still takes the step, which returns it next tick before it
                // goes over.
                facing = !facing;
                x += moveX;
                return;
            }
            if (GameScene.camera.isFree(nextX, y)) {
                x += moveX;
            } else if (moveX < 0) {
                x = (short) ((x + nextX) / TileMapLevel.tileWidth * TileMapLevel.tileWidth + TileMapLevel.tileWidth);
            } else {
                x = (short) ((x + nextX) / TileMapLevel.tileWidth * TileMapLevel.tileWidth - width - 1);
            }
            if (moveY > 0) {
                if (tileMap.isPassable(x + 5, y + moveY) && tileMap.isPassable(x + width - 5, y + moveY)) {
                    if (tileMap.isClimbable(x + width / 2, y + moveY)) {
                        land();
                        y = (short) ((y + moveY) / TileMapLevel.tileHeight * TileMapLevel.tileHeight - 1);
                    } else {
                        y += moveY;
                        if (action != 15 && action != 7
                            && action != 17
                            && action != 8
                            && action != 40) {
                            startFall = true;
                        }
                    }
                } else {
                    land();
                    y = (short) ((y + moveY) / TileMapLevel.tileHeight * TileMapLevel.tileHeight - 1);
                }
            } else if (moveY < 0) {
                if (tileMap.isOpen(x, y + moveY - height) && tileMap.isOpen(x + width, y + moveY - height)) {
                    y += moveY;
                } else {
                    y = (short) ((y + moveY - height) / TileMapLevel.tileHeight * TileMapLevel.tileHeight + TileMapLevel.tileHeight + height);
                    startFall = true;
                }
            }
            if (tileMap.isSlopeRisingRight(x + width / 2, y) && moveY > 0) {
                land();
                y = (short) (y / 24 * 24 + 24 - (x + width / 2) % 24 - 1);
            } else if (tileMap.isSlopeFallingRight(x + width / 2, y) && moveY > 0) {
                land();
                y = (short) (y / 24 * 24 + (x + width / 2) % 24 - 1);
            } else if (startFall) {
                setState((byte) 15);
            }
            startFall = false;
            if (MainCanvas.sceneState == 7) {
                if (GameScene.camera.boundsSet) {
                    x = (short) java.lang.Math.max(TileMapLevel.scrollX, x);
                } else {
                    x = (short) java.lang.Math.max(0, x);
                }
                x = (short) java.lang.Math.min(x, TileMapLevel.mapSize[0] * 24 - width);
                y = (short) java.lang.Math.max(10, y);
            }
            // At either map edge the actor turns back into the map; facing true moves toward
            // smaller x, so at x 0 it turns to false.
            if (x == 0 && facing) {
                facing = false;
            }
            if (x == TileMapLevel.mapSize[0] * 24 - width && !facing) {
                facing = true;
            }
            return;
        }
        facing = !facing;
        x += moveX;
    }

    /**
     * Any held horizontal key turns drift on. Only a settled idle hero, with no state change
     * pending, starts walking from held keys. If both directions are held, the keys for facing
     * true win.
     */
    public void updateFacing() {
        if (MainCanvas.isFlagSet(52) || MainCanvas.isFlagSet(-3) || MainCanvas.isFlagSet(54) || MainCanvas.isFlagSet(-4)) {
            pressing = true;
        }
        if (action == 9 && pendingState == 9) {
            if (!MainCanvas.isFlagSet(52) && !MainCanvas.isFlagSet(-3)) {
                if (MainCanvas.isFlagSet(54) || MainCanvas.isFlagSet(-4)) {
                    facing = false;
                    setState((byte) 21);
                }
            } else {
                facing = true;
                setState((byte) 21);
            }
        }
    }
}
