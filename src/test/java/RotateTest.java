/*
 * Turning the screen to landscape covers the loading screen with a hint that shows an image.
 * Turning back removes the hint and lays the loading screen out to the new height of 320.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RotateTest {
    /**
     * Sets the static screen size, then dispatches event 18 through the root screen's listener so
     * the view reacts to the new size.
     */
    private static void resize(int width, int height) {
        GameView.screenWidth = width;
        GameView.screenHeight = height;
        ContainerItem root = Emulator.view().getRootScreen();
        root.dispatch(root.listener, (short) 18);
    }

    @Test
    public void theRotateHintShowsWhileTheScreenIsLandscapeAndGoesOnTheWayBack() {
        Emulator.start();
        WidgetSlots loading = Emulator.top();
        resize(320, 240);
        WidgetSlots hint = Emulator.top();
        assertNotSame(loading, hint);
        assertTrue(((KeyControlWidget) hint.getChildren().elementAt(0)).target instanceof Image);

        resize(240, 320);
        assertSame(loading, Emulator.top());
        assertEquals(320, loading.bounds.height);
    }
}
