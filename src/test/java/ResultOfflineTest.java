/*
 * Wins a game with no score server running and types a name into the result screen's multi-tap
 * field (703). Repeated keys cycle letters, '#' deletes, LEFT and RIGHT move the caret, and the
 * field stops at nine letters. Confirming stores the score and name in local.scores and shows the
 * local table. The next win starts with the last name filled in.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ResultOfflineTest {
    @Test
    public void theNameIsTypedByMultiTapAndWithoutTheServerTheLocalTableShows() {
        Emulator.startToMenu();
        Solitaire game = Emulator.startGame(0);
        Emulator.win(game);
        int score = game.computeScore();
        Emulator.press(Emulator.FIRE);
        MultiTapTextField name = (MultiTapTextField) Emulator.top().findById(703);
        assertEquals("", name.text.toString());

        // Two quick presses of '2' cycle a to b.
        Emulator.press('2');
        Emulator.press('2');
        assertEquals("repeats cycle the letters", "b", name.text.toString());
        Emulator.press('3');
        assertEquals("bd", name.text.toString());
        Emulator.press('#');
        assertEquals("b", name.text.toString());
        // LEFT puts the caret before b, so '4' inserts g there; RIGHT moves the caret past b
        // again.
        Emulator.press(Emulator.LEFT);
        Emulator.press('4');
        assertEquals("gb", name.text.toString());
        Emulator.press(Emulator.RIGHT);
        Emulator.press('5');
        assertEquals("gbj", name.text.toString());
        // These keys add p, w, d, p, w, p, which fills nine letters; the final two presses of '3'
        // change nothing.
        for (char key : "79379733".toCharArray()) {
            Emulator.press(key);
        }
        assertEquals("a full field keeps its last letter", "gbjpwdpwp", name.text.toString());
        // Six deletes bring the name back to gbj.
        for (int i = 0; i < 6; i++) {
            Emulator.press('#');
        }

        Emulator.press(Emulator.RIGHT_SOFT);
        // With no server the result falls back to table 501 with tab 503, which userData[1]
        // records.
        Emulator.waitFor("the local table", () -> Emulator.top().tag == 501 && ((int[]) Emulator.top().userData)[1] == 503);
        WidgetSlots table = Emulator.top();
        assertEquals(503, table.focused.tag);
        // Names are shown in upper case.
        assertEquals("1|GBJ|" + score + "|", Emulator.texts((ContainerItem) table.findById(705)));
        ScoreTable stored = new ScoreTable();
        assertTrue(new RecordStorage("local.scores", stored).load());
        assertEquals("gbj", stored.playerName);
        // Game type 0 is stored as game 1.
        assertEquals(1, stored.getEntriesForGame(1).size());

        Emulator.press(Emulator.LEFT_SOFT);
        Solitaire next = Emulator.startGame(0);
        assertFalse("the won game's type deals anew", next.isWon());
        assertEquals(7, IntArrays.countFilled(next.tableau[6]));
        Emulator.win(next);
        Emulator.press(Emulator.FIRE);
        assertEquals("prefilled with the last name", "gbj", ((MultiTapTextField) Emulator.top().findById(703)).text.toString());
    }
}
