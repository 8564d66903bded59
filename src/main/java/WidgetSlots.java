/*
 * Container item that adds three public Widget slots, primary, secondary and tertiary, and no
 * behavior.
 */
import javax.microedition.lcdui.Graphics;

public class WidgetSlots extends ContainerItem {
    public Widget primary = null;
    public Widget secondary = null;
    public Widget tertiary = null;

    public WidgetSlots(Paintable s, Graphics g) {
        super(s, g);
    }
}
