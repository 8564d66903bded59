/*
 * Holds the full state of one deal of seven-column patience: the shuffle and deal, cursor
 * movement, picking up and dropping cards, turning the stock, a one-step undo, scoring and
 * persistence. Callers drive it through moveCursor and select. select picks up cards at the cursor
 * into hand and remembers pendingSource; the next select passes them to tryDropHand, which places
 * them at the cursor if the move is legal and otherwise back at the source. A legal drop records
 * the source in pendingAction and the held cards in handSnapshot, and undo uses both to move the
 * cards back. read and write store every instance field except lastTickMillis in one fixed order,
 * and writeDefaults writes the same layout.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Cards are numbered 1..52; a negative value is a face-down card.
// Cursor positions: 0 and 1 are the stock, 2-5 the foundations, 6 and up the tableau columns.
public final class Solitaire implements Persistable {
    /**
     * 0 turns one stock card per flip and turns the stock back over when it runs out; 1 turns up
     * to three and also turns the stock back over; any other value turns one card and never turns
     * the stock back.
     */
    private int difficulty;
    /**
     * Play time in milliseconds; only updateTimer adds to it.
     */
    private int elapsedMs;
    /**
     * System time of the previous updateTimer call; write does not save it, and a gap of a second
     * or more since this time is not counted.
     */
    private long lastTickMillis;

    /**
     * Shared by every instance and shuffled in place by newGame, so each shuffle starts from the
     * order the previous game left. Cards 1 to 13, 14 to 26, 27 to 39 and 40 to 52 form the four
     * blocks that canStack and tryDropHand test with (card - 1) / 13.
     */
    private static int[] DECK_ORDER = new int[] {
        1,  2,  3,  4,  5,  6,  7,  8,  9,  10, 11, 12, 13,
        14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
        27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
        40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52
    };

    /**
     * 24 slots, for the 52 cards less the 28 dealt to the tableau. Turning works downward from
     * index 23, so face-up cards sit above the face-down ones, and the lowest face-up index is the
     * card turned most recently.
     */
    public int[] stock = new int[24];

    /**
     * Top card of each foundation, or EMPTY; a top card of rank k means k cards on that pile.
     */
    public int[] foundations = new int[4];

    /**
     * 19 rows is the deepest a column can get: six face-down cards under a full king-to-ace run of
     * 13.
     */
    public int[][] tableau = new int[7][19];

    /**
     * Cards picked up, kept in column order starting with the card the pick was made at;
     * single-card moves use only hand[0].
     */
    public int[] hand = new int[19];

    /**
     * moveCursor keeps this between 0 and 12; positions 6 to 12 are the seven columns.
     */
    public int cursorPos;

    /**
     * Index into the current column's face-up run, where 0 is the face-up card nearest the
     * face-down ones; select takes cards from row (face-down count + depth) onward.
     */
    public int cursorDepth;

    /**
     * Position the hand came from; tryDropHand sends the cards back here when a drop is not legal.
     */
    private int pendingSource;

    /**
     * What undo can reverse: 0 is a stock flip, 1 and up the position the last moved cards came
     * from, EMPTY nothing.
     */
    private int pendingAction;

    /**
     * Hand as it was when the move was made; undo rebuilds the move from it.
     */
    private int[] handSnapshot = new int[19];

    /**
     * Stock index of the first card turned by the last difficulty-1 flip, or -1 when that flip
     * turned nothing.
     */
    private int firstTurned;

    /**
     * The value firstTurned had before the last difficulty-1 flip.
     */
    private int previousFirstTurned;

    public final void newGame(int difficulty) {
        this.difficulty = difficulty;

        // 200 swaps of index pairs from RandomIndex shuffle the shared deck.
        for (int i = 0; i < 200; i++) {
            IntArrays.swap(DECK_ORDER, RandomIndex.nextIndex(), RandomIndex.nextIndex());
        }

        int r = 0;
        int idx = 0;

        while (r < 7) {
            IntArrays.fillEmpty(this.tableau[r]);
            r++;
        }

        IntArrays.fillEmpty(this.stock);
        IntArrays.fillEmpty(this.foundations);
        IntArrays.fillEmpty(this.hand);

        // Column r gets r + 1 cards with only the last one face up: column 2 gets rows 0 and 1
        // face-down and row 2 face-up, for 28 cards over the seven columns.
        for (r = 0; r < 7; r++) {
            for (int c = 0; c <= r; c++) {
                this.tableau[r][c] = DECK_ORDER[idx++] * (r == c ? 1 : -1);
            }
        }

        // The remaining 24 cards, DECK_ORDER[28] to [51], fill the stock face-down.
        r = 0;
        while (r < 24) {
            this.stock[r] = -DECK_ORDER[idx++];
            r++;
        }

        this.cursorPos = 0;
        this.cursorDepth = 0;

        // A fresh deal has nothing to undo and no pick-up source.
        this.pendingAction = IntArrays.EMPTY;
        this.pendingSource = IntArrays.EMPTY;

        // lastTickMillis is left as it is, and updateTimer skips any gap of a second or more.
        this.firstTurned = 0;
        this.elapsedMs = 0;
    }

    public final int getDifficulty() {
        return this.difficulty;
    }

    /**
     * Gives ten points per card on the foundations and five per tableau card turned face up since
     * the deal (21 start face-down), takes off two points per full ten seconds, and never goes
     * below 0.
     */
    public final int computeScore() {
        int cardPoints = 0;

        for (int i = 0; i < 4; i++) {
            if (this.foundations[i] != IntArrays.EMPTY) {
                // A foundation's top card gives its pile size: card 26 gives 26 % 13 = 0, read as
                // 13, so 130 points.
                int rank = this.foundations[i] % 13;
                if (rank == 0) {
                    rank = 13;
                }
                cardPoints += rank * 10;
            }
        }

        int faceDownCount = 0;
        int col = 0;

        while (col < 7) {
            for (int r = 0; r < 19; r++) {
                if (this.tableau[col][r] != IntArrays.EMPTY && this.tableau[col][r] < 0) {
                    faceDownCount++;
                }
            }
            col++;
        }

        // A shift binds more loosely than division, so the penalty is (seconds / 10) * 2. Example:
        // piles topped at ranks 3 and 5 give 80, 15 cards still face-down give 30, and 125 seconds
        // cost 24, for a score of 86.
        int result = cardPoints + (21 - faceDownCount) * 5 - (getElapsedSeconds() / 10 << 1);

        if (result < 0) {
            result = 0;
        }

        return result;
    }

    public final int getElapsedSeconds() {
        return this.elapsedMs / 1000;
    }

    public final void updateTimer() {
        long now = System.currentTimeMillis();
        // Only gaps under a second are added, so a longer gap, such as a pause or the very first
        // call, adds nothing.
        if (now - this.lastTickMillis < 1000L) {
            this.elapsedMs = (int) (this.elapsedMs + (now - this.lastTickMillis));
        }
        this.lastTickMillis = now;
    }

    /**
     * With clearDepth set the depth is 0, the deepest face-up card. Otherwise it is the count of
     * positive entries in the column minus 1, which is the last card (3 face-up cards give 2), or
     * 0 for a column without any. Reads tableau[cursorPos - 6], so cursorPos must be 6 or more.
     */
    private void updateCursorDepth(boolean clearDepth) {
        int maxDepth = 0;

        if (!clearDepth) {
            maxDepth = -1;
            for (int i = 0; i < 19; i++) {
                if (this.tableau[this.cursorPos - 6][i] > 0) {
                    maxDepth++;
                }
            }

            if (maxDepth < 0) {
                maxDepth = 0;
            }
        }

        this.cursorDepth = maxDepth;
    }

    /**
     * Directions 0 and 1 step the position down or up within the top row (0 to 5) or within the
     * columns (6 to 12), wrapping at the row's ends; 2 and 3 move between the rows and along a
     * column's face-up run. After moving among the columns, the depth goes to the deepest face-up
     * card when the hand is empty and to the last card while cards are held.
     */
    public final void moveCursor(short direction) {
        switch (direction) {
            case 0:
                if (this.cursorPos < 6) {
                    this.cursorPos--;
                    if (this.cursorPos < 0) {
                        this.cursorPos = 5;
                        return;
                    }
                    return;
                }

                this.cursorPos--;

                if (this.cursorPos < 6) {
                    this.cursorPos = 12;
                }

                updateCursorDepth(this.hand[0] == IntArrays.EMPTY);
                return;

            case 1:
                if (this.cursorPos < 6) {
                    this.cursorPos++;
                    if (this.cursorPos > 5) {
                        this.cursorPos = 0;
                        return;
                    }
                    return;
                }

                this.cursorPos++;

                if (this.cursorPos > 12) {
                    this.cursorPos = 6;
                }

                updateCursorDepth(this.hand[0] == IntArrays.EMPTY);
                return;

            case 2:
                if (this.cursorPos < 6) {
                    this.cursorPos = 6;
                    updateCursorDepth(this.hand[0] == IntArrays.EMPTY);
                    return;
                }

                // While cards are held, moving up out of the columns leads to a foundation instead
                // of the top row.
                if (this.hand[0] != IntArrays.EMPTY) {
                    break;
                }

                // With an empty hand, depth steps toward the face-down cards, and stepping past 0
                // leaves for the stock at position 0.
                this.cursorDepth--;

                if (this.cursorDepth < 0) {
                    this.cursorPos = 0;
                    return;
                }
                return;

            case 3:
                if (this.cursorPos < 6) {
                    this.cursorPos = 6;
                    updateCursorDepth(this.hand[0] == IntArrays.EMPTY);
                    return;
                }

                // The same count as updateCursorDepth(false): the highest depth this column
                // allows.
                int maxDepth = -1;
                for (int i = 0; i < 19; i++) {
                    if (this.tableau[this.cursorPos - 6][i] > 0) {
                        maxDepth++;
                    }
                }

                if (maxDepth < 0) {
                    maxDepth = 0;
                }

                this.cursorDepth++;

                // Past the last card the cursor wraps to position 0, or to a foundation while
                // cards are held.
                if (this.cursorDepth > maxDepth) {
                    if (this.hand[0] != IntArrays.EMPTY) {
                        break;
                    }

                    this.cursorPos = 0;
                }
                return;

            default:
                return;
        }

        // With a single card in hand, jump to the foundation it belongs on
        if (IntArrays.countFilled(this.hand) == 1) {
            int suit;
            int top;

            // top is the card less one. An ace (card 1, 14, 27 or 40) gives top % 13 == 0 and goes
            // to the first empty foundation. Any other card goes to the first foundation whose top
            // card / 13 equals top / 13: card 20 (top 19) matches a pile topped by 19, since 19 /
            // 13 = 1 for both.
            for (top = this.hand[0] - 1, suit = 0; suit < 4; ) {
                if (top % 13 == 0) {
                    if (this.foundations[suit] == IntArrays.EMPTY) {
                        this.cursorPos = suit + 2;
                        return;
                    }
                    suit++;
                } else {
                    for (suit = 0; suit < 4; suit++) {
                        if (top / 13 == this.foundations[suit] / 13) {
                            this.cursorPos = suit + 2;
                            return;
                        }
                    }
                    break;
                }

                if (suit == 4) {
                    break;
                }
            }
        }

        // Fallback when more than one card is held, nothing matches, or no foundation is free for
        // an ace: the first foundation.
        this.cursorPos = 2;
    }

    public final void setCursor(int pos, int depth) {
        this.cursorPos = pos;
        this.cursorDepth = depth;
    }

    public final boolean hasFaceDownStock() {
        for (int i = 0; i < 24; i++) {
            if (this.stock[i] != IntArrays.EMPTY && this.stock[i] < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns up the highest-index face-down stock card and returns its index. With none left,
     * allowWrap turns every stock card back face-down for a new pass; that case, like turning
     * nothing, returns -1.
     */
    private int flipStockCard(boolean allowWrap) {
        if (hasFaceDownStock()) {
            int i = 23;
            while (i >= 0) {
                if (this.stock[i] != IntArrays.EMPTY && this.stock[i] < 0) {
                    this.stock[i] = -this.stock[i];
                    return i;
                }
                i--;
            }
        } else if (allowWrap) {
            for (int i = 0; i < 24; i++) {
                if (this.stock[i] != IntArrays.EMPTY) {
                    this.stock[i] = -Math.abs(this.stock[i]);
                }
            }
        }
        return -1;
    }

    /**
     * Reverses one flip by turning the lowest-index face-up card, the one turned most recently,
     * back face-down, and returns true. With nothing face up, it reverses a wrap by turning every
     * stock card face up and returns false.
     */
    private boolean cycleStock() {
        boolean hasFaceUp = false;
        int j = 0;

        while (j < 24) {
            if (this.stock[j] != IntArrays.EMPTY && this.stock[j] > 0) {
                hasFaceUp = true;
                break;
            }
            j++;
        }

        if (hasFaceUp) {
            for (int i = 0; i < 24; i++) {
                if (this.stock[i] != IntArrays.EMPTY && this.stock[i] > 0) {
                    this.stock[i] = -this.stock[i];
                    break;
                }
            }
            return true;
        }

        for (int i = 0; i < 24; i++) {
            if (this.stock[i] != IntArrays.EMPTY) {
                this.stock[i] = Math.abs(this.stock[i]);
            }
        }
        return false;
    }

    /**
     * An empty pile takes only an ace (above % 13 == 1). Otherwise both cards, shifted to 0..51,
     * must be consecutive and in the same block of 13: 3 then 4 gives 2 and 3, both in block 0, so
     * true; 13 then 14 gives 12 and 13, in blocks 0 and 1, so false.
     */
    private static boolean canStack(int below, int above) {
        if (below == IntArrays.EMPTY) {
            return above % 13 == 1;
        }

        below--;
        above--;

        return below == above - 1 && below / 13 == above / 13;
    }

    /**
     * Puts hand[0] back on the waste: it goes into the empty slot just below the first face-up
     * card above index 0. There it becomes the lowest face-up card, which select at position 1
     * takes first.
     */
    private void placeFromHand() {
        for (int i = 1; i < 24; i++) {
            if (this.stock[i] != IntArrays.EMPTY && this.stock[i] > 0 && this.stock[i - 1] == IntArrays.EMPTY) {
                this.stock[i - 1] = this.hand[0];
                IntArrays.fillEmpty(this.hand);
                break;
            }
        }

        // Handles a stock with no such slot; if the loop did place the card, hand is already
        // cleared and this writes EMPTY into a slot that is already empty.
        if (this.stock[23] == IntArrays.EMPTY) {
            this.stock[23] = this.hand[0];
        }
    }

    /**
     * Appends the face-up held cards to the column in hand order via IntArrays.setFirstEmpty, so
     * the run keeps its order.
     */
    private void pushHandToTableau(int col) {
        for (int i = 0; i < 19; i++) {
            if (this.hand[i] != IntArrays.EMPTY && this.hand[i] > 0) {
                IntArrays.setFirstEmpty(this.tableau[col], this.hand[i]);
            }
        }
    }

    /**
     * Only single cards reach a foundation, so hand[0] is the whole move.
     */
    private void placeInFoundation(int suit) {
        this.foundations[suit] = this.hand[0];
    }

    private void tryDropHand() {
        boolean valid = false;

        // Putting cards back where they came from is always accepted.
        if (this.cursorPos == this.pendingSource) {
            valid = true;
        } else if (this.cursorPos >= 2 && this.cursorPos <= 5) {
            if (IntArrays.countFilled(this.hand) == 1 && canStack(this.foundations[this.cursorPos - 2], this.hand[0])) {
                valid = true;
            }
        } else if (this.cursorPos >= 6 && this.cursorPos <= 13) {
            int topCard = IntArrays.lastFilledValue(this.tableau[this.cursorPos - 6]);
            int handCard = this.hand[0];

            // An empty column takes only a king. Otherwise the rank must be one lower and the
            // block parity must differ: top card 8 (rank index 7, block 0) takes card 20 (rank
            // index 6, block 1).
            if (topCard == IntArrays.EMPTY) {
                valid = handCard % 13 == 0;
            } else {
                topCard--;
                handCard--;

                if (topCard % 13 == handCard % 13 + 1 && topCard / 13 % 2 != handCard / 13 % 2) {
                    valid = true;
                }
            }
        }

        // Position 1 is accepted only as the source, so any other drop there falls through, like
        // any illegal drop, to returning the cards to where they were picked up.
        if (!valid) {
            if (this.pendingSource == 1) {
                placeFromHand();
            } else if (this.pendingSource >= 2 && this.pendingSource <= 5) {
                placeInFoundation(this.pendingSource - 2);
            } else {
                pushHandToTableau(this.pendingSource - 6);
            }
        } else {
            // Recorded before the cards move, so undo gets the source as its action and the held
            // cards in handSnapshot.
            setPending(this.pendingSource);

            if (this.cursorPos == 1) {
                placeFromHand();
            } else if (this.cursorPos >= 2 && this.cursorPos <= 5) {
                placeInFoundation(this.cursorPos - 2);
            } else {
                pushHandToTableau(this.cursorPos - 6);
                updateCursorDepth(true);
            }
        }

        // placeInFoundation and pushHandToTableau leave hand filled, so clearing it here ends the
        // move on every path.
        IntArrays.fillEmpty(this.hand);
    }

    /**
     * With cards held this is a drop; otherwise it picks up cards at the cursor or turns stock
     * cards. pendingSource is set only when something was picked up.
     */
    public final void select() {
        if (IntArrays.countFilled(this.hand) != 0) {
            tryDropHand();
            return;
        }

        if (this.cursorPos == 0) {
            // Turns up to three cards, continuing only if the first turn, which may wrap the stock
            // instead, found a face-down card.
            if (this.difficulty == 1) {
                // undo puts previousFirstTurned back when this flip is undone.
                this.previousFirstTurned = this.firstTurned;
                this.firstTurned = flipStockCard(true);

                if (this.firstTurned != -1) {
                    flipStockCard(false);
                    flipStockCard(false);
                }
            } else {
                flipStockCard(this.difficulty == 0);
            }

            // Action 0 takes no snapshot; undo reverses it with cycleStock.
            setPending(0);
        } else if (this.cursorPos == 1) {
            // Takes the lowest-index face-up card, the one turned most recently.
            for (int i = 0; i < 24; i++) {
                if (this.stock[i] != IntArrays.EMPTY && this.stock[i] > 0) {
                    this.hand[0] = this.stock[i];
                    this.stock[i] = IntArrays.EMPTY;
                    break;
                }
            }
        } else if (this.cursorPos >= 2 && this.cursorPos <= 5) {
            int suit = this.cursorPos - 2;

            if (this.foundations[suit] != IntArrays.EMPTY) {
                this.hand[0] = this.foundations[suit];
                // The pile drops to the card below: an ace ((card - 1) % 13 == 0, e.g. card 14)
                // leaves it EMPTY, while card 15 leaves 14.
                this.foundations[suit] = (this.foundations[suit] - 1) % 13 == 0 ? IntArrays.EMPTY : this.foundations[suit] - 1;
            }
        } else {
            int col = this.cursorPos - 6;
            int depth = this.cursorDepth;
            int cardCount = 0;
            int topCard = IntArrays.lastFilledValue(this.tableau[col]);

            if (topCard != IntArrays.EMPTY) {
                if (topCard > 0) {
                    int hiddenCount = 0;
                    for (int i = 0; i < 19; i++) {
                        if (this.tableau[col][i] != IntArrays.EMPTY && this.tableau[col][i] < 0) {
                            hiddenCount++;
                        }
                    }

                    // Cards from row hiddenCount + depth to the end go into hand in order: with 2
                    // face-down cards and depth 1, rows 3 onward are taken.
                    for (int i = hiddenCount + depth; i < 19; i++) {
                        if (this.tableau[col][i] != IntArrays.EMPTY && this.tableau[col][i] > 0) {
                            this.hand[cardCount++] = this.tableau[col][i];
                            this.tableau[col][i] = IntArrays.EMPTY;
                        }
                    }
                } else {
                    // A face-down top card is turned face up instead; this clears pendingAction,
                    // so the previous move can no longer be undone.
                    int lastIdx = IntArrays.lastFilledIndex(this.tableau[col]);
                    this.tableau[col][lastIdx] = -this.tableau[col][lastIdx];
                    this.pendingAction = IntArrays.EMPTY;
                }
            }
        }

        if (IntArrays.countFilled(this.hand) > 0) {
            this.pendingSource = this.cursorPos;
        }
    }

    /**
     * Records the undo action; for positions 1 and up it also copies the hand so undo can rebuild
     * the move.
     */
    private void setPending(int action) {
        this.pendingAction = action;

        if (action >= 1) {
            for (int i = 0; i < 19; i++) {
                this.handSnapshot[i] = this.hand[i];
            }
        }
    }

    /**
     * Takes the recorded cards back off wherever the move put them. Each card up to the first
     * EMPTY is removed from the first column for which IntArrays.removeValue returns a positive
     * count. If cards[0] tops a foundation, that pile drops by one card, as it does in select.
     */
    private void removeFromSource(int[] cards) {
        int i = 0;

        while (i < 19 && cards[i] != IntArrays.EMPTY) {
            for (int col = 0; col < 7; col++) {
                if (IntArrays.removeValue(this.tableau[col], cards[i]) > 0) {
                    break;
                }
            }
            i++;
        }

        if (cards[0] != IntArrays.EMPTY) {
            for (int suit = 0; suit < 4; suit++) {
                if (this.foundations[suit] == cards[0]) {
                    this.foundations[suit] = (this.foundations[suit] - 1) % 13 == 0 ? IntArrays.EMPTY : this.foundations[suit] - 1;
                    break;
                }
            }
        }
    }

    public final boolean hasPending() {
        return this.pendingAction != IntArrays.EMPTY;
    }

    public final void undo() {
        if (this.pendingAction == IntArrays.EMPTY) {
            return;
        }

        if (this.pendingAction == 0) {
            if (this.difficulty == 1) {
                // firstTurned holds the index of the first card this flip turned, the last to go
                // back, and the flip turned more only while face-down cards were left.
                int first = this.firstTurned;
                this.firstTurned = this.previousFirstTurned;

                // Up to two more flips are reversed, while that first card is still face up, and
                // only if the first cycleStock found a face-up card; after a wrap, one call
                // restores the stock.
                if (cycleStock()) {
                    for (int n = 0; n < 2 && this.stock[first] > 0; n++) {
                        cycleStock();
                    }
                }
            } else {
                cycleStock();
            }
        } else if (this.pendingAction == 1) {
            // The card came from the waste; once it is off its target, it goes back into the
            // stock.
            removeFromSource(this.handSnapshot);

            int val = this.handSnapshot[0];
            int emptySlot = IntArrays.EMPTY;

            // Scanning down from 23, emptySlot tracks the lowest empty slot seen so far. At the
            // first face-down card below it, the card goes into that slot and is again the lowest
            // face-up card: with face-down cards at 0 to 9, slot 10 empty and face-up cards at 11
            // to 23, it lands at 10.
            int i = 23;
            while (i >= 0) {
                if (this.stock[i] == IntArrays.EMPTY) {
                    emptySlot = i;
                } else if (this.stock[i] < 0 && emptySlot != IntArrays.EMPTY) {
                    this.stock[emptySlot] = val;
                    this.pendingAction = IntArrays.EMPTY;
                    IntArrays.fillEmpty(this.handSnapshot);
                    return;
                }
                i--;
            }

            // With no face-down card below an empty slot, the card takes the lowest empty slot.
            if (emptySlot != IntArrays.EMPTY) {
                this.stock[emptySlot] = val;
            }
        } else if (this.pendingAction >= 2 && this.pendingAction <= 5) {
            removeFromSource(this.handSnapshot);
            // A foundation source gets its former top card back.
            this.foundations[this.pendingAction - 2] = this.handSnapshot[0];
        } else {
            removeFromSource(this.handSnapshot);

            int col = this.pendingAction - 6;
            int handIdx = 0;

            // Every empty slot from row 0 upward is refilled from the snapshot in order; once its
            // cards run out, the EMPTY entries leave the remaining slots empty.
            for (int i = 0; i < 19; i++) {
                if (this.tableau[col][i] == IntArrays.EMPTY) {
                    this.tableau[col][i] = this.handSnapshot[handIdx++];
                }
            }
        }

        this.pendingAction = IntArrays.EMPTY;
        IntArrays.fillEmpty(this.handSnapshot);
    }

    /**
     * Drops the held card on the first foundation canStack accepts by pointing the cursor there
     * for tryDropHand and then restoring it. If no foundation accepts it, nothing changes and the
     * card stays in hand.
     */
    public final void autoMove() {
        int foundationIdx = 0;

        while (foundationIdx < 4) {
            if (!canStack(this.foundations[foundationIdx], this.hand[0])) {
                foundationIdx++;
                continue;
            }

            int savedPos = this.cursorPos;
            this.cursorPos = foundationIdx + 2;

            tryDropHand();

            this.cursorPos = savedPos;

            // Back among the columns, the depth moves to the last card.
            if (this.cursorPos >= 6 && this.cursorPos <= 13) {
                updateCursorDepth(false);
                return;
            }

            break;
        }
    }

    public final int countHand() {
        return IntArrays.countFilled(this.hand);
    }

    public final int getFirstTurned() {
        return this.firstTurned;
    }

    /**
     * Checks that every foundation's top card is a multiple of 13, a king.
     */
    public final boolean isWon() {
        for (int i = 0; i < 4; i++) {
            if (this.foundations[i] % 13 != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the 207 ints that write produces, in the same order; a stream in any other layout puts
     * the wrong values into every later field.
     */
    public final void read(DataInputStream in) throws IOException {
        this.difficulty = in.readInt();
        this.elapsedMs = in.readInt();

        for (int i = 0; i < 24; i++) {
            this.stock[i] = in.readInt();
        }

        for (int i = 0; i < 4; i++) {
            this.foundations[i] = in.readInt();
        }

        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 19; row++) {
                this.tableau[col][row] = in.readInt();
            }
        }

        for (int i = 0; i < 19; i++) {
            this.hand[i] = in.readInt();
        }

        this.cursorPos = in.readInt();
        this.cursorDepth = in.readInt();
        this.pendingSource = in.readInt();
        this.pendingAction = in.readInt();

        for (int i = 0; i < 19; i++) {
            this.handSnapshot[i] = in.readInt();
        }

        this.firstTurned = in.readInt();
        this.previousFirstTurned = in.readInt();
    }

    /**
     * Writes 207 ints, 828 bytes, in the order read expects.
     */
    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(this.difficulty);
        out.writeInt(this.elapsedMs);

        for (int i = 0; i < 24; i++) {
            out.writeInt(this.stock[i]);
        }

        for (int i = 0; i < 4; i++) {
            out.writeInt(this.foundations[i]);
        }

        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 19; row++) {
                out.writeInt(this.tableau[col][row]);
            }
        }

        for (int i = 0; i < 19; i++) {
            out.writeInt(this.hand[i]);
        }

        out.writeInt(this.cursorPos);
        out.writeInt(this.cursorDepth);
        out.writeInt(this.pendingSource);
        out.writeInt(this.pendingAction);

        for (int i = 0; i < 19; i++) {
            out.writeInt(this.handSnapshot[i]);
        }

        out.writeInt(this.firstTurned);
        out.writeInt(this.previousFirstTurned);
    }

    /**
     * Uses the same 207-int layout as write, with zeros everywhere except the pendingAction slot,
     * which carries this object's current pendingAction.
     */
    public final void writeDefaults(DataOutputStream out) throws IOException {
        out.writeInt(0);
        out.writeInt(0);

        for (int i = 0; i < 24; i++) {
            out.writeInt(0);
        }

        for (int i = 0; i < 4; i++) {
            out.writeInt(0);
        }

        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 19; row++) {
                out.writeInt(0);
            }
        }

        for (int i = 0; i < 19; i++) {
            out.writeInt(0);
        }

        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(this.pendingAction);

        for (int i = 0; i < 19; i++) {
            out.writeInt(0);
        }

        out.writeInt(0);
        out.writeInt(0);
    }
}
