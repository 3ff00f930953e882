/*
 * Checks that the loading bar on the way into a cup ends at exactly its width. It also checks that
 * releasing # clears its bit in keyState while another key stays held.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LoadBarAndPoundKeyTest {

    @Test
    public void theCupsLoadingBarEndsExactlyFull() {
        Phone.pressUntilState(Phone.FIRE, 100);
        Phone.pressUntilState(Phone.FIRE, 200);

        assertEquals(Phone.value("loadBarWidth"), Phone.value("loadProgress"));
        // The right soft key takes the game back to state 0, so the next test in this JVM starts
        // from the title.
        Phone.pressUntilState(Phone.SOFT_RIGHT, 0);
    }

    @Test
    public void releasingPoundIsReportedWhileAnotherKeyIsHeld() {
        SoftKeyCanvas canvas = Phone.canvas();
        // Code -8 is pressed first and released last, so another key stays down while # goes up.
        int unmapped = -8;
        canvas.keyPressed(unmapped);
        canvas.keyPressed(Canvas.KEY_POUND);
        canvas.keyReleased(Canvas.KEY_POUND);

        assertEquals(0, ((Integer) Phone.read(canvas, "keyState")).intValue() & 0x800);
        canvas.keyReleased(unmapped);
    }
}
