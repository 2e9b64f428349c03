import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host on its default 176x220 device, as the
 * program runs, and follows it from the start to the rules screen.
 */
public class MidletTest {

    private static Image startImage;
    private static MessageCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
        startImage = Resources.startImage;
        canvas = (MessageCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static void waitForMode(int mode) throws InterruptedException {
        for (int i = 0; i < 200 && Midlet.mode != mode; i++)
            Thread.sleep(50);
        assertEquals(mode, Midlet.mode);
    }

    static int scrollY() throws Exception {
        Field field = MessageCanvas.class.getDeclaredField("scrollY");
        field.setAccessible(true);
        return field.getInt(canvas);
    }

    @Test
    public void startPicksTheLayoutAndStartImageOfThe176Screen() {
        assertEquals(176, Resources.layoutSize);
        assertEquals(176, startImage.getWidth());
    }

    @Test
    public void loadingEndsFullWithFramesOfTheScreensSize() throws Exception {
        waitForMode(40);
        assertEquals(100, Midlet.countApi);
        for (int i = 0; i < 4; i++) {
            assertEquals(176, Resources.frames[i].getWidth());
            assertEquals(220, Resources.frames[i].getHeight());
        }
    }

    @Test
    public void rulesScrollDownThenBackUpAndStayAtTheTop() throws Exception {
        waitForMode(40);
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(-30, scrollY());
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        assertEquals(0, scrollY());
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        assertEquals(0, scrollY());
    }
}
