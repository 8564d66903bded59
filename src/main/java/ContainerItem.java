/*
 * Holds an ordered list of child widgets and acts as a widget itself, passing focus, painting,
 * animation, keys and pointer events on to them. Focus moves forward or back among focusable
 * children with wrap-around, and is handed to an enclosing container when no child here can take
 * it. Painting redraws only dirty, visible children and unions what they drew; dirty state spreads
 * downward through markDirty and is reported upward through isDirty. A pointer press picks the
 * topmost child that is hit and remembers it, so that drag and release go to that same widget
 * until release clears it.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ContainerItem extends Widget {
	/**
	 * Order matters: paint walks this list front to back, so later children draw over earlier
	 * ones, and pointer hit tests walk it back to front, so the topmost child wins.
	 */
	protected Vector children = new Vector();

	/**
	 * Either null or a child from children; key events go only to it.
	 */
	public Widget focused;
	private Rect visibleRegion;

	public Callback layout = null;

	private boolean focusable = true;
	public Graphics graphics;

	private boolean repaintNeeded;
	/**
	 * Set by handlePointerPress to the child that claimed the press, or to this container; drag
	 * uses it and release resets it to null.
	 */
	private Widget pressedItem;
	/**
	 * Last generated tag; it starts at 1, so the first tag assigned here is 2.
	 */
	private int lastId = 1;

	public ContainerItem(Paintable p, Graphics g) {
		super(p);
		graphics = g;
	}

	public int addChild(Widget w) {
		children.addElement(w);
		w.parent = this;
		int newId = w.tag;
		// -1 means the child has no tag yet
		if (newId == -1) {
			// Example: with lastId at 1, an untagged child gets tag 2 and the next gets 3; tags
			// set by the caller are kept and not checked against existing ones.
			newId = ++lastId;
			w.tag = newId;
		}

		if (focused == null) {
			//try to give it the focus
			moveFocusNext();
		}

		if (w.visible) {
			markDirty();
		}

		return newId;
	}

	public Vector getChildren() {
		return children;
	}

	public void clearChildren() {
		children = new Vector();
		focused = null;
	}

	/**
	 * Depth-first: each child is checked, then its subtree, before the next sibling, so with
	 * duplicate tags the first in that order is returned; null when none match.
	 */
	public Widget findById(int id) {
		Widget c;
		Enumeration e = children.elements();
		while (e.hasMoreElements()) {
			c = (Widget) e.nextElement();

			if (c.tag == id)
				return c;

			if (c instanceof ContainerItem) {
				Widget c2 = ((ContainerItem) c).findById(id);

				if (c2 != null)
					return c2;
			}
		}

		return null;
	}

	// advance the focus on the next widget
	// Mark this container as dirty if the focus is changed
	public final void moveFocusNext() {
		// The old focus is kept so that the focus event and repaint happen only on a real change.
		Widget currentFocus = focused;

		// An empty container clears its focus and passes the move to its parent container.
		if (children.size() == 0) {
			focused = null;
			if (parent instanceof ContainerItem)
				((ContainerItem)parent).moveFocusNext();
		} else {
			int index = -1;
			if (focused != null) {
				index = children.indexOf(focused);
			}

			Widget candidate;
			if (index != -1) {
				// Example: children A (focusable), B (not), C (focusable) with C focused at index
				// 2; the search from 3 finds nothing, so focus wraps to A.
				candidate = findFocusable(index + 1, +1);

				// If there is nothing after it, wrap around to the first focusable child.
				if (candidate == null) {
					focused = findFocusable(0, +1);

					if (focused != currentFocus) {
						// Event code 13 goes to the listener on each focus change, followed by a
						// repaint.
						dispatch(listener, (short) 13);
						markDirty();
					}
				} else {
					focused = candidate;

					if (focused != currentFocus) {
						dispatch(listener, (short) 13);
						markDirty();
					}
				}
			} else {
				// No focused child, or it is no longer in children: the search starts from the
				// first child, and if nothing here can take focus, the parent moves on instead.
				focused = findFocusable(0, +1);

				if (focused != currentFocus) {
					dispatch(listener, (short) 13);
					markDirty();
				} else if (focused == null) {
					if (parent instanceof ContainerItem)
						((ContainerItem)parent).moveFocusNext();
				}
			}
		}
	}

	public final void setFocus(Widget w) {
		Widget currentFocus = focused;

		if (!children.contains(w))
			return;
		int index = children.indexOf(w);

		// If w itself cannot take focus, the next focusable child after it gets it, or null when
		// there is none.
		focused = findFocusable(index, +1);

		if (focused != currentFocus) {
			dispatch(listener, (short) 13);
			markDirty();
		}
	}

	// move the focus on the previous widget
	// Mark this container as dirty if the focus is changed
	public final void moveFocusPrevious() {
		// Mirrors moveFocusNext, searching backward and wrapping to the last focusable child.
		Widget currentFocus = focused;

		if (children.size() == 0) {
			focused = null;
			if (parent instanceof ContainerItem)
				((ContainerItem)parent).moveFocusPrevious();
		} else {
			int index = -1;

			if (focused != null) {
				index = children.indexOf(focused);
			}

			Widget candidate;
			if (index != -1) {
				candidate = findFocusable(index - 1, -1);

				if (candidate == null) {
					focused = findFocusable(getChildren().size() - 1, -1);

					if (focused != currentFocus) {
						dispatch(listener, (short) 13);
						markDirty();
					}
				} else {
					focused = candidate;

					if (focused != currentFocus) {
						dispatch(listener, (short) 13);
						markDirty();
					}
				}
			} else {
				focused = findFocusable(children.size() - 1, -1);

				if (focused != currentFocus) {
					dispatch(listener, (short) 13);
					markDirty();
				} else if (focused == null) {
					if (parent instanceof ContainerItem)
						((ContainerItem)parent).moveFocusPrevious();
				}
			}
		}
	}

	private Widget findFocusable(int startIndex, int direction) {
		Widget child = null;
		boolean found = false;
		int i;

		// Walks from startIndex by direction (+1 or -1) and stops at either end; a start outside
		// the range returns null at once.
		for (i = startIndex;
				i >= 0 && i < children.size(); i += direction) {
			child = (Widget) children.elementAt(i);

			if (child.isFocusable()) {
				found = true;

				break;
			}
		}

		if (found) {
			return (Widget) children.elementAt(i);
		}

		return null;
	}

	/**
	 * Shifts this container's bounds and, recursively, the bounds of each descendant; children
	 * with null bounds are left alone.
	 */
	public final void translate(int x, int y) {
		bounds.left += x;
		bounds.top += y;

		Widget w;
		Enumeration e = children.elements();

		while (e.hasMoreElements()) {
			w = (Widget) e.nextElement();

			if (w instanceof ContainerItem) {
				((ContainerItem) w).translate(x, y);
			} else if (w.bounds != null) {
				w.bounds.left += x;
				w.bounds.top += y;
			}
		}
	}

	/**
	 * Marks this container and each descendant dirty; repaintNeeded lets paint detect a call made
	 * while it is painting.
	 */
	public final void markDirty() {
		repaintNeeded = true;

		super.markDirty();

		if (this.children != null) {
			Enumeration e = children.elements();

			while (e.hasMoreElements()) {
				((Widget)e.nextElement()).markDirty();
			}
		}
	}

	/**
	 * paint all the children widget
	 * mark the children as being not dirty, since a container is
	 * takes care of all its children
	 */
	protected final Rect paint(Graphics g, Rect parentRegion) {
		// Cleared first so that a markDirty during the child loop is seen at the end.
		repaintNeeded = false;

		super.paint(g, parentRegion);

		// visibleRegion is the parent region cut to the theme's content rect, or to the bounds
		// when there is no theme.
		if (getTheme() == null)
			visibleRegion = parentRegion.intersection(this.bounds);
		else
			visibleRegion = parentRegion.intersection(getTheme().getContentRect(this));

		Widget child;
		Enumeration e = children.elements();

		while (e.hasMoreElements()) {
			child = (Widget) e.nextElement();
			if ((child.isDirty()) && (child.visible)) {
				// Enabled children paint against their own bounds; disabled ones are clipped to
				// visibleRegion and skipped when it is null.
				if (child.enabled) {
					//the full widget region can concur to the drawing result
					Rect drawn = child.paint(g, child.bounds);
					if (drawn != null) {
						if (drawnBounds == null)
							drawnBounds = new Rect(child.getDrawnBounds());
						else {
							// Each drawn child's bounds are unioned into drawnBounds, which is
							// what the method returns.
							drawnBounds.unionWith(child.getDrawnBounds());
						}
					}
				} else {
					//we intersect the clipRegion with the current visibleRegion to avoid out-of-bounds partial drawings
					if (visibleRegion != null) {
						Rect drawn = child.paint(g, visibleRegion);
						if (drawn != null) {
							if (drawnBounds == null)
								drawnBounds = new Rect(child.getDrawnBounds());
							else {
								drawnBounds.unionWith(child.getDrawnBounds());
							}
						}
					}
				}
			}
			// Each child is cleared here, including invisible ones that were not painted.
			child.dirty = false;
		}

		// A markDirty raised during painting would be undone by the clearing above, so it is
		// applied again here.
		if (repaintNeeded)
			markDirty();

		return drawnBounds;
	}

	/**
	 * True if this widget or any descendant, through the children's own isDirty, still needs
	 * painting.
	 */
	public final boolean isDirty() {
		if (super.isDirty()) {
			return true;
		}

		Enumeration e = children.elements();

		while (e.hasMoreElements()) {
			if (((Widget) e.nextElement()).isDirty()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Advance the animation of all the children in the container
	 */
	protected final void advance() {
		advanceChildren(false);
	}

	/**
	 * With onlyEnabled set, disabled widgets are not advanced. Child containers are always
	 * called and apply this filter themselves.
	 */
	protected final void advanceChildren(boolean onlyEnabled) {
		if (!onlyEnabled) {
			super.advance();
		} else {
			if (enabled) {
				super.advance();
			}
		}

		Widget w = null;
		Enumeration e = children.elements();
		while (e.hasMoreElements()) {
			w = (Widget) e.nextElement();

			// Containers are advanced even when hidden; other children only when visible, and only
			// when enabled if onlyEnabled is set.
			if ((w instanceof ContainerItem) ||
				(w.visible && (!onlyEnabled || w.enabled))) {
				w.advance();
			}
		}
	}

	/**
	 * Forwards to the focused child only; false when nothing has focus.
	 */
	public boolean handleKey(short keyType, int keyCode, int keyAction) {
		if (focused != null) {
			return focused.handleKey(keyType, keyCode, keyAction);
		}

		return false;
	}

	public final boolean isFocusable() {
		// focusable is never changed here, so a container always reports itself as focusable.
		return focusable;
	}

	public final boolean handlePointerRelease(int absoluteX, int absoluteY) {
		Widget w = null;
		boolean found = false;

		// Back to front, stopping at the first child that is hit and accepts the release;
		// touchActive is true only for the pressed child among those visited.
		for (int i = children.size() - 1; i >= 0; i--) {
			w = (Widget) children.elementAt(i);

			if (w == pressedItem) {
				w.touchActive = true;
			} else {
				w.touchActive = false;
			}

			if ((w.bounds != null) &&
					(w.bounds.contains(absoluteX, absoluteY))) {
				if (w.handlePointerRelease(absoluteX, absoluteY)) {
					found = true;
					break;
				}
			}
		}

		// The container handles the release itself only if no child did, it has a listener and the
		// point is inside its bounds.
		if ((!found) && (listener != null) && (bounds != null) &&
				(bounds.contains(absoluteX, absoluteY))) {
			if (this == pressedItem) {
				this.touchActive = true;
			} else {
				this.touchActive = false;
			}

			super.handlePointerRelease(absoluteX, absoluteY);
		}

		// Ends the press gesture, so later drags are ignored until the next press; the release is
		// reported as handled in every case.
		pressedItem = null;

		return true;
	}

	public final boolean handlePointerPress(int absoluteX, int absoluteY) {
		Widget w = null;
		boolean found = false;

		// Topmost child first; the first one that is hit and accepts the press becomes
		// pressedItem.
		for (int i = children.size() - 1; i >= 0; i--) {
			w = (Widget) children.elementAt(i);

			if ((w.bounds != null) &&
					(w.bounds.contains(absoluteX, absoluteY))) {
				if (w.handlePointerPress(absoluteX, absoluteY)) {
					found = true;
					pressedItem = w;
					break;
				}
			}
		}

		if ((!found) && (listener != null) && (bounds != null) &&
				(bounds.contains(absoluteX, absoluteY))) {
			super.handlePointerPress(absoluteX, absoluteY);
			pressedItem = this;
		}

		return true;
	}

	public final boolean handlePointerDrag(int absoluteX, int absoluteY) {
		// Drags follow the widget that took the press, even when the pointer leaves its bounds.
		if (pressedItem == this) {
			super.handlePointerDrag(absoluteX, absoluteY);
		} else if (pressedItem != null) {
			pressedItem.handlePointerDrag(absoluteX, absoluteY);
		}

		return true;
	}
}
