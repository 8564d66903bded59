import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the game once and hands the host's calls on to MainController.
 */
public final class App extends MIDlet {
    public static App instance;
    private MainController controller = null;

    public App() {
        instance = this;
    }

    protected void startApp() {
        if (controller == null) {
            controller = new MainController(this);
        } else {
            controller.showDisplay();
        }
    }

    protected void pauseApp() {
        controller.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        MainController.releaseSound();
    }

    /**
     * Asks the host to open the address; a refusal is ignored.
     */
    public void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (ConnectionNotFoundException e) {
        }
    }

    /**
     * Stops the sound and ends the MIDlet.
     */
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
