/*
 * Phone-keypad text entry: each digit key cycles through a group of characters. Pressing the same
 * key again within multiTapTimeout replaces the last character, while another key or a pause
 * starts a new one. handleKey edits text and cursor, then updateViewport recomputes textBounds,
 * which EditorPainter reads to scroll and draw the text. Ticks (code 7) reaching handleEvent blink
 * the cursor and, when shadowText is set, mask committed characters in text with '*' while
 * shadowText keeps the plain ones.
 */
import javax.microedition.lcdui.Canvas;

public final class MultiTapTextField extends Widget implements Listener {
    private int blinkInterval = 500;
    private int multiTapTimeout = 1500;
    public StringBuffer text = null;
    public StringBuffer shadowText = null;
    private short mode;
    /**
     * These are the key codes for '1' to '9' then '0'; the matching position indexes keyChars, so
     * '2' (index 1) selects "abc2" and '0' (index 9) selects " 0".
     */
    private int[] digitKeyCodes = { '1', '2', '3', '4', '5', '6', '7', '8', '9',
            '0' };
    private String[] keyChars = null;
    public int maxLength;
    private int lastKeyIndex;
    private int charIndex;
    public int cursor = 0;
    private long lastKeyTime = 0;
    private long lastBlinkTime = 0;
    public Listener forwardListener;
    public boolean cursorVisible = true;
    private boolean uppercase = false;
    public Rect textBounds = new Rect();
    public Rect contentBounds;
    private EditorPainter painter = null;

    public MultiTapTextField(EditorPainter painter) {
        super(painter);
        this.painter = painter;
        text = new StringBuffer(10);
        maxLength = 10;
        mode = 0;
        keyChars = new String[] { ".,?!'\"1-@:;/()_#+=%&*<>[]\\", "abc2",
                "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " 0" };
        // Registers itself as the base delegate to receive tick events (code 7); this class's own
        // setDelegate only sets forwardListener.
        super.setDelegate(this);
    }
    public final void setBounds(Rect bounds) {
        super.setBounds(bounds);
    }
    public final void setDelegate(Listener listener) {
        forwardListener = listener;
    }
    public final void handleEvent(Event event) {
        switch (event.code) {
        case 7: {
            // The blink toggles at most once per blinkInterval and only when ticks arrive;
            // resetBlink restarts the interval with the cursor shown.
            if ((lastBlinkTime + blinkInterval) < System.currentTimeMillis()) {
                lastBlinkTime = System.currentTimeMillis();
                cursorVisible = !cursorVisible;
                super.markDirty();
            }
            if ((lastKeyTime + multiTapTimeout) < System.currentTimeMillis()
                    && shadowText != null) {
                // After the timeout the character before the cursor is masked too, since
                // maskChars(cursor) covers positions 0 to cursor-1; the '*' check stops repeated
                // repaints once it is masked.
                if (cursor > 0 && text.charAt(cursor - 1) != '*') {
                    this.maskChars(cursor);
                    updateViewport();
                    super.markDirty();
                }

            }

            break;
        }

        default:
            break;
        }

        // Every event, tick included, is forwarded to forwardListener.
        dispatch(forwardListener, event.code);
    }

    public final boolean handleKey(short keyType, int keyCode, int keyAction) {
        if (keyType == 1)
            return false;

        boolean handled = false;
        int keyIndex = -1;
        for (int i = 0; i < digitKeyCodes.length; i++) {

            if (digitKeyCodes[i] == keyCode) {
                keyIndex = i;
                break;
            }

        }

        if (keyIndex > -1) {
            handled = true;
            // a different key or an expired timeout starts a new character
            if ((lastKeyTime + multiTapTimeout) < System.currentTimeMillis()
                    || keyIndex != lastKeyIndex) {
                charIndex = 0;
                char ch = keyChars[keyIndex].charAt(charIndex);
                // Insertion happens only while the length is below maxLength - 1, so with
                // maxLength 10 the field holds at most 9 characters.
                if (this.text.length() < (this.maxLength - 1)) {
                    this.text.insert(this.cursor, ch);
                    if (this.shadowText != null) {

                        // Everything before the insertion point is masked first, so with
                        // shadowText set only the newly typed character shows unmasked until the
                        // timeout.
                        this.maskChars(this.cursor);
                        this.shadowText.insert(this.cursor, ch);
                    }

                    this.cursor += 1;
                    this.updateViewport();
                    this.resetBlink();
                    this.markDirty();
                } else {
                    // A refused key starts no sequence, so pressing it again cannot cycle the
                    // character before the cursor.
                    keyIndex = -1;
                }

            } else {
                // For the same key within the timeout the index wraps: pressing '2' four times
                // gives a, b, c, 2 and a fifth gives a again. Position cursor - 1 is the character
                // the first press inserted.
                charIndex += 1;
                if (charIndex == keyChars[keyIndex].length()) {
                    charIndex = 0;
                }

                text.setCharAt(cursor - 1, keyChars[keyIndex].charAt(charIndex));
                if (shadowText != null) {
                    shadowText.setCharAt(cursor - 1,
                            keyChars[keyIndex].charAt(charIndex));
                }

            }

            lastKeyIndex = keyIndex;
            lastKeyTime = System.currentTimeMillis();
        } else if (keyCode == GameView.hashKey) {
            this.deleteChar();
            handled = true;
        } else if (keyAction == Canvas.DOWN) {
            parent.moveFocusNext();
            handled = true;

        } else if (keyAction == Canvas.UP) {
            parent.moveFocusPrevious();
            handled = true;

        } else if (keyAction == Canvas.LEFT) {
            if (cursor >= 1) {
                this.cursor--;
            }

            // Clearing lastKeyIndex makes the next digit start a new character instead of cycling
            // the one beside the moved cursor.
            this.lastKeyIndex = -1;
            updateViewport();
            resetBlink();
            super.markDirty();
            handled = true;

        } else if (keyAction == Canvas.RIGHT) {
            if (cursor < text.length()) {
                this.cursor++;
            }

            this.lastKeyIndex = -1;
            updateViewport();
            resetBlink();
            super.markDirty();
            handled = true;

        } else if (keyAction != Canvas.FIRE && keyCode != GameView.specialKey) {
            // '#' toggles case by rewriting every key group; symbols and digits are unchanged by
            // the conversion.
            if (keyCode == '#') {
                uppercase = !uppercase;
                for (int i = 0; i < keyChars.length; i++) {
                    keyChars[i] = uppercase ? keyChars[i].toUpperCase() : keyChars[i].toLowerCase();
                }
            }

        } else {
            // Fire and the special key are reported to forwardListener as code 0 and returned as
            // unhandled.
            dispatch(forwardListener, (short) 0);
        }

        if (handled) {
            updateViewport();
            resetBlink();
            super.markDirty();
        }
        return handled;
    }

    public void maskChars(int length) {
        for (int i = 0; i < length; i++) {
            text.setCharAt(i, '*');
        }

    }
    /**
     * textBounds.width is the pixel width of the text before the cursor and textBounds.left is a
     * scroll offset inside the content rect, so getRight() is the cursor's x. When the cursor
     * passes the right edge the text shifts left to put it there: content width 100 and width 130
     * give left -30.
     */
    public void updateViewport() {
        if (textBounds == null)
            return;

        contentBounds = super.getTheme().getContentRect(this);
        if (cursor > 0 && text != null) {
            String s = text.toString().substring(0, cursor);
            textBounds.width = painter.customFont != null ? painter.customFont.stringWidth(s.toCharArray())
                    : painter.font != null ? painter.font.stringWidth(s) : 0;
        } else {
            textBounds.width = 0;
        }

        // If the cursor is off the left side, the text is realigned so the cursor sits at the
        // right edge, but left is capped at 0 so no gap opens before the text start.
        if (textBounds.getRight() < 0) {
            textBounds.left = contentBounds.width - textBounds.width;
            if (textBounds.left > 0) {
                textBounds.left = 0;
            }

        }

        if (textBounds.getRight() > contentBounds.width) {
            textBounds.left = contentBounds.width - textBounds.width;
        }

    }
    private void resetBlink() {
        lastBlinkTime = System.currentTimeMillis();
        cursorVisible = true;
    }
    /**
     * This removes the character before the cursor from both buffers; at the start of the text
     * only the redraw and the sequence reset happen.
     */
    public final void deleteChar() {
        if (cursor >= 1) {
            cursor--;
            text.deleteCharAt(cursor);

            if (shadowText != null) {

                shadowText.deleteCharAt(cursor);
            }

        }

        updateViewport();
        resetBlink();
        super.markDirty();
        lastKeyIndex = -1;
    }
    public final void clearChars() {
        text.setLength(0);
        if (shadowText != null) {
            shadowText.setLength(0);
        }
        cursor = 0;
        updateViewport();
        super.markDirty();
    }
    public final boolean isFocusable() {
        return true;
    }
}
