/*
 * Plays one cup jump without a take-off, then checks the score screen, the standings in state 850
 * and the move to the second jump.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CupTest {

    @Test
    public void aCupJumpEndsOnTheScoreScreenAndTheStandings() {
        Phone.startCup();
        int[] competitors = Phone.table("competitors");
        // Slot 0 holds the player's jumper, and none of the other three slots may repeat it.
        for (int slot = 1; slot < 4; slot++) {
            assertTrue(competitors[slot] != competitors[0]);
        }

        Phone.jumpWithoutTakeOff();
        int[] work = Phone.table("work");
        int[] scores = Phone.table("scores");
        assertTrue(Phone.value("distance") > 0);
        assertEquals(scores[0], work[1] + Phone.value("stylePoints"));
        assertEquals(JMP.textBundle.getStrings("cmdOK")[0], Phone.canvas().leftCommand.getLabel());

        // From state 850 on, work[0..3] holds the points in falling order, work[4..7] the matching
        // jumpers and work[10] the player's place.
        Phone.pressUntilState(Phone.FIRE, 850);
        int place = work[10];
        assertEquals(competitors[0], work[4 + place]);
        for (int rank = 1; rank < 4; rank++) {
            assertTrue(work[rank - 1] >= work[rank]);
        }
        for (int rank = 0; rank < place; rank++) {
            // Each row above the player's place either scores more or belongs to another jumper.
            assertTrue(work[rank] > scores[0] || work[4 + rank] != competitors[0]);
        }

        Phone.pressUntilState(Phone.FIRE, 300);
        assertEquals(2, Phone.value("jumpNumber"));
    }
}
