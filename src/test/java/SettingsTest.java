/*
 * Checks the options list against the stored settings and the device stubs. Clearing entries 0 and
 * 2 and leaving with Back must print that the light goes off and turn music off while vibration
 * stays on. It must also store flags 0, 1 and 2 as 0, 1 and 0 for a fresh Settings to read, and
 * show the same marks when the options open again. Two more tests check the default for a flag
 * never stored, and that playSound and vibrate print nothing while music and vibration are off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void optionsLeftWithBackAreStoredAndReadAtTheNextStart() {
        List options = openOptions();
        boolean[] shown = new boolean[3];
        options.getSelectedFlags(shown);
        // In a fresh JVM with an empty in-memory store, all three options start on.
        assertTrue(shown[0] && shown[1] && shown[2]);

        options.setSelectedIndex(0, false);
        options.setSelectedIndex(2, false);
        String device = printed(() -> Phone.command("cmdBack", Command.BACK));

        assertTrue(device, device.contains("light 0 at level 0"));
        assertFalse(Phone.app().musicOn);
        assertTrue(Phone.app().vibrationOn);
        // A new Settings for the same MIDlet opens the same store and rereads record 1, as the
        // next start would. Its default of 1 makes a returned 0 prove that the flag was stored.
        Settings atNextStart = new Settings(Phone.app(), new int[] {0, 1, 2});
        assertEquals(0, atNextStart.getFlag(0, (byte) 1));
        assertEquals(1, atNextStart.getFlag(1, (byte) 1));
        assertEquals(0, atNextStart.getFlag(2, (byte) 1));

        Phone.waitFor("the main menu", () -> Phone.current() == Phone.menu());
        Phone.chooseMenuEntry(3);
        Phone.waitFor("the options", () -> Phone.current() != Phone.menu());
        ((List) Phone.current()).getSelectedFlags(shown);
        assertFalse(shown[0]);
        assertTrue(shown[1]);
        assertFalse(shown[2]);
        Phone.backToTitle();
    }

    @Test
    public void aFlagNeverStoredGivesTheDefault() {
        // Index 3 is listed, but no pair for it is expected in the record, so getFlag gives back
        // the default 7.
        assertEquals(7, new Settings(Phone.app(), new int[] {0, 1, 2, 3}).getFlag(3, (byte) 7));
    }

    @Test
    public void tunesAndVibraFollowTheOptions() {
        SkiJumpCanvas canvas = Phone.canvas();
        com.nokia.mid.sound.Sound theme = (com.nokia.mid.sound.Sound) Phone.read(canvas, "themeSound");
        JMP app = Phone.app();

        // The fields are set directly, so playSound and vibrate are tested apart from the options
        // screen.
        app.musicOn = false;
        app.vibrationOn = false;
        String off = printed(() -> {
            canvas.playSound(theme);
            app.vibrate(250);
        });
        app.musicOn = true;
        app.vibrationOn = true;
        String on = printed(() -> {
            canvas.playSound(theme);
            app.vibrate(250);
        });

        // With both off, nothing reaches System.out, which means neither stub was called.
        assertEquals("", off);
        assertTrue(on, on.contains("Sound:") && on.contains("vibra"));
    }

    private static List openOptions() {
        Phone.openMenu();
        Phone.chooseMenuEntry(3);
        Phone.waitFor("the options", () -> Phone.current() != Phone.menu());
        return (List) Phone.current();
    }

    /**
     * Swaps System.out for an autoflushing buffer during the action and restores it in finally,
     * even when the action fails. It returns whatever the stubs printed.
     */
    private static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }
}
