/*
 * Loses a cup by jumping without a take-off, retries it once and then quits to the records. It
 * checks that the store holds one record per entry of the scores table, each a number as text. It
 * then checks that loadResources reads those same values back into the table.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LostCupTest {

    /**
     * The best distance over all four jumps of both attempts, compared with record 5.
     */
    private int longestJump;

    @Test
    public void aLostCupIsRetriedThenQuitAndItsRecordsAreKept() throws Exception {
        Phone.startCup();
        loseTheCup();

        // Fire after the lost cup leads to 200, and the retry keeps cup 1 with scores[0] and
        // totalPoints back at zero.
        Phone.pressUntilState(Phone.FIRE, 200);
        assertEquals(1, Phone.value("cupNumber"));
        assertEquals(0, Phone.table("scores")[0]);
        assertEquals(0, Phone.value("totalPoints"));
        Phone.waitFor("the cup intro's five rows", () -> Phone.value("cursor") == 5);
        Phone.pressUntilState(Phone.FIRE, 300);
        loseTheCup();
        int points = Phone.table("scores")[0];

        Phone.press(Phone.DOWN);
        // Down then Fire picks the second choice at the cup's end, which leads to state 1000, the
        // records screen.
        Phone.pressUntilState(Phone.FIRE, 1000);

        int[] scores = Phone.table("scores");
        int[] stored = new int[scores.length];
        RecordStore store = RecordStore.openRecordStore("skijumping_high", false);
        assertEquals(scores.length, store.getNumRecords());
        for (int record = 0; record < stored.length; record++) {
            /**
             * Record numbers start at 1, so entry i of the table is record i + 1.
             */
            stored[record] = Integer.parseInt(new String(store.getRecord(record + 1)));
        }
        store.closeRecordStore();
        assertEquals(points, stored[12]);
        assertEquals(longestJump, stored[4]);

        // What a new start finds: the tables empty until loadResources reads the store.
        Arrays.fill(scores, 0);
        Phone.canvas().loadResources();
        assertEquals(Arrays.toString(stored), Arrays.toString(Phone.table("scores")));
    }

    private void loseTheCup() {
        for (int jump = 1; jump <= 2; jump++) {
            Phone.jumpWithoutTakeOff();
            longestJump = Math.max(longestJump, Phone.value("distance"));
            Phone.pressUntilState(Phone.FIRE, 850);
            // After jump 1, Fire leads on to the next jump in state 300, and after jump 2 to state
            // 950, where the cup ends lost.
            Phone.pressUntilState(Phone.FIRE, jump == 1 ? 300 : 950);
        }
    }
}
