/*
 * On the first screen, LEFT_SOFT leads to a picture screen. It shows a 120-wide picture, then a
 * 240-wide one, then the menu (20000) with the player enabled. The picture screen stays beneath
 * the menu as the active screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    private static int pictureWidth(WidgetSlots screen) {
        // The picture is the image targeted by the screen's first child.
        return ((Image) ((KeyControlWidget) screen.getChildren().elementAt(0)).target).getWidth();
    }

    @Test
    public void soundOnLeadsThroughBothPicturesToTheMenuWithMusic() {
        Emulator.start();
        Emulator.press(Emulator.LEFT_SOFT);
        WidgetSlots pictures = Emulator.top();
        assertTrue(pictures instanceof PictureScreen);
        assertEquals("/l.png", 120, pictureWidth(pictures));
        Emulator.waitFor("/s.png", () -> pictureWidth(pictures) == 240);
        Emulator.waitFor("the main menu", () -> Emulator.top().tag == 20000);
        assertTrue(MainController.settings.player.isEnabled());
        assertSame("the last picture stays beneath the menu", pictures, Emulator.view().findScreen(MainController.activeScreenId));
    }
}
