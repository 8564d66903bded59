/*
 * Scrollable container: it owns one ContainerItem, contentView, which holds the real children, and
 * forwards child management and theme calls to it. Scrolling moves contentView and its children by
 * an offset kept in m_scrollX and m_scrollY. The offset is clamped against m_scrollRangeY, which
 * setScrollRangeY derives from the content height. Pointer events from contentView reach
 * handleEvent, where drags become scroll steps.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScrollPanel extends ContainerItem implements Listener {
    protected ContainerItem contentView;
    private int m_scrollRangeY;
    private int m_scrollX;
    private int m_scrollY;
    private int m_lastTouchX;
    private int m_lastTouchY;

    public ScrollPanel(Paintable s, Graphics g) {
        super(null, g);

        contentView = new ContainerItem(s, g);
        // Because the panel listens to its own content view, presses, drags and taps in it reach
        // handleEvent.
        contentView.setListener(this);
        super.addChild(contentView);
        m_scrollY = m_scrollRangeY = m_lastTouchX = m_lastTouchY = m_scrollX = 0;
    }

    public final void setBounds(Rect rect) {
        super.setBounds(rect);
        syncContentBounds();
    }

    public final void setScrollRangeY(int y) {
        // The range is the content extent minus the visible content height, floored at 0: an
        // extent of 290 in a 200-high rect allows 90 pixels of scroll.
        m_scrollRangeY = y - contentView.getTheme().getContentRect(contentView).height;
        if (m_scrollRangeY < 0) {
            m_scrollRangeY = 0;
        }

        syncContentBounds();
    }

    private void syncContentBounds() {
        this.contentView.setBounds(new Rect(super.bounds.left, super.bounds.top, super.bounds.width,
                super.bounds.height));
    }

    public final Rect getContentBounds() {
        return contentView.bounds;
    }

    public final Paintable getTheme() {
        return contentView.getTheme();
    }

    public final int addChild(Widget widget) {
        return contentView.addChild(widget);
    }

    public final void clearChildren() {
        contentView.clearChildren();
    }

    public final Vector getChildren() {
        return contentView.getChildren();
    }

    public final Widget findById(int tag) {
        return contentView.findById(tag);
    }

    /**
     * m_scrollY counts pixels scrolled down and stays between 0 and m_scrollRangeY; a negative dy
     * scrolls down. With m_scrollY 80 and range 90, scrollBy(0, -20) is cut to dy -10, leaving
     * m_scrollY at 90. Both horizontal clamps set dx to m_scrollX, so the horizontal offset always
     * ends at 0.
     */
    public final void scrollBy(int x, int y) {
        int dx = x;
        int dy = y;
        if (m_scrollX - dx < 0)
            dx = m_scrollX;
        if (m_scrollY - dy < 0)
            dy = m_scrollY;
        if (m_scrollX - dx > 0)
            dx = -(0 - m_scrollX);
        if (m_scrollY - dy > m_scrollRangeY)
            dy = -(m_scrollRangeY - m_scrollY);
        m_scrollX -= dx;
        m_scrollY -= dy;
        this.contentView.translate(dx, dy);
        this.contentView.bounds.left -= dx;
        this.contentView.bounds.top -= dy;
        if (super.parent != null) {
            super.parent.markDirty();
            return;
        }

        super.markDirty();
    }

    public void handleEvent(Event event) {
        if (event.source == null && event.code == 24) {
            scrollBy(-(((Extent) null).scrollOffset - m_scrollX), 0);
            contentView.markDirty();

        } else if (event.source == null && event.code == 24) {
            scrollBy(0, -(((Extent) null).scrollOffset - m_scrollY));
            contentView.markDirty();

        } else if (event.source == this.contentView) {
            if (event.code == 26) {
                this.m_lastTouchX = event.x;
                this.m_lastTouchY = event.y;

            } else if (event.code == 25) {
                // This scrolls by the pointer's movement since the last press or drag, then stores
                // the new point as the base for the next step.
                scrollBy(event.x - this.m_lastTouchX, event.y - this.m_lastTouchY);
                this.m_lastTouchY = event.y;
                this.m_lastTouchX = event.x;
                super.markDirty();

            } else if (event.code == 13)
                dispatch(this.listener, (short) 13);
            else if (event.code == 0) {
                dispatch(this.listener, (short) 0);
            }

        }

    }
}
