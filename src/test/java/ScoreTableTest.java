/*
 * Tests ScoreTable on its own. Entries for several games come back per game, best score first and
 * ranked from 1. The player id, name and entries survive write then read. writeDefaults reads back
 * as an empty name and no entries.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

public class ScoreTableTest {
    private static ScoreEntry entry(int game, int score, String name) {
        ScoreEntry e = new ScoreEntry();
        e.gameId = game;
        e.scoreValue = score;
        e.userName = name;
        return e;
    }

    @Test
    public void entriesAreRankedByScoreWithinTheirGame() {
        ScoreTable table = new ScoreTable();
        // Game 2's entry is mixed in with game 1's to show that it is filtered out.
        table.addEntry(entry(1, 100, "a"), true);
        table.addEntry(entry(2, 500, "b"), true);
        table.addEntry(entry(1, 300, "c"), true);
        table.addEntry(entry(1, 200, "d"), true);
        Vector game1 = table.getEntriesForGame(1);
        assertEquals(3, game1.size());
        // Scores 300, 200 and 100 give c, d, a with ranks 1, 2, 3.
        String[] names = { "c", "d", "a" };
        for (int i = 0; i < 3; i++) {
            ScoreEntry e = (ScoreEntry) game1.elementAt(i);
            assertEquals(names[i], e.userName);
            assertEquals(i + 1, e.rank);
        }
        // A game with no entries gives an empty Vector.
        assertEquals(0, table.getEntriesForGame(3).size());
    }

    @Test
    public void theTableAndThePlayerReadBackAsWrittenAndDefaultsReadAsEmpty() throws Exception {
        ScoreTable table = new ScoreTable();
        table.playerId = 7;
        table.playerName = "name";
        table.addEntry(entry(2, 150, "x"), true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        table.write(new DataOutputStream(bytes));
        ScoreTable copy = new ScoreTable();
        copy.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(7, copy.playerId);
        assertEquals("name", copy.playerName);
        assertEquals(150, ((ScoreEntry) copy.getEntriesForGame(2).elementAt(0)).scoreValue);

        // reset reuses the buffer; copy already holds an entry for game 2, and after this read it
        // has none, so read replaces earlier content.
        bytes.reset();
        table.writeDefaults(new DataOutputStream(bytes));
        copy.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("", copy.playerName);
        assertEquals(0, copy.getEntriesForGame(2).size());
    }
}
