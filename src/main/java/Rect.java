/**
 * Mutable integer rectangle stored as left, top, width and height, with right and bottom derived
 * from them. It supports plain and offset copies, union, point containment and intersection.
 */
public final class Rect {
    public int height;
    public int width;
    public int top;
    public int left;
    public Rect() { left = (top = height = width = 0); }
    /**
     * This makes a copy shifted by (x, y); EditorPainter uses it to move text bounds into content
     * coordinates.
     */
    public Rect(Rect other, int x, int y)
    {
        left = other.left + x;
        top = other.top + y;
        width = other.width;
        height = other.height;
    }
    public Rect(int l, int t, int w, int h) { left = l; top = t; width = w; height = h; }
    public Rect(Rect other) { left = other.left; top = other.top; width = other.width; height = other.height; }
    /**
     * This grows the rect to cover both: (0,0,10,10) united with (5,5,10,10) becomes (0,0,15,15).
     * A null argument leaves it unchanged.
     */
    public final void unionWith(Rect other) {
        if (other == null) {
            return;
        }
        int right = Math.max(getRight(), other.getRight());
        int bottom = Math.max(getBottom(), other.getBottom());
        left = Math.min(left, other.left);
        top = Math.min(top, other.top);
        width = right - left;
        height = bottom - top;
    }
    public final int getRight() { return left + width; }
    public final int getBottom() { return top + height; }
    public final int getCenterX() { return left + this.width / 2; }
    public final int getCenterY() { return top + height / 2; }
    /**
     * The right and bottom edges count as inside.
     */
    public final boolean contains(int x, int y) { if(x >= left && x <= getRight() && y >= top && y <= getBottom()) return true; return false; }
    /**
     * Returns null when the rects only touch or do not overlap; (0,0,10,10) with (5,5,10,10) gives
     * (5,5,5,5).
     */
    public final Rect intersection(Rect rect)
    {
        boolean intersects = (rect == null ? false : (this.getBottom() <= rect.top ? false : (this.top >= rect.getBottom() ? false : (this.getRight() <= rect.left ? false : (this.left >= rect.getRight() ? false : true)))));
        if (intersects == false) { return null; }
        Rect result = new Rect();
        result.left = Math.max(left, rect.left);
        result.top = Math.max(top, rect.top);
        result.width = Math.min(getRight(), rect.getRight()) - result.left;
        result.height = Math.min(getBottom(), rect.getBottom()) - result.top;
        return result;
    }
}
