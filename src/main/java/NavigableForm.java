import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Manages navigation among selectable child components of a parent component.
 * Left and right keys cycle the focus through the components listed in
 * headerObjectIds; up and down keys focus lastComponentId and pass the key on.
 */
public final class NavigableForm extends WidgetSlots {

	/**
	 * Component that up and down keys focus before the key is passed to keyParent.
	 */
	int lastComponentId;
	int[] headerObjectIds;
	private int selectedIndex = 0;

	public NavigableForm(Paintable theme, Graphics g) {
		super(theme, g);
	}

	/**
	 * Unknown ids leave selectedIndex unchanged; headerObjectIds must be set first.
	 */
	public void selectComponent(int componentId) {
		int idx = IntArrays.indexOf(headerObjectIds, componentId);
		//if component is not found, current index will remain the same

		if (idx != -1)
			selectedIndex = idx;
	}

	/**
	 * keyState 1 is ignored. headerObjectIds must be non-empty or left and right index out of
	 * range.
	 */
	public boolean handleKey(short keyState, int keyCode, int mappedKeyCode) {
		if (keyState == 1) return false;

		if (mappedKeyCode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
			// Wraps around, e.g. with three ids index 2 moves to 0.
			if (++selectedIndex >= headerObjectIds.length) selectedIndex = 0;
			setFocus(findById(headerObjectIds[selectedIndex]));
			return true;
		} else if (mappedKeyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
			if (--selectedIndex < 0) selectedIndex = headerObjectIds.length - 1;
			setFocus(findById(headerObjectIds[selectedIndex]));
			return true;
		} else if (mappedKeyCode == Canvas.UP || keyCode == Canvas.KEY_NUM2 ||
			mappedKeyCode == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			setFocus(findById(lastComponentId));

			//pass on to parent
			return super.handleKey(keyState, keyCode, mappedKeyCode);
		}else {
			return false;
		}
	}
}
