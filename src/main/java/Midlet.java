import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start. Its thread shows the sliding logo, loads the images while the loading bar
 * fills, then shows the rules. The statics below tell MessageCanvas what to draw.
 */
public class Midlet extends MIDlet implements OptionListener, Runnable {

    /**
     * The screen: 20 the sliding logo, 30 loading, 40 the rules.
     */
    public static int mode = 0;
    public static boolean bShowDroj = false;
    public static boolean bShowNoise = false;
    public static boolean bShowcountApi = false;
    public static int countPregbar = 0;
    public static int countApi = 0;

    private static String rulesHeader = "Правила";
    private static String rulesText = "Нажмите «Поиск», чтобы начать поиск. Пока он идёт, держите телефон "
            + "ровно и не закрывайте экран рукой. Полоса вверху экрана показывает, какая часть поиска уже "
            + "пройдена, а рядом с левой клавишей видно, сколько это в процентах.";
    private static String rulesSub = "Когда полоса заполнится, на экране появится результат. Искать можно "
            + "сколько угодно раз: каждый новый поиск начинается с нуля. Во время поиска по экрану бегут "
            + "помехи и мелькают кадры, так и должно быть.";
    private static String rulesDetail = "Клавиши вверх и вниз листают этот текст.";

    private Resources resources;
    private MessageCanvas canvas;
    private boolean running;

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
        SoftKeys.setLabels(SoftKeys.leftIndex, SoftKeys.emptyIndex);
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

    public void optionCanvasAction(MessageCanvas canvas, int action) {
    }

    public void run() {
        // The logo climbs a sixteenth of its height every 60 ms from the bottom of the screen.
        pause(60 * canvas.getHeight() / (Resources.startImage.getHeight() >> 4));
        bShowcountApi = true;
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
            bShowcountApi = false;
            Resources.freeStartImage(Resources.layoutSize);
            showRules();
        }
    }

    private void showRules() {
        bShowDroj = true;
        canvas.setHeaderLines(rulesHeader);
        canvas.setTextLines(rulesText);
        canvas.setSubLines(rulesSub);
        canvas.setDetailLines(rulesDetail);
        mode = 40;
    }

    /**
     * Shows a loading step's percent on the loading bar for a moment.
     */
    private void loaded(int percent) {
        countApi = percent;
        pause(200);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
