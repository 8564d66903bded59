import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundOnLeadsThroughThePicturesToTheMenuWithMusic() {
        Emulator.start();
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the pictures", () -> Emulator.top() instanceof PictureScreen);
        Emulator.waitFor("the main menu", () -> Emulator.top().tag == 20000);
        assertTrue(MainController.settings.player.isEnabled());
    }
}
