import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start. Its thread shows the sliding logo, loads the images while the loading bar
 * fills, shows the rules, then moves the search on. The soft keys run the action of the label
 * over them. The statics below tell MessageCanvas what to draw.
 */
public class Midlet extends MIDlet implements OptionListener, Runnable {

    /**
     * The screen: 20 the sliding logo, 30 loading, 40 the rules, 45 home, 50 the search, 60 the
     * result.
     */
    public static int mode = 0;
    public static boolean bShowImages = false;
    public static boolean bShowNoise = false;
    public static boolean bShowLoading = false;
    public static int progressPercent = 0;
    public static int loadingPercent = 0;

    private static String rulesHeader = "Правила";
    private static String rulesText = "Нажмите «Поиск», чтобы начать поиск. Пока он идёт, держите телефон "
            + "ровно и не закрывайте экран рукой. Полоса вверху экрана показывает, какая часть поиска уже "
            + "пройдена, а рядом с левой клавишей видно, сколько это в процентах.";
    private static String rulesSub = "Когда полоса заполнится, на экране появится результат. Искать можно "
            + "сколько угодно раз: каждый новый поиск начинается с нуля. Во время поиска по экрану бегут "
            + "помехи и мелькают кадры, так и должно быть.";
    private static String rulesDetail = "Клавиши вверх и вниз листают этот текст.";
    private static String resultHeader = "Результат";
    private static String resultText = "Поиск завершён. Чтобы начать его снова, нажмите «Еще раз».";

    private Resources resources;
    private MessageCanvas canvas;
    private volatile boolean running;
    /**
     * The SoftKeys label indexes over the left and right soft keys, whose actions they run.
     */
    private int leftAction;
    private int rightAction;

    protected void startApp() {
        if (canvas != null)
            return;
        Display display = Display.getDisplay(this);
        // Resources measures the full screen. It is shown first because MessageCanvas.showNotify
        // calls serviceRepaints, which needs a screen that was current before.
        resources = new Resources();
        display.setCurrent(resources);
        canvas = new MessageCanvas();
        canvas.setOptionListener(this);
        setKeys(SoftKeys.exitIndex, SoftKeys.emptyIndex);
        mode = 20;
        display.setCurrent(canvas);
        running = true;
        new Thread(this).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        canvas.releaseBackground();
    }

    public synchronized void optionCanvasAction(MessageCanvas canvas, int action) {
        if (action == MessageCanvas.leftKey || SoftKeys.isLeftKey(action))
            runLabel(leftAction);
        else if (action == MessageCanvas.rightKey || SoftKeys.isRightKey(action))
            runLabel(rightAction);
    }

    /**
     * A cleared label, SoftKeys.emptyIndex, matches none of these and does nothing.
     */
    private void runLabel(int index) {
        if (index == SoftKeys.exitIndex) {
            destroyApp(true);
            notifyDestroyed();
        } else if (index == 7 || index == SoftKeys.backIndex) {
            showNoise(SoftKeys.rulesIndex, 45);
        } else if (index == SoftKeys.searchIndex || index == 11) {
            showNoise(SoftKeys.backIndex, 50);
        } else if (index == SoftKeys.rulesIndex) {
            showRules();
        }
    }

    public void run() {
        // The logo climbs a sixteenth of its height every 60 ms from the bottom of the screen.
        pause(60 * canvas.getHeight() / (Resources.startImage.getHeight() >> 4));
        bShowLoading = true;
        mode = 30;
        resources.loadFrames();
        loaded(20);
        canvas.setBackgroundImage(Resources.loadSizedImage("ui_background", Resources.layoutSize));
        loaded(40);
        canvas.setTopImage(Resources.loadSizedImage("ui_top", Resources.layoutSize));
        loaded(60);
        canvas.setBottomImage(Resources.loadSizedImage("ui_bottom", Resources.layoutSize));
        loaded(80);
        canvas.setNoiseImage(Resources.loadImage("ui_noise"));
        loaded(100);
        // MessageCanvas.run reads the start image only in modes 20 and 30, and holds the canvas's
        // monitor for a whole tick.
        synchronized (canvas) {
            bShowLoading = false;
            Resources.freeStartImage(Resources.layoutSize);
            showRules();
        }
        // The search fills its bar in 50 steps of 100 ms.
        while (running) {
            synchronized (this) {
                if (mode == 50) {
                    progressPercent += 2;
                    if (progressPercent == 100)
                        showResult();
                }
            }
            pause(100);
        }
    }

    private void showRules() {
        setKeys(7, SoftKeys.exitIndex);
        bShowImages = true;
        bShowNoise = false;
        setBlocks(rulesHeader, rulesText, rulesSub, rulesDetail);
        mode = 40;
    }

    /**
     * Home (45) and the search (50) show the noise and the empty progress bar over no text, with
     * Поиск on the left.
     */
    private void showNoise(int right, int noiseMode) {
        setKeys(SoftKeys.searchIndex, right);
        bShowNoise = true;
        progressPercent = 0;
        setBlocks(null, null, null, null);
        mode = noiseMode;
    }

    private void showResult() {
        setKeys(11, SoftKeys.exitIndex);
        bShowNoise = false;
        setBlocks(resultHeader, resultText, null, null);
        mode = 60;
    }

    private void setKeys(int left, int right) {
        leftAction = left;
        rightAction = right;
        SoftKeys.setLabels(left, right);
    }

    private void setBlocks(String header, String text, String sub, String detail) {
        canvas.setHeaderLines(header);
        canvas.setTextLines(text);
        canvas.setSubLines(sub);
        canvas.setDetailLines(detail);
    }

    /**
     * Shows a loading step's percent on the loading bar for a moment.
     */
    private void loaded(int percent) {
        loadingPercent = percent;
        pause(200);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
