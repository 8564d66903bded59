/**
 * Splits a string at any of the delimiter characters; empty tokens are skipped.
 */
public final class Tokenizer {
    private String text;
    private String delimiters;
    private int position = 0;

    public Tokenizer(String text, String delimiters) {
        this.text = text;
        this.delimiters = delimiters;
    }

    /**
     * Both hasMoreTokens and nextToken call this first, so leading or repeated delimiters never
     * yield an empty token.
     */
    private void skipDelimiters() {
        while (position < text.length() && delimiters.indexOf(text.charAt(position)) != -1) {
            position++;
        }
    }

    public boolean hasMoreTokens() {
        skipDelimiters();
        return position < text.length();
    }

    /**
     * "a  b" split on a space gives "a", then "b". With nothing left, it returns "".
     */
    public String nextToken() {
        skipDelimiters();
        int start = position;
        while (position < text.length() && delimiters.indexOf(text.charAt(position)) == -1) {
            position++;
        }
        return text.substring(start, position);
    }
}
