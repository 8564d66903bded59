/*
 * Starts each of the three game types from the menu and checks its deal. The difficulty equals the
 * type, and the tableau and stock hold 52 cards. The first column has one card and the last seven.
 * Pause and then FIRE returns to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {
    /**
     * Foundations are not counted; on a fresh deal they are empty.
     */
    private static int cards(Solitaire game) {
        int n = 0;
        for (int col = 0; col < 7; col++) {
            n += IntArrays.countFilled(game.tableau[col]);
        }
        return n + IntArrays.countFilled(game.stock);
    }

    @Test
    public void eachGameTypeDealsAGameOfItsDifficulty() {
        Emulator.startToMenu();
        for (int type = 0; type < 3; type++) {
            Solitaire game = Emulator.startGame(type);
            assertEquals(type, game.getDifficulty());
            assertEquals(52, cards(game));
            assertEquals(1, IntArrays.countFilled(game.tableau[0]));
            assertEquals(7, IntArrays.countFilled(game.tableau[6]));
            Emulator.press(Emulator.RIGHT_SOFT);
            Emulator.press(Emulator.FIRE);
            assertEquals(20000, Emulator.top().tag);
        }
    }
}
