/*
 * Opens menu entry 2, the records screen drawn on the game canvas in state 1000, and checks that
 * its only soft key is Back on the left, which returns to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest {

    @Test
    public void theRecordsScreenOpensFromTheMenuAndItsLeftKeyGoesBack() {
        Phone.openMenu();
        Phone.chooseMenuEntry(2);
        Phone.waitFor("the records screen", () -> Phone.current() == Phone.canvas() && Phone.state() == 1000);
        // The soft key may be set after the state changes, so the test waits for the label instead
        // of asserting it at once.
        Phone.waitFor("its soft key", () -> Phone.canvas().leftCommand != null
                && JMP.textBundle.getStrings("cmdBack")[0].equals(Phone.canvas().leftCommand.getLabel()));
        assertEquals(null, Phone.canvas().rightCommand);

        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the main menu", () -> Phone.current() == Phone.menu());
    }
}
