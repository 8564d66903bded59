import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font: the glyphs stand side by side in one image, in the order of chars, each as wide
 * as its entry in widths. Characters without a glyph, such as the space, advance spaceWidth.
 */
public final class CustomFont {
    public int height;
    public int spaceWidth;
    private Image image;
    private char[] chars;
    private short[] widths;
    private int[] offsets;
    private int gap;

    public CustomFont(Image image, char[] chars, short[] widths, int gap, int spaceWidth) {
        this.image = image;
        this.chars = chars;
        this.widths = widths;
        this.gap = gap;
        this.spaceWidth = spaceWidth;
        this.height = image.getHeight();
        this.offsets = new int[widths.length];
        for (int i = 1; i < widths.length; i++) {
            offsets[i] = offsets[i - 1] + widths[i - 1];
        }
    }

    private int indexOf(char c) {
        for (int i = 0; i < chars.length && i < widths.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private int advance(int index) {
        return index == -1 ? spaceWidth : widths[index] + gap;
    }

    public int stringWidth(char[] text) {
        int width = 0;
        for (int i = 0; i < text.length; i++) {
            width += advance(indexOf(text[i]));
        }
        return width;
    }

    /**
     * anchor is TOP | LEFT or TOP | HCENTER.
     */
    public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(text) / 2;
        }
        for (int i = 0; i < text.length; i++) {
            int index = indexOf(text[i]);
            if (index != -1) {
                g.drawRegion(image, offsets[index], 0, widths[index], height, Sprite.TRANS_NONE, x, y,
                        Graphics.TOP | Graphics.LEFT);
            }
            x += advance(index);
        }
    }
}
