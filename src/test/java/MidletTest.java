/*
 * Starts the MIDlet once for the class, then brings each test back to the rules screen by pressing
 * soft keys, which moves Midlet.mode the same way a user would. Tests read Midlet and SoftKeys
 * statics directly, and read MessageCanvas's private ints by reflection through field.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host on its default 176x220 device, as the
 * program runs. Each test after the start begins on the rules screen.
 */
public class MidletTest {

    /**
     * Key codes of the left and right soft keys.
     */
    static final int LEFT = -6, RIGHT = -7;

    private static Image startImage;
    static MessageCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
        // Kept here because the loading thread later calls Resources.freeStartImage, which sets
        // Resources.startImage to null.
        startImage = Resources.startImage;
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // The host shows the canvas on its own thread.
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof MessageCanvas); i++)
            Thread.sleep(10);
        canvas = (MessageCanvas) display.getCurrent();
    }

    /**
     * Waits for the loading to end, then goes back to the rules with the soft keys from where the
     * last test left off, through home so that they start at the top.
     */
    @Before
    public void showRules() throws Exception {
        // Waits up to 200 × 50 ms = 10 s for the loading thread to reach the rules screen (mode
        // 40).
        for (int i = 0; i < 200 && Midlet.mode < 40; i++)
            Thread.sleep(50);
        // The checks run in this order so that each press sets up the next: 40 →left→ 45 →right→
        // 40; 60 →left→ 50 →right→ 45 →right→ 40.
        if (Midlet.mode == 40)
            canvas.keyPressed(LEFT);
        if (Midlet.mode == 60)
            canvas.keyPressed(LEFT);
        if (Midlet.mode == 50)
            canvas.keyPressed(RIGHT);
        if (Midlet.mode == 45)
            canvas.keyPressed(RIGHT);
        assertEquals(40, Midlet.mode);
    }

    /**
     * Polls for up to 10 s, then fails with the mode that was actually reached.
     */
    static void waitForMode(int mode) throws InterruptedException {
        for (int i = 0; i < 200 && Midlet.mode != mode; i++)
            Thread.sleep(50);
        assertEquals(mode, Midlet.mode);
    }

    static int field(String name) throws Exception {
        Field field = MessageCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(canvas);
    }

    @Test
    public void startPicksTheLayoutAndStartImageOfThe176Screen() {
        // Width 176 falls in 129..220, which gives layout 176. Height 220 is not under 176, so the
        // _176 start image is loaded.
        assertEquals(176, Resources.layoutSize);
        assertEquals(176, startImage.getWidth());
    }

    @Test
    public void loadingEndsFullWithFramesOfTheScreensSize() {
        assertEquals(100, Midlet.loadingPercent);
        for (int i = 0; i < 4; i++) {
            // Frames are stretched to the full 176x220 screen.
            assertEquals(176, Resources.frames[i].getWidth());
            assertEquals(220, Resources.frames[i].getHeight());
        }
    }

    @Test
    public void rulesScrollDownThenBackUpAndStayAtTheTop() throws Exception {
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        // A DOWN press makes scrollY negative. An UP press at the top must clamp it at 0, not make
        // it positive.
        assertEquals(-30, field("scrollY"));
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        assertEquals(0, field("scrollY"));
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        assertEquals(0, field("scrollY"));
    }

    @Test
    public void rulesScrollTillTheirEndMeetsThePanelsBottom() throws Exception {
        for (int i = 0; i < 10; i++)
            canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        // Ten presses are enough to reach the limit. The content's bottom then rests at
        // bottomLimit.
        assertEquals(field("bottomLimit") - field("contentHeight"), field("scrollY"));
    }

    @Test
    public void leftSoftKeyGoesHomeThenSearchesToTheResult() throws Exception {
        canvas.keyPressed(LEFT);
        assertEquals(45, Midlet.mode);
        assertEquals("Поиск", SoftKeys.leftLabel);
        assertEquals("Правила", SoftKeys.rightLabel);
        canvas.keyPressed(LEFT);
        // The search runs 50 steps of 100 ms, about 5 s, which fits within waitForMode's 10 s.
        assertEquals(50, Midlet.mode);
        assertEquals("Назад", SoftKeys.rightLabel);
        waitForMode(60);
        // The bar adds 2 per step from 0, so it lands on exactly 100.
        assertEquals(100, Midlet.progressPercent);
        assertEquals("Еще раз", SoftKeys.leftLabel);
        assertEquals("Выход", SoftKeys.rightLabel);
    }

    @Test
    public void backDuringTheSearchGoesHomeWithTheBarEmpty() throws Exception {
        canvas.keyPressed(LEFT);
        canvas.keyPressed(LEFT);
        // The bar reaching 10 means at least five steps have passed.
        for (int i = 0; i < 100 && Midlet.progressPercent < 10; i++)
            Thread.sleep(50);
        canvas.keyPressed(RIGHT);
        assertEquals(45, Midlet.mode);
        assertEquals(0, Midlet.progressPercent);
        // 300 ms spans about three steps. In mode 45 the run loop adds nothing, so the bar must
        // stay at 0.
        Thread.sleep(300);
        assertEquals(0, Midlet.progressPercent);
    }
}
