/*
 * Base for UI elements: holds bounds, a theme that paints the widget, a listener for input events
 * and a delegate for lifecycle events. A change of visibility sets a phase, and advance steps
 * through it, posting show or hide codes to the delegate. In the idle phase advance posts a tick
 * (code 7) on every call. Pointer handlers fill one reused Event and post it synchronously, and
 * paint draws only while the dirty flag is set.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public Rect bounds;
    private Paintable theme;
    Listener listener;
    Listener delegate;
    private short stepCount = 0;
    short phase = 0;
    boolean visible = false;
    boolean dirty = true;
    public boolean touchActive = false;
    public Object userData = null;
    public int tag = -1;
    public boolean enabled;
    public ContainerItem parent = null;
    /**
     * Every post reuses this one Event object, so a listener must copy any fields it needs before
     * the next event arrives.
     */
    private Event eventBuffer;
    protected Rect drawnBounds = null;

    public Widget(Paintable s) {
        theme = s;
        eventBuffer = new Event(this);
        setVisible(true);
    }

    public void setBounds(Rect rect) {
        bounds = rect;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Setting a delegate restarts the phase at 1 (showing), and clearing it returns to idle.
     */
    public void setDelegate(Listener listener) {
        this.delegate = listener;
        this.setPhase
((short) (listener == null ? 0 : 1));
    }

    public Paintable getTheme() {
        return theme;
    }

    /**
     * Returns true only if this widget is its parent's focused child and the same holds at each
     * level up to the root; a widget with no parent is never attached.
     */
    public final boolean isAttached() {
        if (this.parent == null) {
            return false;
        } else {
            for (Widget widget = this; widget.parent != null; widget = widget.parent) {
                if (widget.parent.focused != widget) {
                    return false;
                }
            }
        }
        return true;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Painting happens once per markDirty: the flag is cleared, bounds are clipped to the given
     * area and the drawn part is returned, or null when the widget is not dirty or lies outside
     * the clip.
     */
    protected Rect paint(Graphics g, Rect clip) {
        drawnBounds = null;
        if (!dirty) {
            return null;
        }
        dirty = false;
        drawnBounds = clip.intersection(bounds);
        if (theme != null && drawnBounds != null && visible) {
            theme.paint(g, drawnBounds, this);
        }
        return drawnBounds;
    }

    public final Rect getDrawnBounds() {
        return this.drawnBounds;
    }

    public final void dispatch(Listener listener, short eventCode) {
        postEvent(listener, eventCode);
    }

    /**
     * Exceptions thrown by the listener are swallowed, so the caller carries on regardless.
     */
    protected final void postEvent(Listener listener, short code) {
        if (listener == null) {
            return;
        }
        eventBuffer.code = code;
        try {
            listener.handleEvent(this.eventBuffer);
        } catch (final Exception ex) {
        }
    }
    public final void setVisible(boolean visible) {
        if (this.visible == visible)
            return;

        // with a delegate, hiding runs through phase 2 before the flag is cleared
        setPhase((short) (delegate != null && !visible ? 2 : (short) ((this.visible = visible)
                ? (delegate != null ? 1
                        : 0) : 0)));

        markDirty();
    }

    private void setPhase(short phase) {
        this.phase = phase;
        stepCount = 0;
    }

    protected void advance() {
        if (delegate == null)
            return;

        try {
            // phase 0: idle, 1: showing, 2: hiding, 3: hidden
            switch (phase) {
            // When hiding, one advance call posts 3 (first step only), 6, then 4, and only then
            // clears visible and moves to phase 3, where nothing more is posted.
            case 2: {
                if (stepCount == 0)
                    postEvent(delegate, (short) 3);

                postEvent(delegate, (short) 6);
                if (stepCount >= 0) {
                    phase = 3;
                    visible = false;
                    postEvent(delegate, (short) 4);
                }

                ++stepCount;
                break;
            }

            // When showing, one advance call posts 1, 5 and 2 and returns to phase 0.
            case 1: {
                if (stepCount == 0)
                    postEvent(delegate, (short) 1);

                postEvent(delegate, (short) 5);
                if (stepCount >= 0) {
                    phase = 0;
                    postEvent(delegate, (short) 2);
                }

                ++stepCount;
                break;
            }

            case 0: {
                postEvent(delegate, (short) 7);
            }

            }

        } catch (final Exception ex) {
        }
    }

    public abstract boolean isFocusable();

    public abstract boolean handleKey(short keyType, int keyCode, int keyAction);

    public boolean handlePointerRelease(int x, int y) {
        if (listener == null) {
            return false;
        }
        // Release coordinates are made relative to the widget, while press and drag send raw ones.
        // Code 0 is sent while touchActive is set, and 27 otherwise.
        eventBuffer.x = x - bounds.left;
        eventBuffer.y = y - bounds.top;
        if (touchActive) {
            postEvent(listener, (short) 0);

        } else {
            postEvent(listener, (short) 27);

        }
        return true;
    }

    public boolean handlePointerPress(int x, int y) {
        // Focus moves before the listener check, so a press focuses a focusable widget even when
        // it has no listener.
        if (parent != null && isFocusable()) {
            parent.setFocus(this);
        }

        if (listener == null) {
            return false;
        }

        eventBuffer.x = x;
        eventBuffer.y = y;
        postEvent(listener, (short) 26);
        return true;
    }

    public boolean handlePointerDrag(int x, int y) {
        if (listener == null) {
            return false;
        }
        eventBuffer.x = x;
        eventBuffer.y = y;
        postEvent(listener, (short) 25);
        return true;

    }
}
