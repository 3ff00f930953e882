/*
 * Checks how take-off power feeds the jump. From state 600, power equals 60 * (50 + latched) /
 * 100, where latched is 0 when Fire is never pressed during the run-in. A Fire press latches the
 * bar's current value, which then holds until state 500.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {

    @Test
    public void withoutTakeOffThePowerLatchesAtZeroAndShortJumpsScoreNoDistancePoints() {
        Phone.startCup();
        Phone.waitForState(350);
        Phone.pressUntilState(Phone.FIRE, 400);

        Phone.waitForState(600);
        // With no take-off this is 60 * 50 / 100 = 30.
        assertEquals(60 * (50 + 0) / 100, Phone.value("power"));
        Phone.waitForState(800);
        // The bound is 1200 - 6000 / 18 = 1200 - 333 = 867, and a jump this short earns 0 in
        // work[1].
        assertTrue(Phone.value("distance") < 1200 - 100 * 60 / 18);
        assertEquals(0, Phone.table("work")[1]);
        Phone.pressUntilState(Phone.SOFT_RIGHT, 0);
    }

    @Test
    public void aTakeOffLatchesThePowerAndMapsItOntoTheJump() {
        Phone.startCup();
        Phone.waitForState(350);
        Phone.pressUntilState(Phone.FIRE, 400);
        Phone.waitFor("the power bar", () -> Phone.value("power") > 0);

        Phone.press(Phone.FIRE);
        Phone.waitFor("the latch", () -> Phone.flag(11));
        int latched = Phone.value("power");
        assertTrue(latched > 0);
        Phone.waitFor("the run-in's end", () -> Phone.state() == 500);
        assertEquals(latched, Phone.value("power"));

        Phone.waitForState(600);
        // For example, a latched 40 gives 60 * 90 / 100 = 54.
        assertEquals(60 * (50 + latched) / 100, Phone.value("power"));
        Phone.waitForState(800);
        Phone.pressUntilState(Phone.SOFT_RIGHT, 0);
    }
}
