/*
 * Acts as a Paintable that builds three TextItem renderers sharing the default font, plus a
 * FrameRenderer, answers both content-area and inset queries with a new Rect made from the
 * widget's bounds, and paints nothing itself.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen2 implements Paintable {
    public Paintable leftRenderer = null;

    public Paintable rightRenderer = null;

    public Paintable centerRenderer = null;

    public Paintable defaultRenderer = null;

    private Font font = Font.getDefaultFont();

    public GameScreen2() {
        this.leftRenderer = new TextItem();
        ((TextItem) this.leftRenderer).font = this.font;

        this.rightRenderer = new TextItem();
        ((TextItem) this.rightRenderer).font = this.font;

        this.centerRenderer = new TextItem();
        ((TextItem) this.centerRenderer).font = this.font;

        this.defaultRenderer = new FrameRenderer();
    }

    /**
     * getInsets returns the same kind of Rect, so no margin is taken off the widget's bounds.
     */
    public final Rect getContentRect(Widget w) {
        return new Rect(w.bounds);
    }

    public final Rect getInsets(Widget w) {
        return new Rect(w.bounds);
    }

    public final void paint(Graphics g, Rect r, Widget w) {
    }
}
