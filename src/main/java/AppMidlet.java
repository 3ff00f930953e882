/*
 * Adapts the MIDlet lifecycle for subclasses: startApp records the first instance for getInstance
 * and calls onStart, or onResume when pauseApp came before, while destroyApp and quit both end
 * with notifyDestroyed.
 */
import javax.microedition.midlet.MIDlet;

public class AppMidlet extends MIDlet {
    private static AppMidlet instance;
    private boolean paused;

    public static AppMidlet getInstance()
    {
        return instance;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void quit()
    {
        notifyDestroyed();
    }

    public void startApp() {
        if (instance==null) {
            instance=this;
        }
        if (!paused) {
          onStart();
        }
        else
        {
          paused=false;
          onResume();
        }
    }

    public void pauseApp() {
        paused=true;
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        this.quit();
    }
}
