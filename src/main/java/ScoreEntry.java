/**
 * One row of a score table.
 */
public final class ScoreEntry {
    public int gameId;
    public int rank;
    public int scoreValue;
    public String userName = "";
    public int facebookId;
    public int googleId;
}
