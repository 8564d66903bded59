import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The strings of one resource file: UTF-8, one string a line, numbered from 0.
 */
public final class TextBundle {
    private Vector texts = new Vector();

    public TextBundle(MIDlet midlet, String path) {
        try {
            String all = readText(midlet.getClass().getResourceAsStream(path));
            for (int start = 0, end; start < all.length(); start = end + 1) {
                end = all.indexOf('\n', start);
                if (end == -1) {
                    end = all.length();
                }
                String line = all.substring(start, end);
                texts.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            bytes.write(b);
        }
        in.close();
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /**
     * An index past the last string gives "".
     */
    public String getText(int index) {
        return index < texts.size() ? (String) texts.elementAt(index) : "";
    }
}
