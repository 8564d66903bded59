import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Paints a widget's background: a fill colour and a frame cut from a sprite sheet. Index 0 of
 * each setting is the normal look, index 1 the focused look, used while the widget is touched or
 * attached. A fill of -1 (0xffffffff) paints nothing, so what lies beneath shows through.
 * Tile mode 5 takes a 3x3 sheet as a frame on all four sides, its centre tiled over the inside;
 * tile mode 3, the default, takes a 3x1 sheet as a bar along the top, caps left and right, the middle
 * tiled.
 */
public class FrameRenderer implements Paintable {
    private int[] fillColors = { -1, -1 };
    public Sprite[] sprites = null;
    private int[] tileModes = { 3, 3 };

    public final void setFillColors(int normal, int focused) {
        fillColors[0] = normal;
        fillColors[1] = focused;
    }

    public final void setSprites(Sprite normal, Sprite focused) {
        sprites = new Sprite[] { normal, focused };
    }

    public final void setTileModes(int normal, int focused) {
        tileModes[0] = normal;
        tileModes[1] = focused;
    }

    private static int state(Widget widget) {
        return widget.touchActive || widget.isAttached() ? 1 : 0;
    }

    public void paint(Graphics g, Rect clip, Widget widget) {
        g.setClip(clip.left, clip.top, clip.width, clip.height);
        int state = state(widget);
        Rect b = widget.bounds;
        if (fillColors[state] != -1) {
            g.setColor(fillColors[state]);
            g.fillRect(b.left, b.top, b.width, b.height);
        }
        if (sprites == null || sprites[state] == null) {
            return;
        }
        Sprite s = sprites[state];
        int fw = s.getWidth();
        int fh = s.getHeight();
        if (tileModes[state] == 3) {
            tile(g, clip, s, 0, b.left, b.top, fw, fh);
            tile(g, clip, s, 1, b.left + fw, b.top, b.width - 2 * fw, fh);
            tile(g, clip, s, 2, b.getRight() - fw, b.top, fw, fh);
        } else {
            int innerW = b.width - 2 * fw;
            int innerH = b.height - 2 * fh;
            tile(g, clip, s, 0, b.left, b.top, fw, fh);
            tile(g, clip, s, 1, b.left + fw, b.top, innerW, fh);
            tile(g, clip, s, 2, b.getRight() - fw, b.top, fw, fh);
            tile(g, clip, s, 3, b.left, b.top + fh, fw, innerH);
            tile(g, clip, s, 4, b.left + fw, b.top + fh, innerW, innerH);
            tile(g, clip, s, 5, b.getRight() - fw, b.top + fh, fw, innerH);
            tile(g, clip, s, 6, b.left, b.getBottom() - fh, fw, fh);
            tile(g, clip, s, 7, b.left + fw, b.getBottom() - fh, innerW, fh);
            tile(g, clip, s, 8, b.getRight() - fw, b.getBottom() - fh, fw, fh);
        }
        g.setClip(clip.left, clip.top, clip.width, clip.height);
    }

    /**
     * Repeats one frame over the area, cut at its edges and at the clip.
     */
    private static void tile(Graphics g, Rect clip, Sprite s, int frame, int x, int y, int w, int h) {
        Rect area = clip.intersection(new Rect(x, y, w, h));
        if (area == null) {
            return;
        }
        g.setClip(area.left, area.top, area.width, area.height);
        s.setFrame(frame);
        for (int ty = y; ty < y + h; ty += s.getHeight()) {
            for (int tx = x; tx < x + w; tx += s.getWidth()) {
                s.setPosition(tx, ty);
                s.paint(g);
            }
        }
    }

    /**
     * The widget's bounds less the frame.
     */
    public Rect getContentRect(Widget widget) {
        Rect insets = frameInsets();
        return new Rect(widget.bounds.left + insets.width / 2, widget.bounds.top + insets.height / 2,
                widget.bounds.width - insets.width, widget.bounds.height - insets.height);
    }

    /**
     * The frame's total width and height: both sides of it.
     */
    public Rect getInsets(Widget widget) {
        return frameInsets();
    }

    private Rect frameInsets() {
        if (sprites == null || sprites[0] == null) {
            return new Rect(0, 0, 0, 0);
        }
        return new Rect(0, 0, 2 * sprites[0].getWidth(), tileModes[0] == 3 ? 0 : 2 * sprites[0].getHeight());
    }
}
