/*
 * Pauses a run-in with key 0 and checks that the frame count and the state stay put while the game
 * is paused. The first * moves the selection off the resume entry and keeps the pause. The second
 * * ends the pause, after which the run-in goes on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {

    @Test
    public void keyZeroPausesAJumpOverTwoPagesThenItGoesOn() {
        Phone.startCup();
        Phone.waitForState(350);
        Phone.pressUntilState(Phone.FIRE, 400);

        Phone.press(Canvas.KEY_NUM0);
        SkiJumpCanvas canvas = Phone.canvas();
        assertTrue(canvas.paused);
        assertTrue(canvas.pauseResumeSelected);
        int frame = Phone.value("frame");
        // The frame is read again half a second later, and an unchanged value shows the loop is
        // held.
        Phone.sleep(500);
        assertEquals(frame, Phone.value("frame"));
        assertEquals(400, Phone.state());

        Phone.press(Canvas.KEY_STAR);
        assertTrue(canvas.paused);
        assertFalse(canvas.pauseResumeSelected);

        Phone.press(Canvas.KEY_STAR);
        assertFalse(canvas.paused);
        // Either the frame moves on or the state leaves 400, since the run-in may end meanwhile.
        Phone.waitFor("the run-in to go on", () -> Phone.value("frame") > frame || Phone.state() != 400);
        Phone.pressUntilState(Phone.SOFT_RIGHT, 0);
    }
}
