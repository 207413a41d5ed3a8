/*
 * Holds one level's tile grid, its object tables (traps, doors with switches, moving platforms,
 * decorations) and a camera kept in static fields, and answers tile queries for collision. load(i)
 * clears the tables, refills them per level or per engine.mode, reads the map file with loadMap
 * and then places the camera; the camera step must come after loadMap because the clamps need the
 * map's size. Cells are bytes whose low six bits index tileFlags and tileNames and whose top two
 * bits are a transform, and tileAt turns pixel coordinates into a cell whose flag bits the isX
 * queries test. The update methods (animateTraps, updateMovers, updateDoors, updateAnimations)
 * change table rows in place, while paint draws tiles, backgrounds and each table. followTarget,
 * moveCamera, clampScroll and updateScroll move the static scrollX and scrollY and clamp them to
 * the map's pixel size.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The view size, tile size, map size and scroll fields are static and shared by every instance, so
 * loading a map in one instance changes what the static helpers such as drawRow and drawBand see.
 */
public final class TileMapLevel
{
    static final int ZERO = 0;

    /**
     * Set only by the constructor; drawTiles, drawRow, drawBand and every scroll clamp read them,
     * and the clamps subtract them from the map's size in pixels.
     */
    static int viewWidth;
    static int viewHeight;
    /**
     * Read as signed bytes from the map file by loadMap; tileAt and drawTiles divide by them, so
     * any tile query or tile draw needs a map loaded first.
     */
    static byte tileWidth;
    static byte tileHeight;
    /**
     * [0] is the column count and [1] the row count, each 0..255 after unsigned(). tileData is
     * stored column by column, so cell (col, row) sits at col * mapSize[1] + row; with 20 rows,
     * cell (3, 5) is at index 65.
     */
    static int[] mapSize = new int[2];
    /**
     * Per-tile bit sets indexed by a cell's low six bits. The queries below test bit 2
     * (isSideTrigger), 3 (isSolidWater), 11 (isClimbable), 12 (both slope tests), 13 (isOpen), 14
     * (isFree) and 15 (isPassable).
     */
    short[] tileFlags;
    /**
     * Read from the map file in the same order as tileFlags and handed to Painter.loadImageSet by
     * load.
     */
    String[] tileNames;
    /**
     * Left and top edge of the view in world pixels. Most writers clamp them into 0..(map size in
     * pixels minus view size); setScroll, resetY and the forced value in load do not.
     */
    static int scrollX;
    static int scrollY;
    /**
     * Top y for the player while standing on a mover: hitTestMovers stores the hit mover's y minus
     * 20.
     */
    int moverStandY;
    short spareX;
    short spareV;
    short spareY;
    byte spareByte;
    /**
     * One byte per cell: bits 0..5 pick the tile (getTileIndex), bits 6..7 the transform
     * (getFlag), and -1 marks an empty cell that drawTiles skips and the tile queries treat as
     * empty.
     */
    byte[] tileData;
    /**
     * Selects the tables in initTrapsAndDoors and initMovers, the background in paintBackground
     * and the camera offsets in followTarget; initLayout keys on engine.mode instead.
     */
    byte levelId;
    GameScene engine;
    short[][] traps;
    short[][] movers;
    /**
     * Per-tick movement of the mover being ridden, set by updateMovers and zeroed when
     * hitTestMovers finds no mover under the player.
     */
    int moveDx = 0;
    int moveDy = 0;
    /**
     * Index of the mover last hit by hitTestMovers. It starts at 0 and a miss leaves it unchanged,
     * so updateMovers keeps writing that mover's step into moveDx and moveDy.
     */
    byte riddenMover = 0;
    /**
     * Rows {doorX, doorY, switchX, switchY, state, counter}: updateDoors draws the door at the
     * first pair and the switch at the second, triggerStart tests the switch pair and
     * hitsClosedDoor tests the door pair.
     */
    short[][] doors;
    /**
     * Row of the closed door found by the latest successful hitsClosedDoor call; a failed call
     * leaves it unchanged.
     */
    int hitIndex;
    /**
     * Horizontal offset of drawScrollingBackground, kept in (-w, 0] for image width w. Being
     * static, it is shared, and every call advances the same offset.
     */
    static int bgOffset = 0;
    /**
     * Rows {x, y, image id}, drawn one image per row by drawFrames.
     */
    short[][] decor;
    /**
     * Frames of camera shake left; updateScroll counts it down to 0.
     */
    static byte shakeTimer = 0;
    /**
     * Pixels the camera moves per call in followTarget and moveCamera while the target is more
     * than 15 pixels from its resting spot.
     */
    public static final byte moveStep = 15;
    /**
     * When true, followTarget and moveCamera clamp scrollX into minX..maxX - 240, and
     * paintBackground stops drawing the selector.
     */
    boolean boundsSet;
    /**
     * Lets checkEdge lock the camera only once per level; load resets it.
     */
    boolean edgeReached;
    short[][] spareObjects;
    /**
     * Set by checkEdge to the same left edge it hands to setBounds.
     */
    int anchorX;
    /**
     * Bounds from setBounds: minX is the leftmost scrollX, maxX is minX plus the width passed in,
     * and targetY keeps that width.
     */
    int minX;
    int maxX;
    int targetY;
    boolean enabled = true;
    /**
     * Names compared against the file name in loadMap.
     */
    public static final String[] LEVEL_FILES = {"m0", "m1", "m10", "m11", "m12", "m13", "m14", "m15", "m16", "m17",
            "m18", "m19", "m2", "m20", "m21", "m22", "m23", "m3", "m4", "m5", "m6", "m7", "m8", "m9"};
    /**
     * Rows {x, y, kind, speed, frame}, moved and drawn by updateEnemies from paint.
     */
    short[][] bridges;
    short[][] waves;
    /**
     * Rows {x, y, kind, counter}, driven by updateAnimations from paint.
     */
    short[][] rocks;

    /**
     * Writes the static view size and resets the camera, so constructing a second level object
     * changes the view size seen by every other one.
     */
    public TileMapLevel(final int w, final int h, GameScene engine)
    {
        TileMapLevel.viewWidth = w;
        TileMapLevel.viewHeight = h;
        TileMapLevel.setScroll(0, 0);
        this.engine = engine;
    }

    /**
     * Drops the previous level's tables and tile grid so load starts from null. Levels with no
     * entry in initTrapsAndDoors, initMovers or initLayout then keep null, and the draw and update
     * methods skip them. tileFlags and tileNames are replaced by loadMap instead.
     */
    public void releaseArrays()
    {
        bridges = null;
        traps = null;
        tileData = null;
        decor = null;
        rocks = null;
        movers = null;
        doors = null;
        System.gc();
    }

    public static void setScroll(final int x, final int y)
    {
        TileMapLevel.scrollX = x;
        TileMapLevel.scrollY = y;
    }

    /**
     * Order matters. The tables are released before the init methods so stale rows cannot carry
     * over, and loadMap must finish before the scroll clamps because mapSize and the tile size
     * come from the file. The camera then goes to the player and is clamped. Level 0 starts at the
     * bottom of the map instead, and while engine.scriptDone[0] is 0 scrollX is forced to 230.
     */
    public void load(final int i)
    {
        this.levelId = (byte) i;
        this.releaseArrays();
        this.boundsSet = false;
        this.edgeReached = false;
        this.initLayout();
        this.initTrapsAndDoors();
        this.initMovers();
        // Builds names such as m7.dat for level 7.
        this.loadMap("m" + this.levelId + ".dat");
        Painter.loadImageSet(this.tileNames, 1);
        // Once the script is done, the camera lines up horizontally on the player, who then sits
        // centerOffsetX pixels from the left edge.
        if (this.engine.scriptDone[0] != 0)
        {
            TileMapLevel.scrollX = engine.player.x - this.centerOffsetX;
        }
        // Clamps to 0..map width minus view width. max runs first, so on a map narrower than the
        // view the min wins and scrollX goes negative.
        TileMapLevel.scrollX = ((short) Math.max(TileMapLevel.scrollX, 0));
        TileMapLevel.scrollX = ((short) Math.min(TileMapLevel.scrollX,
                (TileMapLevel.mapSize[0] * TileMapLevel.tileWidth) - TileMapLevel.viewWidth));
        // Level 0 starts with the bottom of the map in view: a 20-row map gives 20 * 24 - 320 =
        // 160. The 24 and 320 are fixed here and are not read from tileHeight and viewHeight.
        if (this.levelId == 0)
        {
            scrollY = TileMapLevel.mapSize[1] * 24 - 320;
        } else
        {
            // Other levels place both axes on the player through clampScroll.
            this.clampScroll(engine.player.x, engine.player.y, engine.player.facing);
        }
        if (this.engine.scriptDone[0] == 0)
        {
            // Set after every clamp, so this value is never clamped.
            TileMapLevel.scrollX = 230;
        }
        System.out.println("setOffX=" + TileMapLevel.scrollX + "   " + engine.player.x);
    }

    // Moving platforms: x, y, step counter, direction, dx, dy, steps before turning back
    public void initMovers()
    {
        // Levels without a case keep null, and updateMovers, hitTestMovers and drawMovers then
        // return at once.
        this.movers = null;
        switch (this.levelId)
        {
            case 4:
                // Level 4: each mover steps 4 pixels right per tick for 40 ticks, sweeping 160
                // pixels before it turns back; the fourth turns after 38 ticks, which is 152
                // pixels.
                this.movers = new short[][] {
                        {440, 250, 0, 0, 4, 0, 40, 0}, {1224, 120, 0, 0, 4, 0, 40, 0},
                        {2163, 150, 0, 0, 4, 0, 40, 0}, {1230, 273, 0, 0, 4, 0, 38, 0},
                        {2178, 297, 0, 0, 4, 0, 40, 0}
                };
                break;

            case 8:
                this.movers = new short[][] { {990, 170, 0, 0, 4, 0, 40, 0} };
                break;

            case 9:
                this.movers = new short[][] { {2550, 330, 0, 0, 4, 0, 40, 0} };
                break;

            case 13:
                this.movers = new short[][] { {240, 240, 0, 0, 4, 0, 30, 0} };
                break;

            case 18:
                this.movers = new short[][] { {1210, 130, 0, 0, 4, 0, 80, 0} };
                break;

            case 22:
                // Level 22 movers travel vertically, 4 pixels up per tick; the first goes 15
                // ticks, 60 pixels, before heading back down.
                this.movers = new short[][] {
                        {70, 2850, 0, 0, 0, -4, 15, 1}, {90, 2180, 0, 0, 0, -4, 30, 1},
                        {120, 1430, 0, 0, 0, -4, 30, 1}, {60, 380, 0, 0, 0, -4, 25, 1}
                };
                break;

            default:
                break;
        }
    }

    /**
     * Puts (x, y) centerOffsetX from the view's left and centerOffsetY from its top, then clamps
     * each axis into the map. Example with offsets 80 and 240: x = 500 gives scrollX 420 if the
     * map is wide enough. gotFlipped is not read here.
     */
    public void clampScroll(final int x, final int y, final boolean gotFlipped)
    {
        TileMapLevel.scrollX = (short) (x - this.centerOffsetX);
        TileMapLevel.scrollX = (short) Math.max(TileMapLevel.scrollX, 0);
        TileMapLevel.scrollX = (short) Math.min(TileMapLevel.scrollX,
                TileMapLevel.mapSize[0] * TileMapLevel.tileWidth - TileMapLevel.viewWidth);
        TileMapLevel.scrollY = (short) (y - this.centerOffsetY);
        TileMapLevel.scrollY = (short) Math.max(TileMapLevel.scrollY, 0);
        TileMapLevel.scrollY = (short) Math.min(TileMapLevel.scrollY,
                TileMapLevel.mapSize[1] * TileMapLevel.tileHeight - TileMapLevel.viewHeight);
    }

    /**
     * Rows are {x, y, -, state, counter, frame}, read by drawTraps, animateTraps and
     * checkTrapDamage. Most rows start at state 2 with counter 10, which is ten ticks into the
     * harmful phase. Unlisted levels keep both tables null, while levels 14 to 19 get an empty
     * table.
     */
    public void initTrapsAndDoors()
    {
        // Both tables are cleared first, so levels outside the switch keep null.
        this.traps = null;
        this.doors = null;
        switch (this.levelId)
        {
            default:
                return;

            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
                // An empty table, unlike null, passes the null checks, and the loops then run zero
                // times.
                traps = new short[][] {};
                return;

            case 2:
            {
                // Door at (2548, 294) with its switch at (2039, 124), starting closed in state 0
                // with counter 0.
                this.doors = (new short[][] {
                        {
                                2548, 294, 2039, 124, 0, 0
                        }
                });
                this.traps = (new short[][] {
                        {
                                1759, 207, 0, 2, 10, 0
                        }, {
                        2103, 125, 0, 2, 10, 0
                }, {
                        2334, 200, 0, 2, 10, 0
                }, {
                        1270, 296, 0, 2, 10, 0
                }, {
                        709, 294, 0, 2, 10, 0
                }, {
                        627, 294, 0, 2, 10, 0
                }, {
                        2122, 271, 0, 2, 10, 0
                }, {
                        2136, 271, 0, 2, 10, 0
                }
                });
                return;
            }

            case 3:
            {
                this.doors = (new short[][] {
                        {
                                2315, 270, 1623, 125, 0, 0
                        }
                });
                this.traps = (new short[][] {
                        {
                                2414, 342, 0, 2, 10, 0
                        }, {2428, 342, 0, 2, 10, 0}, {2071, 246, 0, 2, 10, 0}, {
                        2085, 246, 0, 2, 10, 0
                }, {
                        1713, 126, 0, 2, 10, 0
                }, {1727, 126, 0, 2, 10, 0}, {
                        1227, 223, 0, 2, 10, 0
                }, {1241, 223, 0, 2, 10, 0}, {
                        1388, 103, 0, 2, 10, 0
                }, {1402, 103, 0, 2, 10, 0}, {
                        1643, 341, 0, 2, 10, 0
                }, {1657, 341, 0, 2, 10, 0}, {
                        404, 270, 0, 2, 10, 0
                }, {418, 270, 0, 2, 10, 0}, {
                        945, 270, 0, 2, 10, 0
                }, {959, 270, 0, 2, 10, 0}
                });
                return;
            }

            case 4:
            {
                this.doors = (new short[][] {
                        {
                                2505, 175, 2515, 293, 0, 0
                        }
                });
                // Level 4 traps start in state 0 with counter 10, so they stay safe for 20 more
                // ticks before the warning frame.
                this.traps = (new short[][] {
                        {
                                1600, 246, 0, 0, 10, 0
                        }, {1614, 246, 0, 0, 10, 0}, {
                        1710, 245, 0, 0, 10, 0
                }, {1724, 245, 0, 0, 10, 0}, {
                        1878, 101, 0, 0, 10, 0
                }, {1864, 101, 0, 0, 10, 0}, {
                        1743, 101, 0, 0, 10, 0
                }, {1757, 101, 0, 0, 10, 0}, {
                        905, 198, 0, 0, 10, 0
                }, {919, 198, 0, 0, 10, 0}, {
                        998, 198, 0, 0, 10, 0
                }, {1012, 198, 0, 0, 10, 0}
                });
                return;
            }

            case 5:
            {
                this.traps = (new short[][] {
                        {
                                270, 246, 0, 0, 10, 0
                        }, {284, 246, 0, 0, 10, 0}
                });
                return;
            }

            case 6:
            {
                this.doors = (new short[][] {
                        {
                                2676, 271, 2206, 173, 0, 0
                        }
                });
                // One trap here starts in state 2 while the others start in state 0, so it runs
                // out of step with them.
                this.traps = (new short[][] {
                        {
                                2088, 175, 0, 0, 10, 0
                        }, {1839, 200, 0, 2, 10, 0}, {1636, 224, 0, 0, 10, 0}, {
                        630, 246, 0, 0, 10, 0
                }
                });
                return;
            }

            case 7:
            {
                this.doors = (new short[][] {
                        {
                                2399, 173, 1700, 125, 0, 0
                        }
                });
                this.traps = (new short[][] {
                        {
                                2149, 245, 0, 0, 10, 0
                        }, {2078, 244, 0, 0, 10, 0}, {1574, 341, 0, 0, 10, 0}, {
                        1588, 341, 0, 0, 10, 0
                }, {
                        880, 174, 0, 0, 10, 0
                }, {894, 174, 0, 0, 10, 0}, {
                        973, 175, 0, 0, 10, 0
                }, {987, 175, 0, 0, 10, 0}, {
                        597, 246, 0, 0, 10, 0
                }, {611, 246, 0, 0, 10, 0}, {
                        668, 246, 0, 0, 10, 0
                }, {682, 246, 0, 0, 10, 0}
                });
                return;
            }

            case 8:
            {
                this.doors = (new short[][] {
                        {
                                2762, 317, 2430, 221, 0, 0
                        }
                });
                this.traps = (new short[][] {
                        {
                                2225, 221, 0, 0, 10, 0
                        }, {2239, 221, 0, 0, 10, 0}, {
                        2322, 221, 0, 0, 10, 0
                }, {2336, 221, 0, 0, 10, 0}, {
                        1857, 221, 0, 0, 10, 0
                }, {1871, 221, 0, 0, 10, 0}, {
                        1938, 221, 0, 0, 10, 0
                }, {1952, 221, 0, 0, 10, 0}, {
                        1492, 173, 0, 0, 10, 0
                }, {1506, 173, 0, 0, 10, 0}, {
                        1592, 173, 0, 0, 10, 0
                }, {1606, 173, 0, 0, 10, 0}, {
                        1242, 246, 0, 0, 10, 0
                }, {1256, 246, 0, 0, 10, 0}, {
                        457, 246, 0, 0, 10, 0
                }, {531, 318, 0, 0, 10, 0}, {502, 149, 0, 0, 10, 0}
                });
                return;
            }

            case 9:
            {
                this.doors = (new short[][] {
                        {
                                2905, 294, 2385, 197, 0, 0
                        }
                });
                this.traps = (new short[][] {
                        {
                                2404, 342, 0, 0, 10, 0
                        }, {2418, 342, 0, 0, 10, 0}, {
                        2180, 270, 0, 0, 10, 0
                }, {2194, 270, 0, 0, 10, 0}, {
                        2127, 366, 0, 0, 10, 0
                }, {2141, 366, 0, 0, 10, 0}, {
                        2231, 367, 0, 0, 10, 0
                }, {2245, 367, 0, 0, 10, 0}, {
                        1888, 246, 0, 0, 10, 0
                }, {1128, 173, 0, 0, 10, 0}, {
                        1202, 173, 0, 0, 10, 0
                }, {733, 247, 0, 0, 10, 0}, {
                        719, 247, 0, 0, 10, 0
                }
                });
                return;
            }
        }
    }

    public void drawTraps(final short[][] item)
    {
        if (item == null)
        {
            return;
        }
        // Source rectangles {x, y, w, h} for three 14x19 frames. A row's column 5 picks one and
        // must stay 0..2, which animateTraps ensures.
        final int drawTable[][] = {
                { 0, 0, 14, 19 }, { 13, 0, 14, 19 }, { 26, 0, 14, 19 }
        };
        for (int i = 0; i < item.length; i++)
        {
            // switch(0) always takes case 0, so every row is drawn the same way.
            switch (0)
            {
                case 0:
                    Painter.drawImage(126, item[i][0], item[i][1], drawTable[item[i][5]], 36, (byte) 0, 18);
                    break;
            }
        }
    }

    /**
     * Each call advances every trap's counter once. The cycle is state 0 for 30 ticks (frame 2),
     * state 1 for 2 (frame 1), state 2 for 20 (frame 0) and state 3 for 2 (frame 1), 54 ticks in
     * all. The counter rises before the test, so a state entered at counter 0 lasts exactly its
     * limit, and a row starting at state 2 with counter 10 spends 10 more ticks there.
     */
    public void animateTraps(final short[][] item)
    {
        if (item == null)
        {
            return;
        }
        for (int i = 0; i < item.length; i++)
        {
            switch (0)
            {
                case 0:
                    switch (item[i][3])
                    {
                        case 0:
                            item[i][5] = 2;
                            if (++item[i][4] >= 30)
                            {
                                item[i][4] = 0;
                                item[i][3] = 1;
                            }
                            break;

                        case 1:
                            item[i][5] = 1;
                            if (++item[i][4] >= 2)
                            {
                                item[i][4] = 0;
                                item[i][3] = 2;
                            }
                            break;

                        case 2:
                            item[i][5] = 0;
                            if (++item[i][4] >= 20)
                            {
                                item[i][4] = 0;
                                item[i][3] = 3;
                            }
                            break;

                        case 3:
                            item[i][5] = 1;
                            if (++item[i][4] >= 2)
                            {
                                item[i][4] = 0;
                                item[i][3] = 0;
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Damage is dealt only during state 2 of the animateTraps cycle. The 13x19 hit box roughly
     * matches a drawn frame, and damage repeats on every call while the overlap lasts.
     */
    public void checkTrapDamage(final short[][] items)
    {
        if (items == null)
        {
            return;
        }
        for (int i = 0; i < items.length; i++)
        {
            switch (0)
            {
                case 0:
                    if (items[i][3] == 2)
                    {
                        if (Painter.hitTestSprite(engine.player, items[i][0], items[i][1], 13, 19))
                        {
                            engine.player.takeDamage(20, 0);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Draws the movers with one fixed image; the switch always takes the default branch.
     */
    public void drawMovers(final short[][] item)
    {
        if (item == null)
        {
            return;
        }
        for (int i = 0; i < item.length; i++)
        {
            switch (1)
            {
                case 0:
                    break;

                default:
                    Painter.drawImage(17, item[i][0], item[i][1], 36, (byte) 0, 20);
                    break;
            }
        }
    }

    /**
     * Each call moves every mover one step: forward by (dx, dy) in state 0 and back in state 1.
     * Column 2 counts the steps and the state flips when the count equals column 6. The equality
     * test needs the counter to start below column 6; the tables start it at 0.
     */
    public void updateMovers()
    {
        if (this.movers == null)
        {
            return;
        }
        for (int i = 0; i < this.movers.length; i++)
        {
            switch (this.movers[i][3])
            {
                case 0:
                    this.movers[i][0] += this.movers[i][4];
                    this.movers[i][1] += this.movers[i][5];
                    // The mover last picked by hitTestMovers hands its movement to moveDx/moveDy
                    // so the player can be carried with it. In state 1 the handed value is negated
                    // to match the reverse movement.
                    if (this.riddenMover == i)
                    {
                        this.moveDx = this.movers[i][4];
                        this.moveDy = this.movers[i][5];
                    }
                    // With column 6 at 40 and dx 4, forward steps 1..40 carry the mover 160
                    // pixels; the 40th resets the counter and switches to state 1.
                    if (++this.movers[i][2] == this.movers[i][6])
                    {
                        this.movers[i][2] = 0;
                        this.movers[i][3] = 1;
                    }
                    break;

                case 1:
                    // The reverse leg retraces the same number of steps, so a mover swings between
                    // its start and its start plus column 6 times (dx, dy).
                    this.movers[i][0] -= this.movers[i][4];
                    this.movers[i][1] -= this.movers[i][5];
                    if (++this.movers[i][2] == this.movers[i][6])
                    {
                        this.movers[i][2] = 0;
                        this.movers[i][3] = 0;
                    }
                    if (this.riddenMover == i)
                    {
                        this.moveDx = -this.movers[i][4];
                        this.moveDy = -this.movers[i][5];
                    }
                    break;
            }
        }
    }

    /**
     * Tests a box the player's width and half their height at (i, j) against a 48x20 box 4 pixels
     * above each mover's y, in table order, and the first overlap wins. A hit records the stand
     * height and mover index and sets Player.FOOT_OFFSET to 5. No hit sets it back to 10 and stops
     * carrying the player by clearing moveDx and moveDy.
     */
    public boolean hitTestMovers(final int i, final int j)
    {
        if (this.movers == null)
        {
            return false;
        }
        for (byte index = 0; index < this.movers.length; index = (byte) (index + 1))
        {
            // Every riddenMover value reaches the same branch, so each mover is tested alike.
            switch (this.riddenMover)
            {
                case 0:
                default:
                    if (!Painter.rectOverlaps(i, j, engine.player.width, engine.player.height / 2, this.movers[index][0],
                            this.movers[index][1] - 4, 48, 20 + 0))
                    {
                        continue;
                    }
                    this.moverStandY = this.movers[index][1] - 20;
                    this.riddenMover = index;
                    Player.FOOT_OFFSET = 5;
                    return true;
            }
        }
        Player.FOOT_OFFSET = 10;
        this.moveDx = 0;
        this.moveDy = 0;
        return false;
    }

    /**
     * Door state machine in column 4. In state 0 the door stays closed and an indicator bobs over
     * the switch. State 1 pans the camera to the door. In state 2 the door opens over counter
     * ticks: 1..4 closed, 5..7 half, 8..11 open, and after 11 it moves on. State 3 pans back to
     * the player and state 4 is idle. engine.doorPanning stays true during both pans, so followTarget
     * does not pull the camera back to the player.
     */
    public void updateDoors(final short[][] door)
    {

        if (door == null)
        {
            return;
        }
        // Source rectangles: 0..2 are the door at heights 69, 39 and 7, and 3 and 4 are the switch
        // frames, 22x13 while waiting and 22x9 afterwards.
        final int drawTable[][] =
                {
                        { 0, 0, 18, 69 }, { 18, 30, 18, 39 }, { 36, 62, 18, 7 }, { 0, 70, 22, 13 }, { 0, 84, 22, 9 }
                };
        for (int i = 0; i < door.length; i++)
        {
            switch (door[i][4])
            {
                case 0:
                    Painter.drawImage(127, door[i][0], door[i][1], drawTable[0], 36, (byte) 0, 18);
                    Painter.drawImage(127, door[i][2], door[i][3], drawTable[3], 36, (byte) 0, 18);
                    // frameCount % 4 moves the indicator down 0..3 pixels and then back to 0, a
                    // bob of four frames.
                    Painter.drawImage(76, door[i][2] + 2, door[i][3] - 25 + MainCanvas.frameCount % 4, 36, (byte) 0,
                            18);
                    break;

                case 1:
                    engine.doorPanning = true;
                    // moveCamera returns true once the door's x is within 15 pixels of its resting
                    // spot or the camera is pinned at either map end, so the pan ends even when
                    // the door cannot be centred.
                    if (this.moveCamera(door[i][0], door[i][1], false))
                    {
                        door[i][4] = 2;
                    }
                    Painter.drawImage(127, door[i][0], door[i][1], drawTable[0], 36, (byte) 0, 18);
                    Painter.drawImage(127, door[i][2], door[i][3], drawTable[4], 36, (byte) 0, 18);
                    break;

                case 2:
                    door[i][5]++;
                    if (door[i][5] >= 5)
                    {
                        if (door[i][5] < 8)
                        {
                            Painter.drawImage(127, door[i][0], door[i][1], drawTable[1], 36, (byte) 0, 18);
                        } else
                        {
                            Painter.drawImage(127, door[i][0], door[i][1], drawTable[2], 36, (byte) 0, 18);
                        }
                        if (door[i][5] > 10)
                        {
                            door[i][4] = 3;
                            door[i][5] = 0;
                            // Cleared here; state 3 sets doorPanning again on the next call for
                            // the pan back.
                            engine.doorPanning = false;
                        }
                    } else
                    {
                        Painter.drawImage(127, door[i][0], door[i][1], drawTable[0], 36, (byte) 0, 18);
                    }
                    Painter.drawImage(127, door[i][2], door[i][3], drawTable[4], 36, (byte) 0, 18);
                    break;

                case 3:
                    engine.doorPanning = true;
                    // Pans back toward the player. Once done, the door stays in idle state 4,
                    // drawn only as its switch frame, and no longer blocks in hitsClosedDoor.
                    if (moveCamera(engine.player.x, engine.player.y, false))
                    {
                        door[i][4] = 4;
                        engine.doorPanning = false;
                    }
                    Painter.drawImage(127, door[i][2], door[i][3], drawTable[4], 36, (byte) 0, 18);
                    break;

                case 4:
                    Painter.drawImage(127, door[i][2], door[i][3], drawTable[4], 36, (byte) 0, 18);
                    break;
            }
        }
    }

    /**
     * Only player actions 21, 31 and 9 can press the switch. Its 22x13 hit box matches the switch
     * frame drawn in state 0. A press puts the player in state 9, clears MainCanvas.flagBits and
     * starts the door's camera pan.
     */
    public void triggerStart(final short[][] trigger)
    {
        if (trigger == null)
        {
            return;
        }
        for (int i = 0; i < trigger.length; i++)
        {
            switch (0)
            {
                case 0:
                    // Only a door still in state 0 can be triggered, so one press starts the
                    // sequence once.
                    if (trigger[i][4] == 0)
                    {
                        if (engine.player.action == 21 || engine.player.action == 31 || engine.player.action == 9)
                        {
                            if (Painter.hitTestSprite(engine.player, trigger[i][2], trigger[i][3], 22, 13))
                            {
                                engine.player.setState((byte) 9);
                                MainCanvas.flagBits = 0;
                                trigger[i][4] = 1;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Tests a box the player's width and 10 pixels tall at (i, j) against a 20x109 box at each
     * door's position. Only state 0 counts, so the door stops blocking as soon as the switch is
     * pressed, while it is still drawn closed in state 1 and early in state 2.
     */
    public boolean hitsClosedDoor(final int i, final int j, final short[][] items)
    {
        if (items == null)
        {
            return false;
        }
        for (int k = 0; k < items.length; k++)
        {
            if (items[k][4] == 0)
            {
                if (Painter.rectOverlaps(i, j, engine.player.width, 10, items[k][0], items[k][1], 20, 109))
                {
                    this.hitIndex = k;
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasNothing(final short item[][])
    {
        if (item == null)
        {
            return false;
        }
        for (int i = 0; i < item.length; i++)
        {
            switch (0)
            {
                case 0:
                    break;
            }
        }
        return false;
    }

    /**
     * Draws image i as a strip at y = j on layer l and slides it left k pixels per call. Five
     * copies laid from scrollX + bgOffset cover five image widths. Example: a 100-wide image at k
     * = 2 wraps after 50 calls, when bgOffset reaches -100 and is brought back to 0.
     */
    public static void drawScrollingBackground(final int i, final int j, final int k, final int l)
    {
        final Image tmp = Painter.getImage(i);
        final int w = tmp.getWidth();
        final int h = tmp.getHeight();
        bgOffset -= k;
        if (bgOffset <= -w)
        {
            bgOffset += w;
        }
        for (int i1 = 0; i1 < 5; i1++)
        {
            Painter.drawImage(i, bgOffset + i1 * w + scrollX, j, 36, (byte) 0, l);
        }

    }

    /**
     * Draws a window of (viewWidth / tileWidth + 2) columns by (viewHeight / tileHeight + 2) rows,
     * starting at the cell that holds the view's top-left corner. For example, a 240x320 view with
     * 24-pixel tiles gives 12 by 15 cells. offset is that corner's index in the column-major grid.
     */
    public void drawTiles()
    {
        final int offset = (scrollX / tileWidth) * TileMapLevel.mapSize[1] + scrollY / TileMapLevel.tileHeight;
        int x1 = viewWidth / tileWidth + 2;
        int y1 = viewHeight / tileHeight + 2;
        for (int i1 = 0; i1 < x1; i1++)
        {
            // A column's cells are consecutive, so k1 walks down one column. Near the map's bottom
            // edge the run continues into the top of the next column, whose tiles are still drawn
            // at their own positions.
            for (int j1 = offset + i1 * TileMapLevel.mapSize[1], k1 = j1; k1 < j1 + y1; k1++)
            {
                // Guards only the two ends of the array, so indexes past the last column are
                // skipped.
                if (k1 >= this.tileData.length || k1 < 0)
                {
                    continue;
                }
                if (this.tileData[k1] == -1)
                {
                    continue;
                }
                final int l1 = getTileIndex(this.tileData[k1]);
                // Pixel position of the cell: the column (k1 / rows) gives x and the row (k1 %
                // rows) gives y.
                final int i2 = k1 /  TileMapLevel.mapSize[1] * TileMapLevel.tileHeight;
                final int j2 = k1 %  TileMapLevel.mapSize[1] * TileMapLevel.tileWidth;
                int k2 = 0;
                // getFlag always yields 0..3, so k2 ends equal to the cell's transform bits.
                switch (TileMapLevel.getFlag(this.tileData[k1]))
                {
                    case 0:
                        k2 = 0;
                        break;

                    case 1:
                        k2 = 1;
                        break;

                    case 2:
                        k2 = 2;
                        break;

                    case 3:
                        k2 = 3;
                        break;
                }
                // Tile images are numbered from 200 by tile index, and the whole tile-sized
                // rectangle from 0,0 is drawn with transform k2.
                Painter.drawImage(200 + l1, i2, j2, 0, 0, tileWidth, tileHeight, 20, (byte) k2, 10);
            }
        }
    }

    /**
     * Each object table is skipped when it is null. drawTraps receives traps and drawMovers
     * receives the movers.
     */
    public void paint(final Graphics g, boolean drawTiles, boolean showBackground)
    {
        // switch(0) always takes default; the background and the object tables are drawn after the
        // tiles on each call.
        switch (0)
        {
            default:
                if (drawTiles && this.tileData != null)
                {
                    drawTiles();
                }
                if (showBackground)
                {
                    this.paintBackground(g);
                }
                drawTraps(traps);
                drawFrames(decor);
                updateEnemies(bridges);
                drawNothing(waves);
                updateAnimations(rocks);
                drawMovers(movers);
                break;
        }
    }

    /**
     * Stacks 2 * (viewHeight / h) + 4 copies of image i upward at x = j, shifted down k pixels per
     * frame. With viewHeight 320 and k = 8, frameCount % 40 gives offsets 0, 8, ..., 312 and then
     * starts again at 0. k must not exceed viewHeight, or the modulus is by zero and throws. flag
     * is not read.
     */
    public static void drawBand(final int i, final int j, final int k, final int l, final boolean flag)
    {
        final Image tmp = Painter.getImage(i);
        int h = tmp.getHeight();
        int len = 2 * (TileMapLevel.viewHeight / h) + 4;
        int offsetY = (MainCanvas.frameCount % (TileMapLevel.viewHeight / k)) * k;
        if (offsetY >= TileMapLevel.viewHeight)
        {
            offsetY = scrollY;
        }
        for (int i2 = 0; i2 < len; i2++)
        {
            Painter.drawImage(i, j,
                    -i2 * h + (scrollY + offsetY + TileMapLevel.viewHeight),
                    20, (byte) 0, l);
        }
    }

    public void paintBackground(final Graphics g)
    {
        // The selector is drawn only until bounds are set, outside scripted play, in scene state
        // 7, and not on level 5.
        if (!boundsSet && !engine.scripted && MainCanvas.sceneState == 7 && this.levelId != 5)
        {
            drawSelector(mapSize[0] * 24 - 40, mapSize[1] * 24 - 72);
        }
        // Levels are grouped by background set; level ids 21 and 22 match no case and draw no
        // background layer here.
        switch (levelId)
        {
            case 0:
            case 5:
            case 23:
                // These rows follow the camera vertically because their y is built from scrollY.
                drawRow(10, scrollY, 70, 1, true);
                drawRow(14, (scrollY + 320) - 244, 60, 1, true);
                break;

            case 1:
            case 2:
            case 3:
            case 4:
                drawRow(10, scrollY, 70, 1, true);
                drawRow(11, (scrollY + 320) - 223, 60, 1, true);
                drawScrollingBackground(13, mapSize[1] * 24, 2, 25);
                break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                Painter.drawImage(16, scrollX, scrollY, 20, (byte) 0, 1);
                Painter.drawImage(3, scrollX, scrollY + 320, 36, (byte) 0, 1);
                drawRow(15, (scrollY + 320) - 246, 50, 1, true);
                break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                drawBand(130, 200, 8, 22, true);
                drawBand(130, 150, 4, 22, true);
                drawBand(130, 800, 8, 22, true);
                drawBand(130, 1000, 4, 22, true);
                drawBand(130, 1800, 8, 22, true);
                drawBand(130, 2000, 4, 22, true);
                drawRow(5, scrollY, 70, 1, true);
                drawRow(4, scrollY, 60, 1, true);
                break;

            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                Painter.drawImage(7, scrollX, scrollY, 20, (byte) 0, 1);
                drawRow(8, (scrollY + 320) - 124, 60, 1, true);
                drawRow(6, scrollY, 50, 1, true);
                break;
        }

    }

    /**
     * Fills decor from engine.mode rather than levelId. Modes without a case (15, or above 19)
     * leave decor unchanged, which in load means null after releaseArrays.
     */
    public void initLayout()
    {
        switch (engine.mode)
        {
            /*
            * Each entry: x, y, image id
            */

            case 0:
                this.decor = new short[][] { // blocks, spikes, ladders etc
                        { 667, 195, TILE_SOLID }, { 211, 292 + 0, TILE_SPIKE }, { 337, 292 + 1, TILE_SPIKE },
                        { 582, 268 + 1, TILE_SPIKE },
                        { 692, 268 + 1, TILE_SPIKE }, { 995, 294, TILE_SPIKE }, { 261, 292 + 0, TILE_LADDER },
                        { 380, 292 + 0, TILE_LADDER }, { 884, 292 + 0, TILE_LADDER },
                        { 239, 291, TILE_WATER }, { 861, 292, TILE_WATER }, // water

                        { 109, 291, TILE_DOOR }, // doors

                        { 564, 195, TILE_COIN }, // coins

                        { 119, 292 + 1, TILE_SPRING },
                        { 648, 268, TILE_SPRING } };
                break;

            case 1:
                // Modes 1 to 4 use only rope, door and pipe images.
                this.decor = (new short[][] { { 50, 249, TILE_ROPE }, { 1133, 127, TILE_ROPE }, { 2146, 200, TILE_ROPE }, {
                        134, 268 + 1, TILE_DOOR
                }, { 637, 219, TILE_DOOR }, {
                        1300, 199, TILE_DOOR
                }, { 1761, 245, TILE_DOOR }, { 2260, 196, TILE_DOOR }, {
                        416, 273, TILE_PIPE
                }, { 1180, 200, TILE_PIPE }, {
                        2455, 224, TILE_PIPE
                }// tubes
        });
                break;

            case 2:
                this.decor = new short[][] { { 52, 318, TILE_ROPE }, { 683, 294, TILE_ROPE }, { 595, 173, TILE_ROPE },
                        { 1285, 295, TILE_ROPE }, { 1232, 126, TILE_ROPE }, { 1657, 246, TILE_ROPE }, { 2120, 125, TILE_ROPE },
                        { 2241, 270, TILE_ROPE }, { 2617, 317, TILE_ROPE }, { 2498, 292, TILE_DOOR },
                        { 1794, 174, TILE_DOOR }, { 1073, 197, TILE_DOOR }, // door
                        { 384, 269 - 25, TILE_DOOR }, { 297, 344 + 1, TILE_PIPE }, { 677, 177, TILE_PIPE },// tube
                        { 1052, 346, TILE_PIPE }, { 1339, 129, TILE_PIPE }, { 1701, 322, TILE_PIPE },// tube
                        { 2310, 203, TILE_PIPE }, { 2667, 320, TILE_PIPE }// tube
                };
                break;

            case 3:
                this.decor = new short[][] { { 2676, 317 - 1, TILE_ROPE }, { 2287, 341 + 1, TILE_ROPE },
                        { 1829, 295, TILE_ROPE }, { 1646, 125 + 0, TILE_ROPE }, { 1272, 223 + 1, TILE_ROPE },
                        { 989, 341 + 0, TILE_ROPE },
                        { 1023, 149 + 0, TILE_ROPE }, { 464, 270 + 0, TILE_ROPE }, { 128, 318 + 1, TILE_DOOR },// door
                        { 886, 270 + 0, TILE_DOOR }, { 1557, 341 - 0, TILE_DOOR }, { 2213, 270, TILE_DOOR },// door
                        { 327, 270 + 1, TILE_PIPE }, { 1323, 103 + 1, TILE_PIPE },// tube
                        { 1179, 345, TILE_PIPE }, { 1844, 199, TILE_PIPE },// tube
                        { 2471, 343, TILE_PIPE }// tube
                };
                break;

            case 4:
                this.decor = new short[][] { { 374, 269, TILE_ROPE }, { 1108, 126, TILE_ROPE }, { 1542, 246, TILE_ROPE }, {
                        2045, 149, TILE_ROPE
                }, { 2772, 246, TILE_ROPE }, {
                        282, 270, TILE_DOOR
                }, { 850, 197, TILE_DOOR }, { 1627, 247, TILE_DOOR }, { 2509, 173, TILE_DOOR }, {
                        2428, 297, TILE_PIPE
                }, { 2628, 199, TILE_PIPE },// tube
                        {
                                1789, 102,
                                TILE_PIPE
                        }, // tube
                        { 1971, 296, TILE_PIPE }, { 1457, 128, TILE_PIPE }, { 968, 296, TILE_PIPE }, // tube
                        {
                                58, 249,
                                TILE_PIPE
                        }// tube
                };
                break;

            case 5:
                this.decor = new short[][] {
                        {
                                396, 244,
                                TILE_SOLID
                        },
                        {
                                15, 175,
                                TILE_ROPE
                        },
                        {
                                66, 175,
                                TILE_DOOR
                        },
                        {
                                28, 248,
                                TILE_PIPE
                        }
                };
                break;

            case 6:
                this.decor = new short[][] {
                        { 134, 246, TILE_SPIKE }, { 333, 269, TILE_SPIKE }, { 623, 173, TILE_SPIKE },
                        { 1280, 269, TILE_SPIKE }, { 1387, 269, TILE_SPIKE }, { 1869, 197, TILE_SPIKE },
                        { 1704, 221, TILE_SPIKE }, { 1549, 269, TILE_SPIKE }, { 2380, 269, TILE_SPIKE },
                        { 2622, 268, TILE_SPIKE }, { 817, 223, TILE_ROPE }, { 275, 270, TILE_DOOR },
                        { 2539, 268, TILE_DOOR }, { 1005, 219, TILE_COIN }, { 2167, 172, TILE_COIN },
                        { 2148, 267, TILE_SPRING }, { 1986, 267, TILE_SPRING }, { 893, 221, TILE_FLAG },
                        { 2071, 171, TILE_FLAG }
                };
                break;

            case 7:
                this.decor = new short[][] {
                        { 2343, 173, TILE_SPIKE }, { 2655, 342, TILE_SPIKE }, { 2027, 245, TILE_SPIKE },
                        { 1523, 342, TILE_SPIKE }, { 1207, 293, TILE_SPIKE }, { 87, 317, TILE_SPIKE },
                        { 574, 318, TILE_SPIKE }, { 354, 342, TILE_ROPE }, { 562, 246, TILE_ROPE },
                        { 814, 173, TILE_ROPE }, { 1353, 342, TILE_ROPE }, { 1821, 198, TILE_ROPE },
                        { 2166, 245, TILE_ROPE }, { 208, 342, TILE_DOOR }, { 1916, 340, TILE_DOOR },
                        { 2597, 340, TILE_DOOR }, { 896, 173, TILE_COIN }, { 1660, 126, TILE_COIN },
                        { 2090, 244, TILE_COIN }, { 655, 318, TILE_SPRING }, { 1683, 342, TILE_SPRING },
                        { 1662, 245, TILE_SPRING }, { 1813, 295, TILE_SPRING }, { 2128, 340, TILE_SPRING },
                        { 618, 248, TILE_PIPE }, { 2352, 344, TILE_PIPE }, { 1821, 344, TILE_PIPE },
                        { 257, 344, TILE_PIPE }
                };
                break;

            case 8:
                this.decor = new short[][] {
                        { 2788, 318, TILE_SPIKE }, { 2283, 223, TILE_SPIKE }, { 2342, 367, TILE_SPIKE },
                        { 1799, 317, TILE_SPIKE }, { 2006, 316, TILE_SPIKE }, { 1899, 221, TILE_SPIKE },
                        { 1430, 317, TILE_SPIKE }, { 1158, 365, TILE_SPIKE }, { 484, 149, TILE_SPIKE },
                        { 462, 366, TILE_SPIKE }, { 142, 316, TILE_SPIKE }, { 243, 365, TILE_SPIKE },
                        { 1639, 317, TILE_ROPE }, { 1829, 221, TILE_ROPE }, { 2389, 221, TILE_ROPE },
                        { 3004, 318, TILE_ROPE }, { 2712, 318, TILE_ROPE }, { 1199, 246, TILE_ROPE },
                        { 712, 152, TILE_ROPE }, { 308, 173, TILE_ROPE }, { 70, 317, TILE_ROPE },
                        { 1047, 365, TILE_DOOR }, { 96, 316, TILE_DOOR }, { 2163, 222, TILE_DOOR },
                        { 0, 132, TILE_DOOR }, { 1528, 173, TILE_COIN }, { 2574, 318, TILE_COIN },
                        { 735, 149, TILE_COIN }, { 323, 364, TILE_SPRING }, { 476, 244, TILE_SPRING },
                        { 1249, 365, TILE_SPRING }, { 1502, 318, TILE_SPRING }, { 2266, 365, TILE_SPRING },
                        { 1894, 317, TILE_SPRING }, { 509, 321, TILE_PIPE }, { 835, 152, TILE_PIPE },
                        { 1427, 178, TILE_PIPE }, { 1975, 225, TILE_PIPE }, { 2408, 367, TILE_PIPE }
                };
                break;

            case 9:
                this.decor = new short[][] {
                        { 2797, 293, TILE_SPIKE }, { 2372, 342, TILE_SPIKE }, { 2227, 269, TILE_SPIKE },
                        { 1846, 246, TILE_SPIKE }, { 1542, 268, TILE_SPIKE }, { 1609, 342, TILE_SPIKE },
                        { 1075, 173, TILE_SPIKE }, { 949, 318, TILE_SPIKE }, { 300, 293, TILE_SPIKE },
                        { 324, 221, TILE_ROPE }, { 759, 246, TILE_ROPE }, { 1163, 174, TILE_ROPE },
                        { 1625, 269, TILE_ROPE }, { 1767, 149, TILE_ROPE }, { 2145, 270, TILE_ROPE },
                        { 3015, 318, TILE_ROPE }, { 214, 292, TILE_DOOR }, { 978, 246, TILE_DOOR },
                        { 1890, 244, TILE_DOOR }, { 2843, 293, TILE_DOOR }, { 2385, 197, TILE_COIN },
                        { 1464, 196, TILE_COIN }, { 470, 147, TILE_COIN }, { 372, 292, TILE_SPRING },
                        { 591, 243, TILE_SPRING }, { 1059, 316, TILE_SPRING }, { 1464, 340, TILE_SPRING },
                        { 2172, 362, TILE_SPRING }, { 2455, 340, TILE_SPRING }, { 406, 152, TILE_PIPE },
                        { 1668, 152, TILE_PIPE }, { 2452, 200, TILE_PIPE }
                };
                break;

            case 10:
                this.decor = new short[][] {
                        { 0, 264 + 1, TILE_WATER }, { 457, 264 + 0, TILE_WATER }
                };
                break;

            case 11:
                // Modes 11 to 14 use spike, spring, flag and pipe images.
                decor = new short[][]{
                        {179, 222, TILE_SPIKE},
                        {558, 270, TILE_SPIKE},
                        {1361, 271, TILE_SPIKE},
                        {1838, 222, TILE_SPIKE},
                        {2606, 294, TILE_SPIKE},
                        {935, 151, TILE_SPIKE},
                        {236, 221, TILE_SPRING},
                        {437, 268, TILE_SPRING},
                        {792, 197, TILE_SPRING},
                        {1090, 150, TILE_SPRING},
                        {1730, 221, TILE_SPRING},
                        {2159, 197, TILE_SPRING},
                        {1213, 268, TILE_SPRING},
                        {2777, 244, TILE_SPRING},
                        {2455, 291, TILE_FLAG},
                        {2060, 194, TILE_FLAG},
                        {994, 147, TILE_FLAG},
                        {608, 267, TILE_FLAG},
                        {2672, 248, TILE_PIPE},
                        {1642, 224, TILE_PIPE},
                        {675, 200, TILE_PIPE},
                };
                break;
            case 12:
                decor = new short[][]{
                        {2384, 125, TILE_SPIKE},
                        {2300, 197, TILE_SPIKE},
                        {2693, 245, TILE_SPIKE},
                        {2010, 197, TILE_SPIKE},
                        {1983, 77, TILE_SPIKE},
                        {1876, 221, TILE_SPIKE},
                        {1467, 125, TILE_SPIKE},
                        {1105, 149, TILE_SPIKE},
                        {662, 197, TILE_SPIKE},
                        {424, 76, TILE_SPIKE},
                        {159, 221, TILE_SPIKE},
                        {27, 244, TILE_SPRING},
                        {233, 222, TILE_SPRING},
                        {330, 77, TILE_SPRING},
                        {54, 149, TILE_SPRING},
                        {623, 268, TILE_SPRING},
                        {783, 197, TILE_SPRING},
                        {726, 78, TILE_SPRING},
                        {1041, 150, TILE_SPRING},
                        {1342, 269, TILE_SPRING},
                        {1386, 125, TILE_SPRING},
                        {1904, 78, TILE_SPRING},
                        {1821, 222, TILE_SPRING},
                        {2164, 198, TILE_SPRING},
                        {2769, 245, TILE_SPRING},
                        {2440, 123, TILE_FLAG},
                        {2078, 195, TILE_FLAG},
                        {1647, 219, TILE_FLAG},
                        {1145, 219, TILE_FLAG},
                        {909, 147, TILE_FLAG},
                        {607, 75, TILE_FLAG},
                        {212, 74, TILE_FLAG},
                        {98, 151, TILE_PIPE},
                        {538, 272, TILE_PIPE},
                        {1404, 271, TILE_PIPE},
                        {1813, 79, TILE_PIPE},
                };
                break;
            case 13:
                decor = new short[][]{
                        {50, 79, TILE_SPIKE},
                        {327, 126, TILE_SPIKE},
                        {775, 102, TILE_SPIKE},
                        {923, 174, TILE_SPIKE},
                        {594, 198, TILE_SPIKE},
                        {1420, 102, TILE_SPIKE},
                        {1819, 270, TILE_SPIKE},
                        {2106, 221, TILE_SPIKE},
                        {2767, 246, TILE_SPIKE},
                        {73, 245, TILE_SPRING},
                        {131, 77, TILE_SPRING},
                        {1038, 172, TILE_SPRING},
                        {635, 102, TILE_SPRING},
                        {1728, 269, TILE_SPRING},
                        {2534, 174, TILE_SPRING},
                        {2181, 221, TILE_SPRING},
                        {2676, 245, TILE_SPRING},
                        {2427, 170, TILE_FLAG},
                        {1612, 267, TILE_FLAG},
                        {1305, 100, TILE_FLAG},
                        {624, 195, TILE_FLAG},
                        {228, 124, TILE_FLAG},
                        {128, 247, TILE_PIPE},
                        {407, 127, TILE_PIPE},
                        {1121, 176, TILE_PIPE},
                        {2257, 225, TILE_PIPE},
                };
                break;
            case 14:
                decor = new short[][]{
                        {159, 173, TILE_SPIKE},
                        {488, 198, TILE_SPIKE},
                        {407, 270, TILE_SPIKE},
                        {503, 269, TILE_SPIKE},
                        {679, 270, TILE_SPIKE},
                        {684, 198, TILE_SPIKE},
                        {797, 150, TILE_SPIKE},
                        {1132, 150, TILE_SPIKE},
                        {1301, 149, TILE_SPIKE},
                        {1896, 222, TILE_SPIKE},
                        {2570, 125, TILE_SPIKE},
                        {2429, 125, TILE_SPIKE},
                        {2846, 244, TILE_SPIKE},
                        {216, 173, TILE_SPRING},
                        {2780, 245, TILE_SPRING},
                        {2486, 127, TILE_SPRING},
                        {2152, 197, TILE_SPRING},
                        {1729, 222, TILE_SPRING},
                        {1361, 150, TILE_SPRING},
                        {907, 150, TILE_SPRING},
                        {541, 197, TILE_SPRING},
                        {619, 269, TILE_SPRING},
                        {0, 242, TILE_FLAG},
                        {533, 267, TILE_FLAG},
                        {998, 148, TILE_FLAG},
                        {1417, 147, TILE_FLAG},
                        {1626, 219, TILE_FLAG},
                        {2260, 197, TILE_FLAG},
                        {2666, 244, TILE_FLAG},
                        {2051, 201, TILE_PIPE},
                        {1821, 225, TILE_PIPE},
                        {843, 152, TILE_PIPE},
                        {610, 200, TILE_PIPE},
                };
                break;
            case 16:
                // Modes 16 to 19 use only pipe and exit images.
                decor = new short[][]{
                        {176, 248, TILE_PIPE},
                        {497, 177, TILE_PIPE},
                        {958, 151, TILE_PIPE},
                        {1506, 151, TILE_PIPE},
                        {2139, 128, TILE_PIPE},
                        {2730, 248, TILE_PIPE},
                        {1850, 178, TILE_PIPE},
                        {268, 336, TILE_EXIT},
                        {1275, 336, TILE_EXIT},
                        {1722, 172, TILE_EXIT},
                        {807, 146, TILE_EXIT},
                        {2435, 75, TILE_EXIT},
                        {2636, 241, TILE_EXIT},
                };
                break;
            case 17:
                decor = new short[][]{
                        {2672, 248, TILE_PIPE},
                        {2273, 224, TILE_PIPE},
                        {1595, 104, TILE_PIPE},
                        {1098, 153, TILE_PIPE},
                        {723, 176, TILE_PIPE},
                        {252, 225, TILE_PIPE},
                        {462, 336, TILE_EXIT},
                        {2070, 336, TILE_EXIT},
                        {2488, 336, TILE_EXIT},
                        {176, 220, TILE_EXIT},
                        {984, 219, TILE_EXIT},
                        {1750, 148, TILE_EXIT},
                };
                break;
            case 18:
                decor = new short[][]{
                        {104, 249, TILE_PIPE},
                        {664, 175, TILE_PIPE},
                        {1030, 129, TILE_PIPE},
                        {1460, 320, TILE_PIPE},
                        {1790, 298, TILE_PIPE},
                        {2086, 199, TILE_PIPE},
                        {2569, 272, TILE_PIPE},
                        {2321, 336, TILE_EXIT},
                        {1760, 244, TILE_EXIT},
                        {1227, 336, TILE_EXIT},
                        {268, 336, TILE_EXIT},
                        {584, 220, TILE_EXIT},
                        {952, 123, TILE_EXIT},
                        {2745, 244, TILE_EXIT},
                };
                break;
            case 19:
                decor = new short[][]{
                        {2753, 248, TILE_PIPE},
                        {2416, 80, TILE_PIPE},
                        {2120, 200, TILE_PIPE},
                        {1547, 152, TILE_PIPE},
                        {1085, 224, TILE_PIPE},
                        {363, 298, TILE_PIPE},
                        {187, 244, TILE_EXIT},
                        {604, 336, TILE_EXIT},
                        {2608, 336, TILE_EXIT},
                        {2370, 75, TILE_EXIT},
                        {1880, 171, TILE_EXIT},
                        {1288, 220, TILE_EXIT},
                        {894, 148, TILE_EXIT},
                };
                break;
        }
    }

    /**
     * Each row's third column is the image id, so one table can mix every decoration kind.
     */
    public void drawFrames(final short obj[][])
    {

        if (obj == null)
        {
            return;
        }
        for (int i = 0; i < obj.length; i++)
        {
            switch (0)
            {
                case 0:
                default:
                    Painter.drawImage(obj[i][2], obj[i][0], obj[i][1], 36, (byte) 0, 15);
                    break;
            }
        }
    }

    /**
     * While shakeTimer is positive, scrollY moves 2 pixels up on odd frames and 2 down on even
     * ones. The vertical clamp then runs on every call, so a shake at the top edge loses its
     * upward half.
     */
    public void updateScroll()
    {

        if (shakeTimer > 0)
        {
            shakeTimer--;
            // Uses engine.frameCount, while the door indicator and drawBand use
            // MainCanvas.frameCount.
            scrollY = (short) (engine.frameCount % 2 != 0 ? scrollY - 2 : scrollY + 2);
        }
        TileMapLevel.scrollY = (short) Math.max(TileMapLevel.scrollY, 0);
        TileMapLevel.scrollY = (short) Math.min(TileMapLevel.scrollY,
                TileMapLevel.mapSize[1] * TileMapLevel.tileHeight - TileMapLevel.viewHeight);
    }

    /**
     * Same bottom-of-map position that load uses for level 0, and not clamped: 20 rows give 160.
     */
    public void resetY()
    {
        TileMapLevel.scrollY = TileMapLevel.mapSize[1] * 24 - 320;
        System.out.println("setOffY=" + TileMapLevel.scrollY);
    }

    /**
     * a is the leftmost scrollX and m is a width, so the camera's right clamp becomes a + m - 240.
     * Example from checkEdge on a 2400-pixel map: minX 2100 and maxX 2400, so scrollX is held to
     * 2100..2160.
     */
    public void setBounds(final int a, final int m)
    {
        this.minX = a;
        this.targetY = m;
        this.maxX = a + m;
        this.boundsSet = true;
    }

    /**
     * Once the camera passes 300 pixels short of the map's right end, it is locked into that last
     * stretch; edgeReached keeps this from running again.
     */
    public void checkEdge()
    {
        if (!edgeReached && scrollX > mapSize[0] * 24 - 300)
        {
            setBounds(mapSize[0] * 24 - 300, 300);
            edgeReached = true;
            anchorX = mapSize[0] * 24 - 300;
        }
    }

    /**
     * Where the followed point sits in the view: centerOffsetX from the left (or from the right
     * when flipped) and centerOffsetY from the top. followTarget rewrites them on every call, 100
     * and 150 on level 22 and 80 and 240 elsewhere, before any early return, and clampScroll and
     * moveCamera reuse the values.
     */
    int centerOffsetX = 80;
    int centerOffsetY = 240;

    /**
     * Moves the camera one step toward keeping (x, y) at its resting spot. Horizontally it snaps
     * when within 15 pixels and otherwise steps 15 pixels. Example: with centerOffsetX 80, x 500
     * and scrollX 300 leave a 120-pixel gap, so scrollX becomes 315. Vertical follow is skipped in
     * modes 0, 20, 22 and 23, where only the clamp runs.
     */
    public void followTarget(final int x, final int y, final boolean gotFlipped)
    {
        switch (levelId)
        {
            case 22:
                centerOffsetX = 100;
                centerOffsetY = 150;
                break;

            default:
                centerOffsetX = 80;
                centerOffsetY = 240;
                break;


        }
        // A door pan owns the camera while doorPanning is set.
        if (engine.doorPanning)
        {
            return;
        }
        // In scripted play the camera still follows in modes 2 and 8, or while the player's action
        // is 21.
        if (engine.scripted && engine.mode != 2 && engine.mode != 8 && engine.player.action != 21)
        {
            return;
        }
        if (!Player.active)
        {
            return;
        }

        if (gotFlipped)
        {
            // When flipped, the resting spot is viewWidth - centerOffsetX from the left edge,
            // mirroring the unflipped case.
            if (Math.abs(x - (scrollX + viewWidth - centerOffsetX)) <= 15)
            {
                TileMapLevel.scrollX = x - (TileMapLevel.viewWidth - centerOffsetX);
            } else
            {
                // Both tests run, but the gap is over 15 pixels, so a 15-pixel step cannot
                // overshoot and at most one of them applies.
                if (x - scrollX < viewWidth - centerOffsetX)
                {
                    scrollX -= moveStep;
                }
                if (x - scrollX > viewWidth - centerOffsetX)
                {
                    scrollX += moveStep;
                }
            }
        } else
        {
            if (Math.abs(x - (scrollX + centerOffsetX)) <= 15)
            {
                TileMapLevel.scrollX = x - centerOffsetX;
            } else
            {
                if (x - scrollX > centerOffsetX)
                {
                    scrollX += moveStep;
                }
                if (x - scrollX < centerOffsetX)
                {
                    scrollX -= moveStep;
                }
            }
        }
        // Bounds are applied first and the map's right end second, so the map limit wins if
        // setBounds allowed more.
        if (boundsSet)
        {
            TileMapLevel.scrollX = (short) Math.max(TileMapLevel.scrollX, this.minX);
            TileMapLevel.scrollX = (short) Math.min(TileMapLevel.scrollX, this.maxX - 240);
        } else
        {
            TileMapLevel.scrollX = (short) Math.max(TileMapLevel.scrollX, 0);
        }
        TileMapLevel.scrollX = (short) Math.min(TileMapLevel.scrollX,
                TileMapLevel.mapSize[0] * TileMapLevel.tileWidth - TileMapLevel.viewWidth);
        switch (engine.mode)
        {
            case 0:
            case 20:
            case 22:
            case 23:
                break;

            default:
                // Same rule vertically: a gap y - scrollY - centerOffsetY above 15 steps down 15,
                // below -15 steps up 15, and otherwise the camera snaps.
                if (Math.abs(y - scrollY - centerOffsetY) > 15)
                {
                    if (y - scrollY - centerOffsetY >= 15)
                    {
                        scrollY += moveStep;
                    } else
                    {
                        scrollY -= moveStep;
                    }
                } else
                {
                    TileMapLevel.scrollY = (short) (y - centerOffsetY);
                }
                break;


        }
        // This clamp also runs in the modes that skip vertical follow, so a camera left out of
        // range is pulled back.
        TileMapLevel.scrollY = (short) Math.max(TileMapLevel.scrollY, 0);
        TileMapLevel.scrollY = (short) Math.min(TileMapLevel.scrollY,
                TileMapLevel.mapSize[1] * TileMapLevel.tileHeight - TileMapLevel.viewHeight);

    }

    /**
     * Works like followTarget, but with no gating and with vertical movement in every mode, and it
     * reports arrival. The result is true when the horizontal snap happened or scrollX ends pinned
     * at 0 or at the map's right limit; a pin at minX counts only if minX is 0.
     */
    public boolean moveCamera(final int x, final int y, final boolean gotFlipped)
    {

        int flag = 0;
        if (gotFlipped)
        {
            if (Math.abs(x - (scrollX + viewWidth - centerOffsetX)) <= 15)
            {
                TileMapLevel.scrollX = x - (TileMapLevel.viewWidth - centerOffsetX);
                flag = 1;
            } else
            {
                if (x - scrollX < viewWidth - centerOffsetX)
                {
                    scrollX -= moveStep;
                }
                if (x - scrollX > viewWidth - centerOffsetX)
                {
                    scrollX += moveStep;
                }
            }
        } else
        {

            if (Math.abs(x - (scrollX + centerOffsetX)) <= 15)
            {
                TileMapLevel.scrollX = x - centerOffsetX;
                flag = 1;
            } else
            {
                if (x - scrollX > centerOffsetX)
                {
                    scrollX += moveStep;
                }
                if (x - scrollX < centerOffsetX)
                {
                    scrollX -= moveStep;
                }
            }
        }
        // Vertical movement runs here in every mode, but it never decides the result.
        if (Math.abs(y - scrollY - centerOffsetY) > 15)
        {
            if (y - scrollY - centerOffsetY >= 15)
            {
                scrollY += moveStep;
            } else
            {
                scrollY -= moveStep;
            }
        } else
        {
            TileMapLevel.scrollY = (short) (y - centerOffsetY);
        }
        if (boundsSet)
        {
            TileMapLevel.scrollX = (short) Math.max(TileMapLevel.scrollX, this.minX);
            TileMapLevel.scrollX = (short) Math.min(TileMapLevel.scrollX, this.maxX - 240);
        } else
        {
            TileMapLevel.scrollX = (short) Math.max(TileMapLevel.scrollX, 0);
        }
        TileMapLevel.scrollX = (short) Math.min(TileMapLevel.scrollX,
                TileMapLevel.mapSize[0] * TileMapLevel.tileWidth - TileMapLevel.viewWidth);
        // A camera pinned at the right end counts as arrived, since it cannot move further that
        // way.
        if (TileMapLevel.scrollX == TileMapLevel.mapSize[0] * TileMapLevel.tileWidth - TileMapLevel.viewWidth)
        {
            flag = 1;
        }
        // Likewise a camera pinned at the left end counts as arrived.
        if (TileMapLevel.scrollX == 0)
        {
            flag = 1;
        }
        TileMapLevel.scrollY = (short) Math.max(TileMapLevel.scrollY, 0);
        TileMapLevel.scrollY = (short) Math.min(TileMapLevel.scrollY,
                TileMapLevel.mapSize[1] * TileMapLevel.tileHeight - TileMapLevel.viewHeight);
        return flag == 1;
    }

    /**
     * Tile flag 12 marks a sloped or directional tile, and the cell's transform bits pick the
     * direction: 0 here, 1 in isSlopeRisingRight.
     */
    public boolean isSlopeFallingRight(final int i, final int j)
    {
        if (tileData == null)
        {
            return false;
        }
        if (tileAt(i, j) == -1)
        {
            return false;
        }

        if (Painter.isBitSet(this.tileFlags[TileMapLevel.getTileIndex(tileAt(i, j))], (byte) 12)
                && TileMapLevel.getFlag(tileAt(i, j)) == 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public boolean isSlopeRisingRight(final int i, final int j)
    {
        if (tileData == null)
        {
            return false;
        }
        if (tileAt(i, j) == -1)
        {
            return false;
        }
        if (Painter.isBitSet(this.tileFlags[TileMapLevel.getTileIndex(tileAt(i, j))], (byte) 12)
                && TileMapLevel.getFlag(tileAt(i, j)) == 1)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean isClimbable(final int i, final int j)
    {
        if (tileData == null)
        {
            return false;
        }
        final byte byte0 = tileAt(i, j);
        if (byte0 == -1)
        {
            return false;
        }

        if (Painter.isBitSet(this.tileFlags[TileMapLevel.getTileIndex(byte0)], (byte) 11))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Has no tileData check, so it needs a loaded map; empty and off-map positions count as open.
     */
    public boolean isOpen(final int i, final int j)
    {

        if ((tileAt(i, j) == -1)
                || Painter.isBitSet(this.tileFlags[TileMapLevel.getTileIndex(tileAt(i, j))],
                (byte) 13))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * i - (i / 24 * 24) is the pixel offset inside a 24-wide column, 0..23 for non-negative i.
     * Transform 0 answers true on the right half (above 12) and transform 1 on the left half
     * (below 12); an offset of exactly 12 never matches. Example: i = 50 gives offset 2, so only a
     * transform-1 tile matches.
     */
    public final boolean isSideTrigger(final int i, final int j)
    {
        if (tileAt(i, j) == -1)
        {
            return false;
        }

        if (Painter.isBitSet(this.tileFlags[TileMapLevel.getTileIndex(tileAt(i, j))],
                (byte) 2))
        {
            if (i - (i / 24 * 24) > 12
                    && TileMapLevel.getFlag(tileAt(i, j)) == 0)
            {
                return true;
            }
            if (i - (i / 24 * 24) < 12
                    && TileMapLevel.getFlag(tileAt(i, j)) == 1)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * With no map, or for empty and off-map cells, the answer is true; drawSelector's walk down a
     * column stops on the first cell where this is false.
     */
    public final boolean isFree(final int i, final int j)
    {
        if (tileData == null)
        {
            return true;
        }
        if ((tileAt(i, j) == -1)
                || Painter.isBitSet(this.tileFlags[TileMapLevel.getTileIndex(tileAt(i, j))],
                (byte) 14))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Empty and off-map cells never count as water.
     */
    public final boolean isSolidWater(final int i, final int j)
    {
        if (tileData == null)
        {
            return false;
        }
        if (tileAt(i, j) == -1)
        {
            return false;
        }
        if (Painter.isBitSet(this.tileFlags[TileMapLevel.getTileIndex(tileAt(i, j))],
                (byte) 3))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * With no map loaded, and for any -1 cell, the position counts as passable.
     */
    public boolean isPassable(final int i, final int j)
    {

        if (tileData == null)
        {
            return true;
        }

        if ((tileAt(i, j) == -1)
                || Painter.isBitSet(this.tileFlags[TileMapLevel.getTileIndex(tileAt(i, j))],
                (byte) 15))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Converts pixel coordinates to a cell and returns its byte, or -1 off the map. Division
     * truncates toward zero, so -23..-1 still fall in cell 0 with 24-pixel tiles. Example with
     * 24-pixel tiles: (50, 100) is column 2, row 4.
     */
    public byte tileAt(int i, int j)
    {
        i /= tileWidth;
        j /= tileHeight;
        if (i < 0 || i >= mapSize[0] || j < 0 || j >= mapSize[1])
        {
            return -1;
        }
        return tileData[i * mapSize[1] + j];
    }

    public static final byte FLIP_NONE = 0;
    public static final byte FLIP_H = 1;
    public static final byte FLIP_V = 2;
    public static final byte FLIP_HV = 3;
    public static final byte ROTATE_90 = 4;
    public static final byte ROTATE_270 = 5;

    /**
     * Reads a byte as 0..255, so -56 becomes 200.
     */
    static int unsigned(final byte value)
    {
        return value >= 0 ? value : 256 + value;
    }

    /**
     * Returns bit 6 of index: shifting left 1 and then right 7 brings it to bit 0.
     */
    public static int getBit(final int index)
    {
        return index << 1 >> 7 & 1;
    }

    /**
     * Returns bits 6 and 7 as 0..3. A cell byte of 70 gives 1 with tile index 6, and a
     * sign-extended -64 gives 3 with index 0.
     */
    public static int getFlag(final int index)
    {
        return index >> 6 & 3;
    }

    /**
     * Six bits, so a map can address at most 64 tiles; the result indexes tileFlags and is added
     * to 200 for the tile image.
     */
    public static int getTileIndex(final int index)
    {
        return index & 63;
    }

    /**
     * Image ids stored in decor rows and passed to Painter by drawFrames.
     */
    public static final short TILE_SOLID = 106;
    public static final short TILE_SPIKE = 107;
    public static final short TILE_LADDER = 108;
    public static final short TILE_WATER = 109;
    public static final short TILE_DOOR = 111;
    public static final short TILE_COIN = 112;
    public static final short TILE_SPRING = 113;
    public static final short TILE_ROPE = 110;
    public static final short TILE_PIPE = 115;
    public static final short TILE_FLAG = 114;
    public static final short TILE_EXIT = 116;

    /**
     * Draws viewWidth / w + 2 copies of image index in a row at y. The row starts at scrollX *
     * parallax * 10 / 800, so it moves at parallax/80 of the camera's speed; the loop then adds
     * whole widths until the start is less than one width left of the view. Example: scrollX 800,
     * parallax 70 and w 100 give 700, then 800, and with a 240-wide view four copies cover
     * 800..1199.
     */
    public static void drawRow(final int index, final int y, int parallax, final int layer, final boolean unflipped)
    {
        final Image tmp = Painter.getImage(index);
        int w = tmp.getWidth();
        int len = TileMapLevel.viewWidth / w + 2;

        int offsetX = TileMapLevel.scrollX * parallax * 10 / 800;

        while (TileMapLevel.scrollX - offsetX >= w)
        {
            offsetX += w;
        }

        for (int i = 0; i < len; i++)
        {
            // unflipped picks transform 0, otherwise 1.
            Painter.drawImage(index, offsetX + i * w, y, 20, (unflipped ? (byte) 0 : (byte) 1), layer);
        }
    }

    /**
     * Walks down column x from y 72 in 24-pixel steps to the first y where isFree fails and draws
     * the animated marker at that y minus 5. j is not read. The walk ends only at a tile that is
     * not free, so the column must contain one below y 72.
     */
    public void drawSelector(final int i, final int j)
    {
        int drawTableElems[][] = new int[][]{
                {
                        0, 0, 32, 29
                }, {
                32, 0, 32, 29
        }, {
                64, 0, 32, 29
        }
        };
        // Each of the three frames shows for two frames, a six-frame loop.
        byte sequence[] =
                {
                        0, 0, 1, 1, 2, 2
                };
        int j2;

        // walk down the column until the first tile that is not free
        for (j2 = 72; isFree(i, j2); j2 += 24)
        {
        }

        Painter.drawImage(0, i, j2 - 5, drawTableElems[sequence[MainCanvas.frameCount % sequence.length]], 36, (byte) 0,
                18);
    }

    /**
     * Reads the map as follows: column and row counts as unsigned bytes, then tile width and
     * height as signed bytes, then columns * rows cell bytes column by column, a short tile count,
     * and for each tile a length-prefixed name and a short of flag bits. A name length that reads
     * as a negative byte (above 127) throws when the array is created. On IOException the trace is
     * printed and the arrays keep whatever was filled.
     */
    public void loadMap(final String fileName)
    {
        int i = 0;
        // Cleared first so the previous level's grid and flags are not kept.
        this.tileData = null;
        this.tileFlags = null;
        for (int j = 0; j < TileMapLevel.LEVEL_FILES.length; j++)
        {
            if (TileMapLevel.LEVEL_FILES[j].equals(fileName))
            {
                i = j;
                break;
            }
        }

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(ResourceLoader
                .readEntry(fileName, 1)));
        try
        {
            TileMapLevel.mapSize[0] = TileMapLevel.unsigned(dis.readByte());
            TileMapLevel.mapSize[1] = TileMapLevel.unsigned(dis.readByte());
            TileMapLevel.tileWidth = dis.readByte();
            TileMapLevel.tileHeight = dis.readByte();
            this.tileData = new byte[TileMapLevel.mapSize[0] * TileMapLevel.mapSize[1]];
            // The cell count is columns * rows from the header, which is exactly the range tileAt
            // indexes.
            dis.read(this.tileData);
            final short tileCount = dis.readShort();
            this.tileNames = new String[tileCount];
            this.tileFlags = new short[tileCount];
            for (int k = 0; k < tileCount; k++)
            {
                final byte nameLength = dis.readByte();
                final byte nameBytes[] = new byte[nameLength];
                dis.read(nameBytes);
                this.tileNames[k] = new String(nameBytes);
                this.tileFlags[k] = dis.readShort();
            }

        }
        catch (final IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    public static byte PARTICLE_COUNT = 4;
    /**
     * particlePos and particleVel are static and shared across instances, while particleType and
     * particleLayer belong to each instance.
     */
    public static int[][] particlePos;
    public static int[][] particleVel;
    int[] particleType;
    int[] particleLayer;

    /**
     * Sizes all four arrays from PARTICLE_COUNT, so it must run before updateParticles. Each
     * particle starts at x = 240 plus randomBelow(240), with y from randomBelow(320), a leftward
     * speed from randomRange(10, 30), and layer 15 or 50 on a coin flip. These x values are world
     * pixels and are not offset by scrollX.
     */
    public void initParticles()
    {
        particlePos = new int[PARTICLE_COUNT][2];
        particleVel = new int[PARTICLE_COUNT][2];
        particleLayer = new int[PARTICLE_COUNT];
        particleType = new int[PARTICLE_COUNT];
        for (int i = 0; i < PARTICLE_COUNT; i++)
        {
            particlePos[i][0] = engine.randomBelow(240) + 240;
            particlePos[i][1] = engine.randomBelow(320);
            particleVel[i][0] = GameScene.randomRange(10, 30);
            particleVel[i][1] = 0;
            particleType[i] = engine.randomBelow(2);
            particleLayer[i] = engine.randomBelow(2) == 0 ? 15 : 50;
        }
    }

    /**
     * Moves each particle left by its speed and draws image 31. Any particle more than 200 pixels
     * left of the view's edge is respawned past scrollX + 240 with a new speed from
     * randomRange(20, 50), a new layer and a new y. Drawing comes before the respawn test, so a
     * particle is drawn once at its far-left spot.
     */
    public void updateParticles()
    {
        for (int i = 0; i < PARTICLE_COUNT; i++)
        {
            particlePos[i][0] = particlePos[i][0] - particleVel[i][0];
            Painter.drawImage(31, particlePos[i][0], particlePos[i][1],
                    20, FLIP_NONE, particleLayer[i]);
            if (particlePos[i][0] < scrollX - 200)
            {
                particlePos[i][0] = scrollX + engine.randomBelow(240) + 240;
                particleVel[i][0] = GameScene.randomRange(20, 50);
                particleType[i] = engine.randomBelow(2);
                particleLayer[i] = engine.randomBelow(2) == 0 ? 15 : 50;
                particlePos[i][1] = engine.randomBelow(320);
            }
        }
    }

    /**
     * Only kind 1 rows are handled, and other kinds are neither drawn nor moved. Column 4 picks
     * the 86x40 or 60x30 frame, and column 3 is the leftward speed per call.
     */
    public void updateEnemies(final short obj[][])
    {

        if (obj == null)
        {
            return;
        }
        for (int i = 0; i < obj.length; i++)
        {
            switch (obj[i][2])
            {
                case 1:
                    byte drawTable[][] = {
                            {
                                    0, 0, 86, 40
                            }, {
                            86, 0, 60, 30
                    }
                    };
                    Painter.drawImage(31, obj[i][0],
                            obj[i][1], drawTable[obj[i][4]], 36, (byte) 0, 8);
                    // The move comes after the draw, so each frame shows the row where it stood
                    // before this call's step.
                    obj[i][0] -= obj[i][3];
                    // Once 100 pixels left of the view, the row respawns at scrollX + 240 plus
                    // randomRange(200, 400), at scrollY plus randomRange(50, 200), with speed from
                    // randomRange(2, 5) and frame frameCount % 2, all cast to short.
                    if (obj[i][0] < scrollX - 100)
                    {
                        obj[i][3] = (short) GameScene.randomRange(2, 5);
                        obj[i][0] = (short) (scrollX + 240 + GameScene
                                .randomRange(200, 400));
                        obj[i][1] = (short) (scrollY + GameScene.randomRange(50, 200));
                        obj[i][4] = (short) (MainCanvas.frameCount % 2);
                    }
                    break;
            }
        }
    }

    /**
     * Works relative to the centre of a circle of diameter boxSize at (shapeX, shapeY) +
     * boxSize/2, and returns in world coordinates a point on that circle at least radius away from
     * the target. It starts at the circle point on the target's side and walks it one pixel per
     * step, recomputing the other coordinate with isqrt, until the distance reaches radius. dir
     * sets the walking sense. At either extreme the coordinate is clamped and direct is reset,
     * which can carry the walk onto the other half. A start point already radius away is returned
     * as is.
     */
    public short[] findPoint(final int shapeX, final int shapeY, final int boxSize, final int targetX,
                             final int targetY, final boolean dir, final int radius)
    {
        short jumpPoint[] = {
                -1, -1
        };
        int targetDx = targetX - shapeX - boxSize / 2;
        int targetDy = targetY - shapeY - boxSize / 2;
        int curY = targetDy;
        int curX = targetDx;
        // A target within 7/20 of boxSize above or below the centre makes the walk move y and
        // derive x. Example: boxSize 40 allows curY strictly between -14 and 14.
        if (curY > -boxSize * 7 / 20 && curY < boxSize * 7 / 20)
        {
            boolean direct = curX < 0;
            // Starting x on the circle: boxSize 40 and curY 6 give isqrt(400 - 36) = 19, negated
            // when the target lies to the left.
            int root = isqrt(boxSize * boxSize / 4 - curY * curY);
            int nextRoot;
            for (curX = direct ? -root : root;
                 (curY - targetDy) * (curY - targetDy) + (curX - targetDx) * (curX - targetDx) < radius * radius;
                 curX = direct ? -nextRoot : nextRoot)
            {
                if (curY >= boxSize / 2)
                {
                    direct = true;
                    curY = boxSize / 2;
                }
                if (curY <= -boxSize / 2)
                {
                    direct = false;
                    curY = -boxSize / 2;
                }
                // Each step moves y by one pixel, up when direct equals dir and down otherwise.
                curY += (direct == dir) ? -1 : 1;
                nextRoot = isqrt(boxSize * boxSize / 4 - curY * curY);
            }
        } else
        {
            // A target well above or below runs the same walk with x and y swapped, starting on
            // the target's vertical side.
            boolean direct = curY > 0;

            if (curX >= boxSize / 2)
            {
                direct = true;
                curX = boxSize / 2;
            }
            if (curX <= -boxSize / 2)
            {
                direct = false;
                curX = -boxSize / 2;
            }
            int root = isqrt(boxSize * boxSize / 4 - curX * curX);
            int nextRoot;
            for (curY = direct ? root : -root;
                 (curX - targetDx) * (curX - targetDx) + (curY - targetDy) * (curY - targetDy) < radius * radius;
                 curY = direct ? nextRoot : -nextRoot)
            {
                if (curX >= boxSize / 2)
                {
                    direct = true;
                    curX = boxSize / 2;
                }
                if (curX <= -boxSize / 2)
                {
                    direct = false;
                    curX = -boxSize / 2;
                }
                curX += (direct == dir) ? -1 : 1;
                nextRoot = isqrt(boxSize * boxSize / 4 - curX * curX);
            }
        }
        // Shifts the result back from centre-relative to world coordinates; the initial -1 values
        // are always overwritten.
        jumpPoint[0] = ((short) (curX + shapeX + boxSize / 2));
        jumpPoint[1] = ((short) (curY + shapeY + boxSize / 2));
        return jumpPoint;

    }

    // integer square root by Newton iteration at a fixed-point scale of 100
    public static final int isqrt(int v)
    {
        // Works on v * 10000 so the root comes out as 100 * sqrt(v), and dividing by 100 floors
        // it. Example v = 2: the guesses fall 10000, 5001, 2502, 1254, 634, 332, 196, 149, 141,
        // then hold, so c = 141 and the result is 1. The loop stops as soon as a guess stops
        // shrinking, which happens at once from 10000 when v exceeds 10000, giving 100; valid
        // input is therefore 1..10000, which findPoint keeps while boxSize is at most 200. Zero
        // and negative v return 0.
        if (v > 0)
        {
            int d = 10000;
            int h = v * d;
            int c;
            do
            {
                c = d;
                // + binds tighter than >>, so this is (h / d + d) / 2.
                d = h / d + d >> 1;
            } while (d < c);
            return c / 100;
        } else
        {
            return 0;
        }
    }

    public void drawNothing(final short obj[][])
    {
    }

    /**
     * Kinds 0..8 come in three groups of three that share sprites and effect ids. The first of
     * each group fires straight down (vy 10), the second left (vx -10) and the third right (vx 10,
     * flipped horizontally). The settings are declared outside the loop, so a kind outside 0..8
     * reuses the previous row's values, or the zero defaults on the first row.
     */
    public void updateAnimations(final short[][] animation)
    {

        if (animation == null)
        {
            return;
        }
        int index = 0;
        int off_x = 0;
        int off_y = 0;
        byte smash_index = 0;
        int flip = 0;
        int vx = 0;
        int vy = 0;
        int l = 0;
        int sh = 0;
        for (int i = 0; i < animation.length; i++)
        {
            switch (animation[i][2])
            {
                case 0:
                    index = 5;
                    off_x = 4;
                    off_y = 42;
                    smash_index = 54;
                    flip = FLIP_NONE;
                    vx = 0;
                    vy = 10;
                    l = 8;
                    sh = 44;
                    break;

                case 1:
                    index = 4;
                    off_x = -42;
                    off_y = -3;
                    smash_index = 55;
                    flip = FLIP_NONE;
                    vx = -10;
                    vy = 0;
                    l = 44;
                    sh = 8;
                    break;

                case 2:
                    index = 4;
                    off_x = 2;
                    off_y = -3;
                    smash_index = 55;
                    flip = FLIP_H;
                    vx = 10;
                    vy = 0;
                    l = 44;
                    sh = 8;
                    break;

                case 3:
                    index = 11;
                    off_x = 3;
                    off_y = 42;
                    smash_index = 56;
                    flip = FLIP_NONE;
                    vx = 0;
                    vy = 10;
                    l = 8;
                    sh = 44;
                    break;

                case 4:
                    index = 10;
                    off_x = -42;
                    off_y = -3;
                    smash_index = 57;
                    flip = FLIP_NONE;
                    vx = -10;
                    vy = 0;
                    l = 44;
                    sh = 8;
                    break;

                case 5:
                    index = 10;
                    off_x = 2;
                    off_y = -3;
                    smash_index = 57;
                    flip = FLIP_H;
                    vx = 10;
                    vy = 0;
                    l = 44;
                    sh = 8;
                    break;

                case 6:
                    index = 17;
                    off_x = 3;
                    off_y = 42;
                    smash_index = 58;
                    flip = FLIP_NONE;
                    vx = 0;
                    vy = 10;
                    l = 8;
                    sh = 44;
                    break;

                case 7:
                    index = 16;
                    off_x = -42;
                    off_y = -3;
                    smash_index = 59;
                    flip = FLIP_NONE;
                    vx = -10;
                    vy = 0;
                    l = 44;
                    sh = 8;
                    break;

                case 8:
                    index = 16;
                    off_x = 2;
                    off_y = -3;
                    smash_index = 59;
                    flip = FLIP_H;
                    vx = 10;
                    vy = 0;
                    l = 44;
                    sh = 8;
                    break;
            }
            // Every 50th call spawns an effect at the row's position plus the kind's offset into
            // GameScene.enemyShots and restarts the count. The equality test needs the counter to
            // start below 50.
            if (++animation[i][3] == 50)
            {
                engine.addEffectTo(animation[i][0] + off_x, animation[i][1] + off_y,
                        smash_index, false, vx, vy, l, sh, 0, GameScene.enemyShots);
                animation[i][3] = 0;
            }
            // Drawn on layer 22 on every call, whether or not an effect fired.
            drawSprite(animation[i][0], animation[i][1], index, 22, 36, (byte) flip);

        }
    }

    /**
     * Draws one of 18 source rectangles of image 127, so index must be 0..17. updateAnimations
     * uses 5, 11 and 17 (15 wide, 4 or 5 tall) for its downward kinds, and 4, 10 and 16 (4 or 5
     * wide, 15 tall) for the sideways ones.
     */
    public static void drawSprite(int x, int y, int index, int layer, int anchor, byte flip)
    {
        int drawTableElems[][] = {
                {
                        0, 0, 44, 8
                }, {
                0, 30, 8, 44
        }, {
                79, 0, 29, 37
        }, {
                76, 41, 42, 31
        }, {
                139, 0, 4, 15
        }, {
                140, 29, 15, 4
        }, {
                0, 9, 44, 9
        }, {
                10, 30, 9, 44
        }, {
                119, 0, 17, 43
        }, {
                119, 43, 40, 36
        }, {
                144, 0, 5, 15
        }, {
                140, 23, 15, 5
        }, {
                0, 19, 44, 9
        }, {
                20, 30, 9, 44
        }, {
                46, 0, 32, 44
        }, {
                32, 44, 40, 36
        }, {
                150, 0, 5, 15
        }, {
                140, 17, 15, 5
        }
        };
        Painter.drawImage(127, x, y, drawTableElems[index], anchor, flip, layer);

    }
}
