/*
 * Runs with the test score server on port 8765. It wins a difficulty-1 game, confirms the name W
 * and checks that the 24-hour tab (504) is focused. The player's row must come ahead of the table,
 * and the id the server returned is stored with the score under game 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ResultOnlineTest {
    @Test
    public void confirmSubmitsTheScoreAndShowsThe24HourTableWithThePlayersRow() throws Exception {
        ScoreServer.start(8765);
        Emulator.startToMenu();
        Solitaire game = Emulator.startGame(1);
        Emulator.win(game);
        int score = game.computeScore();
        Emulator.press(Emulator.FIRE);
        // One press of '9' types w, shown as W.
        Emulator.press('9');
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the 24-hour table", () -> Emulator.top().tag == 501
                && Emulator.texts((ContainerItem) Emulator.top().findById(705)).length() > 3);
        WidgetSlots table = Emulator.top();
        assertEquals(504, table.focused.tag);
        assertEquals("player row, then the table", "1|W|" + score + "|1|W|" + score + "|",
                Emulator.texts((ContainerItem) table.findById(705)));
        ScoreTable stored = new ScoreTable();
        assertTrue(new RecordStorage("local.scores", stored).load());
        assertEquals("the id the server gave", 1, stored.playerId);
        assertEquals(1, stored.getEntriesForGame(2).size());
    }
}
