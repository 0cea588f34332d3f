/*
 * Reads each CSV file of the data folder once into row maps, turning teams and players into small
 * objects, grouping plays by day and matchup, and indexing events by name. Each games(today) call
 * rebuilds the games with dates shifted from the given today, and seasons count from today's year,
 * so the answers they feed are invented rows tied to the current calendar rather than a real
 * league schedule or real statistics.
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The data set of stubs/server/data: teams, players with their season lines, games given as day
 * offsets from the server's today, their plays, injuries and play texts. Rows are kept as
 * column-name maps; games are dated on each call, so the data follows the calendar.
 */
final class Data {

    static final class Team {
        String code, id, city, name, league, venue;
    }

    static final class Player {
        String id, teamId, first, last, position;

        String name() {
            return first + " " + last;
        }
    }

    /** One game of games.csv, dated for a given today. */
    static final class Game {
        Map<String, String> row;
        LocalDate date;
        LocalDateTime timeEt;
        Team away, home;
        String status;
        String[] awayLine, homeLine;
        List<Map<String, String>> plays;

        String id() {
            return date.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "/" + away.code + "mlb-" + home.code + "mlb-1";
        }

        String gid() {
            return "gid_" + id().replace('/', '_').replace('-', '_');
        }

        boolean fin() {
            return status.equals("F");
        }

        boolean started() {
            return fin() || Arrays.asList("I", "IR", "MA", "MF").contains(status);
        }

        int runs(boolean ofHome) {
            int r = 0;
            for (String s : ofHome ? homeLine : awayLine) {
                r += s.matches("\\d+") ? Integer.parseInt(s) : 0;
            }
            return r;
        }

        String pitcher(boolean ofHome) {
            return row.get(ofHome ? "home_pitcher" : "away_pitcher");
        }
    }

    final Map<String, Team> teams = new LinkedHashMap<>();      // by code, in file order
    final Map<String, Player> players = new LinkedHashMap<>();  // by id
    final List<Map<String, String>> hitting, pitching, injuries, gameRows;
    final List<Map<String, String>> news;                        // feed items, by feed code in file order
    final Map<String, List<Map<String, String>>> plays = new HashMap<>(); // by "day,away@home"
    final Map<String, Map<String, String>> events = new HashMap<>();     // by event

    Data(Path dir) {
        for (Map<String, String> r : read(dir, "teams.csv")) {
            Team t = new Team();
            t.code = r.get("code");
            t.id = r.get("team_id");
            t.city = r.get("city");
            t.name = r.get("name");
            t.league = r.get("league_id");
            t.venue = r.get("venue");
            teams.put(t.code, t);
        }
        for (Map<String, String> r : read(dir, "players.csv")) {
            Player p = new Player();
            p.id = r.get("player_id");
            p.teamId = r.get("team_id");
            p.first = r.get("first");
            p.last = r.get("last");
            p.position = r.get("position");
            players.put(p.id, p);
        }
        hitting = read(dir, "hitting.csv");
        pitching = read(dir, "pitching.csv");
        injuries = read(dir, "injuries.csv");
        gameRows = read(dir, "games.csv");
        news = read(dir, "news.csv");
        for (Map<String, String> r : read(dir, "plays.csv")) {
            plays.computeIfAbsent(r.get("day") + "," + r.get("game"), k -> new ArrayList<>()).add(r);
        }
        for (Map<String, String> r : read(dir, "events.csv")) {
            events.put(r.get("event"), r);
        }
    }

    /** Rows of a comma-separated file with a header line; lines starting with '#' are notes. */
    static List<Map<String, String>> read(Path dir, String file) {
        try {
            List<Map<String, String>> rows = new ArrayList<>();
            String[] head = null;
            for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cells = line.split(",", -1);
                if (head == null) {
                    head = cells;
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < head.length; i++) {
                    row.put(head[i], i < cells.length ? cells[i].trim() : "");
                }
                rows.add(row);
            }
            return rows;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    static Path dir() {
        return Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
    }

    /** All games, dated from today, in file order. */
    List<Game> games(LocalDate today) {
        List<Game> list = new ArrayList<>();
        for (Map<String, String> r : gameRows) {
            Game g = new Game();
            g.row = r;
            g.date = today.plusDays(Integer.parseInt(r.get("day")));
            g.timeEt = LocalDateTime.of(g.date, LocalTime.parse(r.get("time_et")));
            g.away = teams.get(r.get("away"));
            g.home = teams.get(r.get("home"));
            g.status = r.get("status");
            g.awayLine = r.get("away_line").isEmpty() ? new String[0] : r.get("away_line").split(" ");
            g.homeLine = r.get("home_line").isEmpty() ? new String[0] : r.get("home_line").split(" ");
            List<Map<String, String>> p = new ArrayList<>(plays.getOrDefault(r.get("day") + "," + r.get("away") + "@" + r.get("home"), new ArrayList<>()));
            // At-bat order: by inning, the top half first.
            p.sort((a, b) -> Integer.parseInt(a.get("inning")) != Integer.parseInt(b.get("inning"))
                    ? Integer.parseInt(a.get("inning")) - Integer.parseInt(b.get("inning"))
                    : b.get("half").compareTo(a.get("half")));
            g.plays = p;
            list.add(g);
        }
        return list;
    }

    Team team(String id) {
        for (Team t : teams.values()) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** Season lines of a player (hitting or pitching rows) for a year and game type, by season. */
    List<Map<String, String>> lines(List<Map<String, String>> table, String playerId, int year, String type, LocalDate today) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table) {
            if (r.get("player_id").equals(playerId) && r.get("game_type").equals(type)
                    && (year == 0 || today.getYear() + Integer.parseInt(r.get("season")) == year)) {
                out.add(r);
            }
        }
        out.sort((a, b) -> Integer.parseInt(a.get("season")) - Integer.parseInt(b.get("season")));
        return out;
    }

    /** The player's current regular-season line, or null. */
    Map<String, String> current(List<Map<String, String>> table, String playerId, LocalDate today) {
        List<Map<String, String>> l = lines(table, playerId, today.getYear(), "R", today);
        return l.isEmpty() ? null : l.get(0);
    }

    boolean injured(String playerId) {
        for (Map<String, String> r : injuries) {
            if (r.get("player_id").equals(playerId)) {
                return true;
            }
        }
        return false;
    }

    // Formats: rates as ".285" (leading zero dropped), ERA and WHIP with two decimals.

    static String rate(double v) {
        String s = String.format(Locale.US, "%.3f", v);
        return s.startsWith("0.") ? s.substring(1) : s;
    }

    static String dec2(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static int num(Map<String, String> r, String col) {
        return Integer.parseInt(r.get(col));
    }

    /** Innings as thirds: "172.1" is 517 outs. */
    static int outs(String ip) {
        String[] p = ip.split("\\.");
        return Integer.parseInt(p[0]) * 3 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
    }

    static double div(double a, double b) {
        return b == 0 ? 0 : a / b;
    }
}
