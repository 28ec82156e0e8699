/*
 * Stand-in for the game's server, which can't be had here: a small HTTP server on the JDK's com.sun.net.httpserver.
 * The game reaches it through the standard HTTP proxy setting (http.proxyHost / http.proxyPort), so its requests
 * arrive in absolute form for the hosts the code names, and this server routes them by the last part of the path.
 * It keeps what the game posts (players, launch fields, scores, names, ad clicks) in memory and answers from that;
 * the rest (title ads, other values, ad config, op-ad CSVs, tester ids, placeholder images) it reads from its data
 * folder (stubs/server/data): a request for X.php answers the file X.txt, any other request the file of that name.
 * Start:  java -cp target/classes server.GameServer stubs/server/data [port]   (in a JVM: GameServer.startAsProxy)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    private final File data;
    private final HttpServer http;
    // the posted fields of each player, by appName and UUID
    private final Map<String, Map<String, String>> players = new LinkedHashMap<>();
    private final List<String> clicks = new ArrayList<>();

    public GameServer(File data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on a free port and points the standard HTTP proxy setting at it. */
    public static GameServer startAsProxy(File data) throws IOException {
        GameServer server = new GameServer(data, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("game server stand-in: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of the fields stored for a player (empty if none). */
    public synchronized Map<String, String> posted(String app, String uuid) {
        return new LinkedHashMap<>(players.getOrDefault(app + " " + uuid, new LinkedHashMap<>()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        List<String[]> form = readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String app = get(form, "appName");
        String answer = null;
        switch (name) {
            case "ranking2.php":
                answer = ranking(form, player(app, get(form, "UUID")));
                break;
            case "playerDataMake.php":
                store(form, player(app, get(form, "UUID")));
                answer = readLines("testers.txt").contains(get(form, "UUID")) ? "1~" : "0~";
                break;
            case "playerDataUPDATE.php":
                store(form, player(app, get(form, "UUID")));
                answer = "1~";
                break;
            case "playerUUIDUPDATE.php":
                Map<String, String> old = players.remove(app + " " + get(form, "UUID"));
                if (old != null) {
                    player(app, get(form, "UUID_NEW")).putAll(old);
                }
                answer = "1";
                break;
            case "adClickNumSet.php":
                clicks.add(app + " " + get(form, "adName") + " " + get(form, "type"));
                answer = "1~";
                break;
        }
        byte[] body;
        File file = new File(data, name.endsWith(".php") ? name.replace(".php", ".txt") : name);
        if (answer != null) {
            body = answer.getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ranking2.php: keeps the posted score if it is the player's best, then answers best~count~rank~ and the board
    private String ranking(List<String[]> form, Map<String, String> me) {
        String scoreNo = get(form, "scoreNo");
        if ("0".equals(get(form, "stat")) && number(get(form, "score")) > number(me.get(scoreNo))) {
            me.put(scoreNo, get(form, "score"));
        }
        List<Map<String, String>> board = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> entry : players.entrySet()) {
            if (entry.getKey().startsWith(get(form, "appName") + " ") && number(entry.getValue().get(scoreNo)) > 0) {
                board.add(entry.getValue());
            }
        }
        board.sort((a, b) -> Long.compare(number(b.get(scoreNo)), number(a.get(scoreNo))));
        long best = number(me.get(scoreNo));
        int myRank = 1;
        for (Map<String, String> player : board) {
            if (number(player.get(scoreNo)) > best) {
                myRank++;
            }
        }
        StringBuilder answer = new StringBuilder(best + "~" + board.size() + "~" + myRank + "~");
        int rank = 0;
        for (int i = 0; i < board.size() && i < number(get(form, "rankingNum")); i++) {
            long score = number(board.get(i).get(scoreNo));
            if (i == 0 || score != number(board.get(i - 1).get(scoreNo))) {
                rank = i + 1;
            }
            answer.append(score).append('~').append(name(board.get(i), get(form, "nameLanguage"))).append('~').append(rank).append('~');
        }
        return answer.toString();
    }

    // the name in the asked language, else in another one, else empty
    private static String name(Map<String, String> player, String language) {
        for (String key : new String[] {language, "userNameJP", "userNameKR", "userNameEN"}) {
            String name = player.get(key);
            if (name != null && name.length() != 0) {
                return name;
            }
        }
        return "";
    }

    private Map<String, String> player(String app, String uuid) {
        return players.computeIfAbsent(app + " " + uuid, key -> new LinkedHashMap<>());
    }

    private static void store(List<String[]> form, Map<String, String> player) {
        for (String[] pair : form) {
            if (!pair[0].equals("appName") && !pair[0].equals("UUID")) {
                player.put(pair[0], pair[1]);
            }
        }
    }

    private List<String> readLines(String name) throws IOException {
        File file = new File(data, name);
        return file.isFile() ? Files.readAllLines(file.toPath()) : new ArrayList<>();
    }

    private static List<String[]> readForm(String body) {
        List<String[]> form = new ArrayList<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.add(new String[] {URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8)});
            }
        }
        return form;
    }

    private static String get(List<String[]> form, String key) {
        for (String[] pair : form) {
            if (pair[0].equals(key)) {
                return pair[1];
            }
        }
        return null;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
