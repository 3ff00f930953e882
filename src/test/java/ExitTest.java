/*
 * Choosing entry 6, the last of the menu's seven, must end the MIDlet by setting its destroyed
 * field.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void theLastMenuEntryEndsTheMidlet() {
        Phone.openMenu();
        Phone.chooseMenuEntry(6);

        assertTrue(((Boolean) Phone.read(Phone.app(), "destroyed")).booleanValue());
    }
}
