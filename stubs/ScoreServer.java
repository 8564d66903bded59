/*
 * Stand-in for the game's online score server, which is not part of this project: a small HTTP
 * server on loopback that keeps the submitted scores in memory. It answers the three calls that
 * ScoreClient makes:
 *   POST /submit  body "player\ngame\nscore\nname\n" -> the player id (a new one for player 0)
 *   GET  /scores?game=G&hours=H                    -> "rank\tscore\tname" rows, best first
 *   GET  /best?player=P&game=G&hours=H             -> that player's best row, or nothing
 * hours 0 means all time. Start it with: java stubs/ScoreServer.java [port] (default 8765).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
    private static final class Score {
        int player;
        int game;
        int value;
        String name;
        long time;
    }

    private final List<Score> scores = new ArrayList<>();
    private int lastPlayer = 0;

    public static HttpServer start(int port) throws IOException {
        ScoreServer state = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> state.handle(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("score server on http://localhost:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/submit") && exchange.getRequestMethod().equals("POST")) {
                answer = submit(read(exchange.getRequestBody()).split("\n"));
            } else if (path.equals("/scores")) {
                answer = rows(table(query), null);
            } else if (path.equals("/best")) {
                answer = rows(table(query), Integer.parseInt(query.get("player")));
            } else {
                status = 404;
                answer = "";
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = "";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String submit(String[] lines) {
        Score s = new Score();
        s.player = Integer.parseInt(lines[0].trim());
        if (s.player == 0) {
            s.player = ++lastPlayer;
        }
        s.game = Integer.parseInt(lines[1].trim());
        s.value = Integer.parseInt(lines[2].trim());
        s.name = lines.length > 3 ? lines[3] : "";
        s.time = System.currentTimeMillis();
        scores.add(s);
        return String.valueOf(s.player);
    }

    /**
     * The game's scores within the time window, best first.
     */
    private List<Score> table(Map<String, String> query) {
        int game = Integer.parseInt(query.get("game"));
        long hours = Long.parseLong(query.get("hours"));
        long since = hours == 0 ? Long.MIN_VALUE : System.currentTimeMillis() - hours * 3600000L;
        List<Score> table = new ArrayList<>();
        for (Score s : scores) {
            if (s.game == game && s.time >= since) {
                table.add(s);
            }
        }
        table.sort((a, b) -> b.value - a.value);
        return table;
    }

    /**
     * All rows, or only the best row of one player when player is given.
     */
    private static String rows(List<Score> table, Integer player) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < table.size(); i++) {
            Score s = table.get(i);
            if (player == null || s.player == player) {
                out.append(i + 1).append('\t').append(s.value).append('\t').append(s.name).append('\n');
                if (player != null) {
                    break;
                }
            }
        }
        return out.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }
}
