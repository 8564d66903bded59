import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Lays out rich text as lines of KeyControlWidget, stacked from the top of a rect. A word of the
 * form {NAME} is no text: it selects styles.get(NAME), a TextItem, for the words after it. Words
 * before any such mark take the default font.
 */
public final class TextLayout {
    public Hashtable styles = new Hashtable();
    public int spaceWidth = 0;

    private static int wordWidth(TextItem style, String word) {
        if (style.fonts != null && style.fonts[0] != null) {
            return style.fonts[0].stringWidth(word.toCharArray());
        }
        return style.font.stringWidth(word);
    }

    private static int lineHeight(TextItem style) {
        if (style.fonts != null && style.fonts[0] != null) {
            return style.fonts[0].height;
        }
        return style.font.getHeight();
    }

    public Vector layout(String text, Rect rect) {
        Vector lines = new Vector();
        TextItem style = new TextItem();
        style.font = Font.getDefaultFont();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        int top = rect.top;
        Tokenizer words = new Tokenizer(text, " \n");
        while (words.hasMoreTokens()) {
            String word = words.nextToken();
            if (word.startsWith("{") && word.endsWith("}")) {
                if (line.length() > 0) {
                    top = addLine(lines, style, line, rect, top);
                    lineWidth = 0;
                }
                style = (TextItem) styles.get(word.substring(1, word.length() - 1));
                continue;
            }
            int width = wordWidth(style, word);
            if (line.length() > 0 && lineWidth + spaceWidth + width > rect.width) {
                top = addLine(lines, style, line, rect, top);
                lineWidth = 0;
            }
            if (line.length() > 0) {
                line.append(' ');
                lineWidth += spaceWidth;
            }
            line.append(word);
            lineWidth += width;
        }
        if (line.length() > 0) {
            addLine(lines, style, line, rect, top);
        }
        return lines;
    }

    /**
     * Adds the line as wide as the rect, empties the buffer and returns the top of the next line.
     */
    private static int addLine(Vector lines, TextItem style, StringBuffer line, Rect rect, int top) {
        KeyControlWidget w = new KeyControlWidget(style);
        w.target = line.toString();
        int height = lineHeight(style);
        w.setBounds(new Rect(rect.left, top, rect.width, height));
        lines.addElement(w);
        line.setLength(0);
        return top + height;
    }
}
