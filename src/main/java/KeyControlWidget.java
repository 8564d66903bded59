import javax.microedition.lcdui.Canvas;

/**
 * A label or button. Its renderer draws target: a String, an Image or a Sprite. Select (fire, '5'
 * or the special key) posts 0 to the listener; the arrows move the parent's focus.
 */
public class KeyControlWidget extends Widget {
    public Object target = null;
    private boolean focusable;

    public KeyControlWidget(Paintable theme, boolean focusable) {
        super(theme);
        this.focusable = focusable;
    }

    public KeyControlWidget(Paintable theme) {
        this(theme, false);
    }

    public boolean isFocusable() {
        return focusable;
    }

    public boolean handleKey(short keyType, int keyCode, int keyAction) {
        if (keyType == 1) {
            return false;
        }
        if (keyAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == GameView.specialKey) {
            postEvent(listener, (short) 0);
            return true;
        }
        if (parent == null) {
            return false;
        }
        if (keyAction == Canvas.UP || keyAction == Canvas.LEFT) {
            parent.moveFocusPrevious();
            return true;
        }
        if (keyAction == Canvas.DOWN || keyAction == Canvas.RIGHT) {
            parent.moveFocusNext();
            return true;
        }
        return false;
    }
}
