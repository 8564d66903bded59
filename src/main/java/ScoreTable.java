/*
 * Keeps the local score table and the player's ids and name in a Vector, saved and restored
 * through write and read in one fixed field order. writeDefaults produces the same layout for an
 * empty state. Ranks are never stored; getEntriesForGame assigns them when called.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The local score table and the player's own data: playerId is the id the score server gave,
 * playerName the last name typed.
 */
public final class ScoreTable implements Persistable {
    public int playerId;
    public int facebookId;
    public int googleId;
    public String playerName = "";
    private Vector entries = new Vector();

    /**
     * The game's entries, highest score first, ranked from 1.
     */
    public Vector getEntriesForGame(int game) {
        Vector result = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            ScoreEntry e = (ScoreEntry) entries.elementAt(i);
            if (e.gameId == game) {
                // Sets rank on the stored entry objects themselves, counting only this game's
                // entries in stored order. So "highest first" holds only if every entry went in
                // through addEntry with ranked set.
                e.rank = result.size() + 1;
                result.addElement(e);
            }
        }
        return result;
    }

    /**
     * With ranked set, the entry goes before the first lower score; otherwise it is appended.
     */
    public void addEntry(ScoreEntry entry, boolean ranked) {
        // Appending is the default. With scores 50, 30, 30, adding 40 ranked lands at index 1.
        // Adding 30 ranked finds no lower score and is appended, so equal scores keep their
        // earlier place.
        int at = entries.size();
        if (ranked) {
            for (int i = 0; i < entries.size(); i++) {
                if (((ScoreEntry) entries.elementAt(i)).scoreValue < entry.scoreValue) {
                    at = i;
                    break;
                }
            }
        }
        entries.insertElementAt(entry, at);
    }

    /**
     * read must consume the fields in exactly this order. rank is not written.
     */
    public void write(DataOutputStream output) throws IOException {
        output.writeInt(playerId);
        output.writeInt(facebookId);
        output.writeInt(googleId);
        output.writeUTF(playerName);
        output.writeInt(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            ScoreEntry e = (ScoreEntry) entries.elementAt(i);
            output.writeInt(e.gameId);
            output.writeInt(e.scoreValue);
            output.writeUTF(e.userName);
            output.writeInt(e.facebookId);
            output.writeInt(e.googleId);
        }
    }

    public void read(DataInputStream input) throws IOException {
        playerId = input.readInt();
        facebookId = input.readInt();
        googleId = input.readInt();
        playerName = input.readUTF();
        entries = new Vector();
        // The count comes first; a count of zero or less leaves the table empty.
        for (int n = input.readInt(); n > 0; n--) {
            ScoreEntry e = new ScoreEntry();
            e.gameId = input.readInt();
            e.scoreValue = input.readInt();
            e.userName = input.readUTF();
            e.facebookId = input.readInt();
            e.googleId = input.readInt();
            entries.addElement(e);
        }
    }

    /**
     * Mirrors write for an empty table: three zero ids, an empty name and an entry count of 0.
     */
    public void writeDefaults(DataOutputStream output) throws IOException {
        output.writeInt(0);
        output.writeInt(0);
        output.writeInt(0);
        output.writeUTF("");
        output.writeInt(0);
    }
}
