import javax.microedition.lcdui.Canvas;

/**
 * Screen board view.
 */
public final class BoardComponent extends Widget {

	/**
	 * Gates key handling, focus on pointer press and isFocusable.
	 */
	private boolean interactive = true;
	/**
	 * Together with lastTapTime, detects a second select on the same card.
	 */
	private int lastSelection = IntArrays.EMPTY;
	private long lastTapTime = 0;
	//game state
	Solitaire gameModel;

	public BoardComponent(Paintable theme, byte style) {
		this(theme);
	}

	private BoardComponent(Paintable theme) {
		super(theme);
	}

	//widget overrides

	//key
	public boolean handleKey(short keyState, int code, int mappedCode) {

		// keyState 1 is ignored, matching NavigableForm.
		if (keyState == 1) return false;

		if (!interactive) return false;

		if (mappedCode == Canvas.LEFT || code == Canvas.KEY_NUM4) {
			gameModel.moveCursor((short) 0);
		} else if (mappedCode == Canvas.RIGHT || code == Canvas.KEY_NUM6) {
			gameModel.moveCursor((short) 1);
		} else if (mappedCode == Canvas.UP || code == Canvas.KEY_NUM2) {
			gameModel.moveCursor((short) 2);
		} else if (mappedCode == Canvas.DOWN || code == Canvas.KEY_NUM8) {
			gameModel.moveCursor((short) 3);
		} else if (mappedCode == Canvas.FIRE || code == Canvas.KEY_NUM5 || code == GameView.specialKey) {
			//a second select on the same card within a second triggers the double-tap action
			if (gameModel.countHand() == 1 && System.currentTimeMillis() - lastTapTime < 1000 && lastSelection == gameModel.hand[0]) {
				gameModel.autoMove();
			} else {
				gameModel.select();
				// Only a selection that ends with exactly one card starts the double-tap window.
				if (gameModel.countHand() == 1) {
					lastTapTime = System.currentTimeMillis();
					lastSelection = gameModel.hand[0];
				}
			}
			return true;
		}

		return false;
	}

	//pointer
	public boolean handlePointerPress(int x, int y) {
		int slot, depth;

		if (parent != null) {
			if (interactive) parent.setFocus(this);
		}

		// Slots 0 to 5 take depth 0; higher slots map to gameModel.tableau[slot - 6]. A negative
		// slot fails the check below.
		if ((slot = ((CardTableView) getTheme()).hitTest(x, y)) <= 5) {
			depth = 0;
		} else {
			//find the selected card
			CardTableView theme = (CardTableView) getTheme();
			int[] column = gameModel.tableau[slot - 6];
			int hitDepth = -1, firstFaceUp = -1, lastFaceUp = -1, lastFaceDown = -1;
			// Scans all 19 slots: positive entries form the run, other non-empty entries are
			// tracked only by their last index.
			for (int i = 0; i < 19; ++i) {
				if (column[i] != IntArrays.EMPTY) {
					if (column[i] > 0) {
						if (firstFaceUp == -1) firstFaceUp = i;
						if (lastFaceUp < i) lastFaceUp = i;
					} else {
						if (lastFaceDown < i) lastFaceDown = i;
					}
				}
			}

			if (firstFaceUp == -1) {
				if (lastFaceDown != -1) {
					// With no positive entries only the last card is hittable, e.g. lastFaceDown 3,
					// cardHeight 40, fieldStartY 48 gives start 60 and hits 60 to 99.
					int start = theme.fieldStartY + lastFaceDown * theme.cardHeight / 10;
					if (y >= start && y < start + theme.cardHeight) {
						hitDepth = 0;
					}
				}
			} else {
				for (int i = 0; i < 19; ++i) {
					if (column[i] == IntArrays.EMPTY || column[i] <= 0) continue;

					// Offset is firstFaceUp * cardHeight / 10, then one stackStep per card; only
					// the last positive card is full height.
					int start = theme.fieldStartY + firstFaceUp * theme.cardHeight / 10
						  + (i - firstFaceUp) * theme.stackStep;

					if (y >= start && y < start + ((lastFaceUp == i) ? theme.cardHeight : theme.stackStep)) {
						// Depth is counted from the first positive card, not from slot 0.
						hitDepth = i - firstFaceUp;
						break;
					}
				}
			}
			depth = hitDepth;
		}

		// A miss leaves depth at -1, so nothing is selected.
		if (slot >= 0 && depth >= 0) {
			((CardTableView) getTheme()).setTouch(x, y);
			gameModel.setCursor(slot, depth);
			gameModel.select();
			if (gameModel.countHand() == 1) {
				// Unlike the key path, select already ran; autoMove then follows within 1000 ms on
				// the same card.
				if (System.currentTimeMillis() - lastTapTime < 1000 && lastSelection == gameModel.hand[0]) {
					gameModel.autoMove();
				} else {
					lastTapTime = System.currentTimeMillis();
					lastSelection = gameModel.hand[0];
				}
			}
		}

		return true;
	}

	//pointer
	public boolean handlePointerDrag(int x, int y) {
		((CardTableView) getTheme()).setTouch(x, y);
		return true;
	}

	//pointer
	public boolean handlePointerRelease(int x, int y) {

		// Release finishes a drag: the cursor moves to depth 0 of the slot under the pointer, or
		// stays put if no slot is hit.
		if (gameModel.countHand() > 0) {
			int slot;
			//find the selected slot
			if ((slot = ((CardTableView) getTheme()).hitTest(x, y)) >= 0) {
				gameModel.setCursor(slot, 0);
			}
			gameModel.select();
		}

		((CardTableView) getTheme()).setTouch(-1, -1);

		return true;
	}

	public boolean isFocusable() {
		return interactive;
	}
}
