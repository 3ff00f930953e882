/*
 * Checks the screens built from the text bundle: the main menu's title and its seven rows with
 * images, the instructions form, and the about form with {app.locale} filled in. It also checks
 * that loading a missing resource throws IOException. Each screen is opened from the title through
 * Phone and left back to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class TextBundleTest {

    @Test
    public void theMainMenuHoldsTheBundlesSevenEntriesAndBackReturnsToTheTitle() {
        Phone.openMenu();
        List menu = Phone.menu();
        String[] entries = JMP.textBundle.getStrings("frmMenu");

        // Entry 0 of frmMenu is the title and entries 1 to 7 are the rows, so row i reads entry i
        // + 1.
        assertEquals(entries[0], menu.getTitle());
        assertEquals(7, menu.size());
        for (int i = 0; i < 7; i++) {
            assertEquals(entries[i + 1], menu.getString(i));
            assertNotNull(menu.getImage(i));
        }

        Phone.backToTitle();
    }

    @Test
    public void instructionsShowTheirText() {
        String[] text = JMP.textBundle.getStrings("frmInstructions");
        Form form = openForm(4);

        assertEquals(text[0], form.getTitle());
        // The form's first item must show entry 1 of frmInstructions, whose entry 0 is the title.
        assertEquals(text[1], ((StringItem) form.get(0)).getText());
        Phone.backToTitle();
    }

    @Test
    public void aboutPutsTheLanguageInPlaceOfItsPlaceholder() {
        Form form = openForm(5);

        String all = "";
        // The about text may be spread over several items, so they are joined before searching.
        for (int i = 0; i < form.size(); i++) {
            all += ((StringItem) form.get(i)).getText();
        }
        assertEquals(JMP.textBundle.getStrings("frmAbout")[0], form.getTitle());
        // The text must hold "de" followed by a line break where the placeholder stood, and no
        // placeholder may be left.
        assertTrue(all, all.contains("de\n"));
        assertTrue(all, !all.contains("{app.locale}"));
        Phone.backToTitle();
    }

    @Test
    public void loadingAMissingBundleThrows() {
        try {
            // The jar holds no such resource, so load must throw before reading anything.
            new TextBundle().load(Phone.app(), "/text/xx.bin");
            fail();
        } catch (IOException expected) {
        }
    }

    /**
     * Menu entry 4 opens the instructions form and entry 5 the about form.
     */
    private static Form openForm(int entry) {
        Phone.openMenu();
        Phone.chooseMenuEntry(entry);
        Phone.waitFor("a form", () -> Phone.current() instanceof Form);
        return (Form) Phone.current();
    }
}
