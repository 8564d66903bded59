import javax.microedition.lcdui.Graphics;

/**
 * Shows each picture for framesPerPicture frames, framesLeft counting them down once frameCounter
 * is attached. After the last one, autoStart posts 0 to the listener; that picture stays as the backdrop.
 */
public final class PictureScreen extends WidgetSlots {
    public int framesPerPicture = 0;
    public int framesLeft = 0;
    public boolean autoStart = false;
    public final FrameCounter frameCounter = new FrameCounter();
    private String[] paths;
    private int shown = 0;
    private KeyControlWidget picture;

    public PictureScreen(GameScreen2 theme, Graphics g, String[] paths) {
        super(theme.defaultRenderer, g);
        this.paths = paths;
        picture = new KeyControlWidget(theme.centerRenderer);
        picture.target = ImageLoader.load(paths[0]);
        addChild(picture);
    }

    public void setBounds(Rect rect) {
        super.setBounds(rect);
        picture.setBounds(new Rect(rect));
    }

    /**
     * Counts the frame ticks (code 7) of the screen it is attached to.
     */
    public final class FrameCounter implements Listener {
        public void attach(Widget screen) {
            screen.setDelegate(this);
        }

        public void handleEvent(Event event) {
            if (event.code != 7 || shown == paths.length || --framesLeft > 0) {
                return;
            }
            if (++shown < paths.length) {
                picture.target = ImageLoader.load(paths[shown]);
                framesLeft = framesPerPicture;
                markDirty();
            } else if (autoStart) {
                dispatch(listener, (short) 0);
            }
        }
    }
}
