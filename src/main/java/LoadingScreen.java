import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The start-up question: sound on (left soft key) or off (right soft key). Either answer sets
 * soundOn and posts 0 to the listener. Texts come from /g.csr: 0 the title, 1 the question, 2
 * and 3 the soft key labels, 6 the short title for narrow screens.
 */
public final class LoadingScreen extends WidgetSlots implements Listener {
    public TextBundle textSource;
    public KeyControlWidget titleWidget;
    public boolean soundOn = false;
    private KeyControlWidget question;

    public LoadingScreen(MIDlet midlet, GameScreen2 theme, Graphics g) {
        super(theme.defaultRenderer, g);
        textSource = new TextBundle(midlet, "/g.csr");

        titleWidget = new KeyControlWidget(theme.centerRenderer);
        titleWidget.target = textSource.getText(0);
        addChild(titleWidget);

        question = new KeyControlWidget(theme.centerRenderer);
        question.target = textSource.getText(1);
        addChild(question);

        primary = new KeyControlWidget(theme.leftRenderer);
        ((KeyControlWidget) primary).target = textSource.getText(2);
        primary.setListener(this);
        addChild(primary);

        secondary = new KeyControlWidget(theme.rightRenderer);
        ((KeyControlWidget) secondary).target = textSource.getText(3);
        secondary.setListener(this);
        addChild(secondary);
    }

    /**
     * The title fills the top third, the question the middle, the labels the bottom corners.
     */
    public void setBounds(Rect rect) {
        super.setBounds(rect);
        int third = rect.height / 3;
        titleWidget.setBounds(new Rect(rect.left, rect.top, rect.width, third));
        question.setBounds(new Rect(rect.left, rect.top + third, rect.width, third));
        Rect label = primary.getTheme().getInsets(primary);
        primary.setBounds(new Rect(rect.left, rect.getBottom() - label.height, rect.width / 2, label.height));
        secondary.setBounds(new Rect(rect.getCenterX(), rect.getBottom() - label.height, rect.width / 2, label.height));
        markDirty();
    }

    public void handleEvent(Event event) {
        if (event.code == 0) {
            soundOn = event.source == primary;
            dispatch(listener, (short) 0);
        }
    }
}
