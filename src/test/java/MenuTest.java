/*
 * Walks the menu's four buttons (tags 2 to 5) with DOWN, wrapping back to 2, and checks that the
 * selector (id 1) is centred on the focused button's bottom-right corner. It then toggles music
 * twice with LEFT_SOFT, checking the player flag and the music widget's icon.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    @Test
    public void focusMovesOverTheButtonsWithTheSelectorAndTheLeftSoftKeyTogglesMusic() {
        Emulator.startToMenu();
        WidgetSlots menu = Emulator.top();
        Widget selector = menu.findById(1);
        int[] order = { 2, 3, 4, 5, 2 };
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], menu.focused.tag);
            assertEquals(menu.focused.bounds.getRight(), selector.bounds.getCenterX());
            assertEquals(menu.focused.bounds.getBottom(), selector.bounds.getCenterY());
            Emulator.press(Emulator.DOWN);
        }
        // After the fifth DOWN focus is on 3, so one UP gives 2.
        Emulator.press(Emulator.UP);
        assertEquals(2, menu.focused.tag);

        KeyControlWidget music = (KeyControlWidget) menu.findById(7);
        // Music is off here, so this is the off icon; two toggles must bring back the very same
        // object.
        Object offIcon = music.target;
        assertFalse(MainController.settings.player.isEnabled());
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(MainController.settings.player.isEnabled());
        assertNotSame(offIcon, music.target);
        Emulator.press(Emulator.LEFT_SOFT);
        assertFalse(MainController.settings.player.isEnabled());
        assertSame(offIcon, music.target);
    }
}
