/*
 * Tests Solitaire directly, without the view. Cursor positions 0 to 5 form the top row: 0 is the
 * stock, 1 the waste and 2 + i foundation i. Position 6 + j is column j. A select picks up at one
 * position and the next select drops there. Each test starts from a dealt game with its piles
 * emptied, then places cards by value.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules under the game screen. Cards are 1..52, suit (v - 1) / 13, rank v % 13 with 0 the
 * king; a negative card is face down.
 */
public class SolitaireTest {
    private Solitaire game;

    @Before
    public void emptyTable() {
        game = new Solitaire();
        // Deals first, then empties the tableau, stock and foundations so each test places only
        // its own cards.
        game.newGame(0);
        for (int col = 0; col < 7; col++) {
            IntArrays.fillEmpty(game.tableau[col]);
        }
        IntArrays.fillEmpty(game.stock);
        IntArrays.fillEmpty(game.foundations);
    }

    /**
     * Picks up the face-up cards of column from, then drops them at the raw cursor to, where 6
     * means column 0 and 2 means foundation 0.
     */
    private void moveFromColumn(int from, int to) {
        game.setCursor(from + 6, 0);
        game.select();
        game.setCursor(to, 0);
        game.select();
    }

    @Test
    public void columnsTakeTheNextLowerRankOfTheOtherColourAndEmptyOnesOnlyAKing() {
        game.tableau[0][0] = 16; // three, suit 1
        game.tableau[1][0] = 2; // two, suit 0
        game.tableau[2][0] = 41; // two, suit 3
        game.tableau[3][0] = 26; // king, suit 1
        game.tableau[4][0] = 1; // ace, suit 0
        game.tableau[6][0] = 4; // four, suit 0

        // Cursor 6 is column 0: the two of suit 3 on the three of suit 1 is the same colour and is
        // refused.
        moveFromColumn(2, 6);
        assertEquals("same colour", 41, game.tableau[2][0]);
        // Cursor 11 is the empty column 5, which refuses the ace but takes the king in the next
        // move.
        moveFromColumn(4, 6 + 5);
        assertEquals("only a king on an empty column", 1, game.tableau[4][0]);
        moveFromColumn(3, 6 + 5);
        assertEquals(26, game.tableau[5][0]);
        moveFromColumn(1, 6);
        assertEquals(2, game.tableau[0][1]);

        // Column 0 now holds the three then the two, and both move onto the four of suit 0 in
        // column 6.
        moveFromColumn(0, 6 + 6);
        assertEquals("the whole face-up run moves", 16, game.tableau[6][1]);
        assertEquals(2, game.tableau[6][2]);
        assertEquals(IntArrays.EMPTY, game.tableau[0][0]);
    }

    @Test
    public void foundationsBuildUpBySuitFromTheAceAndGiveTheirTopCardBack() {
        game.tableau[0][0] = 2;
        game.tableau[1][0] = 1;
        game.tableau[2][0] = 13; // king of suit 0
        game.tableau[3][0] = 14; // ace of suit 1
        // Cursor 2 is foundation 0, which is empty and refuses a two.
        moveFromColumn(0, 2);
        assertEquals("no two on an empty foundation", 2, game.tableau[0][0]);
        moveFromColumn(1, 2);
        moveFromColumn(0, 2);
        // A foundation keeps only its top card, so the ace and then the two leave 2.
        assertEquals(2, game.foundations[0]);
        moveFromColumn(3, 2);
        assertEquals("another suit's ace", 2, game.foundations[0]);

        // Selecting a foundation takes its top card and leaves the card below, here the ace 1.
        game.setCursor(2, 0);
        game.select();
        assertEquals(2, game.hand[0]);
        assertEquals(1, game.foundations[0]);
        // Cursor 7 is column 1, emptied when its ace left; the two is refused there and goes back
        // to its foundation.
        game.setCursor(7, 0);
        game.select();
        assertEquals("a two goes back from an empty column", 2, game.foundations[0]);
        game.foundations[1] = 14;
        game.setCursor(3, 0);
        game.select();
        assertEquals("an ace taken leaves the pile empty", IntArrays.EMPTY, game.foundations[1]);
    }

    @Test
    public void aQuickSecondSelectSendsTheHeldCardToItsFoundation() {
        // Column 0 is a face-down card under 40, the ace of suit 3 since 39 / 13 = 3.
        game.tableau[0][0] = -30;
        game.tableau[0][1] = 40; // ace of suit 3
        game.setCursor(6, 0);
        game.select();
        // autoMove does what a quick second select does, and the held ace goes to the first
        // foundation.
        game.autoMove();
        assertEquals(40, game.foundations[0]);
        assertEquals(0, game.countHand());
        // With nothing held, selecting column 0 turns its face-down top card up.
        game.select();
        assertEquals("the face-down card turns up", 30, game.tableau[0][0]);
        assertFalse("turning a card cannot be undone", game.hasPending());
    }

    @Test
    public void theStockTurnsOneOrThreeAndRedealsExceptWithoutRedeal() {
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            game.newGame(difficulty);
            game.setCursor(0, 0);
            // At difficulty 1 each select turns three cards, so 24 cards need 8 turns; the other
            // difficulties turn one card and need 24.
            int turns = difficulty == 1 ? 8 : 24;
            for (int i = 0; i < turns; i++) {
                game.select();
            }
            assertFalse(game.hasFaceDownStock());
            assertTrue(game.stock[0] > 0 && game.stock[23] > 0);
            // One more select turns the stock back face down, except at difficulty 2.
            game.select();
            assertEquals("difficulty " + difficulty, difficulty != 2, game.hasFaceDownStock());
        }
        // Turning starts from the end: one turn shows slots 21 to 23 and leaves slot 20 face down.
        game.newGame(1);
        game.select();
        assertTrue(game.stock[21] > 0 && game.stock[20] < 0);
    }

    @Test
    public void undoReversesTurnsMovesAndFoundationPlays() {
        game.newGame(1);
        int[] dealt = game.stock.clone();
        game.select();
        game.undo();
        assertArrayEquals("three turned cards go back", dealt, game.stock);
        assertFalse(game.hasPending());
        // Negating slots 2 to 23 turns them face up, leaving two face-down cards for the next
        // turn.
        for (int i = 2; i < 24; i++) {
            game.stock[i] = -game.stock[i];
        }
        int[] twoLeft = game.stock.clone();
        game.select();
        game.undo();
        assertArrayEquals("a turn of the last two cards gives back only those", twoLeft, game.stock);

        // The piles are emptied again for the move tests.
        emptyTable();
        game.tableau[0][0] = 16;
        game.tableau[1][0] = 2;
        game.tableau[2][0] = 1;
        // Moves the two of suit 0 onto the three in column 0; undo puts it back and clears column
        // 0's second slot.
        moveFromColumn(1, 6);
        assertTrue(game.hasPending());
        game.undo();
        assertEquals(2, game.tableau[1][0]);
        assertEquals(IntArrays.EMPTY, game.tableau[0][1]);

        // Cursor 3 is foundation 1, which takes the ace from column 2; undo empties it again.
        moveFromColumn(2, 3);
        game.undo();
        assertEquals(1, game.tableau[2][0]);
        assertEquals(IntArrays.EMPTY, game.foundations[1]);

        // Slot 23 is the top of the waste and now holds a face-up three of suit 0.
        game.stock[23] = 3;
        // Column 0 holds a three, so this three is refused and stays on the waste.
        game.setCursor(1, 0);
        game.select();
        game.setCursor(6, 0);
        game.select();
        assertEquals(3, game.stock[23]);
        // The four of suit 1 in column 3 (cursor 9) takes the three; undo must return it to the
        // waste, where cursor 1 picks it up.
        game.tableau[3][0] = 17; // four, suit 1
        game.setCursor(1, 0);
        game.select();
        game.setCursor(9, 0);
        game.select();
        assertEquals(3, game.tableau[3][1]);
        game.undo();
        game.setCursor(1, 0);
        game.select();
        assertEquals("back on the waste", 3, game.hand[0]);
    }

    @Test
    public void scoreCountsFoundationRanksAndTurnedCardsAndTheGameIsWonWithFourKings() {
        // The top ranks 13, 13, 5 and 2 sum to 33, and times 10 that gives 330; the 75 is the part
        // for turned cards with six tableau cards still face down.
        game.foundations[0] = 13;
        game.foundations[1] = 26;
        game.foundations[2] = 31; // rank 5
        game.foundations[3] = 41; // rank 2
        for (int i = 0; i < 6; i++) {
            game.tableau[i][0] = -(i + 1);
        }
        assertEquals(330 + 75, game.computeScore());
        assertFalse(game.isWon());
        // 39 and 52 are kings (rank 0), so all four foundations are complete.
        game.foundations[2] = 39;
        game.foundations[3] = 52;
        assertTrue(game.isWon());
    }

    @Test
    public void theCursorWrapsInItsRowAndAHeldCardJumpsToItsFoundation() {
        game.setCursor(0, 0);
        // Direction 0 goes left and wraps 0 to 5; direction 1 goes right and wraps 12 to 6, each
        // within its own row.
        game.moveCursor((short) 0);
        assertEquals(5, game.cursorPos);
        game.moveCursor((short) 1);
        assertEquals(0, game.cursorPos);
        game.setCursor(12, 0);
        game.moveCursor((short) 1);
        assertEquals(6, game.cursorPos);

        // Foundation 2 holds the ace of suit 1, so with the two of suit 1 held, direction 2 jumps
        // to cursor 4.
        game.foundations[2] = 14;
        game.tableau[0][0] = 15; // two, suit 1
        game.setCursor(6, 0);
        game.select();
        game.moveCursor((short) 2);
        assertEquals(4, game.cursorPos);
    }

    @Test
    public void aSavedGameReadsBackAsItWasAndDefaultsHaveTheSameLayout() throws Exception {
        game.newGame(2);
        // One turn leaves a pending undo, which the read copy must keep.
        game.setCursor(0, 0);
        game.select();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        game.write(new DataOutputStream(bytes));
        Solitaire copy = new Solitaire();
        copy.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(2, copy.getDifficulty());
        assertArrayEquals(game.stock, copy.stock);
        assertArrayEquals(game.tableau[6], copy.tableau[6]);
        assertTrue(copy.hasPending());

        ByteArrayOutputStream defaults = new ByteArrayOutputStream();
        game.writeDefaults(new DataOutputStream(defaults));
        // writeDefaults gives the same byte count as a saved game, so a default record has the
        // same layout.
        assertEquals(bytes.size(), defaults.size());
    }
}
