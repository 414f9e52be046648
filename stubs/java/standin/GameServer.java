/*
 * Stand-in for the game's servers (puzzle-service, wordgallows, word-puzzle-api, games.example
 * in-house list, ad config): a plain local HTTP server that the app reaches through the JVM's
 * http.proxyHost/http.proxyPort; not the real server.
 *
 * Requests arrive proxy-style ("POST http://host/path?json=%7B...%7D HTTP/1.1"). The app URL-encodes
 * its json parameter, but a URL may carry unencoded JSON before it (the ad-config URL does), so the
 * request line is read by hand on a plain ServerSocket. Answers
 * are built from this server's state (stored games, push tokens) and its data folder, given by the
 * system property "standin.data" (default "stubs/server", relative to the project root): settings,
 * themes and word lists, the dictionary, the other-games list and its images.
 * It uses org.json, so it runs where android-all is on the classpath (the Robolectric test JVM).
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    /** Push tokens (the "pin" of every iphonepin_insert received), in arrival order. */
    public final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    /** Stored games: user (fb_sig_user, "guest" when absent) -> gid -> {gid, score, elapsed, matched_unmatched_keys, attempts_left}. */
    public final Map<String, Map<String, JSONObject>> savedGames = new ConcurrentHashMap<String, Map<String, JSONObject>>();
    /** One line per request: "METHOD host/path action" (action "-" when there is none). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The JSON of every request that carried one, in arrival order. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Settings read from settings.properties. */
    public final Properties settings = new Properties();

    private final File dataDir;
    private final JSONArray themeList = new JSONArray();                 // [{id, name}]
    private final Map<String, JSONObject> themeGames = new LinkedHashMap<String, JSONObject>(); // id -> {themeid, levels}
    private final JSONArray otherGames;
    private final JSONObject dictionary;
    private final ServerSocket socket;
    private final Thread acceptThread;

    public static GameServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("standin.data", "stubs/server")));
    }

    public static GameServer start(int port, File dataDir) throws IOException {
        return new GameServer(port, dataDir);
    }

    private GameServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader r = Files.newBufferedReader(file("settings.properties").toPath(), StandardCharsets.UTF_8)) {
            settings.load(r);
        }
        try {
            loadThemes();
            otherGames = new JSONArray(read("other-games.json"));
            dictionary = new JSONObject(read("dictionary.json"));
        } catch (JSONException e) {
            throw new IOException("bad data file in " + dataDir + ": " + e.getMessage(), e);
        }
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptThread = new Thread(this::acceptLoop, "standin-GameServer-" + socket.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /** A copy of the games stored for a user (empty when none). */
    public List<JSONObject> gamesOf(String user) {
        Map<String, JSONObject> games = savedGames.get(user);
        if (games == null) return new ArrayList<JSONObject>();
        synchronized (games) {
            return new ArrayList<JSONObject>(games.values());
        }
    }

    public static void main(String[] args) throws Exception {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("GameServer listening on 127.0.0.1:" + server.getPort());
        server.acceptThread.join();
    }

    // ---- data ----

    private File file(String name) throws IOException {
        File f = new File(dataDir, name);
        if (!f.isFile()) throw new IOException("stand-in server data file missing: " + f.getAbsolutePath());
        return f;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    /** Themes from themes.json; each theme's word list is split in order into its levels. */
    private void loadThemes() throws IOException, JSONException {
        String[] levelNames = settings.getProperty("levels", "Quick,Easy,Tough,Champ").split(",");
        int perLevel = Integer.parseInt(settings.getProperty("games_per_level", "60").trim());
        JSONArray themes = new JSONArray(read("themes.json"));
        for (int t = 0; t < themes.length(); t++) {
            JSONObject theme = themes.getJSONObject(t);
            String id = theme.getString("id");
            List<String> words = new ArrayList<String>();
            for (String line : Files.readAllLines(file(theme.getString("words")).toPath(), StandardCharsets.UTF_8)) {
                String w = line.trim().toUpperCase(Locale.ROOT);
                if (w.isEmpty() || w.startsWith("#")) continue;
                if (!w.matches("[A-Z]{4,10}")) throw new IOException("bad word '" + w + "' in " + theme.getString("words"));
                words.add(w);
            }
            if (words.size() < levelNames.length * perLevel)
                throw new IOException(theme.getString("words") + " has " + words.size() + " words, needs " + levelNames.length * perLevel);
            int gid = theme.getInt("firstgid");
            JSONArray levels = new JSONArray();
            for (int l = 0; l < levelNames.length; l++) {
                JSONArray games = new JSONArray();
                for (int g = 0; g < perLevel; g++) {
                    games.put(new JSONObject().put("gid", String.valueOf(gid++)).put("valword", words.get(l * perLevel + g)));
                }
                levels.put(new JSONObject().put("lvlid", String.valueOf(l + 1)).put("lvlname", levelNames[l].trim()).put("games", games));
            }
            themeList.put(new JSONObject().put("id", id).put("name", theme.getString("name")));
            themeGames.put(id, new JSONObject().put("themeid", id).put("levels", levels));
        }
    }

    // ---- HTTP ----

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(() -> handle(s), "standin-GameServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    private void handle(Socket s) {
        try (Socket conn = s) {
            conn.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            int sp = line.indexOf(' ');
            int ver = line.lastIndexOf(" HTTP/");
            if (sp < 0) return;
            String method = line.substring(0, sp).toUpperCase(Locale.ROOT);
            String target = line.substring(sp + 1, ver > sp ? ver : line.length());
            String host = "";
            int length = 0;
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                else if (lower.startsWith("host:")) host = h.substring(5).trim();
            }
            // Only a Content-Length body is read, so a chunked request body, which HTTP/1.1
            // servers must accept, is not decoded here and reads as empty.
            byte[] body = in.readNBytes(length);
            if (target.regionMatches(true, 0, "http://", 0, 7)) {     // proxy form: absolute URL
                int slash = target.indexOf('/', 7);
                host = slash < 0 ? target.substring(7) : target.substring(7, slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Object[] reply = answer(method, host, path, target, new String(body, StandardCharsets.UTF_8));
            String status = (String) reply[0];
            byte[] content = reply[2] instanceof byte[] ? (byte[]) reply[2] : reply[2].toString().getBytes(StandardCharsets.UTF_8);
            OutputStream out = conn.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + reply[1] + "\r\nContent-Length: " + content.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // The body goes out for every method, HEAD included, where HTTP sends none for HEAD.
            out.write(content);
            out.flush();
        } catch (Exception e) {
            // a broken connection ends only that exchange
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            buf.write(c);
        }
        if (c == -1 && buf.size() == 0) return null;
        String s = buf.toString(StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** The text of the json parameter: after the last "?json=" of the target, else a JSON body. */
    private static String jsonParam(String target, String body) {
        String text = null;
        int i = target.lastIndexOf("?json=");
        if (i < 0) i = target.lastIndexOf("&json=");
        if (i >= 0) text = target.substring(i + 6);
        else if (body.trim().startsWith("{")) text = body.trim();
        if (text == null) return null;
        if (text.startsWith("%7B") || text.startsWith("%7b") || text.contains("%22")) {
            try {
                text = URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                // keep it as it is
            }
        }
        return text;
    }

    private static Object[] json(JSONObject o) {
        return new Object[] {"200 OK", "application/json", o.toString()};
    }

    private static JSONObject failure(String error) throws JSONException {
        return new JSONObject().put("check", "Failure").put("error", error);
    }

    private Object[] answer(String method, String host, String path, String target, String body) throws Exception {
        String text = jsonParam(target, body);
        JSONObject req = null;
        if (text != null) {
            try {
                req = new JSONObject(text);
                received.add(req);
            } catch (JSONException e) {
                req = null;
            }
        }
        String action = req == null ? "-" : req.optString("action", "-");
        requests.add(method + " " + host + path + " " + action);
        if (path.endsWith("/dictionary_search.php")) return json(dictionarySearch(req));
        if (req == null) {
            if (path.startsWith("/images/")) {
                String name = path.substring(8);
                File f = new File(new File(dataDir, "images"), name);
                if (!name.contains("/") && f.isFile()) {
                    // PNGs go out as image/x-png by default (settings: image_content_type): on a plain JVM
                    // URL.getContent() turns image/png into an ImageProducer, while GameAds casts it to InputStream.
                    String type = name.endsWith(".png") ? settings.getProperty("image_content_type", "image/x-png").trim() : "application/octet-stream";
                    return new Object[] {"200 OK", type, Files.readAllBytes(f.toPath())};
                }
            }
            if ("GET".equals(method)) return new Object[] {"404 Not Found", "text/plain", "not found: " + path};
            return json(failure(text == null ? "no json" : "bad json"));
        }
        switch (action) {
            case "getthemes":
                return json(new JSONObject().put("check", "Success").put("themes", themeList));
            case "getgames":
                return json(getGames(req));
            case "updategames":
                return json(updateGames(req));
            case "iphonepin_insert": {
                String pin = req.optString("pin", "").trim();
                if (pin.isEmpty()) return json(failure("no pin"));
                tokens.add(pin);
                return json(new JSONObject().put("check", "Success"));
            }
            case "allgames":
                return json(new JSONObject().put("check", "Success").put("games", otherGames));
            case "adsdisplay": {
                JSONObject vendors = new JSONObject();
                for (String v : new String[] {"ADMOB", "AMAZONAD", "FB", "MIL"})
                    vendors.put(v, Double.parseDouble(settings.getProperty(v, "0").trim()));
                return json(new JSONObject().put("check", "Success")
                        .put("format", new JSONObject().put("screen_count", Integer.parseInt(settings.getProperty("screen_count", "5").trim())))
                        .put("vendors", vendors));
            }
            default:
                return json(failure("unknown action"));
        }
    }

    private JSONObject getGames(JSONObject req) throws JSONException {
        JSONArray ids = req.optJSONArray("themeids");
        JSONArray themes = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject theme = themeGames.get(ids.optString(i).trim());
            if (theme != null) themes.put(theme);
        }
        if (themes.length() == 0) return failure("unknown themes");
        return new JSONObject().put("check", "Success").put("themes", themes);
    }

    /** Stores (replaces by gid) every game of the request for its user; with sync "1" answers all the user's games. */
    private JSONObject updateGames(JSONObject req) throws JSONException {
        String user = req.optString("fb_sig_user", "").trim();
        if (user.isEmpty()) user = "guest";
        JSONArray games = req.optJSONArray("games");
        if (games == null) return failure("no games");
        List<JSONObject> parsed = new ArrayList<JSONObject>();
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.optJSONObject(i);
            try {
                String gid = g.getString("gid").trim();
                if (!gid.matches("[0-9]{1,9}")) throw new NumberFormatException(gid);
                parsed.add(new JSONObject().put("gid", gid).put("score", g.optString("score", "0"))
                        .put("elapsed", String.valueOf(Integer.parseInt(g.optString("elapsed", "0").trim())))
                        .put("matched_unmatched_keys", g.optString("matched_unmatched_keys", ""))
                        .put("attempts_left", Integer.parseInt(g.optString("attempts_left", "0").trim())));
            } catch (RuntimeException | JSONException e) {
                return failure("bad game at index " + i);
            }
        }
        Map<String, JSONObject> stored = savedGames.computeIfAbsent(user, u -> Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>()));
        for (JSONObject g : parsed) stored.put(g.getString("gid"), g);
        JSONObject reply = new JSONObject().put("check", "Success");
        if ("1".equals(req.optString("sync"))) reply.put("games", new JSONArray(gamesOf(user)));
        return reply;
    }

    /** The board's dictionary: {"err":"0","meaning":{WORD:[{"description":..}]}} or {"err":"1"} for a word not in the list. */
    private JSONObject dictionarySearch(JSONObject req) throws JSONException {
        String word = req == null ? "" : req.optString("word", "");
        JSONArray meanings = dictionary.optJSONArray(word.trim().toUpperCase(Locale.ROOT));
        if (meanings == null || meanings.length() == 0) return new JSONObject().put("err", "1").put("msg", "word not found");
        JSONArray list = new JSONArray();
        for (int i = 0; i < meanings.length(); i++) list.put(new JSONObject().put("description", meanings.getString(i)));
        return new JSONObject().put("err", "0").put("meaning", new JSONObject().put(word, list));
    }
}
