/*
 * Checks the state the host leaves the game in: the title screen in state 0 with its two soft
 * keys, and a host pause and restart that keeps the same canvas and text bundle. It also checks
 * that the soft-key bar slides away and that a key press brings it back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void theHostStartsTheGameOnItsTitleScreen() {
        SkiJumpCanvas canvas = Phone.canvas();
        assertSame(canvas, Phone.current());
        assertEquals(0, Phone.state());
        // Entry 0 of frmMenu is the menu's title, so the left soft key shows the first menu row,
        // entry 1.
        assertEquals(JMP.textBundle.getStrings("frmMenu")[1], canvas.leftCommand.getLabel());
        assertEquals(JMP.textBundle.getStrings("cmdMenu")[0], canvas.rightCommand.getLabel());
    }

    @Test
    public void aPauseByTheHostResumesWithoutStartingAgain() throws Exception {
        SkiJumpCanvas canvas = Phone.canvas();
        TextBundle bundle = JMP.textBundle;
        MIDletAccess host = MIDletBridge.getMIDletAccess(Phone.app());

        host.pauseApp();
        assertTrue(((Boolean) Phone.read(Phone.app(), "paused")).booleanValue());
        // Restarting after a pause must not build the game again, so the same canvas and bundle
        // must still be in place.
        host.startApp();

        assertFalse(((Boolean) Phone.read(Phone.app(), "paused")).booleanValue());
        assertSame(canvas, Phone.canvas());
        assertSame(bundle, JMP.textBundle);
    }

    @Test
    public void theSoftKeyBarSlidesAwayAndAKeyBringsItBack() {
        // The slide has ended once slideFrame is past slideSteps.
        Phone.waitFor("the bar to slide away", () -> Phone.value("slideFrame") > Phone.value("slideSteps"));

        Phone.press(Canvas.KEY_NUM1);

        assertEquals(0, Phone.value("slideFrame"));
        // The press resets slideFrame and moves animStartTime more than four seconds ahead of now.
        assertTrue(((Long) Phone.read(Phone.canvas(), "animStartTime")).longValue() > System.currentTimeMillis() + 4000);
    }
}
