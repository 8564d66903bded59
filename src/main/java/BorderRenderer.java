import javax.microedition.lcdui.Graphics;

public final class BorderRenderer implements Paintable {

	public BorderRenderer() {
	}

	//paintable
	public Rect getContentRect(Widget component) {
		// A copy, so callers may change it without moving the component.
		return new Rect(component.bounds);
	}

	//paintable
	public Rect getInsets(Widget component) {
		//border not incorporated within bounds
		return new Rect(0, 0, 0, 0);
	}

	//paintable
	public void paint(Graphics g, Rect clip, Widget target) {
		g.setClip(clip.left, clip.top, clip.width, clip.height);

		Rect bounds = target.bounds;
		// userData must be an Integer. It is used as an absolute x coordinate, not an offset from
		// bounds.left.
		int markerX = ((Integer) target.userData).intValue();
		g.setColor(0xFF0000);
		//bottom
		g.drawLine(bounds.left, bounds.top + bounds.height - 1, bounds.left + bounds.width, bounds.top + bounds.height -1);
		//vertical line at the stored x position
		g.drawLine(markerX, bounds.top, markerX, bounds.top + bounds.height - 1);	
	}
}
