/*
 * Opens the help dialog (tag 201) from the menu's second button and checks that its text widget
 * (202) shows text 2 of /m.csr, that it scrolls a line down and back but never above the first
 * line, and that LEFT_SOFT returns to the menu (20000).
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class InfoTest {
    @Test
    public void helpTextScrollsInTheDialogAndBackReturnsToTheMenu() {
        Emulator.startToMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        WidgetSlots dialog = Emulator.top();
        assertEquals(201, dialog.tag);
        PageController text = (PageController) dialog.findById(202);
        String shown = Emulator.texts(text).replace('|', ' ').trim();
        // The {R1} marker is stripped because it is not shown, and the '|' that texts puts between
        // pieces is turned into a space before comparing.
        String help = new TextBundle(App.instance, "/m.csr").getText(2).replace("{R1}", "").trim();
        assertEquals(help, shown);

        Widget first = (Widget) text.getChildren().elementAt(0);
        int top = first.bounds.top;
        // Scrolling moves the child widgets themselves, so the first line's top falls on DOWN and
        // comes back on UP.
        Emulator.press(Emulator.DOWN);
        assertTrue(first.bounds.top < top);
        Emulator.press(Emulator.UP);
        assertEquals(top, first.bounds.top);
        Emulator.press(Emulator.UP);
        assertEquals("no scrolling above the first line", top, first.bounds.top);

        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(20000, Emulator.top().tag);
    }
}
