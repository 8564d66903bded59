/*
 * Wins game 0 and checks that the win screen shows "S" plus the score, that fire opens the result
 * screen (tag 701) holding the game number and score, and that the saved record game1.conf is then
 * gone; then, from the local table (tag 501), wins game 2 and checks that its result opens without
 * a key press.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WinTest {
    @Test
    public void aWonGameShowsItsScoreThenClearsItsRecordAndOpensTheResultByButtonOrAfter36Frames() {
        Emulator.startToMenu();
        Emulator.startGame(0);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.FIRE);
        Solitaire game = Emulator.startGame(0);
        assertTrue("kept in its record", new RecordStorage("game1.conf", new Solitaire()).load());
        Emulator.win(game);
        int score = game.computeScore();
        assertEquals("S" + score, ((KeyControlWidget) Emulator.top().findById(11)).target);
        Emulator.press(Emulator.FIRE);
        WidgetSlots result = Emulator.top();
        assertEquals(701, result.tag);
        assertArrayEquals(new int[] { 0, score }, (int[]) result.userData);
        assertFalse(new RecordStorage("game1.conf", new Solitaire()).load());

        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the local table", () -> Emulator.top().tag == 501 && ((int[]) Emulator.top().userData)[1] == 503);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.win(Emulator.startGame(2));
        long shown = System.currentTimeMillis();
        Emulator.waitFor("the result by itself", () -> Emulator.top().tag == 701);
        // 36 frames of 50 ms give 1800 ms, so the wait must exceed 1600 ms, leaving 200 ms of
        // slack.
        assertTrue(System.currentTimeMillis() - shown > 36 * 50 - 200);
        assertEquals(2, ((int[]) Emulator.top().userData)[0]);
    }
}
