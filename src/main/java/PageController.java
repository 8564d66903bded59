/*
 * Scroll panel that follows keyboard focus and scrolls from keys and drags. handleKey first lets
 * ScrollPanel route the key. If a focused child exists, it scrolls until that child's bounds lie
 * inside the content view; otherwise fire keys report code 0 and direction keys scroll by 10
 * pixels. handleEvent filters drag and release events from the content view so that a drag is not
 * also reported as a tap.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PageController extends ScrollPanel {
    private boolean dragActive = false;
    private boolean dragScrollEnabled = true;

    public PageController(Paintable s, Graphics g) {
        super(s, g);
    }

    public final boolean handleKey(short type, int keyCode, int keyAction) {
        if (super.handleKey(type, keyCode, keyAction) && super.contentView.focused != null) {
            Rect focusBounds = super.contentView.focused.bounds;
            Rect viewBounds = this.contentView.bounds;
            // Each overflow scrolls by the exact excess: a focused bottom of 130 in a view ending
            // at 100 gives scrollBy(0, -30), which ScrollPanel clamps to its range.
            if (focusBounds.getRight() > viewBounds.getRight())
                scrollBy(viewBounds.getRight() - focusBounds.getRight(), 0);
            if (focusBounds.getBottom() > viewBounds.getBottom())
                scrollBy(0, viewBounds.getBottom() - focusBounds.getBottom());
            if (focusBounds.left < viewBounds.left)
                scrollBy(viewBounds.left - focusBounds.left, 0);
            if (focusBounds.top < viewBounds.top)
                scrollBy(0, viewBounds.top - focusBounds.top);
            return true;

        } else if (type == 0 && (keyAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5
                || keyCode == GameView.specialKey)) {
            // Fire, the '5' key or the special key reports code 0 to the listener; only
            // key type 0 counts.
            dispatch(super.listener, (short) 0);
            return true;

        } else if (super.contentView.focused == null) {
            // With no focused child, down, right, 8 and 6 all scroll forward by 10 and the
            // opposite keys scroll back by 10.
            if (keyAction == Canvas.DOWN || keyAction == Canvas.RIGHT
                    || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM6) {
                scrollBy(0, -10);
                return true;

            } else if (keyAction == Canvas.UP || keyAction == Canvas.LEFT
                    || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4) {
                scrollBy(0, 10);
                return true;
            }
        }

        return false;
    }

    public final void fitScrollHeight() {
        int bottom = 0;
        // Locking the children Vector while enumerating stops other synchronized Vector calls from
        // changing it mid-walk.
        synchronized (super.contentView.children) {
            Enumeration e = super.contentView.children.elements();

            while (e.hasMoreElements()) {
                Widget child = (Widget) e.nextElement();
                if (child.bounds.getBottom() > bottom) {
                    bottom = child.bounds.getBottom();
                }
            }

        }

        // The scroll height is the lowest child bottom measured from the content top; with bottom
        // 300 and top 10, setScrollRangeY gets 290.
        setScrollRangeY(bottom - super.contentView.getTheme().getContentRect
                (super.contentView).top);
    }

    public final void handleEvent(Event event) {
        if (event.source == super.contentView) {
            if (event.code == 25) {
                // A drag that arrives while drag scrolling is disabled is dropped here and never
                // reaches ScrollPanel.
                if (!this.dragScrollEnabled)
                    return;

                this.dragActive = true;

            } else if (event.code == 0) {
                // a release that ends a drag is not passed on
                if (!this.dragActive)
                    super.handleEvent(event);
                this.dragActive = false;
                return;
            }
            super.handleEvent(event);

        }

    }
}
