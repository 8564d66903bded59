/*
 * Tests the toolkit classes apart from any game screen, each on a small hand-built case. They
 * cover glyph measuring and drawing, frame insets and fills, word wrapping with named styles, key
 * selection and focus moves, and token splitting.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The widget toolkit under every screen: fonts, frames, text layout and key handling.
 */
public class ToolkitTest {
    /**
     * The host is started once for every test in the class.
     */
    @BeforeClass
    public static void host() {
        Emulator.start();
    }

    private static int pixel(Image image, int x, int y) {
        int[] p = new int[1];
        image.getRGB(p, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so that colours compare as 0xRRGGBB.
        return p[0] & 0xffffff;
    }

    @Test
    public void customFontMeasuresGlyphsWithTheGapAndUnknownCharactersAsSpaces() throws Exception {
        // Only the first four columns are red, which is all of glyph a.
        Image strip = Image.createImage(10, 4);
        Graphics g = strip.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 4, 4);
        CustomFont font = new CustomFont(strip, new char[] { 'a', 'b' }, new short[] { 4, 6 }, 1, 3);
        // The font height is the strip's height, 4.
        assertEquals(4, font.height);
        // a measures 4 plus the gap of 1, b measures 6 plus 1, and the space, which is not in the
        // list, measures 3.
        assertEquals(5 + 7 + 3, font.stringWidth("ab ".toCharArray()));

        Image canvas = Image.createImage(40, 10);
        // Centred on x 20, the 4-wide glyph reaches x 18, while x 16 to its left stays white.
        font.drawChars(canvas.getGraphics(), "a".toCharArray(), 20, 0, Graphics.TOP | Graphics.HCENTER);
        assertEquals(0xff0000, pixel(canvas, 18, 1));
        assertEquals(0xffffff, pixel(canvas, 16, 1));
    }

    @Test
    public void frameRendererTakesTheFrameOffTheContentAndFillsUnlessMinusOne() {
        FrameRenderer nine = new FrameRenderer();
        nine.setSprites(ImageLoader.createSprite(ImageLoader.load("/dcSkin.png"), 3, 3), null);
        nine.setTileModes(5, 5);
        KeyControlWidget w = new KeyControlWidget(nine);
        w.setBounds(new Rect(10, 20, 100, 50));
        Rect content = nine.getContentRect(w);
        // An 8-pixel frame comes off every side: 10 + 8 = 18, 100 - 16 = 84 and 50 - 16 = 34.
        assertEquals(18, content.left);
        assertEquals(28, content.top);
        assertEquals(84, content.width);
        assertEquals(34, content.height);

        FrameRenderer bar = new FrameRenderer();
        bar.setSprites(ImageLoader.createSprite(ImageLoader.load("/resultBox.png"), 3, 1), null);
        // A 3x1 cut has no top or bottom pieces, so only width is taken off.
        assertEquals(20, bar.getInsets(w).width);
        assertEquals(0, bar.getInsets(w).height);

        Image canvas = Image.createImage(40, 40);
        FrameRenderer fill = new FrameRenderer();
        // The first colour, -1, means no fill without focus; the second is used once touchActive
        // is set.
        fill.setFillColors(-1, 0x0000ff);
        KeyControlWidget plain = new KeyControlWidget(fill);
        plain.setBounds(new Rect(0, 0, 40, 40));
        fill.paint(canvas.getGraphics(), plain.bounds, plain);
        assertEquals("no fill", 0xffffff, pixel(canvas, 5, 5));
        plain.touchActive = true;
        fill.paint(canvas.getGraphics(), plain.bounds, plain);
        assertEquals("the focused fill", 0x0000ff, pixel(canvas, 5, 5));
    }

    @Test
    public void textLayoutWrapsWordsToTheWidthAndSwitchesStyleByName() {
        TextItem style = new TextItem();
        style.font = MainController.defaultFont == null ? javax.microedition.lcdui.Font.getDefaultFont()
                : MainController.defaultFont;
        TextLayout layout = new TextLayout();
        // {R1} in the text switches the words after it to this style.
        layout.styles.put("R1", style);
        layout.spaceWidth = style.font.charWidth(' ');
        // The width fits "wide words" exactly, so "wrap here" moves to a second line.
        int width = style.font.stringWidth("wide words");
        Vector lines = layout.layout("{R1} wide words wrap here", new Rect(5, 7, width, 100));
        assertEquals(2, lines.size());
        KeyControlWidget second = (KeyControlWidget) lines.elementAt(1);
        assertEquals("wrap here", second.target);
        assertSame(style, second.getTheme());
        // Lines stack down from the rect's top of 7, one font height each.
        assertEquals(7 + style.font.getHeight(), second.bounds.top);
    }

    @Test
    public void keyControlWidgetSelectsOnPressOnlyAndArrowsMoveTheFocus() {
        WidgetSlots parent = new WidgetSlots(null, null);
        KeyControlWidget a = new KeyControlWidget(null, true);
        KeyControlWidget b = new KeyControlWidget(null, true);
        parent.addChild(a);
        parent.addChild(b);
        int[] selects = new int[1];
        // Code 0 adds 1 and any other code adds 100, so a total of 1 proves exactly one select
        // with code 0.
        a.setListener(event -> selects[0] += event.code == 0 ? 1 : 100);
        // Event type 1 is not handled, while type 0 with key 5 selects.
        assertFalse(a.handleKey((short) 1, 0, Canvas.FIRE));
        assertTrue(a.handleKey((short) 0, Canvas.KEY_NUM5, 0));
        assertEquals(1, selects[0]);
        // RIGHT moves focus from a to its sibling b, and UP moves it back.
        a.handleKey((short) 0, 0, Canvas.RIGHT);
        assertSame(b, parent.focused);
        b.handleKey((short) 0, 0, Canvas.UP);
        assertSame(a, parent.focused);

        // Runs of delimiters, and delimiters at either end, yield no empty tokens.
        Tokenizer words = new Tokenizer("  one,,two ", " ,");
        assertEquals("one", words.nextToken());
        assertEquals("two", words.nextToken());
        assertFalse(words.hasMoreTokens());
    }
}
