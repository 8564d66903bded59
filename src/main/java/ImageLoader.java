import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageLoader {
    /**
     * Returns null when the image cannot be read.
     */
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Cuts the image into cols x rows frames of equal size.
     */
    public static Sprite createSprite(Image image, int cols, int rows) {
        return new Sprite(image, image.getWidth() / cols, image.getHeight() / rows);
    }
}
