/*
 * Deals game 0, moves one card with the keys and checks that the left soft key puts it back, while
 * the undo button sprite (widget 3) shows frame 1 when there is nothing to undo and frame 0 once a
 * move is on record.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class UndoTest {
    @Test
    public void leftSoftKeyUndoesTheLastMoveAndTheButtonShowsWhetherOneIs() {
        Emulator.startToMenu();
        Solitaire game = Emulator.startGame(0);
        KeysTest.deal(game);
        Sprite undo = (Sprite) ((KeyControlWidget) Emulator.top().findById(3)).target;
        Emulator.waitFor("no undo", () -> undo.getFrame() == 1);

        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.sleep(1100);
        Emulator.press(Emulator.FIRE);
        assertEquals(2, game.tableau[1][1]);
        Emulator.waitFor("an undo", () -> undo.getFrame() == 0);

        Emulator.press(Emulator.LEFT_SOFT);
        // After the undo, the card that went to tableau[1][1] is back at tableau[2][0] and its
        // target slot is empty again.
        assertEquals(2, game.tableau[2][0]);
        assertEquals(IntArrays.EMPTY, game.tableau[1][1]);
        Emulator.waitFor("no undo", () -> undo.getFrame() == 1);
    }
}
