/**
 * Abstract base for game objects whose public fields Painter's collision tests read directly. x,
 * y, width and height give a box whose y is its bottom edge, and facing with halfWidth and
 * halfHeight widens that box in hitTestFacing. The TYPE_ constants are byte codes from 0 to 42,
 * with some values unnamed.
 */
public abstract class Sprite
{

    public byte kind;
    /**
     * Left edge of the box in the overlap tests; y is its bottom edge, so the box spans y - height
     * to y.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    public int depth;
    public int frame;
    public int delay;
    /**
     * Added to the width in hitTestFacing, and used as the left extension when facing is false.
     */
    public int halfHeight;
    /**
     * Added to the width in hitTestFacing, and used as the left extension when facing is true.
     */
    public int halfWidth;
    public int anchorY;
    public int speedX;
    /**
     * Starts at 1, while every other numeric field starts at 0.
     */
    public int speedY = 1;
    public int hp;
    public int maxHp;
    public int damage;
    public int state;
    public int timer;
    public int cooldown;
    public int weight;
    public int groupId;
    public int layer;
    public int score;
    public int priority;
    /**
     * Chooses whether halfWidth or halfHeight extends the hit box to the left in hitTestFacing.
     */
    public boolean facing;
    public byte flags;
    public int alpha;
    public short velX;
    public int oldX;
    public short hitFlags;
    public short extra;
    public byte ident; 
    
    /**
     * Declared out of numeric order; 16, 26, 27, 33, 34 and 41 have no name, so the largest value,
     * 42, does not mean 43 codes exist.
     */
    public static final byte TYPE_31  = 31;
    public static final byte TYPE_30  = 30;
    public static final byte TYPE_29  = 29;
    public static final byte TYPE_13  = 13;
    public static final byte TYPE_28  = 28;
    public static final byte TYPE_14  = 14;
    public static final byte TYPE_35  = 35;
    public static final byte TYPE_36  = 36;
    public static final byte TYPE_25  = 25;
    public static final byte TYPE_32  = 32;
    public static final byte TYPE_8   = 8;
    public static final byte TYPE_17  = 17;
    public static final byte TYPE_42  = 42;
    public static final byte TYPE_39  = 39;
    public static final byte TYPE_37  = 37;
    public static final byte TYPE_24  = 24;
    public static final byte TYPE_9   = 9;
    public static final byte TYPE_21  = 21;
    public static final byte TYPE_19  = 19;
    public static final byte TYPE_12  = 12;
    public static final byte TYPE_10  = 10;
    public static final byte TYPE_11  = 11;
    public static final byte TYPE_18  = 18;
    public static final byte TYPE_38  = 38;
    public static final byte TYPE_20  = 20;
    public static final byte TYPE_4   = 4;
    public static final byte TYPE_15  = 15;
    public static final byte TYPE_7   = 7;
    public static final byte TYPE_22  = 22;
    public static final byte TYPE_3   = 3;
    public static final byte TYPE_40  = 40;
    public static final byte TYPE_0   = 0;
    public static final byte TYPE_23  = 23;
    public static final byte TYPE_5   = 5;
    public static final byte TYPE_1   = 1;
    public static final byte TYPE_6   = 6;
    public static final byte TYPE_2   = 2;
}
