/*
 * Paints a MultiTapTextField and reports the size its text needs. The text is drawn with either a
 * platform Font or a CustomFont, along with a blinking cursor, and CustomFont wins when both are
 * set. paint refreshes the editor's contentBounds and reads textBounds, which the editor's
 * updateViewport keeps as the scrolled width of the text before the cursor. This makes the text
 * shift sideways as the cursor moves.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class EditorPainter extends FrameRenderer implements Measurable {
    private MultiTapTextField editor;
    public Font font = null;
    public CustomFont customFont = null;
    public int textColor = 0xFFFFFF;
    public int padding = 2;

    public EditorPainter(Font font) {
        this.font = font;
    }

    public EditorPainter(CustomFont customFont) {
        this.customFont = customFont;
    }

    public final void paint(Graphics g, Rect bounds, Widget widget) {
        g.setClip(bounds.left, bounds.top, bounds.width, bounds.height);
        super.paint(g, bounds, widget);
        if (!(widget instanceof MultiTapTextField)) {
            return;
        }
        this.editor = (MultiTapTextField) widget;

        // The content rect is recomputed on every paint, and the text origin is editor.textBounds
        // shifted by it, so a negative textBounds.left starts the text left of the visible area.
        this.editor.contentBounds = this.editor.getTheme().getContentRect(
                editor);
        Rect textBounds = new Rect(editor.textBounds, editor.contentBounds.left,
                editor.contentBounds.top);
        int textY = 0;
        // This centers one text line vertically: with bounds top 20, height 40 and a 12-pixel
        // font, textY is 40 - 6 = 34.
        if (this.customFont != null) {
            textY = widget.bounds.getCenterY() - customFont.height / 2;
        } else if (font != null) {
            textY = widget.bounds.getCenterY() - font.getHeight() / 2;
        }
        // Narrowing the clip by padding on each side cuts scrolled text off inside the margins.
        g.setClip(widget.bounds.left + padding, widget.bounds.top,
                widget.bounds.width - (padding << 1), widget.bounds.height);
        boolean cursorVisible = this.editor.cursorVisible
                && this.editor.isAttached();
        if (customFont == null) {
            g.setColor(textColor);

            g.setFont(font);
            g.drawString(editor.text.toString(), textBounds.left + padding,
                    textY, Graphics.TOP | Graphics.LEFT);

            if (cursorVisible) {
                g.drawLine(textBounds.getRight() + padding, textY,
                        textBounds.getRight() + padding, textY
                                + font.getHeight());
            }

        } else {
            // The CustomFont path draws the cursor as a '|' character appended after the whole
            // text instead of as a line.
            customFont.drawChars(g, (editor.text.toString() + (cursorVisible ? "|" : "")).toCharArray(), textBounds.left + padding, textY, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * The preferred size is the text width and one line height added to the inherited insets; a
     * widget that is not an editor gets a zero rect.
     */
    public final Rect getInsets(Widget widget) {
        Rect minBounds = super.getInsets(widget);
        if (!(widget instanceof MultiTapTextField)) {
            return new Rect(0, 0, 0, 0);

        }
        this.editor = (MultiTapTextField) widget;
        int minWidth = 0;
        int minHeight = 0;
        if (this.customFont != null) {
            minWidth = customFont.stringWidth(editor.text.toString()
                    .toCharArray());
            minHeight = this.customFont.height;

        } else if (font != null) {
            minWidth = font.stringWidth(editor.text.toString());
            minHeight = font.getHeight();
        }
        return new Rect(0, 0, minWidth + minBounds.width, minHeight
                + minBounds.height);

    }
}
