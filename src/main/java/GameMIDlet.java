/*
 * Runs the MIDlet lifecycle and a repaint loop. The constructor records the single instance and
 * starts a thread that repaints the canvas every frameDelay milliseconds until destroyApp clears
 * m_Thread. startApp shows the canvas on first launch, and on later calls it sends showNotify to
 * match the hideNotify that pauseApp sends. exitApp is the static way out for code that holds no
 * MIDlet reference.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {

    Thread m_Thread;
    static Display d_display;
    MainCanvas m_Canvas = new MainCanvas();
    static GameMIDlet g_Instance;
    /**
     * Milliseconds slept between repaints, so 90 allows at most about 11 frames per second.
     */
    static short frameDelay = 90;

    public GameMIDlet() {
        g_Instance = this;
        m_Thread = new Thread(this);
        m_Thread.start();
    }

    // 生成包含IMEI与内存统计的报告文本
    private String buildMemoryReport() {
        Runtime runtime = Runtime.getRuntime();
        String report = "";
        
        // IMEI = International Mobile Equipment Identity（国际移动设备识别码）
        report += "IMEI: " + System.getProperty("com.sonyericsson.imei") + "\n";
        
        // 内存统计
        report += "***内存统计***\n";
        report += "可用内存=" + runtime.freeMemory() + "\n";
        report += "整个Heap=" + runtime.totalMemory() + "\n";
        // Used memory is derived from the other two figures: a 2,000,000-byte heap with 500,000
        // free reports 1,500,000.
        report += "已用内存=" + (runtime.totalMemory() - runtime.freeMemory()) + "\n";
        report += "*************\n";
        
        return report;
    }

    public void startApp() {
        // A null display marks the first start, and any later call is a resume after pauseApp.
        if (d_display == null) {
            d_display = Display.getDisplay(this);
            d_display.setCurrent(m_Canvas);
        } else {
            m_Canvas.showNotify();
        }
    }

    public void pauseApp() {
        m_Canvas.hideNotify();
    }

    public void destroyApp(boolean arg0) {
        m_Thread = null;
    }

    public static void exitApp() {
        // destroyApp runs first so the loop in run sees m_Thread as null and stops, and g_Instance
        // is cleared last because notifyDestroyed is still called through it.
        g_Instance.destroyApp(true);
        g_Instance.notifyDestroyed();
        g_Instance = null;
    }

    /**
     * Ends once destroyApp clears m_Thread; an exception in sleep or repaint is dropped and the
     * loop carries on.
     */
    public void run() {
        while (m_Thread == Thread.currentThread()) {
            try {
                Thread.sleep(frameDelay);
                m_Canvas.repaint();
            } catch (Exception e) {
            }
        }
    }

    public static void openUrl(int iIndex) {
        String[] szUrl = {
            "http://wap.portal.example/gamecms/go/jpgd?cpId=000000&contentId=000000000000"
        };
        try {
            g_Instance.platformRequest(szUrl[0]);
        } catch (Exception e) {
        }
    }
}
