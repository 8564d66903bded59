/*
 * Drives the real app from the main menu to the screen tagged 101. It checks its name-and-version
 * text, then fires both link widgets and expects the host to report one request per address. The
 * left soft key must lead back to the main menu.
 */
import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class AboutTest {
    @Test
    public void aboutShowsNameAndVersionAndOpensTheLinksThroughTheHost() {
        List<String> messages = new Vector<String>();
        // Each request the host handles shows up as a message text, collected here.
        Message.addListener((level, title, text, error) -> messages.add(text));
        Emulator.startToMenu();
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        WidgetSlots about = Emulator.top();
        assertEquals(101, about.tag);
        assertEquals("Solitaire, 1.0.0", ((KeyControlWidget) about.findById(104)).target);

        assertEquals(102, about.focused.tag);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        assertEquals(103, about.focused.tag);
        // The second link's right edge must sit on the horizontal centre of widget 106.
        assertEquals(about.focused.bounds.getRight(), about.findById(106).bounds.getCenterX());
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("both addresses", () -> messages.size() == 2);
        // the host hands each request on from a thread of its own, so either may come first
        assertTrue(messages.stream().anyMatch(m -> m.endsWith("http://www.studio.example")));
        assertTrue(messages.stream().anyMatch(m -> m.endsWith("http://www.facebook.com/examplestudio")));

        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(20000, Emulator.top().tag);
    }
}
