import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PracticeTest {

    @Test
    public void thePracticeJumpPlaysItselfWithItsHintsAndReturnsToTheMenu() {
        startPractice();
        assertTrue(Phone.flag(14));

        boolean[] hintsShown = new boolean[10];
        int takeOffPower = -1;
        while (Phone.current() != Phone.menu()) {
            if (Phone.flag(15) && Phone.value("tutorialStep") < 10) {
                hintsShown[Phone.value("tutorialStep")] = true;
            }
            if (takeOffPower == -1 && Phone.state() == 600) {
                takeOffPower = Phone.value("power");
            }
            Phone.sleep(1);
        }

        for (int step = 0; step < 10; step++) {
            assertTrue("hint " + step, hintsShown[step]);
        }
        // The practice times its take-off at full power: the jumper's own.
        assertEquals(Phone.table("jumperPower")[0], takeOffPower);
        assertEquals(-100, Phone.state());
        Phone.backToTitle();
    }

    @Test
    public void aCupAfterThePracticeLoadsTheNewJumpersPoses() {
        startPractice();
        Object[] images = (Object[]) Phone.read(Phone.canvas(), "images");
        Object practicePose = images[41];
        leavePractice();

        // Jumper 1 takes the shifted set of poses, jumper 0 of the practice the plain one.
        Phone.pressUntilState(Phone.FIRE, 100);
        Phone.press(Phone.RIGHT);
        Phone.pressUntilState(Phone.FIRE, 200);
        assertEquals(1, Phone.table("competitors")[0]);
        assertNotSame(practicePose, images[41]);
    }

    @Test
    public void aPracticeAfterTheFirstJumpsWithJumperZeroToo() {
        startPractice();
        leavePractice();

        // Its images load while the game loop runs, which may or may not tick meanwhile: a few
        // starts make the fault show.
        for (int start = 0; start < 5; start++) {
            startPractice();
            assertEquals(0, Phone.table("competitors")[0]);
            leavePractice();
        }
    }

    /** Its Back key, the left soft key, leaves the practice for the menu; BACK there to the title. */
    private static void leavePractice() {
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the main menu", () -> Phone.current() == Phone.menu());
        Phone.backToTitle();
    }

    private static void startPractice() {
        Phone.openMenu();
        Phone.chooseMenuEntry(1);
        Phone.waitFor("the practice jump", () -> Phone.current() == Phone.canvas() && Phone.value("lastPaintedState") == 350);
    }
}
