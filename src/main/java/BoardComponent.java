import javax.microedition.lcdui.Canvas;

/**
 * Screen board view.
 */
public final class BoardComponent extends Widget {

	/**
	 * Gates key handling, focus on pointer press and isFocusable.
	 */
	private boolean enabled3 = true;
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

		if (!enabled3) return false;

		if (mappedCode == Canvas.LEFT || code == Canvas.KEY_NUM4) {
			gameModel.moveCursor((short) 0);
		} else if (mappedCode == Canvas.RIGHT || code == Canvas.KEY_NUM6) {
			gameModel.moveCursor((short) 1);
		} else if (mappedCode == Canvas.UP || code == Canvas.KEY_NUM2) {
			gameModel.moveCursor((short) 2);
		} else if (mappedCode == Canvas.DOWN || code == Canvas.KEY_NUM8) {
			gameModel.moveCursor((short) 3);
		} else if (!enabled3) {
			return false;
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
		int row, col;

		if (parent != null) {
			if (enabled3) parent.setFocus(this);
		}

		// Rows 0 to 5 take column 0; higher rows map to gameModel.tableau[row - 6]. A negative row
		// fails the check below.
		if ((row = ((CardTableView) getTheme()).hitTest(x, y)) <= 5) {
			col = 0;
		} else {
			//find selected column
			CardTableView theme = (CardTableView) getTheme();
			int[] data = gameModel.tableau[row - 6];
			int iCol = -1, pos = y, selectionStart = -1, plusEnd = -1, minusEnd = -1;
			// Scans all 19 slots: positive entries form the run, other non-empty entries are
			// tracked only by their last index.
			for (int i = 0; i < 19; ++i) {
				if (data[i] != IntArrays.EMPTY) {
					if (data[i] > 0) {
						if (selectionStart == -1) selectionStart = i;
						if (plusEnd < i) plusEnd = i;
					} else {
						if (minusEnd < i) minusEnd = i;
					}
				}
			}

			if (selectionStart == -1) {
				if (minusEnd != -1) {
					// With no positive entries only the last card is hittable, e.g. minusEnd 3,
					// cardHeight 40, columnTop 48 gives start 60 and hits 60 to 99.
					int start = theme.fieldStartY + minusEnd * theme.cardHeight / 10;
					if (pos >= start && pos < start + theme.cardHeight) {
						iCol = 0;
					}
				}
			} else {
				for (int i = 0; i < 19; ++i) {
					if (data[i] == IntArrays.EMPTY || data[i] <= 0) continue;

					// Offset is selectionStart * cardHeight / 10, then one cardStep per card; only
					// the last positive card is full height.
					int start = theme.fieldStartY + selectionStart * theme.cardHeight / 10
						  + (i - selectionStart) * theme.stackStep;

					if (pos >= start && pos < start + ((plusEnd == i) ? theme.cardHeight : theme.stackStep)) {
						// Column index is counted from the first positive card, not from slot 0.
						iCol = i - selectionStart;
						break;
					}
				}
			}
			col = iCol;
		}

		// A miss leaves col at -1, so nothing is selected.
		if (row >= 0 && col >= 0) {
			((CardTableView) getTheme()).setTouch(x, y);
			gameModel.setCursor(row, col);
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

		// Release finishes a drag: the cursor moves to column 0 of the row under the pointer, or
		// stays put if no row is hit.
		if (gameModel.countHand() > 0) {
			int row, col = 0;
			//find selected column
			if ((row = ((CardTableView) getTheme()).hitTest(x, y)) >= 0) {
				gameModel.setCursor(row, col);
			}
			gameModel.select();
		}

		((CardTableView) getTheme()).setTouch(-1, -1);

		return true;
	}

	public boolean isFocusable() {
		return enabled3;
	}
}
