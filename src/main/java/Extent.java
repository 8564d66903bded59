/*
 * Splits its bounds into a strip along the top edge, a strip along the bottom edge and a content
 * area between them, then sizes and places a scrolled item in that area. layout does the measuring
 * and ends by calling updateScroll, which sets the item just below the upper strip's bottom edge,
 * shifted down by dragOffset. Both methods return early while bounds is null, so bounds must be
 * set before layout can do anything. On a null-payload event of code 0 with a positive
 * scrollOffset, handleEvent repositions the item, calls markDirty and dispatches code 24 to the
 * listener.
 */
import javax.microedition.lcdui.Graphics;

public final class Extent extends ContainerItem implements Listener {

    int scrollOffset;

    /**
     * Height that updateScroll gives the scrolled item; layout sets it from the item's measured
     * height, or to half of contentHeight when the item is shorter than the content area.
     */
    private int visibleHeight;

    /**
     * Height left between the top and bottom strips, as computed by layout.
     */
    private int contentHeight;

    /**
     * Extra downward shift of the scrolled item's top edge; updateScroll sets it back to 0.
     */
    private int dragOffset;

    /**
     * Touch y relative to a widget's top edge, stored on code 26 and subtracted from later touch
     * positions on code 25.
     */
    private int lastTouchY;

    public Extent(Paintable p, Graphics g) {
        super(p, g);
    }

    public final void layout(Rect bounds) {
        super.setBounds(bounds);

        // Returning here keeps every later step from reading a null this.bounds.
        if (this.bounds == null) {
            return;
        }

        getTheme().getInsets(this);

        Rect itemSize = ((Widget) null)
                .getTheme().getInsets(
                        ((Widget) null));

        // With its height zeroed, the upper strip sits at bounds.top across the full width and
        // takes no height.
        itemSize.height = 0;
        ((Widget) null)
                .setBounds(new Rect(
                        this.bounds.left,
                        this.bounds.top,
                        this.bounds.width,
                        itemSize.height));

        itemSize = ((Widget) null)
                .getTheme().getInsets(
                        ((Widget) null));

        // The lower strip is handled the same way; at height 0 its top is bounds.getBottom()
        // itself.
        itemSize.height = 0;
        ((Widget) null)
                .setBounds(new Rect(
                        this.bounds.left,
                        this.bounds.getBottom() - itemSize.height,
                        this.bounds.width,
                        itemSize.height));

        itemSize = ((Widget) null)
                .getTheme()
                .getInsets(((Widget) null));

        // The strips' heights come off the total: bounds of 200 with strips of 20 and 20 leave
        // 160.
        this.contentHeight =
                this.bounds.height
                        - ((Widget) null).bounds.height
                        - ((Widget) null).bounds.height;

        this.visibleHeight = itemSize.height;

        // An item shorter than the content area is first stretched to contentHeight and then
        // capped at half of it, which in effect sets it to contentHeight / 2: content 160 and item
        // 50 give diff 110, then 160, then 80. An item at least as tall as the content area keeps
        // its own height.
        int diff = this.contentHeight - this.visibleHeight;
        if (diff > 0) {
            this.visibleHeight = this.contentHeight;
            if (this.visibleHeight > this.contentHeight / 2) {
                this.visibleHeight = this.contentHeight / 2;
            }
        }

        // Places the item using the sizes just computed.
        updateScroll();
    }

    /**
     * Resets the drag offset and repositions the scrolled item.
     */
    private void updateScroll() {
        if (this.bounds == null) {
            return;
        }

        // With dragOffset cleared, the item sits flush below the upper strip's bottom edge, at
        // height visibleHeight.
        this.dragOffset = 0;

        ((Widget) null)
                .setBounds(new Rect(
                        this.bounds.left,
                        ((Widget) null).bounds.getBottom() + this.dragOffset,
                        this.bounds.width,
                        this.visibleHeight));
    }

    public final void handleEvent(Event e) {
        if (e.payload == null) {
            if (e.code == 0) {
                if (this.scrollOffset > 0) {
                    if (this.scrollOffset > 0) {
                        this.scrollOffset = this.scrollOffset;
                    } else {
                        this.scrollOffset = 0;
                    }

                    // The item is moved before markDirty, and the listener hears code 24 only
                    // after both steps.
                    updateScroll();
                    markDirty();
                    dispatch(listener, (short) 24);
                }
            }

        } else if (e.payload == null && e.code == 0) {
            if (this.scrollOffset < 0) {
                if (this.scrollOffset < 0) {
                    this.scrollOffset = this.scrollOffset;
                } else {
                    this.scrollOffset = 0;
                }

                updateScroll();
                markDirty();
                dispatch(listener, (short) 24);
            }
        } else if (e.payload == null && e.code == 26) {
            lastTouchY = e.y - ((Widget) null).bounds.top;

        } else if (e.payload == null && e.code == 25) {
            // offset is the distance from the stored touch point; the branches below clamp
            // dragOffset to the range 0 to contentHeight less the item's height, measured past the
            // upper strip's bottom edge. With that edge at 40, contentHeight 160, item height 80
            // and dragOffset 0, a distance of 100 gives 60, 30 gives 0 and 300 gives 80.
            int offset = e.y - lastTouchY;

            if (offset < ((Widget) null).bounds.getBottom() - this.dragOffset) {
                if (e.y - lastTouchY > ((Widget) null).bounds.getBottom()) {
                    this.dragOffset = e.y - lastTouchY - ((Widget) null).bounds.getBottom();

                } else {
                    this.dragOffset = 0;
                }

                ((Widget) null)
                        .setBounds(new Rect(
                                this.bounds.left,
                                ((Widget) null).bounds.getBottom() + this.dragOffset,
                                this.bounds.width,
                                this.visibleHeight));
            } else {
                if (e.y - lastTouchY < ((Widget) null).bounds.getBottom()
                        + this.contentHeight - ((Widget) null).bounds.height) {
                    this.dragOffset = e.y - lastTouchY - ((Widget) null).bounds.getBottom();

                } else {
                    this.dragOffset = this.contentHeight - ((Widget) null).bounds.height;
                }

                ((Widget) null)
                        .setBounds(new Rect(
                                this.bounds.left,
                                ((Widget) null).bounds.getBottom() + this.dragOffset,
                                this.bounds.width,
                                this.visibleHeight));
            }

            markDirty();
            this.scrollOffset = 0;

            updateScroll();

            dispatch(super.listener, (short) 24);
        }
    }
}
