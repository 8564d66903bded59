import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the online score server at the address in the application property Scores-URL.
 * Requests and answers are UTF-8 text, one value or one tab-separated row a line. Every failure
 * throws, so callers can fall back to the local table.
 */
public final class ScoreClient {
    public int playerId;

    private static String request(String path, String body) throws IOException {
        String base = App.instance.getAppProperty("Scores-URL");
        if (base == null) {
            throw new IOException("no score server");
        }
        HttpConnection c = (HttpConnection) Connector.open(base + path);
        try {
            if (body != null) {
                c.setRequestMethod(HttpConnection.POST);
                byte[] data = body.getBytes("UTF-8");
                c.setRequestProperty("Content-Length", String.valueOf(data.length));
                OutputStream out = c.openOutputStream();
                out.write(data);
                out.close();
            }
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            return TextBundle.readText(c.openInputStream());
        } finally {
            c.close();
        }
    }

    /**
     * Parses "rank TAB score TAB name" rows.
     */
    private static Vector parseRows(String text, int game) {
        Vector rows = new Vector();
        Tokenizer lines = new Tokenizer(text, "\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken();
            int a = line.indexOf('\t');
            int b = line.indexOf('\t', a + 1);
            ScoreEntry e = new ScoreEntry();
            e.gameId = game;
            e.rank = Integer.parseInt(line.substring(0, a));
            e.scoreValue = Integer.parseInt(line.substring(a + 1, b));
            e.userName = line.substring(b + 1);
            rows.addElement(e);
        }
        return rows;
    }

    /**
     * Submits the entry; the server answers with the player id, a new one when playerId is 0.
     */
    public void submit(ScoreEntry entry) throws IOException {
        String answer = request("/submit", playerId + "\n" + entry.gameId + "\n" + entry.scoreValue + "\n"
                + entry.userName + "\n");
        playerId = Integer.parseInt(answer.trim());
    }

    /**
     * The game's table for the last hours, or all time when hours is 0.
     */
    public Vector getScores(int game, int hours) throws IOException {
        return parseRows(request("/scores?game=" + game + "&hours=" + hours, null), game);
    }

    /**
     * This player's best entry in that table, or null when there is none.
     */
    public ScoreEntry fetchDeviceBestScore(int game, int hours) throws IOException {
        Vector rows = parseRows(request("/best?player=" + playerId + "&game=" + game + "&hours=" + hours, null), game);
        return rows.size() == 0 ? null : (ScoreEntry) rows.elementAt(0);
    }
}
