/*
 * Runs the in-game character menu. A tab list opens the status, bag, equipment, task, skill and
 * save pages. Each page has a draw method that queues sprites, shapes and text through Painter,
 * and a key handler that moves a cursor held in the static cursors array or switches the
 * MainCanvas scene. Items in bag and equipped are 15-byte records: index 0 is the item id, 1 the
 * quality and 2 the count. recalcStats rebuilds the player's stats after each change. loadItemData
 * must run before anything reads the item tables, and saveGame and loadGame write and read all of
 * this state in one fixed order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameMenu {
   GameScene scene;
   /**
    * A Player of its own that drawSkillPreview moves and animates to show the selected skill; the
    * constructor gives it kind 1.
    */
   Player previewPlayer;
   /**
    * One row of 15 shorts per item, filled by loadItemData. recalcStats reads column 3 as attack,
    * 4 as defense, 5 as crit, 6 as luck, 7 as max HP and 8 as max MP. Column 9 is the item kind,
    * which the attribute displays use to index attrColumns.
    */
   static short[][] itemStats;
   static String[] itemNames;
   static String[] itemDescriptions;
   public static final int MAX_ROWS = 10;
   /**
    * Unspent attribute points. handleAllocKey moves them one at a time into allocatedPoints, and
    * the save record stores them.
    */
   static int pointsLeft = 1;
   /**
    * Points spent on attack (index 0) and defense (index 1). recalcStats adds them on top of the
    * level stats each time it runs.
    */
   static int[] allocatedPoints = new int[]{0, 0};
   /**
    * Cursor positions shared by all pages, one index per use: 0 the tab list, 1 the allocation
    * row, 2 the equipment slot, 3 the bag cell, 5 the item action, 6 the save slot and 8 the
    * skill. Leaving the tab list sets every entry back to 0.
    */
   static int[] cursors = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   static final byte STAT_NONE = 0;
   static final byte STAT_ATTACK = 1;
   static final byte STAT_DEFENSE = 2;
   static final byte STAT_SPEED = 3;
   static final byte STAT_HP = 4;
   static final byte STAT_MP = 5;
   static final byte STAT_LUCK = 6;
   static final byte STAT_CRIT = 7;
   static final byte STAT_DODGE = 8;
   static final byte STAT_KIND = 9;
   public static final int TAB_STATUS = 0;
   public static final int TAB_BAG = 1;
   public static final int TAB_EQUIP = 2;
   public static final int TAB_TASK = 3;
   public static final int TAB_SKILL = 4;
   public static final int TAB_SAVE = 5;
   /**
    * These are row numbers in the button image used by drawItemActionButton. handleSubMenuKey
    * instead switches on the list position 0 to 3.
    */
   public static final int SUB_VIEW = 0;
   public static final int SUB_EQUIP = 1;
   public static final int SUB_USE = 2;
   public static final int SUB_DROP = 3;
   public static final int SUB_CANCEL = 4;
   public static final int SUB_COUNT = 5;
   boolean pointAdded;
   public static final byte COLOR_DEFAULT = 15;
   public static final byte SET_NONE = 0;
   public static final byte SET_A = 1;
   public static final byte SET_B = 2;
   public static final byte SET_C = 3;
   public static final byte SET_D = 4;
   public static final byte SET_E = 5;
   public static final byte SET_F = 6;
   public static final byte SET_G = 7;
   public static final byte SET_H = 8;
   public static final byte SET_I = 9;
   public static final byte KEY_UP = 0;
   public static final byte KEY_DOWN = 1;
   public static final byte KEY_LEFT = 2;
   public static final byte KEY_RIGHT = 3;
   public static final byte KEY_OK = 4;
   public static final byte ICON_SHEET_LIMIT = 50;
   public static final byte SLOT_HEAD = 0;
   public static final byte SLOT_NECKLACE = 1;
   public static final byte SLOT_WEAPON = 2;
   public static final byte SLOT_BODY = 3;
   /**
    * Text colors indexed by item quality 0 to 3, used for item names; the first is white
    * (0xFFFFFF).
    */
   int[] qualityColors = new int[]{16777215, 5308227, 16515327, 16776192};
   /**
    * 40 item records of 15 bytes each. Filled records are kept packed at the front, because
    * countFilled stops counting at the first record whose count is below 1.
    */
   static byte[][] bag = new byte[40][15];
   /**
    * First visible bag row. drawBag shows four rows of four cells, starting at record bagScroll *
    * 4.
    */
   static int bagScroll = 0;
   static final int ROW_HEIGHT = 4;
   static final int COL_COUNT = 4;
   /**
    * Total bag rows: 10 rows of 4 columns cover the 40 records. The window can scroll to bagScroll
    * = bagRows - 4 = 6.
    */
   static int bagRows = 10;
   boolean idleFlag;
   /**
    * Used by two pages. In the bag it is the row (0 to 3) of the four-row window that holds the
    * cursor. On the skill page, 0 means the preview for the current selection has not been started
    * yet.
    */
   int viewRow;
   /**
    * One record per equipment slot, in the same layout as bag. An item goes into slot id / 10, so
    * ids 0 to 9 fill slot 0, ids 10 to 19 fill slot 1, and so on.
    */
   static byte[][] equipped = new byte[5][15];
   /**
    * For each item kind (itemStats column 9), the itemStats columns shown as attributes. Index 0
    * is shown from quality 0 upward, and index 3 only at quality 3.
    */
   static final byte[][] attrColumns = new byte[][]{{7, 4, 6, 8}, {8, 6, 7, 5}, {3, 5, 7, 8}, {4, 7, 6, 8}, {6, 5, 4, 7}};
   static byte[] skillStates = new byte[]{12, 13, 11, 20};
   /**
    * The two skills bound to the 7 and 9 keys on the skill page. handleSkillKey swaps the entries
    * instead of letting both hold the same skill.
    */
   static byte[] hotkeySkills = new byte[]{0, 1};
   /**
    * Effect records created by addAnimation, each an int[] of x, y, type, direction (±1), dx, dy,
    * width, height and frame. updateAnimations and drawAnimations step and remove them.
    */
   static Vector animations = new Vector();
   /**
    * For each save slot: two-digit year, month 1 to 12, day, hour, minute, second and player
    * level. A month of 0 marks an empty slot.
    */
   static byte[][] saveInfo = new byte[4][7];
   Calendar calendar;
   RecordStore store;
   
   public GameMenu(GameScene scene) {
      this.scene = scene;
      this.previewPlayer = new Player(this.scene);
      this.previewPlayer.kind = 1;
   }

   /**
    * Reads item.dat as big-endian data: a short count, then for each item a fixed run of shorts
    * and length-prefixed UTF-8 strings. The order of reads below is the file format, so moving any
    * read shifts every later field. An IOException ends the loop, leaving the remaining rows zero
    * and their names and descriptions null.
    */
   public void loadItemData() {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(ResourceLoader.loadBytes("item.dat", 0)));

      try {
         short count = in.readShort();
         System.out.println("len:" + count);
         // Only columns 3 to 9 are filled from the file; the other columns of each row stay 0.
         itemStats = new short[count][15];
         itemNames = new String[count];
         itemDescriptions = new String[count];

         for(int item = 0; item < count; ++item) {
            itemStats[item][5] = in.readShort();
            itemStats[item][3] = in.readShort();
            short length = in.readShort();
            byte[] text = new byte[length];
            in.read(text);
            itemDescriptions[item] = new String(text, "utf-8");
            // this field is not used
            in.readShort();
            length = in.readShort();
            text = new byte[length];
            in.read(text);
            itemNames[item] = new String(text, "utf-8");
            itemStats[item][9] = in.readShort();
            itemStats[item][4] = in.readShort();
            itemStats[item][7] = in.readShort();
            itemStats[item][6] = in.readShort();
            itemStats[item][8] = in.readShort();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void drawFrame(int x, int y) {
      Painter.drawImage(2, x, y, 20, (byte)0, 10);
   }

   public void drawTabBar(int x, int y, int tab) {
      Painter.drawImage(72, x, y, 20, (byte)0, 11);
      Painter.drawImage(73, x + 10, y, 0, 14 * tab, 56, 14, 20, (byte)0, 11);
   }

   /**
    * Splits value into decimal digits, least significant first, then draws them most significant
    * first. Each digit is a digitWidth-wide cell of the digit strip, and each step moves
    * digitWidth + spacing to the right. With draw false it only returns the digit count, which
    * callers use to center numbers. Example: 305 gives digits {5,0,3}, count 3, drawn as 3, 0, 5.
    * Ten slots hold any int's digits, and the do-while makes 0 produce one digit.
    */
   public static int drawNumber(int imageId, int value, int x, int y, int digitWidth, int spacing, int anchor, int layer, int digitHeight, int srcY, boolean draw) {
      int width = digitWidth;
      int digitCount = 0;
      int[] digits = new int[10];

      do {
         digits[digitCount] = value % 10;
         value /= 10;
         ++digitCount;
      } while(value > 0);

      if (draw) {
         for(int i = 0; i < digitCount; ++i) {
            Painter.drawImage(imageId, x + i * (width + spacing), y, digits[digitCount - 1 - i] * digitWidth, srcY, digitWidth, digitHeight, anchor, (byte)0, layer);
         }

         return digitCount;
      } else {
         return digitCount;
      }
   }

   public void drawTitleBar(int x, int y) {
      Painter.drawImage(9, x, y, 20, (byte)0, 10);
   }

   /**
    * Draws the six tab labels 18 pixels apart from image 73. Two arrows sit beside the row in
    * cursors[0]; the right arrow uses transform 1 so it faces the other way.
    */
   public void drawCharacterTabs(int x, int y) {
      this.drawTitleBar(x, y);
      String[] labels = new String[]{"人物状态", "人物背包", "人物装备", "任务", "任务技能", "保存游戏"};

      for(int i = 0; i < labels.length; ++i) {
         Painter.drawImage(73, x + 16, y + 8 + 18 * i, 0, 14 * i, 56, 14, 20, (byte)0, 11);
      }

      Painter.drawImage(1, x + 1, y + 8 + 18 * cursors[0], 0, 0, 13, 13, 20, (byte)0, 11);
      Painter.drawImage(1, x + 74, y + 8 + 18 * cursors[0], 0, 0, 13, 13, 20, (byte)1, 11);
   }

   /**
    * Key handler for the tab list. Exit (-7) goes to scene 43 when GameScene.mode is 23 and to
    * scene 7 otherwise, and resets every cursor so each page reopens at its first entry. Select
    * (-6, -5 or the 5 key) opens the page scene for the highlighted tab. -2 or 8 and -1 or 2 step
    * through the six tabs and wrap around at both ends.
    */
   public void handleCharacterKey(int key) {
      switch (key) {
         case -7:
            MainCanvas.setScene(GameScene.mode == 23 ? (byte)43 : (byte)7);

            for(int i = 0; i < cursors.length; ++i) {
               cursors[i] = 0;
            }

            return;
         case -6:
         case -5:
         case 53:
            switch (cursors[0]) {
               case TAB_STATUS:
                  MainCanvas.setScene((byte)24);
                  break;
               case TAB_BAG:
                  MainCanvas.setScene((byte)26);
                  break;
               case TAB_EQUIP:
                  MainCanvas.setScene((byte)25);
                  break;
               case TAB_TASK:
                  MainCanvas.setScene((byte)35);
                  break;
               case TAB_SKILL:
                  MainCanvas.setScene((byte)39);
                  break;
               case TAB_SAVE:
                  MainCanvas.setScene((byte)30);
            }

            return;
         case -4:
         case -3:
         case 52:
         case 54:
         default:
            return;
         case -2:
         case 56:
            cursors[0] = cursors[0] + 1 > 5 ? 0 : cursors[0] + 1;
            return;
         case -1:
         case 50:
            cursors[0] = cursors[0] - 1 < 0 ? 5 : cursors[0] - 1;
      }
   }

   /**
    * Status page: portrait, six stat rows, the two allocation rows and the points-left row. The
    * extra 18-pixel strip of the portrait image is drawn only on frames 0, 1, 4 and 5 of every
    * 20-frame cycle.
    */
   public void drawCharacterPage(int x, int y) {
      this.drawFrame(x, y);
      this.drawTabBar(x + 2, y + 2, TAB_STATUS);
      Painter.drawImage(103, x + 5, y + 21, 0, 0, 72, 62, 20, (byte)0, 10);
      if (MainCanvas.frameCount % 20 == 0 || MainCanvas.frameCount % 20 == 1 || MainCanvas.frameCount % 20 == 4 || MainCanvas.frameCount % 20 == 5) {
         Painter.drawImage(103, x + 5, y + 21 + 25, 0, 62, 72, 18, 20, (byte)0, 10);
      }

      this.drawStatRow(x + 79, y + 27, 0);
      this.drawStatRow(x + 79, y + 27 + 18, 1);
      this.drawStatRow(x + 79, y + 27 + 36, 2);
      this.drawStatRow(x + 10, y + 86, 3);
      this.drawStatRow(x + 10, y + 103, 4);
      this.drawStatRow(x + 10 + 88, y + 103, 5);
      // Only the attack and defense rows can be highlighted; cursors[1] chooses between them.
      this.drawAllocRow(x + 3, y + 130, 0, cursors[1] == 0);
      this.drawAllocRow(x + 3, y + 155, 1, cursors[1] == 1);
      this.drawAllocRow(x + 3, y + 180, 2, false);
   }

   /**
    * Draws label row `stat` from image 101 and its value. 0 is level, 1 is hp/maxHp, 2 is
    * mp/maxMp, 3 is xp/xpNext, 4 is crit and 5 is luck. Paired values go through
    * MainCanvas.drawNumberRight.
    */
   public void drawStatRow(int x, int y, int stat) {
      String[] labels = new String[]{"等级", "气血", "怒气", "经验", "暴击", "幸运"};
      Painter.drawImage(101, x, y, 0, 14 * stat, 28, 14, 20, (byte)0, 20);
      switch (stat) {
         case 0:
            drawNumber(83, GameScene.player.level, x + 30 + 5, y + 2, 8, 0, 20, 21, 11, 0, true);
            break;
         case 1:
            MainCanvas.drawNumberRight(GameScene.player.hp, GameScene.player.maxHp, x + 30, y + 2, 8, 11, 20, 20);
            break;
         case 2:
            MainCanvas.drawNumberRight(GameScene.player.mp, GameScene.player.maxMp, x + 30, y + 2, 8, 11, 20, 20);
            break;
         case 3:
            MainCanvas.drawNumberRight(GameScene.player.xp, GameScene.player.xpNext, x + 35, y + 2, 8, 11, 20, 20);
            break;
         case 4:
            drawNumber(83, GameScene.player.crit, x + 30 + 5, y + 2, 8, 0, 20, 21, 11, 0, true);
            break;
         case 5:
            drawNumber(83, GameScene.player.luck, x + 30 + 5, y + 2, 8, 0, 20, 21, 11, 0, true);
      }

   }

   /**
    * Rows 0 and 1 show attack or defense, centered near x + 111. A first drawNumber call with draw
    * false only counts digits. Example: attack 125 has 3 digits, so drawing starts at x + 111 -
    * 27/2 - 9 = x + 89. The selected row also shows a plus icon and two arrows that bob by 0, 1,
    * 2, 1, 0 pixels. Row 2 shows pointsLeft.
    */
   public void drawAllocRow(int x, int y, int row, boolean selected) {
      int[][] clips = new int[][]{{0, 0, 164, 19}, {0, 19, 86, 19}, {86, 20, 38, 14}, {126, 20, 37, 14}};
      if (row < 2) {
         Painter.drawImage(102, x, y, clips[0], 20, (byte)0, 11);
         Painter.drawImage(102, x + 10, y + 3, clips[row + 2], 20, (byte)0, 11);
         int digitCount;
         if (row == 0) {
            digitCount = drawNumber(83, GameScene.player.attack, x + 80, y + 4, 9, 0, 20, 21, 11, 0, false);
            drawNumber(83, GameScene.player.attack, x + 111 - digitCount * 9 / 2 - 9, y + 4, 8, 0, 20, 21, 11, 0, true);
         } else {
            digitCount = drawNumber(83, GameScene.player.defense, x + 80, y + 4, 9, 0, 20, 21, 11, 0, false);
            drawNumber(83, GameScene.player.defense, x + 111 - digitCount * 9 / 2 - 9, y + 4, 8, 0, 20, 21, 11, 0, true);
         }

         if (selected) {
            Painter.drawImage(28, x + 140, y + 3, this.pointAdded ? 12 : 0, 0, 12, 14, 20, (byte)0, 11);
            // Cleared right after drawing, so the second frame of the plus icon shows for one
            // frame after each spent point.
            this.pointAdded = false;
            byte[] offsets = new byte[]{0, 1, 2, 1, 0};
            Painter.drawImage(1, x + 65 + offsets[MainCanvas.frameCount % 5], y + 3, 0, 0, 13, 13, 20, (byte)0, 11);
            Painter.drawImage(1, x + 122 + -offsets[MainCanvas.frameCount % 5], y + 3, 0, 0, 13, 13, 20, (byte)1, 11);
         }
      } else {
         Painter.drawImage(102, x, y, clips[1], 20, (byte)0, 11);
         drawNumber(83, pointsLeft, x + 62, y + 4, 8, 0, 20, 21, 11, 0, true);
      }

   }

   /**
    * Select spends one point on the highlighted stat if any are left. It then calls recalcStats
    * even when no point was spent, and falls through to return. -2 or 8 and -1 or 2 switch between
    * the two rows.
    */
   public void handleAllocKey(int key) {
      switch (key) {
         case -7:
            MainCanvas.setScene((byte)23);
            return;
         case -6:
         case -5:
         case 53:
            if (pointsLeft > 0) {
               this.pointAdded = true;
               allocatedPoints[cursors[1]]++;
               --pointsLeft;
            }

            this.recalcStats();
         case -4:
         case -3:
         case 51:
         case 52:
         case 54:
         default:
            return;
         case -2:
         case 56:
            cursors[1] = cursors[1] + 1 > 1 ? 0 : cursors[1] + 1;
            return;
         case -1:
         case 50:
            cursors[1] = cursors[1] - 1 < 0 ? 1 : cursors[1] - 1;
      }
   }

   /**
    * Starts from setLevelStats for the current level, then adds the allocated points and the
    * bonuses of every equipped item whose count is above 0. The item kind here is id / 10, not
    * itemStats column 9, and it picks which four stats the item raises. Quality 0 grants only the
    * last of the four and quality 3 grants all four. Example: a kind-2 item of quality 1 adds
    * column 7 to maxHp and column 3 to attack.
    */
   public void recalcStats() {
      Player hero = GameScene.player;
      hero.setLevelStats(hero.level);
      hero.attack += allocatedPoints[0];
      hero.defense += allocatedPoints[1];

      for(int slot = 0; slot < equipped.length; ++slot) {
         byte itemId = equipped[slot][0];
         int kind = itemId / 10;
         byte quality = equipped[slot][1];
         if (equipped[slot][2] > 0) {
            // higher qualities fall through and also grant every lower bonus
            switch (kind) {
               case 0:
                  switch (quality) {
                     case 3:
                        hero.maxMp += itemStats[itemId][8];
                     case 2:
                        hero.luck += itemStats[itemId][6];
                     case 1:
                        hero.defense += itemStats[itemId][4];
                     case 0:
                        hero.maxHp += itemStats[itemId][7];
                  }
                  break;
               case 1:
                  switch (quality) {
                     case 3:
                        hero.crit += itemStats[itemId][5];
                     case 2:
                        hero.luck += itemStats[itemId][6];
                     case 1:
                        hero.maxHp += itemStats[itemId][7];
                     case 0:
                        hero.maxMp += itemStats[itemId][8];
                  }
                  break;
               case 2:
                  switch (quality) {
                     case 3:
                        hero.maxMp += itemStats[itemId][8];
                     case 2:
                        hero.crit += itemStats[itemId][5];
                     case 1:
                        hero.maxHp += itemStats[itemId][7];
                     case 0:
                        hero.attack += itemStats[itemId][3];
                  }
                  break;
               case 3:
                  switch (quality) {
                     case 3:
                        hero.maxMp += itemStats[itemId][8];
                     case 2:
                        hero.maxHp += itemStats[itemId][7];
                     case 1:
                        hero.luck += itemStats[itemId][6];
                     case 0:
                        hero.defense += itemStats[itemId][4];
                  }
                  break;
               case 4:
                  switch (quality) {
                     case 3:
                        hero.maxHp += itemStats[itemId][7];
                     case 2:
                        hero.defense += itemStats[itemId][4];
                     case 1:
                        hero.crit += itemStats[itemId][5];
                     case 0:
                        hero.luck += itemStats[itemId][6];
                  }
            }
         }
      }

   }

   /**
    * Draws the 16 visible cells. In scene state 27, entered from the equipment page, a cell whose
    * item id / 10 differs from the chosen slot cursors[2] gets state 2 and an extra overlay image.
    * Counts above 1 are printed on the cell, and the item under the cursor gets a name label in
    * its quality color.
    */
   public void drawBag(int x, int y) {
      int state = 0;
      this.drawFrame(x, y);
      this.drawTabBar(x + 2, y + 2, TAB_BAG);

      // Each cell is at column slot % 4 and visible row (slot - bagScroll * 4) / 4, 32 pixels
      // apart. Example: bagScroll 2 and slot 13 give column 1 and row (13 - 8) / 4 = 1.
      for(int slot = bagScroll * 4; slot < bagScroll * 4 + 4 * 4; ++slot) {
         if (bag[slot][2] < 1) {
            state = 0;
         } else if (MainCanvas.sceneState == 26) {
            state = 1;
         } else if (MainCanvas.sceneState == 27) {
            if (bag[slot][0] / 10 != cursors[2]) {
               state = 2;
            } else {
               state = 1;
            }
         }

         this.drawItemSlot(x + 30 + slot % 4 * 32, y + 50 + (slot - bagScroll * 4) / 4 * 32, 22, cursors[3] == slot, bag[slot][0], bag[slot][2]);
         if (state == 2) {
            Painter.drawImage(47, x + 30 + slot % 4 * 32, y + 50 + (slot - bagScroll * 4) / 4 * 32, 3, (byte)0, 22);
         }

         if (bag[slot][2] > 1) {
            drawNumber(88, bag[slot][2], x + 30 + slot % 4 * 32, y + 50 + (slot - bagScroll * 4) / 4 * 32, 6, 1, 20, 20, 7, 0, true);
         }

         if (bag[slot][2] > 0) {
            ;
         }
      }

      // The thumb position is the cursor's bag row out of bagRows - 1 = 9.
      this.drawScrollBar(x + 154, y + 50 - 11, cursors[3] / 4, bagRows - 1);
      if (bag[cursors[3]][2] > 0) {
         this.drawItemLabel(x + 88, y + 165, bag[cursors[3]][0], this.qualityColors[bag[cursors[3]][1]], 20);
      }

   }

   public void drawItemLabel(int x, int y, int itemId, int color, int layer) {
      Painter.drawImage(27, x, y, 17, (byte)0, layer);
      Painter.addText((byte)4, itemNames[itemId], x + 1, y + 6 + 1, 17, 0, layer);
      Painter.addText((byte)4, itemNames[itemId], x, y + 6, 17, color, layer);
   }

   /**
    * A selected cell cycles through three 32-pixel frames, advancing every two frames. An
    * unselected cell uses the frame at x 64. The icon is drawn only when the record's count is
    * above 0.
    */
   public void drawItemSlot(int x, int y, int layer, boolean selected, int itemId, int count) {
      Painter.drawImage(48, x, y, selected ? MainCanvas.frameCount / 2 % 3 * 32 : 64, 0, 32, 32, 3, (byte)0, layer);
      if (count > 0) {
         drawItemIcon(itemId, x, y, layer);
      }

   }

   /**
    * Ids below 50 come from sheet 52, and higher ids from sheet 53 after subtracting 50. Each
    * sheet holds 10 icons of 20 pixels per row. Example: id 57 is sheet 53, column 7, row 0.
    */
   public static void drawItemIcon(int itemId, int x, int y, int layer) {
      if (itemId < ICON_SHEET_LIMIT) {
         Painter.drawImage(52, x, y, itemId % 10 * 20, itemId / 10 * 20, 20, 20, 3, (byte)0, layer);
      } else {
         Painter.drawImage(53, x, y, (itemId - ICON_SHEET_LIMIT) % 10 * 20, (itemId - ICON_SHEET_LIMIT) / 10 * 20, 20, 20, 3, (byte)0, layer);
      }

   }

   /**
    * The thumb moves along a track of 120 - 2 * 7 - 13 = 93 pixels. position == maximum pins it to
    * the end; otherwise its offset is position * 93 / maximum. Example: 4 of 9 gives 41.
    */
   public void drawScrollBar(int x, int y, int position, int maximum) {
      byte[][] clips = new byte[][]{{0, 0, 9, 120}, {0, 120, 9, 13}};
      Painter.drawImage(49, x, y, clips[0], 20, (byte)0, 20);
      int margin = 7;
      int track = clips[0][3] - margin * 2 - clips[1][3];
      Painter.drawImage(49, x, y + margin + (position == maximum ? track : position * track / maximum), clips[1], 20, (byte)0, 20);
   }

   /**
    * Moves the cursor over 40 cells, four to a row. viewRow tracks which visible row holds the
    * cursor, and bagScroll shifts the window when the cursor would leave it. Exit resets both and
    * returns to scene 23. Select on an empty cell does nothing. In state 27 it equips only an item
    * whose id / 10 matches the slot picked on the equipment page; in other states it opens the
    * item action scene 29.
    */
   public void handleBagKey(int key) {
      switch (key) {
         case -7:
            bagScroll = 0;
            this.viewRow = 0;
            MainCanvas.setScene((byte)23);
            break;
         case -6:
         case -5:
         case 53:
            if (bag[cursors[3]][2] < 1) {
               return;
            }

            if (MainCanvas.sceneState == 27) {
               if (bag[cursors[3]][0] / 10 == cursors[2]) {
                  MainCanvas.showPopup(new String[]{"你装备了" + itemNames[bag[cursors[3]][0]]}, (byte)25);
                  this.swapEquip(cursors[3], bag, equipped, cursors[2]);
                  this.recalcStats();
                  bagScroll = 0;
                  this.viewRow = 0;
                  cursors[3] = 0;
               }
            } else {
               MainCanvas.setScene((byte)29);
            }
            return;
         case -4:
         case 54:
            // Moving right from column 3 goes into the next row, so the window follows only in
            // that case.
            if (cursors[3] < bag.length - 1) {
               if (cursors[3] % 4 == 3) {
                  if (this.viewRow < 3) {
                     ++this.viewRow;
                  } else if (bagScroll < bagRows - 4) {
                     this.viewRow = 3;
                     ++bagScroll;
                  }
               }

               ++cursors[3];
            }
            break;
         case -3:
         case 52:
            if (cursors[3] != 0) {
               if (cursors[3] % 4 == 0) {
                  if (this.viewRow > 0) {
                     --this.viewRow;
                  } else if (bagScroll > 0) {
                     this.viewRow = 0;
                     --bagScroll;
                  }
               }

               --cursors[3];
            }
            break;
         case -2:
         case 56:
            // Moving down adds 4 while a lower row exists. viewRow then advances, or the window
            // scrolls once viewRow is 3 and bagScroll is below 6.
            if (cursors[3] < bag.length - 4) {
               cursors[3] += 4;
            }

            if (this.viewRow < 3) {
               ++this.viewRow;
            } else if (bagScroll < bagRows - 4) {
               this.viewRow = 3;
               ++bagScroll;
            }
            break;
         case -1:
         case 50:
            if (cursors[3] > 3) {
               cursors[3] -= 4;
            }

            if (this.viewRow > 0) {
               --this.viewRow;
            } else if (bagScroll > 0) {
               this.viewRow = 0;
               --bagScroll;
            }
      }

   }

   /**
    * Shows four buttons from rows 0, 1, 3 and 4 of the button image. List position i draws
    * options[i], and cursors[5] runs over positions 0 to 3.
    */
   public void drawItemActionMenu(int x, int y, boolean active) {
      this.drawTitleBar(x, y);
      byte[] options = new byte[]{SUB_VIEW, SUB_EQUIP, SUB_DROP, SUB_CANCEL};

      for(int i = 0; i < options.length; ++i) {
         this.drawItemActionButton(x + 44, y + 12 + 23 * i, i == cursors[5], options[i]);
      }

   }

   public void drawItemActionButton(int x, int y, boolean selected, int option) {
      String[] labels = new String[]{"查看", "装备", "使用", "丢弃", "取消"};
      Painter.drawImage(29, x, y, 0, 14 * option, 26, 14, 17, (byte)0, 10);
      if (selected) {
         Painter.drawImage(1, x + 32, y, 24, (byte)1, 20);
         Painter.drawImage(1, x - 32, y, 20, (byte)0, 20);
      }

   }

   /**
    * cursors[5] is the list position. 0 opens the detail scene 28. 1 equips the item into slot id
    * / 10 and resets the bag view. 2 drops one unit through removeBagEntry. 3 returns to the bag.
    * Each popup text is built before the record changes, so it names the item being moved.
    */
   public void handleSubMenuKey(int key) {
      switch (key) {
         case -7:
            MainCanvas.setScene((byte)26);
            return;
         case -6:
         case -5:
         case 53:
            switch (cursors[5]) {
               case 0:
                  MainCanvas.setScene((byte)28);
                  break;
               case 1:
                  MainCanvas.showPopup(new String[]{"你装备了" + itemNames[bag[cursors[3]][0]]}, (byte)26);
                  this.swapEquip(cursors[3], bag, equipped, bag[cursors[3]][0] / 10);
                  this.recalcStats();
                  bagScroll = 0;
                  this.viewRow = 0;
                  cursors[3] = 0;
                  break;
               case 2:
                  MainCanvas.showPopup(new String[]{"你舍弃了" + itemNames[bag[cursors[3]][0]]}, (byte)26);
                  removeBagEntry(cursors[3], bag);
                  break;
               case 3:
                  MainCanvas.setScene((byte)26);
            }

            return;
         case -4:
         case -3:
         case 51:
         case 52:
         case 54:
         default:
            return;
         case -2:
         case 56:
            if (cursors[5] < 3) {
               ++cursors[5];
            } else {
               cursors[5] = 0;
            }

            return;
         case -1:
         case 50:
            if (cursors[5] > 0) {
               --cursors[5];
            } else {
               cursors[5] = 3;
            }

      }
   }

   /**
    * Copies all 15 bytes of the bag record into the slot. An empty slot (count 0) takes the item,
    * and removeBagEntry then takes it from the bag so the bag stays packed. An occupied slot swaps
    * records, so the old item lands in the same bag cell. With a stack, the whole count is copied
    * into the slot while removeBagEntry lowers the bag count by one.
    */
   public void swapEquip(int bagIndex, byte[][] bagEntries, byte[][] slots, int slot) {
      if (slots[slot][2] == 0) {
         for(int i = 0; i < 15; ++i) {
            slots[slot][i] = bagEntries[bagIndex][i];
         }

         removeBagEntry(bagIndex, bagEntries);
      } else {
         byte[] previous = new byte[15];

         for(int i = 0; i < 15; ++i) {
            previous[i] = slots[slot][i];
            slots[slot][i] = bagEntries[bagIndex][i];
            bagEntries[bagIndex][i] = previous[i];
         }

      }
   }

   /**
    * Counts the leading records whose count is at least 1 and stops at the first empty one. The
    * result equals the number of items only while filled records stay packed at the front.
    */
   public static byte countFilled(byte[][] entries) {
      byte count = 0;

      for(int i = 0; i < entries.length && entries[i][2] >= 1; ++i) {
         ++count;
      }

      return count;
   }

   /**
    * Removes one unit at index. A stack only loses one from its count. A single item is deleted by
    * moving each later filled record up one place. If the array is full, the last row's count is
    * then set to 0. Otherwise the first empty record is also moved up. Example: 3 filled and index
    * 0 removed moves rows 1, 2 and 3 to rows 0, 1 and 2.
    */
   public static void removeBagEntry(int index, byte[][] entries) {
      byte filled = countFilled(entries);
      if (filled < 1) {
         return;
      }

      if (entries[index][2] > 1) {
         entries[index][2]--;
      } else if (filled == entries.length) {
         for(int row = index; row < filled - 1; ++row) {
            for(int i = 0; i < 15; ++i) {
               entries[row][i] = entries[row + 1][i];
            }
         }

         entries[filled - 1][2] = 0;
      } else {
         try {
            for(int row = index; row < filled; ++row) {
               for(int i = 0; i < 15; ++i) {
                  entries[row][i] = entries[row + 1][i];
               }
            }
         } catch (Exception e) {
            System.out.println("i:");
         }

      }
   }

   /**
    * Cuts text into pieces of at most lineLength characters, counting characters only. Example: 10
    * characters with lineLength 4 give pieces of 4, 4 and 2. An empty string gives an empty array.
    */
   public static String[] splitText(String text, int lineLength) {
      Vector lines = new Vector();

      while (!text.equals("")) {
         if (text.length() > lineLength) {
            lines.addElement(text.substring(0, lineLength));
            text = text.substring(lineLength);
         } else {
            lines.addElement(text);
            text = "";
         }
      }

      String[] result = new String[lines.size()];

      for(int i = 0; i < lines.size(); ++i) {
         result[i] = (String)lines.elementAt(i);
      }

      return result;
   }

   /**
    * Characters per line are the 176-pixel width minus both margins, divided by the width of one
    * wide glyph. Example: margin 10 and glyph width 12 give 156 / 12 = 13. Each line is queued
    * twice: in black, then in white one pixel right and down.
    */
   public void drawWrappedText(int x, int y, String text, int margin) {
      int charWidth = MainCanvas.smallFont.charWidth('字');
      int lineHeight = MainCanvas.smallFont.getHeight();
      String[] lines = splitText(text, (176 - margin * 2) / charWidth);

      for(int i = 0; i < lines.length; ++i) {
         Painter.addText((byte)4, lines[i], x + margin, y + (lineHeight + 3) * i, 20, 0, 30);
         Painter.addText((byte)4, lines[i], x + margin + 1, y + (lineHeight + 3) * i + 1, 20, 16777215, 30);
      }

   }

   /**
    * Detail page for the item under the bag cursor: its name in its quality color, its attributes
    * up to its quality, and its description wrapped with a 10-pixel margin.
    */
   public void drawItemDetail(int x, int y, int layer) {
      this.drawFrame(x, y);
      this.drawItemLabel(x + 88, y + 10, bag[cursors[3]][0], this.qualityColors[bag[cursors[3]][1]], 20);
      this.drawItemAttributes(x + 30, y + 60, bag[cursors[3]][0], bag[cursors[3]][1]);
      this.drawWrappedText(x, y + 125, itemDescriptions[bag[cursors[3]][0]], 10);
   }

   /**
    * Falls through from the item's quality down to 0, so quality q draws q + 1 rows, 20 pixels
    * apart, from y upward in index. Each row shows the itemStats column that attrColumns names for
    * the item's kind. Example: kind 1 at quality 1 draws column 6 at y + 20 and column 8 at y.
    */
   public void drawItemAttributes(int x, int y, int itemId, int quality) {
      short kind = itemStats[itemId][9];
      switch (quality) {
         case 3:
            this.drawAttrCell(x, y + 60, attrColumns[kind][3], itemStats[itemId][attrColumns[kind][3]]);
         case 2:
            this.drawAttrCell(x, y + 40, attrColumns[kind][2], itemStats[itemId][attrColumns[kind][2]]);
         case 1:
            this.drawAttrCell(x, y + 20, attrColumns[kind][1], itemStats[itemId][attrColumns[kind][1]]);
         case 0:
            this.drawAttrCell(x, y, attrColumns[kind][0], itemStats[itemId][attrColumns[kind][0]]);
         default:
      }
   }

   /**
    * Lists the five slots, each with an icon cell and a name button. The name is looked up even
    * for an empty slot, but drawButton hides the text when the count is 0. Attribute icons are
    * shown only for the selected slot, and only when it holds an item.
    */
   public void drawEquipPage(int x, int y) {
      this.drawFrame(x, y);
      this.drawTabBar(x + 2, y + 2, TAB_EQUIP);
      Painter.drawImage(43, x + 5, y + 35, 20, (byte)0, 10);
      String[] slotNames = new String[]{"头 部", "项 链", "武 器", "衣 服", "鞋 子"};
      Painter.addText((byte)4, slotNames[cursors[2]], x + 135, y + 9, 17, 16777215, 10);

      for(int slot = 0; slot < 5; ++slot) {
         this.drawItemSlot(x + 90 + 2, y + 40 + slot * 28, 22, cursors[2] == slot, equipped[slot][0], equipped[slot][2]);
         this.drawButton(x + 90 + 2 + 15, y + 40 + slot * 28 - 10, 60, 22, itemNames[equipped[slot][0]], cursors[2] == slot, this.qualityColors[equipped[slot][1]], equipped[slot][2] > 0);
      }

      if (equipped[cursors[2]][2] > 0) {
         this.drawAttrIcons(x + 20, y + 195, equipped[cursors[2]][0], equipped[cursors[2]][1]);
      }

   }

   /**
    * The same quality fall-through as drawItemAttributes, but the cells run in a row 40 pixels
    * apart.
    */
   public void drawAttrIcons(int x, int y, int itemId, int quality) {
      int kind = itemStats[itemId][9];
      switch (quality) {
         case 3:
            this.drawAttrCell(x + 120, y, attrColumns[kind][3], itemStats[itemId][attrColumns[kind][3]]);
         case 2:
            this.drawAttrCell(x + 80, y, attrColumns[kind][2], itemStats[itemId][attrColumns[kind][2]]);
         case 1:
            this.drawAttrCell(x + 40, y, attrColumns[kind][1], itemStats[itemId][attrColumns[kind][1]]);
         case 0:
            this.drawAttrCell(x, y, attrColumns[kind][0], itemStats[itemId][attrColumns[kind][0]]);
         default:
      }
   }

   /**
    * The icon offset is the itemStats column minus 3, so columns 3 to 8 map to six 11-pixel icons.
    * The value uses digit strip 86, from source row 8.
    */
   public void drawAttrCell(int x, int y, int column, int value) {
      Painter.drawImage(44, x, y, (column - 3) * 11, 0, 11, 12, 36, (byte)0, 10);
      drawNumber(86, value, x + 13, y - 1, 5, 1, 36, 10, 8, 8, true);
   }

   /**
    * A selected button is three nested rectangles in two alternating colors, and an unselected one
    * is two. Text is centered on x + width / 2 and drawn only when showText is true.
    */
   public void drawButton(int x, int y, int width, int height, String text, boolean selected, int color, boolean showText) {
      if (selected) {
         Painter.addShape((byte)1, x, y, width, height, true, 20, 11459838, 11);
         Painter.addShape((byte)1, x + 1, y + 1, width - 3, height - 3, false, 20, 23502794, 11);
         Painter.addShape((byte)1, x + 2, y + 2, width - 4, height - 4, true, 20, 11459838, 11);
      } else {
         Painter.addShape((byte)1, x, y, width, height, true, 20, 2714797, 11);
         Painter.addShape((byte)1, x + 1, y + 1, width - 2, height - 2, true, 20, 18493298, 11);
      }

      if (showText) {
         Painter.addText((byte)4, text, x + width / 2, y + 2, 17, color, 12);
      }

   }

   /**
    * Select opens scene 27, where drawBag and handleBagKey allow only items for slot cursors[2] to
    * be equipped. -2 or 8 and -1 or 2 step through the five slots and wrap around.
    */
   public void handleEquipKey(int key) {
      switch (key) {
         case -7:
            MainCanvas.setScene((byte)23);
            return;
         case -6:
         case -5:
         case 53:
            MainCanvas.setScene((byte)27);
         case -4:
         case -3:
         case 51:
         case 52:
         case 54:
         default:
            return;
         case -2:
         case 56:
            cursors[2] = cursors[2] + 1 > 4 ? 0 : cursors[2] + 1;
            return;
         case -1:
         case 50:
            cursors[2] = cursors[2] - 1 < 0 ? 4 : cursors[2] - 1;
      }
   }

   public void drawTaskList(int x, int y, int task) {
      this.drawFrame(x, y);
      Vector lines = QuestManager.getTaskDescriptionLines(task, 8);

      for(int i = 0; i < lines.size(); ++i) {
         String line = (String)lines.elementAt(i);
         // Lines that contain either heading phrase get the second color; all other lines are
         // white.
         Painter.addText((byte)4, line, x + 10, y + 15 + i * 22, 20, line.indexOf("任务描述") == -1 && line.indexOf("任务完成情况") == -1 ? 16777215 : 10944521, 20);
      }

   }

   /**
    * Cuts the text into fixed 8-character lines drawn 20 pixels apart.
    */
   public static void drawWrappedLines(int x, int y, String text, int color) {
      String[] lines = splitText(text, 8);

      for(int i = 0; i < lines.length; ++i) {
         Painter.addText((byte)4, lines[i], x, y + i * 20, 20, color, 20);
      }

   }

   /**
    * Places the four skills in a 2×2 grid: column skill % 2 and row skill / 2, 86 and 27 pixels
    * apart. The hint text refers to the 7 and 9 keys that handleSkillKey binds.
    */
   public void drawSkillPage(int x, int y) {
      this.drawFrame(x, y);
      this.drawTabBar(x + 2, y + 2, TAB_SKILL);

      for(int skill = 0; skill < 4; ++skill) {
         this.drawSkillButton(x + 10 + skill % 2 * 86, y + 25 + skill / 2 * 27, skill, cursors[8] == skill, hotkeySkills[0] == skill, hotkeySkills[1] == skill);
      }

      Painter.addText((byte)4, "按7/9键设置", x + 88, y + 175, 17, 16771679, 11);
      this.drawSkillPreview(x + 30, y + 155, cursors[8]);
   }

   /**
    * On the first call after a selection change (viewRow 0), it places previewPlayer and starts
    * the action for the skill: 12, 13, 11 or 20, the same values as skillStates. viewRow then
    * becomes 1 so the action is not restarted each frame. Every call then advances the player,
    * updates and draws the shared animation list, and draws the player.
    */
   public void drawSkillPreview(int x, int y, int skill) {
      switch (skill) {
         case 0:
            if (this.viewRow == 0) {
               this.previewPlayer.x = x;
               this.previewPlayer.y = y;
               this.previewPlayer.pendingState = 12;
               this.previewPlayer.action = 12;
               this.previewPlayer.frame = 0;
               ++this.viewRow;
            }
            break;
         case 1:
            if (this.viewRow == 0) {
               this.previewPlayer.x = x;
               this.previewPlayer.y = y;
               this.previewPlayer.pendingState = 13;
               this.previewPlayer.action = 13;
               this.previewPlayer.frame = 0;
               ++this.viewRow;
            }
            break;
         case 2:
            if (this.viewRow == 0) {
               this.previewPlayer.x = x;
               this.previewPlayer.y = y;
               this.previewPlayer.pendingState = 11;
               this.previewPlayer.action = 11;
               this.previewPlayer.frame = 0;
               ++this.viewRow;
            }
            break;
         case 3:
            if (this.viewRow == 0) {
               this.previewPlayer.x = x;
               this.previewPlayer.y = y;
               this.previewPlayer.pendingState = 20;
               this.previewPlayer.action = 20;
               this.previewPlayer.frame = 0;
               ++this.viewRow;
            }
         default:
      }

      this.previewPlayer.updateState();
      this.updateAnimations(animations);
      this.drawAnimations(animations);
      this.previewPlayer.draw();
   }

   /**
    * Packs one effect into an int array, storing flipped as -1 and not-flipped as 1, and appends
    * it to the static animations vector.
    */
   public static void addAnimation(int x, int y, int type, boolean flipped, int dx, int dy, int width, int height, int frame, Vector list) {
      int[] anim = new int[]{x, y, type, flipped ? -1 : 1, dx, dy, width, height, frame};
      animations.addElement(anim);
   }

   /**
    * Walks the list backwards so that removeElementAt does not skip entries. Type 52 moves by (dx,
    * dy) on each call and is removed at frame 45. Type 53 adds the step for its current frame and
    * sets its width and height for that frame; its x steps differ when it is flipped.
    * drawAnimations advances type 53 and removes it at frame 4, which keeps its frame inside these
    * four-entry tables.
    */
   public void updateAnimations(Vector list) {
      for(int index = list.size() - 1; index >= 0; --index) {
         int[] anim = (int[])list.elementAt(index);
         int flipped = anim[3] == -1 ? 1 : 0;
         switch (anim[2]) {
            case 52:
               anim[0] += anim[4];
               anim[1] += anim[5];
               ++anim[8];
               if (anim[8] == 45) {
                  list.removeElementAt(index);
               }
               break;
            case 53:
               byte[] stepY = new byte[]{0, 20, 20, 0};
               byte[] stepX = flipped != 0 ? new byte[]{0, -30, -20, -2} : new byte[]{0, 20, 12, 13};
               switch (anim[8]) {
                  case 0:
                     anim[6] = 45;
                     anim[7] = 64;
                     break;
                  case 1:
                     anim[6] = 47;
                     anim[7] = 123;
                     break;
                  case 2:
                     anim[6] = 48;
                     anim[7] = -80;
                     break;
                  case 3:
                     anim[6] = 38;
                     anim[7] = -76;
               }

               anim[0] += stepX[anim[8]];
               anim[1] += stepY[anim[8]];
         }
      }

   }

   /**
    * Type 52 is drawn from image 45 and mirrored when flipped. Type 53 draws its current frame
    * through scene.drawFrame, then advances and is removed after its fourth frame.
    */
   public void drawAnimations(Vector list) {
      for(int index = list.size() - 1; index >= 0; --index) {
         int[] anim = (int[])list.elementAt(index);
         boolean flipped = anim[3] == -1;
         switch (anim[2]) {
            case 52:
               Painter.drawImage(45, anim[0], anim[1], 36, !flipped ? (byte)0 : (byte)1, 22);
               break;
            case 53:
               byte[] frames = new byte[]{0, 1, 2, 3};
               this.scene.drawFrame(anim[0], anim[1], frames[anim[8]], flipped, 22);
               ++anim[8];
               if (anim[8] == frames.length) {
                  list.removeElementAt(index);
               }
         }
      }

   }

   /**
    * Uses the same frame style as drawButton at 75×22. A hotkey marker at x + 60 uses source x 0
    * for the first hotkey and 8 for the second; the first wins if both flags are set.
    */
   public void drawSkillButton(int x, int y, int skill, boolean selected, boolean firstHotkey, boolean secondHotkey) {
      int width = 75;
      int height = 22;
      if (selected) {
         Painter.addShape((byte)1, x, y, width, height, true, 20, 11459838, 11);
         Painter.addShape((byte)1, x + 1, y + 1, width - 3, height - 3, false, 20, 23502794, 11);
         Painter.addShape((byte)1, x + 2, y + 2, width - 4, height - 4, true, 20, 11459838, 11);
      } else {
         Painter.addShape((byte)1, x, y, width, height, true, 20, 2714797, 11);
         Painter.addShape((byte)1, x + 1, y + 1, width - 2, height - 2, true, 20, 18493298, 11);
      }

      Painter.drawImage(122, x + 3, y + 4, 0, 14 * skill, 56, 14, 20, (byte)0, 12);
      if (firstHotkey) {
         Painter.drawImage(54, x + 3 + 57, y + 4 + 2, 0, 0, 9, 13, 20, (byte)0, 12);
      } else if (secondHotkey) {
         Painter.drawImage(54, x + 3 + 57, y + 4 + 2, 8, 0, 9, 13, 20, (byte)0, 12);
      }

   }

   /**
    * Exit clears both the preview animations and GameScene.effects. -4 or 6 and -3 or 4 cycle
    * through skills 0 to 3. -2 or 8 and -1 or 2 move between grid rows by 2 without wrapping.
    * Every move resets viewRow so the preview restarts. Keys 7 and 9 bind the highlighted skill to
    * the first or second hotkey, and a skill already in the other hotkey is swapped across.
    * Example: hotkeys {0,1}, cursor 1 and key 7 give {1,0}.
    */
   public void handleSkillKey(int key) {
      switch (key) {
         case -7:
            animations.removeAllElements();
            GameScene.effects.removeAllElements();
            MainCanvas.setScene((byte)23);
            break;
         case -4:
         case 54:
            this.viewRow = 0;
            if (cursors[8] < 3) {
               ++cursors[8];
            } else {
               cursors[8] = 0;
            }
            break;
         case -3:
         case 52:
            this.viewRow = 0;
            if (cursors[8] > 0) {
               --cursors[8];
            } else {
               cursors[8] = 3;
            }
            break;
         case -2:
         case 56:
            this.viewRow = 0;
            if (cursors[8] < 2) {
               cursors[8] += 2;
            }
            break;
         case -1:
         case 50:
            this.viewRow = 0;
            if (cursors[8] > 1) {
               cursors[8] -= 2;
            }
            break;
         case 55:
            if (hotkeySkills[1] == cursors[8]) {
               hotkeySkills[1] = hotkeySkills[0];
            }

            hotkeySkills[0] = (byte)cursors[8];
            break;
         case 57:
            if (hotkeySkills[0] == cursors[8]) {
               hotkeySkills[0] = hotkeySkills[1];
            }

            hotkeySkills[1] = (byte)cursors[8];
      }

   }

   /**
    * Moves the item in the selected equipment slot back into the bag. The slot count is set to 0
    * first. A bag record with the same nonzero id and quality then gains one count, or else the
    * item is written to the first empty row. Id 0 never matches a stack.
    */
   public void stackBagItem() {
      equipped[cursors[2]][2] = 0;
      byte filled = countFilled(bag);

      for(int i = 0; i < filled; ++i) {
         if (bag[i][0] > 0 && bag[i][0] == equipped[cursors[2]][0] && bag[i][1] == equipped[cursors[2]][1]) {
            bag[i][2]++;
            return;
         }
      }

      if (filled != bag.length) {
         bag[filled][0] = equipped[cursors[2]][0];
         bag[filled][1] = equipped[cursors[2]][1];
         bag[filled][2] = 1;
      }

   }

   /**
    * The detail panel shows the date, time and level saved in slot cursors[6], with the year
    * zero-padded to two digits. A month of 0 marks an empty slot and shows one centered
    * placeholder instead.
    */
   public void drawSaveSlots(int x, int y, int layer) {
      this.drawFrame(x, y);
      this.drawTabBar(x + 2, y + 2, TAB_SAVE);
      String[] slotLabels = new String[]{"存档1", "存档2", "存档3", "存档4"};

      for(int i = 0; i < slotLabels.length; ++i) {
         this.drawButton(x + 12, y + 30 + i * 40, 52, 25, slotLabels[i], cursors[6] == i, 0, true);
      }

      String[] details = new String[]{"存档于", (saveInfo[cursors[6]][0] < 10 ? "0" : "") + saveInfo[cursors[6]][0] + "年" + saveInfo[cursors[6]][1] + "月", saveInfo[cursors[6]][2] + "日" + saveInfo[cursors[6]][3] + "时", saveInfo[cursors[6]][4] + "分", "等级:" + saveInfo[cursors[6]][6]};
      int offset = 8;
      this.drawButton(x + 70 + offset, y + 30, 82, 145, "", false, 0, true);
      if (saveInfo[cursors[6]][1] != 0) {
         for(int i = 0; i < details.length; ++i) {
            this.drawSaveText(x + 80 + offset, y + 50 + 20 * i, details[i], layer + 2);
         }
      } else {
         this.drawSaveText(x + 70 + 40 + offset, y + 50, "空", layer + 2);
      }

   }

   public void drawSaveText(int x, int y, String text, int layer) {
      // Compares references with the literal. drawSaveSlots passes the same interned literal, so
      // the placeholder matches and is centered.
      Painter.addText((byte)4, text, x, y + 1, text == "空" ? 17 : 20, 0, layer + 1);
   }

   /**
    * Exit returns to MainCanvas.lastSceneState. Select in scene state 31 loads the slot in full,
    * resets game state if the slot turned out empty, and switches to scene 1. In any other state,
    * select saves into the slot.
    */
   public void handleSaveSlotKey(int key) {
      switch (key) {
         case -7:
            MainCanvas.setScene(MainCanvas.lastSceneState);
            break;
         case -6:
         case -5:
         case 53:
            if (MainCanvas.sceneState == 31) {
               this.loadGame(cursors[6], true);
               if (saveInfo[cursors[6]][1] == 0) {
                  MainCanvas.resetGameState();
               }

               MainCanvas.setScene((byte)1);
            } else {
               this.saveGame(cursors[6]);
            }

            return;
         case -4:
         case -3:
         case 51:
         case 52:
         case 54:
         default:
            return;
         case -2:
         case 56:
            if (cursors[6] < 3) {
               ++cursors[6];
            } else {
               cursors[6] = 0;
            }

            return;
         case -1:
         case 50:
            if (cursors[6] > 0) {
               --cursors[6];
            } else {
               cursors[6] = 3;
            }

      }
   }

   /**
    * Opens the store, creating it if absent. If that fails, the exception is printed and store
    * keeps its previous value.
    */
   private void openRecordStore() {
      try {
         this.store = RecordStore.openRecordStore("kbz", true);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Record layout, read back in the same order by loadGame: the 7 saveInfo bytes, scriptDone, the
    * task table as shorts, unlockFlags, level as an int, all 40 bag records, the 5 equipment
    * records, mode as a byte, then xp, pointsLeft, both allocated points, hp and mp as ints.
    */
   public void saveGame(int slot) {
      this.openRecordStore();
      this.calendar = Calendar.getInstance();

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
         // MINUTE and SECOND. MONTH counts from 0, so the +1 gives 1 to 12 and keeps a real save
         // apart from the empty marker 0.
         saveInfo[slot][0] = (byte)(this.calendar.get(1) % 100);
         saveInfo[slot][1] = (byte)(this.calendar.get(2) + 1);
         saveInfo[slot][2] = (byte)this.calendar.get(5);
         saveInfo[slot][3] = (byte)this.calendar.get(11);
         saveInfo[slot][4] = (byte)this.calendar.get(12);
         saveInfo[slot][5] = (byte)this.calendar.get(13);
         saveInfo[slot][6] = (byte)GameScene.player.level;
         out.write(saveInfo[slot]);
         out.write(this.scene.scriptDone);

         int row;
         int column;
         for(row = 0; row < QuestManager.taskTable.length; ++row) {
            for(column = 0; column < QuestManager.taskTable[0].length; ++column) {
               out.writeShort(QuestManager.taskTable[row][column]);
            }
         }

         out.write(MainCanvas.unlockFlags);
         out.writeInt(GameScene.player.level);

         for(row = 0; row < bag.length; ++row) {
            out.write(bag[row]);
         }

         for(row = 0; row < equipped.length; ++row) {
            out.write(equipped[row]);
         }

         out.writeByte(GameScene.mode);
         out.writeInt(GameScene.player.xp);
         out.writeInt(pointsLeft);
         out.writeInt(allocatedPoints[0]);
         out.writeInt(allocatedPoints[1]);
         out.writeInt(GameScene.player.hp);
         out.writeInt(GameScene.player.mp);
         byte[] data = bytes.toByteArray();
         bytes.close();
         out.close();

         try {
            // Record ids in an RMS store start at 1, so slot n is record n + 1.
            this.store.setRecord(slot + 1, data, 0, data.length);
         } catch (Exception e) {
            // the slots do not exist yet, so create all four
            this.store.addRecord(data, 0, data.length);
            this.store.addRecord(data, 0, data.length);
            this.store.addRecord(data, 0, data.length);
            this.store.addRecord(data, 0, data.length);
         }

         this.store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * On an empty store, it adds four 5-byte zero records and returns true without reading
    * anything. Otherwise it reads the slot's saveInfo; with full false that is all, which is
    * enough for the save page. With full true, an empty slot (month 0) stops there. Otherwise
    * every field is read back in saveGame's order, and scriptIndex is set to the first unfinished
    * script entry. Returns false if the store cannot be read.
    */
   public boolean loadGame(int slot, boolean full) {
      this.openRecordStore();

      try {
         if (this.store.getNumRecords() < 1) {
            byte[] empty = new byte[]{0, 0, 0, 0, 0};
            this.store.addRecord(empty, 0, empty.length);
            this.store.addRecord(empty, 0, empty.length);
            this.store.addRecord(empty, 0, empty.length);
            this.store.addRecord(empty, 0, empty.length);
            System.out.println("getNumRecords()=" + this.store.getNumRecords());
            this.store.closeRecordStore();
            return true;
         }
      } catch (Exception e) {
         try {
            this.store.closeRecordStore();
         } catch (RecordStoreException closeError) {
            ;
         }

         return false;
      }

      try {
         ByteArrayInputStream bytes = new ByteArrayInputStream(this.store.getRecord(slot + 1));
         DataInputStream in = new DataInputStream(bytes);
         // A 5-byte zero record fills only the first 5 of the 7 bytes, and its month is 0, so the
         // slot reads as empty.
         in.read(saveInfo[slot]);
         if (full) {
            if (saveInfo[slot][1] == 0) {
               bytes.close();
               in.close();
               this.store.closeRecordStore();
               return true;
            }

            in.read(this.scene.scriptDone);

            int row;
            int column;
            for(row = 0; row < QuestManager.taskTable.length; ++row) {
               for(column = 0; column < QuestManager.taskTable[0].length; ++column) {
                  QuestManager.taskTable[row][column] = in.readShort();
               }
            }

            in.read(MainCanvas.unlockFlags);
            GameScene.player.level = in.readInt();

            for(row = 0; row < bag.length; ++row) {
               in.read(bag[row]);
            }

            for(row = 0; row < equipped.length; ++row) {
               in.read(equipped[row]);
            }

            GameScene.mode = in.readByte();
            GameScene.player.xp = in.readInt();
            pointsLeft = in.readInt();
            allocatedPoints[0] = in.readInt();
            allocatedPoints[1] = in.readInt();
            GameScene.player.hp = in.readInt();
            GameScene.player.mp = in.readInt();

            // If every entry is nonzero, scriptIndex keeps its previous value.
            for(int i = 0; i < this.scene.scriptDone.length; ++i) {
               if (this.scene.scriptDone[i] == 0) {
                  this.scene.scriptIndex = i;
                  break;
               }
            }
         }

         bytes.close();
         in.close();
         this.store.closeRecordStore();
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Adds one to the count at index and overwrites the id and quality. It stacks correctly only
    * when index already holds the same item or is empty.
    */
   public static void addBagEntry(int index, byte[][] entries, byte itemId, byte quality) {
      entries[index][2]++;
      entries[index][0] = itemId;
      entries[index][1] = quality;
   }

   /**
    * Three stacked rectangles, each inset one more pixel at top and bottom, with the text centered
    * over them.
    */
   public static void drawNoticeBanner(int x, int y, int width, int height, int layer, boolean unused, String text, int color) {
      Painter.addShape((byte)1, x, y, width, height, true, 20, 6881280, layer);
      Painter.addShape((byte)1, x, y + 1, width, height - 2, true, 20, 16739328, layer);
      Painter.addShape((byte)1, x, y + 2, width, height - 4, true, 20, 16771230, layer);
      Painter.addText((byte)4, text, x + width / 2 + 1, y + 3 - 4, 17, color, layer);
   }

   /**
    * type picks the message. 0 to 2 treat value as an item id, 3 as an index into
    * QuestManager.taskTexts, and 5 and 6 as amounts. An unknown type leaves the line null. The box
    * is drawn at the map scroll position, 50 pixels down.
    */
   public void drawNotice(int x, int y, int value, int type) {
      String[] lines = new String[1];
      switch (type) {
         case 0:
            lines[0] = "已装备" + itemNames[value];
            break;
         case 1:
            lines[0] = "已舍弃" + itemNames[value];
            break;
         case 2:
            lines[0] = "已分解" + itemNames[value];
            break;
         case 3:
            lines[0] = "开启任务:" + QuestManager.taskTexts[value][0];
            break;
         case 4:
            lines[0] = "任务完成";
            break;
         case 5:
            lines[0] = "得到经验" + value;
            break;
         case 6:
            lines[0] = "得到金钱" + value;
      }

      MainCanvas.drawMenuBox(TileMapLevel.scrollX, TileMapLevel.scrollY + 50, 240, 26, lines, 20);
   }
}
