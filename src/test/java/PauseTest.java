/*
 * Checks the pause menu (601). Opening it saves the game to game2.conf. From its first item FIRE
 * leaves for the menu, one RIGHT restarts with a new deal of the same difficulty, and two RIGHTs
 * resume. Leaving by the menu or by the host's hideNotify keeps the game, so starting type 1 again
 * continues it.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PauseTest {
    /**
     * Loads the record into a fresh game and returns its stock, to compare what is stored with the
     * live game.
     */
    private static int[] saved(String record) {
        Solitaire game = new Solitaire();
        assertTrue(new RecordStorage(record, game).load());
        return game.stock;
    }

    @Test
    public void pauseMenuResumesRestartsAndLeavesWithTheGameKeptInItsRecord() {
        Emulator.startToMenu();
        Solitaire game = Emulator.startGame(1);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(601, Emulator.top().tag);
        assertArrayEquals(game.stock, saved("game2.conf"));

        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertEquals("resume", 10000, Emulator.top().tag);

        Emulator.press(Emulator.FIRE);
        // The first 24 stock slots are copied, since the live array keeps changing with play.
        int[] twoTurns = Arrays.copyOf(game.stock, 24);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("restart", () -> Emulator.top().tag == 10000);
        assertFalse("a new deal", Arrays.equals(twoTurns, game.stock));
        assertEquals(1, game.getDifficulty());
        int[] restarted = Arrays.copyOf(game.stock, 24);

        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.FIRE);
        assertEquals("menu", 20000, Emulator.top().tag);
        // Starting type 1 again brings back the saved game instead of dealing a new one.
        assertArrayEquals(restarted, Emulator.startGame(1).stock);

        Emulator.press(Emulator.FIRE);
        int[] threeTurns = Arrays.copyOf(game.stock, 24);
        // hideNotify acts as the host pausing the app: it leaves for the menu and saves, and
        // showNotify afterwards loses nothing.
        Emulator.view().hideNotify();
        assertEquals("the host's pause leaves for the menu", 20000, Emulator.top().tag);
        assertArrayEquals(threeTurns, saved("game2.conf"));
        Emulator.view().showNotify();
        assertArrayEquals(threeTurns, Emulator.startGame(1).stock);
    }
}
