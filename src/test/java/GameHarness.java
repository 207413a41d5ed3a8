import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in this JVM the way the emulator starts it and drives it through keys. The
 * game's classes live in the emulator's class loader, so their statics are reached by reflection.
 */
class GameHarness {
    final MIDlet midlet;
    final Display display;
    final ClassLoader loader;

    GameHarness() throws Exception {
        this("memory");
    }

    /** rms "file" keeps the record stores under user.home between starts; Headless's own default is "memory". */
    GameHarness(String rms) throws Exception {
        Headless.main(new String[] {"--logCallLocation", "false", "--rms", rms, "--resizableDevice", "240", "320", "GameMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        loader = midlet.getClass().getClassLoader();
        // Faster frames; each frame still runs through GameMIDlet's repaint thread.
        set("GameMIDlet", "frameDelay", Short.valueOf((short) 5));
    }

    Field field(String cls, String name) throws Exception {
        Class c = loader.loadClass(cls);
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) throw e;
            }
        }
    }

    Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    static Object member(Object target, String name) throws Exception {
        Class c = target.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) throw e;
            }
        }
    }

    static void setMember(Object target, String name, Object value) throws Exception {
        Class c = target.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) throw e;
            }
        }
    }

    int num(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    int scene() throws Exception {
        return num("MainCanvas", "sceneState");
    }

    /** Waits until n more frames have been drawn. */
    void frames(int n) throws Exception {
        int start = num("MainCanvas", "frameCount");
        long end = System.currentTimeMillis() + 20000 + n * 100L;
        while (num("MainCanvas", "frameCount") < start + n) {
            if (System.currentTimeMillis() > end) throw new AssertionError("frames stalled in scene " + scene());
            Thread.sleep(2);
        }
        // the frame counter moves when a paint starts: let that paint finish
        flush();
    }

    void press(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        flush();
        frames(1);
    }

    void release(int code) throws Exception {
        if (MIDletBridge.getMIDletAccess().getDisplayAccess() != null) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
            flush();
        }
    }

    /** Presses the key that ends the MIDlet and waits until it is destroyed. */
    void keyToExit(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        for (int i = 0; i < 500 && get("GameMIDlet", "g_Instance") != null; i++) {
            Thread.sleep(10);
        }
    }

    /** One key press and release, then two frames. */
    void key(int code) throws Exception {
        press(code);
        release(code);
        frames(2);
    }

    void hold(int code, int n) throws Exception {
        press(code);
        frames(n);
        release(code);
    }

    void flush() throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        display.callSerially(new Runnable() {
            public void run() {
                latch.countDown();
            }
        });
        latch.await(10, TimeUnit.SECONDS);
    }

    /** Waits up to n frames for the scene. */
    void awaitScene(int wanted, int n) throws Exception {
        for (int i = 0; i < n && scene() != wanted; i++) {
            frames(1);
        }
        if (scene() != wanted) throw new AssertionError("scene " + scene() + ", wanted " + wanted);
    }
}
