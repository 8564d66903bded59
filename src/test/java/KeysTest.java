/*
 * Plays a fixed deal by keys only. It checks that FIRE turns the stock, that a quick second FIRE
 * sends an ace home, and that a held card lands only on the other colour. It also checks that the
 * score and time widgets follow the game. PointerTest reuses deal to play the same layout by
 * pointer.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class KeysTest {
    /**
     * Columns: 0 a face-down card under the ace of suit 0, 1 the three of suit 1, 2 the two of
     * suit 0, 3 the two of suit 2, 4 the three of suit 0. Stock: three face-down cards.
     */
    static void deal(Solitaire game) {
        // Every pile is emptied so that only the cards set below are in play; a negative value is
        // face down, and turning the stock makes -42 become 42.
        for (int col = 0; col < 7; col++) {
            IntArrays.fillEmpty(game.tableau[col]);
        }
        IntArrays.fillEmpty(game.stock);
        IntArrays.fillEmpty(game.foundations);
        IntArrays.fillEmpty(game.hand);
        game.tableau[0][0] = -5;
        game.tableau[0][1] = 1;
        game.tableau[1][0] = 16;
        game.tableau[2][0] = 2;
        game.tableau[3][0] = 28;
        game.tableau[4][0] = 3;
        game.stock[0] = -40;
        game.stock[1] = -41;
        game.stock[2] = -42;
        // Cursor 0 is the stock, so the first FIRE turns it.
        game.setCursor(0, 0);
    }

    private static void press(int... keys) {
        for (int key : keys) {
            Emulator.press(key);
        }
    }

    @Test
    public void theHandTurnsTheStockAndMovesCardsByTheRules() {
        Emulator.startToMenu();
        Solitaire game = Emulator.startGame(0);
        deal(game);

        press(Emulator.FIRE);
        assertEquals(42, game.stock[2]);

        // DOWN goes to column 0 (cursor 6), whose ace two quick FIREs send to foundation 0.
        press(Emulator.DOWN, Emulator.FIRE, Emulator.FIRE);
        assertEquals("a quick second select sends the ace home", 1, game.foundations[0]);
        assertEquals(6, game.cursorPos);

        // Three RIGHTs reach column 3 (cursor 9), FIRE lifts its two of suit 2, and RIGHT carries
        // it over the three of suit 0.
        press(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE, Emulator.RIGHT);
        assertEquals(28, game.hand[0]);
        // Waiting over a second keeps the next FIRE from being a quick second select, so it is an
        // ordinary drop.
        Emulator.sleep(1100);
        press(Emulator.FIRE);
        assertEquals("same colour: the card goes back", 28, game.tableau[3][0]);
        assertEquals(1, IntArrays.countFilled(game.tableau[4]));

        // Two LEFTs reach column 2, whose two of suit 0 goes onto the three of suit 1 in column 1.
        press(Emulator.LEFT, Emulator.LEFT, Emulator.FIRE, Emulator.LEFT);
        Emulator.sleep(1100);
        press(Emulator.FIRE);
        assertEquals(2, game.tableau[1][1]);
        assertEquals(IntArrays.EMPTY, game.tableau[2][0]);

        WidgetSlots screen = Emulator.top();
        // Widgets 6 and 7 hold the score and the seconds behind the prefixes S and T; the wait
        // gives the view time to refresh them.
        Emulator.waitFor("the counters", () -> ("S" + game.computeScore()).equals(((KeyControlWidget) screen.findById(6)).target)
                && ("T" + game.getElapsedSeconds()).equals(((KeyControlWidget) screen.findById(7)).target));
        // The two 1.1-second waits alone make this at least 2.
        assertTrue(game.getElapsedSeconds() >= 2);
    }
}
