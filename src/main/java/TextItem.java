/*
 * Draws a widget's frame and, for KeyControlWidget items, its target. Strings are wrapped and
 * centred in the widget's bounds, images are centred, and sprites sit at the top-left corner. Text
 * uses the custom font for the current state when it is set, otherwise the system font and colors;
 * index 1 is chosen while the item is touched or attached, index 0 otherwise. getInsets measures
 * the same target with the index-0 font and adds the frame's own insets. The item field is shared
 * by paint and getInsets, and each overwrites it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 文本项渲染器
 */
public final class TextItem extends FrameRenderer {
  public Font font;
  public CustomFont[] fonts = null;  //自定义字体
  /**
   * Index 0 is the normal color and 1 the touched or attached one, matching the font index.
   */
  public int[] colors = { 0xffffff, 0xffffff };  // default: white
  /**
   * Holds the last widget seen by paint or getInsets.
   */
  private KeyControlWidget item = null;

  /**
   * 换行文本
   */
  public static Vector wrapText(CustomFont font, int width, String str) {
    // Greedy wrap: words split on spaces are joined while the measured line fits width. With width
    // 50, if "ab cd" measures 40 and "ab cd ef" measures 60, the result is "ab cd" then "ef". A
    // word wider than width still gets its own line. Returns null when the string has no words.
    Vector lines = null;
    Tokenizer tok = new Tokenizer(str, " ");
    String line = null, word, nextLine;

    line = "";
    while (tok.hasMoreTokens()){
      word = tok.nextToken();
      if (line == "") {
        line = word;
        continue;
      }
      nextLine = line + ' ' + word;
      if (font.stringWidth(nextLine.toCharArray()) <= width) {
        line = nextLine;
        continue;
      }

      if (lines == null) {
        lines = new Vector();
      }
      lines.addElement(line);
      line = word;
    }
    if (line != "") {
      if (lines == null) {
        lines = new Vector();
      }
      lines.addElement(line);
    }

    return lines;
  }

  /**
   * 换行文本
   */
  public static Vector wrapText(Font font, int width, String str) {
    // Same greedy wrap as the CustomFont version, measured with the system font.
    Vector lines = null;
    Tokenizer tok = new Tokenizer(str, " ");
    String line = null, word, nextLine;

    line = "";
    while (tok.hasMoreTokens()){
      word = tok.nextToken();
      if (line == "") {
        line = word;
        continue;
      }
      nextLine = line + ' ' + word;
      if (font.stringWidth(nextLine) <= width) {
        line = nextLine;
        continue;
      }

      if (lines == null) {
        lines = new Vector();
      }
      lines.addElement(line);
      line = word;
    }
    if (line != "") {
      if (lines == null) {
        lines = new Vector();
      }
      lines.addElement(line);
    }
    return lines;
  }

  public final void paint(Graphics g, Rect rect, Widget widget) {
    // The clip is set before the frame paints, so both the frame and its content are cut to rect.
    g.setClip(   rect.left, rect.top, rect.width, rect.height);
    super.paint(g, rect, widget);
    boolean isPressed = true;
    Vector lines;
    int lineCount;

    // Other widgets get only the frame.
    if (!(widget instanceof KeyControlWidget)) {
      return;
    }
    item = (KeyControlWidget) widget;
    // Selects index 1 of fonts and colors while the item is touched or attached.
    isPressed = item.touchActive || item.isAttached();
    if (item.target instanceof String) {
      String str = (String) item.target;
      // The custom font is used only if the one for the current state is set. Otherwise the system
      // font is tried.
      if (fonts != null && fonts[isPressed ? 1 : 0] != null) {
        CustomFont font = fonts[isPressed ? 1 : 0];
        // The lines are centred vertically as a block. With font height 12, three lines and centerY
        // 100, the line tops are 82, 94 and 106.
        lines = wrapText(font, widget.bounds.width, str);
        lineCount = lines == null ? 0 : lines.size();
        for (int i = 0; i < lineCount; i++) {
          font.drawChars(g,
            ((String)lines.elementAt(i)).toCharArray(),
            widget.bounds.getCenterX(),
            widget.bounds.getCenterY() - (font.height * lineCount) / 2 + i * font.height,
            Graphics.TOP | Graphics.HCENTER);
        }
      } else if (this.font != null) {
        g.setFont(this.font);
        // Colors apply only on this system-font path.
        g.setColor(this.colors[isPressed ? 1 : 0]);
        lines = wrapText(this.font, widget.bounds.width, str);
        lineCount = lines == null ? 0 : lines.size();
        for (int i = 0; i < lineCount; i++) {
          String line = (String)lines.elementAt(i);
          // Same block centring as the custom-font branch, using the system font's height.
          g.drawString(line, widget.bounds.getCenterX(),
                        widget.bounds.getCenterY() + i * this.font.getHeight() - (this.font.getHeight() * lineCount) / 2,
                        Graphics.TOP | Graphics.HCENTER);
        }
      }
    } else if (item.target instanceof Image) {
      Image img = (Image) item.target;
      g.drawImage(img,
                    widget.bounds.getCenterX(),
                    widget.bounds.getCenterY(),
                    Graphics.VCENTER | Graphics.HCENTER);
    } else if (item.target instanceof Sprite) {
      Sprite spr = (Sprite) item.target;
      // Sprites are placed at the top-left corner, not centred like images.
      spr.setPosition( widget.bounds.left, widget.bounds.top );
      spr.paint( g );
    }
  }

  public final void setTextColors(int normal, int focused) {
    colors[0] = normal;
    colors[1] = focused;
  }

  /**
   * 设置字体
   */
  public final void setFonts(CustomFont btnFont, CustomFont selectedBtnFont) {
    if (fonts == null) {
      fonts = new CustomFont[2];
    }

    //普通按钮字体
    fonts[0] = btnFont;
    //选中按钮字体
    fonts[1] = selectedBtnFont;
  }

  public final Rect getInsets(Widget widget) {
    int width = 0, height = 0;

    Rect superInsets;

    if (!(widget instanceof KeyControlWidget)) {
      // A widget that is not a KeyControlWidget gets zero size.
      return new Rect(0,0,0,0);
    }

    item = (KeyControlWidget) widget;

    if (item.target instanceof String) {
      // Measures with the normal-state font even when paint would use the touched one.
      if (fonts != null && fonts[0] != null) {
        width += fonts[0].stringWidth(((String) item.target).toCharArray());
        height += fonts[0].height;
      } else if (font != null) {
        width += font.stringWidth((String) item.target);
        height += font.getHeight();
      }
    } else if (item.target instanceof Image) {
      Image img = (Image) item.target;
      width += img.getWidth();
      height += img.getHeight();
    } else if (item.target instanceof Sprite) {
      Sprite s = (Sprite) item.target;
      width += s.getWidth();
      height += s.getHeight();
    }

    //奇数宽度补齐为偶数
    width += (width % 2 == 1) ? 1 : 0;

    superInsets = super.getInsets(widget);
    // Only the width and height of the frame's insets are added. The returned rectangle always
    // starts at 0,0.
    return new Rect(0, 0, width + superInsets.width, height + superInsets.height);
  }
}
