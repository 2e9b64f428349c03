import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The soft keys of the sliding logo, Выход and a cleared label, in a MIDlet of their own. The
 * cleared label is pressed first, while the logo still slides.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletExitTest {

    private static MIDlet midlet;

    @BeforeClass
    public static void startMidlet() throws Exception {
        MidletTest.startMidlet();
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    @Test
    public void clearedRightLabelDoesNothing() {
        assertEquals("", SoftKeys.rightLabel);
        MidletTest.canvas.keyPressed(MidletTest.RIGHT);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals("Выход", SoftKeys.leftLabel);
        assertEquals("", SoftKeys.rightLabel);
    }

    @Test
    public void exitDestroysTheMidlet() {
        MidletTest.canvas.keyPressed(MidletTest.LEFT);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
