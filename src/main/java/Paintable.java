/*
 * Painting contract: draw a widget into a Rect, and report its content area and insets.
 */
import javax.microedition.lcdui.Graphics;

public interface Paintable {
    void paint(Graphics g, Rect bounds, Widget widget);

    Rect getContentRect(Widget w);

    Rect getInsets(Widget w);
}
