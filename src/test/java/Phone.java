import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * Starts JMP once per test JVM in MicroEmulator's headless host and drives it as a player does.
 * Surefire gives each test class a JVM of its own, since the MIDlet and its canvas are singletons.
 */
final class Phone {

    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int DOWN = -2;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    private static JMP app;

    private Phone() {
    }

    static synchronized JMP app() {
        if (app == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "JMP"});
            app = (JMP) AppMidlet.getInstance();
            waitForTitle();
        }
        return app;
    }

    static SkiJumpCanvas canvas() {
        return (SkiJumpCanvas) read(app(), "gameLogic");
    }

    static List menu() {
        return (List) read(app(), "menuList");
    }

    static Displayable current() {
        return Display.getDisplay(app()).getCurrent();
    }

    static int state() {
        return value("gameState");
    }

    /** A field of the game canvas, static or not. */
    static int value(String name) {
        return ((Integer) read(canvas(), name)).intValue();
    }

    static int[] table(String name) {
        return (int[]) read(canvas(), name);
    }

    static boolean flag(int index) {
        return ((boolean[]) read(canvas(), "flags"))[index];
    }

    /** From the title screen: fire starts the cup, fire takes the jumper, fire leaves the intro. */
    static void startCup() {
        pressUntilState(FIRE, 100);
        pressUntilState(FIRE, 200);
        waitFor("the cup intro's five rows", () -> value("cursor") == 5);
        pressUntilState(FIRE, 300);
    }

    /** Starts the run-in and lets the jump take off by itself, up to the score screen. */
    static void jumpWithoutTakeOff() {
        waitForState(350);
        pressUntilState(FIRE, 400);
        waitForState(800);
    }

    /** Holds the key for a moment, as a finger does, and leaves a tick before the next press. */
    static void press(int keyCode) {
        SoftKeyCanvas canvas = canvas();
        canvas.keyPressed(keyCode);
        sleep(40);
        canvas.keyReleased(keyCode);
        sleep(160);
    }

    /**
     * The game loop reads keys once a tick and takes a press only when the key was up the tick
     * before, so a press too soon after another is lost, as on the phone: the player presses again.
     */
    static void pressUntilState(int keyCode, int state) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            press(keyCode);
            if (holdsWithin(1500, () -> state() == state)) {
                return;
            }
        }
        throw new AssertionError("key " + keyCode + " did not lead to state " + state + " (state " + state() + ")");
    }

    /** What the host does when a command of a screen is chosen. */
    static void command(String key, int type) {
        String label = JMP.textBundle.getStrings(key)[0];
        app().commandAction(new Command(label, type, 1), current());
    }

    /** BACK from a screen of the menu to the menu, and BACK from the menu to the title screen. */
    static void backToTitle() {
        if (current() != menu()) {
            command("cmdBack", Command.BACK);
            waitFor("the main menu", () -> current() == menu());
        }
        command("cmdBack", Command.BACK);
        waitForTitle();
    }

    static void chooseMenuEntry(int index) {
        menu().setSelectedIndex(index, true);
        app().commandAction(List.SELECT_COMMAND, menu());
    }

    static void openMenu() {
        waitForTitle();
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> current() == menu());
    }

    static void waitForTitle() {
        waitFor("the title screen", () -> current() == canvas() && value("lastPaintedState") == 0);
    }

    static void waitForState(int state) {
        waitFor("state " + state, () -> state() == state);
    }

    static void waitFor(String what, Condition condition) {
        if (!holdsWithin(60000, condition)) {
            throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
        }
    }

    private static boolean holdsWithin(long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(1);
        }
        return true;
    }

    interface Condition {
        boolean holds();
    }

    static Object read(Object owner, String name) {
        Class type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
