/*
 * Plays KeysTest's deal by pointer. A tap at the top left turns the stock, a press on a column
 * lifts its card, and the release point decides where the card lands. A same-colour target sends
 * the card back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PointerTest {
    /** Centre x of tableau column j on the 240x320 layout. */
    private static int column(int j) {
        // For example, column 2 is at 18 + 66 = 84.
        return 18 + 33 * j;
    }

    @Test
    public void tappingTurnsTheStockAndDraggingMovesACard() {
        Emulator.startToMenu();
        Solitaire game = Emulator.startGame(0);
        KeysTest.deal(game);
        GameView view = Emulator.view();

        Emulator.tap(20, 20);
        assertEquals(42, game.stock[2]);

        // The press alone puts the card in the hand; the drags end over column 1, and the release
        // drops it there.
        view.pointerPressed(column(2), 80);
        assertEquals(2, game.hand[0]);
        view.pointerDragged(column(1) - 5, 95);
        view.pointerDragged(column(1), 100);
        view.pointerReleased(column(1), 100);
        assertEquals(2, game.tableau[1][1]);
        assertEquals(0, game.countHand());

        // A press and release with no drag also moves a card.
        view.pointerPressed(column(3), 80);
        view.pointerReleased(column(4), 80);
        assertEquals("same colour: the card goes back", 28, game.tableau[3][0]);
    }
}
