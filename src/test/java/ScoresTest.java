/*
 * Fills the test score server with fifteen game-1 scores, opens the scores from the menu and
 * checks each tab. The local table is empty and shows one blank row. The 24-hour table is fetched
 * behind a progress screen, lists the player's blank row first and scrolls. Once the server is
 * stopped, the next tab falls back to the local table. LEFT_SOFT then returns to the menu.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScoresTest {
    /**
     * The body is a leading 0, then the game, the score and the name, each on its own line; any
     * status but 200 fails the test.
     */
    private static void submit(int game, int score, String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/submit").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("0\n" + game + "\n" + score + "\n" + name + "\n").getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    private static String rows() {
        return Emulator.texts((ContainerItem) Emulator.top().findById(705));
    }

    @Test
    public void localTableThenOnlineTabsBehindTheProgressScreenScrollingAndBack() throws Exception {
        HttpServer server = ScoreServer.start(8765);
        // Scores 10 to 150, with names p1 to p15.
        for (int i = 1; i <= 15; i++) {
            submit(1, i * 10, "p" + i);
        }
        Emulator.startToMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        WidgetSlots table = Emulator.top();
        assertEquals(501, table.tag);
        assertEquals("an empty local table has its blank row", " |", rows());
        // Paints the empty table onto an offscreen 240x320 image so that its drawing path runs.
        table.markDirty();
        table.paint(Image.createImage(240, 320).getGraphics(), new Rect(0, 0, 240, 320));

        Emulator.press(Emulator.RIGHT);
        assertEquals(504, table.focused.tag);
        // Waiting for the table to be on top again and for P15 to appear covers the progress
        // screen shown during the fetch.
        Emulator.waitFor("the 24-hour table", () -> Emulator.top() == table && rows().contains("P15"));
        // The blank player row comes first, then P15 with 150 ranked 1; names are shown in upper
        // case.
        assertTrue(rows().startsWith(" |1|P15|150|2|P14|140|"));

        Widget first = (Widget) ((ContainerItem) table.findById(705)).getChildren().elementAt(0);
        int top = first.bounds.top;
        Emulator.press(Emulator.DOWN);
        assertTrue(first.bounds.top < top);
        Emulator.press(Emulator.UP);
        assertEquals(top, first.bounds.top);

        // With the server gone, the next tab (505) shows the local rows instead.
        server.stop(0);
        Emulator.press(Emulator.RIGHT);
        assertEquals(505, table.focused.tag);
        Emulator.waitFor("the local table instead", () -> Emulator.top() == table && rows().equals(" |"));

        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(20000, Emulator.top().tag);
    }
}
