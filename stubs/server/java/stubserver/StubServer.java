/*
 * Stand-in for the outside servers the app calls, which cannot be reached here: the baseball
 * statistics servers (mlb.mlb.com, mlb.com, m.mlb.com), the counter service of
 * Utils.getCounterUrl (counter.sellanix.com) and count.io (the promo keys). It listens on
 * 127.0.0.1:80; stubs/hosts maps those host names to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts).
 * Every answer is computed from the small data set in stubs/server/data (games dated from the
 * server's today) and the request's parameters. Written from the app's own requests and parsers.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTTP server. {@link #start()} starts it once per JVM (later calls return the running one);
 * {@link #main} runs it alone. System properties: stubserver.data (data folder, default
 * stubs/server/data), stubserver.port (default 80).
 */
public final class StubServer {

    static final Pattern GDCROSS = Pattern.compile("/gdcross/components/game/mlb/year_(\\d{4})/month_(\\d{2})/day_(\\d{2})/"
            + "(games\\.json|(gid_\\w+)/(players\\.xml|gamecenter\\.xml|inning/inning_all\\.xml|inning/inning_Scores\\.xml))");

    private static StubServer running;

    /** counter.sellanix.com counters by key; count.io keys of your_namespace (none set at start). */
    public final Map<String, Integer> counters = new ConcurrentHashMap<>();
    public final Map<String, Integer> counts = new ConcurrentHashMap<>();

    private final Data data;
    private final HttpServer server;
    private final ExecutorService pool;

    private StubServer(int port) throws IOException {
        data = new Data(Data.dir());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer(Integer.getInteger("stubserver.port", 80));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (StubServer.class) {
            server.stop(0);
            pool.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stubserver: listening on 127.0.0.1:" + Integer.getInteger("stubserver.port", 80) + ", data " + Data.dir().toAbsolutePath());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json";
        String body;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Map<String, List<String>> q = query(uri.getRawQuery());
            // Every request dates its answers from this server's own clock, so game dates, gid
            // paths and seasons move with the calendar instead of following any real schedule.
            Answers a = new Answers(data, LocalDate.now());
            body = null;
            if (host.equals("mlb.mlb.com") || host.equals("mlb.com")) {
                Matcher m = GDCROSS.matcher(path);
                if (m.matches()) {
                    LocalDate date = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
                    Data.Game g = m.group(5) == null ? null : a.game(date, m.group(5));
                    type = m.group(4).endsWith(".json") ? type : "text/xml";
                    body = m.group(5) == null ? a.dayGames(date)
                            : g == null ? null
                            : m.group(6).equals("players.xml") ? a.playersXml(g)
                            : m.group(6).equals("gamecenter.xml") ? a.gamecenterXml(g)
                            : a.inningXml(g, m.group(6).endsWith("Scores.xml"));
                } else if (path.equals("/lookup/json/named.standings_schedule_date.bam")) {
                    body = a.standings(q);
                } else if (path.equals("/fantasylookup/json/named.wsfb_news_injury.bam")) {
                    body = a.injuries();
                } else if (path.equals("/lookup/json/named.team_hitting_season_leader_master.bam")) {
                    body = a.teamHitting(q);
                } else if (path.equals("/lookup/json/named.sport_pitching_composed.bam")) {
                    body = a.pitching(q);
                } else if (path.equals("/lookup/json/named.sport_hitting_composed.bam")) {
                    body = a.hitting(q);
                } else if (path.equals("/lookup/json/named.schedule_team_sponsors.bam")) {
                    body = a.schedule(q);
                } else if (path.startsWith("/partnerxml/gen/news/rss/") && path.endsWith(".xml")) {
                    type = "application/rss+xml";
                    body = a.news(path.substring("/partnerxml/gen/news/rss/".length(), path.length() - 4));
                }
            } else if (host.equals("m.mlb.com") && path.startsWith("/news/article/")) {
                type = "text/html";
                body = a.article(path.substring("/news/article/".length()));
            } else if (host.equals("counter.sellanix.com") && path.matches("/(get|hit)/[^/]+")) {
                String key = path.substring(5);
                int n = path.startsWith("/hit/") ? counters.merge(key, 1, Integer::sum) : counters.getOrDefault(key, 0);
                body = Answers.json(Answers.obj("Value", (long) n));
            } else if (host.equals("count.io") && path.matches("/vb/your_namespace/[^/]+/?")) {
                String key = path.substring("/vb/your_namespace/".length()).replace("/", "");
                body = Answers.json(Answers.obj("count", (long) counts.getOrDefault(key, 0)));
            }
            if (body == null) {
                status = 404;
                type = "text/plain";
                body = "Not found\n";
            }
        } catch (RuntimeException bad) {
            // A missing or malformed parameter (number, date).
            status = 400;
            type = "text/plain";
            body = "Bad request: " + bad + "\n";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query parameters in order, decoded (%27 or a raw '), values stripped of their quotes. */
    static Map<String, List<String>> query(String raw) throws UnsupportedEncodingException {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String val = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            q.computeIfAbsent(key, k -> new ArrayList<>()).add(val.replaceAll("^'|'$", ""));
        }
        return q;
    }
}
