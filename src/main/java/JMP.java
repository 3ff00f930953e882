/*
 * Runs the game MIDlet. onStart loads the "de" text bundle, reads three stored flags, sets the
 * backlight, builds the main menu from bundle strings, shows the game canvas and starts a thread
 * on run. That loop polls the canvas about every 10 ms, gathers its pending key bits and calls
 * updateGame, but only sleeps while the canvas is hidden, paused or inMenu is true. commandAction
 * switches screens through ScreenManager, sets inMenu for the loop to read and saves option
 * changes to Settings.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class JMP extends AppMidlet implements Runnable, CommandListener {

    // --- Game ---
    public boolean started=false;
    /**
     * Single canvas that is both the on-screen game view and the object the loop thread polls and
     * updates; created in onStart before the thread starts.
     */
    private SkiJumpCanvas gameLogic;

    // --- Localization ---
    private String language;
    public static TextBundle textBundle;

    // --- Screens ---
    private List menuList;
    /**
     * True while the main menu or one of its sub-screens is showing; commandAction and showMenu
     * set it, and run skips updates while it holds.
     */
    private boolean inMenu;

    // --- Settings ---
    private Settings settings;

    /**
     * These three mirror settings flags 0, 1 and 2; they are loaded in onStart and written back
     * when the options list is left with Back.
     */
    public boolean musicOn=true;
    public boolean vibrationOn=true;
    private boolean lightsOn=true;

    public void onStart() {
        // Returns at once when started is true, so a repeated call leaves the existing screens,
        // settings and loop thread alone.
        if (started) return;

        // Localization
        textBundle=new TextBundle();
        language="de";
        try {

            // Any load failure is swallowed and startup continues with the bundle as constructed.
            textBundle.load(this, "/text/"+language+".bin");

        } catch (Exception e) {
        }

        gameLogic=new SkiJumpCanvas();

        settings=new Settings(this, new int[]{0,1,2});
        musicOn=settings.getFlag(0, (byte)1)!=0;
        vibrationOn=settings.getFlag(1, (byte)1)!=0;
        lightsOn=settings.getFlag(2, (byte)1)!=0;

        if (lightsOn) {

            // Backlight 0 goes to level 100 when lights are on and to 0 otherwise; the same choice
            // is repeated when options change.
            com.nokia.mid.ui.DeviceControl.setLights(0, 100);

        } else {

            com.nokia.mid.ui.DeviceControl.setLights(0, 0);

        }

        // Main Menu
        String t[]=textBundle.getStrings("frmMenu");
        // Entry 0 of frmMenu is the title and entries 1 onward become list items 0 onward, whose
        // order must match the cases in commandAction.
        menuList=new List(t[0], List.IMPLICIT);
        for (int i=1; i<t.length; i++) {

            // Bundle entry i (counting from 1, since entry 0 is the title) gets the icon
            // /images/icon_i.png, or none if it fails to load.
            Image icon=null;
            try {
                icon=Image.createImage("/images/icon_"+i+".png");
            } catch (Exception e) {
            }
            menuList.append(t[i], icon);

        }
        // commandAction tells these apart by comparing label text, so the cmdBack and cmdOK
        // strings need to differ.
        menuList.addCommand(new Command(textBundle.getStrings("cmdBack")[0], Command.BACK, 1));
        menuList.addCommand(new Command(textBundle.getStrings("cmdOK")[0], Command.OK, 1));
        menuList.setCommandListener(this);

        inMenu=false;
        ScreenManager.show(gameLogic);
        gameLogic.loadResources();

        new Thread(this).start();
    }

    public void showMenu() {

        inMenu=true;
        ScreenManager.show(menuList);

    }

    public void vibrate(int time) {

        if (!vibrationOn) return;

        try {
            // 50 is the vibration frequency and time the duration in milliseconds; any exception
            // is ignored.
            com.nokia.mid.ui.DeviceControl.startVibra(50, time);
        } catch (Exception e) {
        }

    }

    // ------------------------------
    // Main game loop

    public void run() {
        int keyState=0;
        long time1=System.currentTimeMillis();
        while (true) {
            try {
                Thread.sleep(10);
                // While skipping, time1 is not advanced, so after a pause dt is large yet still
                // yields a single update.
                if (!gameLogic.visible || inMenu || gameLogic.paused) {

                    Thread.sleep(50);
                    continue;

                }
                // Keys are ORed in, so a key pressed and released between ticks still reaches the
                // next update.
                keyState|=gameLogic.takePendingKeys();

                // Fixed-rate logic, one update per 100 ms
                long time2=System.currentTimeMillis();
                int dt=(int)(time2-time1);
                // Example: dt 250 gives cnt 2, one updateGame call and time1 advancing 200 ms, so
                // 50 ms carries over and the second step is dropped, not replayed.
                int cnt=dt/100;
                if (cnt>0) {
                    gameLogic.updateGame(keyState);
                    time1+=cnt*100;
                    keyState=0;
                }

            } catch (Exception e) {

            }
        }
    }

    // ------------------------------
    // Command handling

    public void commandAction(Command c, Displayable d) {

        String label=c.getLabel();

        // Matches either the implicit select of menuList or its OK command; menuList's selected
        // index then picks the screen.
        if (c==List.SELECT_COMMAND || (label.equals(textBundle.getStrings("cmdOK")[0]) && d==menuList)) {

            Form form=null;
            List listScreen=null;

            switch (menuList.getSelectedIndex()) {

                case 0:
                    inMenu=false;
                    ScreenManager.show(gameLogic);
                    gameLogic.startNormalGame();
                    break;

                case 1:
                    inMenu=false;
                    ScreenManager.show(gameLogic);
                    gameLogic.startPracticeGame();
                    break;

                case 2:
                    inMenu=false;
                    ScreenManager.show(gameLogic);
                    gameLogic.showRecords();
                    break;

                case 3: // Options
                    String t[]=textBundle.getStrings("frmOptions");
                    // setSelectedFlags rejects an array shorter than the list, so frmOptions may
                    // hold at most three items after its title.
                    listScreen=new List(t[0], List.MULTIPLE);
                    for (int i=1; i<t.length; i++) {

                        listScreen.append(t[i], null);

                    }
                    boolean[] flags=new boolean[3];
                    flags[0]=musicOn;
                    flags[1]=vibrationOn;
                    flags[2]=lightsOn;
                    listScreen.setSelectedFlags(flags);
                    listScreen.addCommand(new Command(textBundle.getStrings("cmdBack")[0], Command.BACK, 1));
                    listScreen.setCommandListener(this);
                    ScreenManager.show(listScreen);
                    break;

                case 4: // Instructions
                    t=textBundle.getStrings("frmInstructions");
                    form=new Form(t[0]);
                    form.append(t[1]);
                    form.addCommand(new Command(textBundle.getStrings("cmdBack")[0], Command.BACK, 1));
                    form.setCommandListener(this);
                    ScreenManager.show(form);
                    break;

                case 5: // About

                    // Passes the name app.locale with the current language as its value to
                    // getStrings.
                    t=textBundle.getStrings("frmAbout", new String[]{"app.locale"}, new String[]{language});
                    form=new Form(t[0]);
                    for (int i=1; i<t.length; i++) {

                        form.append(t[i]+"\n");

                    }
                    form.addCommand(new Command(textBundle.getStrings("cmdBack")[0], Command.BACK, 1));
                    form.setCommandListener(this);
                    ScreenManager.show(form);
                    break;

                case 6: // Exit
                    quit();
                    break;
            }

        } else if (label.equals(textBundle.getStrings("cmdBack")[0])) {

            // Back on the main menu returns to the running game after resetMenu.
            if (d==menuList) {

                // Back from main menu -> resume game
                inMenu=false;
                gameLogic.resetMenu();
                ScreenManager.show(gameLogic);

            } else {

                // Back from something else with BACK (options etc.)
                if (d instanceof List) {

                    // Any List other than menuList here is the options list; its three checkboxes
                    // are copied into the flags, applied to the backlight and saved.
                    List listScreen=(List)d;
                    boolean[] flags=new boolean[3];
                    listScreen.getSelectedFlags(flags);

                    musicOn=flags[0];

                    vibrationOn=flags[1];

                    lightsOn=flags[2];
                    if (lightsOn) {

                        com.nokia.mid.ui.DeviceControl.setLights(0, 100);

                    } else {

                        com.nokia.mid.ui.DeviceControl.setLights(0, 0);

                    }

                    settings.setFlag(0, musicOn ? (byte)1 : (byte)0);
                    settings.setFlag(1, vibrationOn ? (byte)1 : (byte)0);
                    settings.setFlag(2, lightsOn ? (byte)1 : (byte)0);

                }

                // Back from options, instructions or about returns to the menu and keeps the loop
                // idle.
                inMenu=true;
                ScreenManager.show(menuList);

            }

        } else if (label.equals(textBundle.getStrings("cmdExit")[0])) {

            quit();

        }
    }
}
