import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Switches the screen shown on the MIDlet's display.
 */
public class ScreenManager {

    public static void show(Displayable displayable) {
        Display.getDisplay(AppMidlet.getInstance()).setCurrent(displayable);
    }
}
