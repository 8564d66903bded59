/*
 * RIGHT_SOFT on the menu asks to quit in dialog 201. There RIGHT_SOFT answers no and returns to
 * the menu, while LEFT_SOFT answers yes and the view becomes null as the MIDlet ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest {
    @Test
    public void rightSoftKeyAsksNoReturnsYesEndsTheMidlet() {
        Emulator.startToMenu();
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(201, Emulator.top().tag);
        assertEquals("Quit the game?|", Emulator.texts(Emulator.top()));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(20000, Emulator.top().tag);

        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the MIDlet to end", () -> Emulator.view() == null);
    }
}
