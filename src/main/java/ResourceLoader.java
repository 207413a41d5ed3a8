import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the plain resource files and holds the fixed animation tables.
 * A script row is {action, next action, frame index...}: Player finds the row by its action,
 * plays frame index [2 + frame] and at length - 2 hands over to the next action (a row naming
 * itself loops).
 * A sheet row is a module {sx, sy, w, h} in its image; a frame is groups of 5 bytes {module, dx,
 * dy, flipped dx, flip}, drawn bottom-left anchored, so dy 0 stands the module on the foot point.
 */
public final class ResourceLoader {

    /**
     * Reads the whole file /name from the jar. Resources are plain files, so group plays no part.
     */
    public static byte[] readEntry(String name, int group) {
        InputStream in = "".getClass().getResourceAsStream("/" + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
        } catch (IOException ex) {
            System.out.println("readEntry:" + name);
        }
        return out.toByteArray();
    }

    public static byte[] loadBytes(String name, int group) {
        return readEntry(name, group);
    }

    // the hero (Player.handleInput): frames 24..35 are the attacks, 32/33 lift him in the combo,
    // 34/35 are its heavy blows, 22/23 the dash that effect 33 trails, 3 the landing; a walk of
    // 11 frames (about a second) breaks into the run 31
    public static byte[][] attackScripts = new byte[][]{
            {9, 9, 0},
            {21, 31, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {4, 4, 4},
            {5, 9, 5, 6, 6, 6},
            {6, 7, 7, 7, 7, 7, 7, 7, 7, 7},
            {7, 7, 8},
            {15, 15, 8, 8, 8, 8, 8, 8},
            {39, 9, 3, 3},
            {25, 7, 30, 31, 31},
            {10, 9, 24, 26, 27, 28, 28, 29, 30, 31, 31, 30, 32, 32, 33, 33, 34, 34, 35, 35, 30, 29, 24},
            {17, 9, 9, 9, 9, 9},
            {8, 8, 10, 10, 11, 11},
            {18, 9, 0, 0, 0, 0, 0, 0, 0, 0},
            {11, 9, 12, 12, 12, 12, 12, 13},
            {12, 9, 14, 14, 14, 14, 14, 31, 31},
            {13, 9, 16, 16, 16, 16, 17, 17, 16, 16},
            {20, 9, 18, 18, 18, 18, 27, 28, 27, 28, 27},
            {14, 9, 20, 20, 20, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21,
                    21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 20, 20, 20},
            {31, 31, 22, 23, 22},
            {32, 9, 30, 31}
    };

    // the walking enemies (Player.playActionScript with updateWalkerAi): 24 winds up the strike
    // 10 that GameScene tests, 8 dies into 19, which is not drawn
    public static byte[][] kind10Script = new byte[][]{
            {9, 21, 0, 0, 0},
            {21, 21, 0},
            {42, 42, 0},
            {24, 10, 0, 0, 0},
            {10, 9, 0, 0, 0},
            {17, 9, 0, 0, 0},
            {40, 9, 0, 0, 0, 0},
            {15, 15, 0, 0, 0, 0, 0, 0, 0},
            {8, 19, 0, 0, 0, 0},
            {19, 19, 0}
    };

    public static byte[][] kind11Script = kind10Script;

    public static byte[][] kind12Script = kind10Script;

    public static byte[][] kind16Script = kind10Script;

    // the last boss (playActionScript with updateBossAi, which also fires in 25)
    public static byte[][] kind18Script = new byte[][]{
            {9, 21, 0, 0, 0},
            {21, 21, 0},
            {42, 42, 0},
            {24, 10, 0, 0, 0},
            {25, 9, 0, 0, 0, 0, 0, 0},
            {10, 9, 0, 0, 0},
            {17, 9, 0, 0, 0},
            {40, 9, 0, 0, 0, 0},
            {15, 15, 0, 0, 0, 0, 0, 0, 0},
            {8, 19, 0, 0, 0, 0},
            {19, 19, 0}
    };

    // the floating bosses (playAttackScript, playScript): after an attack they come down (7),
    // stay on the ground in 42, the only action playerHits lets the hero hit them in, and rise
    // again (6); 8 dies through 35 into 19
    public static byte[][] kind17Script = new byte[][]{
            {9, 21, 0, 0, 0, 0, 0, 0},
            {21, 21, 0, 0, 0, 0, 0, 0},
            {24, 10, 0, 0, 0},
            {10, 7, 0, 0, 0, 0},
            {25, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {7, 42, 0, 0, 0},
            {42, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {6, 9, 0, 0, 0},
            {17, 9, 0},
            {8, 35, 0, 0},
            {35, 19, 0, 0, 0, 0, 0, 0, 0},
            {19, 19, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };

    public static byte[][] kind19Script = new byte[][]{
            {9, 21, 0, 0, 0, 0, 0, 0},
            {21, 21, 0, 0, 0, 0, 0, 0},
            {24, 10, 0, 0, 0},
            {10, 7, 0, 0, 0, 0},
            {7, 42, 0, 0, 0, 0, 0},
            {42, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {6, 9, 0, 0, 0},
            {17, 9, 0},
            {8, 35, 0, 0},
            {35, 19, 0, 0, 0, 0, 0, 0, 0},
            {19, 19, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };

    // every image a sheet cuts from is one 32 x 48 module
    public static byte[][] bodySheet = {{0, 0, 32, 48}}, bodyFrames = frames(36);
    public static byte[][] iconSheet = {{0, 0, 32, 48}}, iconFrames = frames(7);
    public static byte[][] fxSheet = {{0, 0, 32, 48}}, fxFrames = frames(1);
    public static byte[][] auraSheet = {{0, 0, 32, 48}}, auraFrames = frames(1);
    public static byte[][] burstSheet = {{0, 0, 32, 48}}, burstFrames = frames(1);
    public static byte[][] sparkSheet = {{0, 0, 32, 48}}, sparkFrames = frames(1);
    public static byte[][] shieldSheet = {{0, 0, 32, 48}}, shieldFrames = frames(3);
    public static byte[][] hitSheet = {{0, 0, 32, 48}}, hitFrames = frames(3);
    public static byte[][] effectSheet = {{0, 0, 32, 48}}, effectFrames = frames(14);
    public static byte[][] idleSheet = {{0, 0, 32, 48}}, idleFrames = frames(6);
    public static byte[][] runSheet = {{0, 0, 32, 48}}, runFrames = frames(3);
    public static byte[][] jumpSheet = {{0, 0, 32, 48}}, jumpFrames = frames(6);
    public static byte[][] fallSheet = {{0, 0, 32, 48}}, fallFrames = frames(3);

    // count frames, each the sheet's one module standing on the foot point
    private static byte[][] frames(int count) {
        byte[][] table = new byte[count][];
        for (int i = 0; i < count; i++) {
            table[i] = new byte[]{0, 0, 0, 0, 0};
        }
        return table;
    }
}
