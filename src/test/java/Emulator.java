import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the real App in MicroEmulator's Headless host on the 240x320 device and drives GameView
 * as the host does: key codes and pointer positions.
 */
final class Emulator {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    private Emulator() {
    }

    static void start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--propertiesjad", "App.jad",
                "--rms", "memory", "--appclassloader", "system", "App" });
        waitFor("the loading screen", () -> view() != null && top() instanceof LoadingScreen);
    }

    /**
     * Starts the app and answers the sound question with the right soft key (off), up to the
     * main menu.
     */
    static void startToMenu() {
        start();
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> top() != null && top().tag == 20000);
    }

    /**
     * From the main menu: Play, then game type 0, 1 or 2, up to the game screen.
     */
    static Solitaire startGame(int type) {
        press(FIRE);
        waitFor("the game types", () -> top().tag == 20);
        for (int i = 0; i < type; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("the game", () -> top().tag == 10000);
        return model();
    }

    /**
     * Puts every king on its foundation and waits for the game-over dialog.
     */
    static void win(Solitaire game) {
        for (int suit = 0; suit < 4; suit++) {
            game.foundations[suit] = 13 * (suit + 1);
        }
        waitFor("the game-over dialog", () -> top().tag == 10);
    }

    static Solitaire model() {
        return ((BoardComponent) view().findScreen(10000).findById(2)).gameModel;
    }

    /**
     * The text targets of the widgets below the container, in order.
     */
    static String texts(ContainerItem container) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < container.getChildren().size(); i++) {
            Widget w = (Widget) container.getChildren().elementAt(i);
            if (w instanceof ContainerItem) {
                out.append(texts((ContainerItem) w));
            } else if (w instanceof KeyControlWidget && ((KeyControlWidget) w).target instanceof String) {
                out.append(((KeyControlWidget) w).target).append('|');
            }
        }
        return out.toString();
    }

    static GameView view() {
        if (App.instance == null) {
            return null;
        }
        try {
            Object current = Display.getDisplay(App.instance).getCurrent();
            return current instanceof GameView ? (GameView) current : null;
        } catch (NullPointerException ended) {
            return null;
        }
    }

    static WidgetSlots top() {
        return view().getTopScreen();
    }

    static void press(int keyCode) {
        GameView view = view();
        view.keyPressed(keyCode);
        view.keyReleased(keyCode);
    }

    static void tap(int x, int y) {
        view().pointerPressed(x, y);
        view().pointerReleased(x, y);
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Lets the game loop run a few frames.
     */
    static void frames(int count) {
        sleep(count * 60L);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
