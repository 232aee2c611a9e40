/*
 * Stand-in for the app's data server (not the real service): the answers of its endpoints,
 * computed from the data set in Model in the JSON shapes that the app's parsers read.
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import stubserver.Model.Event;
import stubserver.Model.League;
import stubserver.Model.Match;
import stubserver.Model.Player;
import stubserver.Model.Season;
import stubserver.Model.Side;
import stubserver.Model.Team;
import stubserver.Model.Transfer;

final class Api {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final int PAGE = 5;

    private final Model model;
    private final LocalDateTime now;

    Api(Model model, LocalDateTime now) {
        this.model = model;
        this.now = now;
    }

    // ---- lookups ----

    Match match(String id) { return model.matches.get(number(id)); }

    Team team(String id) { return model.teams.get(number(id)); }

    Player player(String id) { return model.players.get(number(id)); }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---- championships and match lists ----

    /** "position" 0: the server pins no championship, so the user's saved order decides (l.position orders its own lists). */
    Json leagues() {
        return Json.arr(Json.map(model.leagues, l -> Json.obj(
                "id", l.id, "name", l.name, "position", 0, "twitter", l.twitter,
                "currentSeason", l.current().id, "country", Json.obj("id", l.country, "name", l.countryName),
                "teams", Json.map(l.teams, t -> Json.obj("id", "" + t.id, "name", t.name, "twt", t.twitter, "isp", 1, "dnot", 0)),
                "seasons", Json.map(l.seasons, s -> Json.obj("id", s.id, "name", s.name)))));
    }

    Json live(String dt) {
        LocalDate day = model.today;
        try {
            if (dt != null && !dt.isEmpty())
                day = LocalDate.parse(dt, DAY);
        } catch (RuntimeException ignored) {
            // an unreadable date shows today
        }
        List<Match> list = new ArrayList<>();
        for (Match m : model.matches.values())
            if (m.kickoff.toLocalDate().equals(day))
                list.add(m);
        list.sort(Comparator.comparingInt((Match m) -> m.season.league.position).thenComparing(m -> m.kickoff).thenComparingInt(m -> m.id));
        return Json.arr(Json.map(list, m -> matchRow(m, true, null)));
    }

    Json results(String sid) {
        Season s = model.seasons.get(sid);
        List<Match> list = new ArrayList<>(s == null ? List.of() : s.matches);
        list.sort(Comparator.comparingInt((Match m) -> m.round).thenComparing(m -> m.kickoff).thenComparingInt(m -> m.id));
        return matchList(list, null);
    }

    Json teamResults(String tid, String onlyToPlay) {
        Team t = team(tid);
        List<Match> list = new ArrayList<>();
        for (Match m : t == null ? List.<Match>of() : model.matchesOf(t))
            if (onlyToPlay == null || onlyToPlay.isEmpty() || (!m.started() && m.kickoff.isAfter(now)))
                list.add(m);
        return matchList(list, null);
    }

    Json headToHead(String t1, String t2) {
        Team a = team(t1), b = team(t2);
        List<Match> list = new ArrayList<>();
        for (Match m : a == null ? List.<Match>of() : model.matchesOf(a))
            if ((m.home == b || m.away == b) && m.started())
                list.add(0, m);
        return matchList(list, null);
    }

    /** {"teams":[..],"results":[..]}, the teams first as the parsers need; with a player, his events. */
    private Json matchList(List<Match> list, Player eventsOf) {
        Set<Team> teams = new LinkedHashSet<>();
        for (Match m : list) {
            teams.add(m.home);
            teams.add(m.away);
        }
        return Json.obj("teams", Json.map(teams, t -> Json.obj("id", t.id, "name", t.name)), "results", Json.map(list, m -> {
            List<Event> own = new ArrayList<>();
            for (Event e : Model.events(m, now))
                if (eventsOf != null && (e.player == eventsOf || e.other == eventsOf))
                    own.add(0, e);
            return matchRow(m, false, eventsOf == null ? null : own);
        }));
    }

    /** A match of a list; teams as objects (live.do) or as ids into "teams"; events after the ids. */
    private Json matchRow(Match m, boolean teamObjects, List<Event> events) {
        boolean blank = !m.started();
        return Json.obj("id", "" + m.id, "stdt", DAY.format(m.kickoff), "sttm", TIME.format(m.kickoff),
                "rnd", "" + m.round, "stg", "Regular Season", "sid", m.season.id, "lid", m.season.league.id, "sts", m.status,
                "ht", teamObjects ? Json.obj("id", "" + m.home.id, "name", m.home.name) : null,
                "at", teamObjects ? Json.obj("id", "" + m.away.id, "name", m.away.name) : null,
                "htid", teamObjects ? null : m.home.id, "atid", teamObjects ? null : m.away.id,
                "hsc", blank ? 0 : Model.goals(m, m.home, now), "hscp", 0,
                "asc", blank ? 0 : Model.goals(m, m.away, now), "ascp", 0, "agg", "",
                "mnt", Model.minute(m, now), "it", 0, "et", 0, "tvit", tv(m),
                "events", events == null ? null : Json.map(events, this::event));
    }

    private static String tv(Match m) {
        return m.id % 2 == 0 ? "SKY" : "DAZN";
    }

    private Json event(Event e) {
        boolean sub = e.type == Model.SUBSTITUTION;
        return Json.obj("type", "" + e.type, "min", e.min, "emin", e.emin,
                "pid", sub ? null : "" + e.player.id, "pna", sub ? null : e.player.name(),
                "apna", sub ? null : e.other == null ? "" : e.other.name(),
                "pinid", sub ? "" + e.player.id : null, "pinna", sub ? e.player.name() : null,
                "pouna", sub ? e.other.name() : null, "psco", e.score, "tid", "" + e.team.id);
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> out = new ArrayList<>();
        list.forEach(item -> out.add(0, item));
        return out;
    }

    // ---- one match ----

    private static final String[][] WEATHER = {{"800", "Clear", "clear sky", "01d"}, {"801", "Clouds", "few clouds", "02d"},
            {"802", "Clouds", "scattered clouds", "03d"}, {"803", "Clouds", "broken clouds", "04d"},
            {"521", "Rain", "shower rain", "09d"}, {"500", "Rain", "rain", "10d"},
            {"211", "Thunderstorm", "thunderstorm", "11d"}, {"600", "Snow", "snow", "13d"}, {"701", "Mist", "mist", "50d"}};

    Json matchDetail(Match m) {
        String[] w = WEATHER[m.weather];
        List<Event> events = Model.events(m, now);
        int minute = Model.minute(m, now);
        String halfTime = "";
        if (m.status.equals("FT") || m.status.equals("HT") || minute > 45) {
            halfTime = "0-0";
            for (Event e : events)
                if (e.goal() && e.min <= 45)
                    halfTime = e.score;
        }
        int hsc = Model.goals(m, m.home, now), asc = Model.goals(m, m.away, now);
        return Json.obj("id", "" + m.id, "stdt", DAY.format(m.kickoff), "sttm", TIME.format(m.kickoff), "ref", m.referee,
                "vnu", Json.obj("id", "" + m.home.id, "name", m.home.stadium),
                "wth", Json.obj("code", w[0], "type", w[1], "icon", "http://api.example/soccerv2/img/weather/" + w[3] + ".png",
                        "cds", w[2], "hum", "" + (45 + m.id % 40),
                        "temp", Json.obj("temp", "" + (6 + m.id % 20), "unit", "celsius"),
                        "wind", Json.obj("spd", (1 + m.id % 6) + ".5", "deg", "" + (m.id * 37) % 360)),
                "rnd", "" + m.round, "stg", "Regular Season", "sts", m.status,
                "ht", Json.obj("id", "" + m.home.id, "name", m.home.name, "coach", Json.obj("name", m.home.coach.name())),
                "at", Json.obj("id", "" + m.away.id, "name", m.away.name, "coach", Json.obj("name", m.away.coach.name())),
                "hsc", m.started() ? hsc : 0, "hscp", 0, "asc", m.started() ? asc : 0, "ascp", 0,
                "hts", halfTime, "agg", "", "fts", m.status.equals("FT") ? hsc + "-" + asc : "", "ets", "",
                "mnt", minute, "it", 0, "et", 0,
                "spt", m.started() ? "" + m.home.seats * (60 + m.id % 35) / 100 : "",
                "sid", m.season.id, "lid", m.season.league.id,
                "events", Json.map(newestFirst(events), this::event));
    }

    Json tvStations(Match m) {
        List<String> names = tv(m).equals("SKY") ? List.of("Sky Sport Uno", "Sky Sport 251") : List.of("DAZN");
        return Json.arr(Json.map(names, n -> Json.obj("tvs", n)));
    }

    /** What each player did in a match by now. */
    static final class Line {
        final Team team;
        final boolean starter;
        int on, off, goals, penalties, assists, yellow, red, subs;

        Line(Team team, boolean starter, int end) {
            this.team = team;
            this.starter = starter;
            on = starter ? 0 : -1;
            off = starter ? end : -1;
        }

        int minutes() { return on < 0 ? 0 : off - on; }
    }

    Map<Player, Line> lines(Match m) {
        Map<Player, Line> lines = new LinkedHashMap<>();
        int end = Model.minute(m, now);
        for (Side side : new Side[]{m.homeSide, m.awaySide}) {
            side.starters.forEach(p -> lines.put(p, new Line(side.team, true, end)));
            side.bench.forEach(p -> lines.put(p, new Line(side.team, false, end)));
        }
        for (Event e : Model.events(m, now)) {
            Line l = lines.get(e.player);
            switch (e.type) {
                case Model.GOAL, Model.PENALTY_GOAL -> {
                    l.goals++;
                    if (e.type == Model.PENALTY_GOAL) l.penalties++;
                    if (e.other != null) lines.get(e.other).assists++;
                }
                case Model.YELLOW -> l.yellow++;
                case Model.RED -> {
                    l.red++;
                    l.off = e.min;
                }
                case Model.SUBSTITUTION -> {
                    l.on = e.min;
                    l.off = end;
                    l.subs++;
                    lines.get(e.other).off = e.min;
                    lines.get(e.other).subs++;
                }
                default -> { }
            }
        }
        return lines;
    }

    Json lineups(Match m) {
        List<Json> rows = new ArrayList<>();
        if (m.started()) {
            Map<Player, Line> lines = lines(m);
            for (Side side : new Side[]{m.homeSide, m.awaySide}) {
                int conceded = Model.goals(m, side.team == m.home ? m.away : m.home, now);
                for (List<Player> group : List.of(side.starters, side.bench))
                    for (Player p : group)
                        rows.add(lineupRow(m, p, lines.get(p), conceded));
            }
        }
        return Json.obj("lineup", rows,
                "fmt", Json.obj("home", m.started() ? formation(m.home) : "", "away", m.started() ? formation(m.away) : ""),
                "htc", m.home.coach.name(), "atc", m.away.coach.name());
    }

    private static String formation(Team t) {
        return t.formation[0] + "-" + t.formation[1] + "-" + t.formation[2];
    }

    private Json lineupRow(Match m, Player p, Line l, int conceded) {
        Random r = new Random(m.id * 100003L + p.id);
        int min = l.minutes();
        int f = min == 0 ? 0 : 1;
        int passes = f * (min / 3 + r.nextInt(15));
        int crosses = f * (p.role == Model.GK ? 0 : r.nextInt(6));
        int shotsOn = l.goals + f * (p.role >= Model.MF ? r.nextInt(3) : 0);
        return Json.obj("tid", l.team.id, "pid", "" + p.id, "pna", p.name(), "shn", "" + p.number,
                "sub", "" + l.subs, "ass", l.assists, "fcom", f * r.nextInt(4), "fdra", f * r.nextInt(4),
                "offs", f * (p.role == Model.FW ? r.nextInt(3) : 0), "mpen", 0, "spen", 0,
                "svs", p.role == Model.GK ? f * r.nextInt(6) : 0, "shoftg", f * (p.role >= Model.MF ? r.nextInt(3) : 0),
                "shontg", shotsOn, "goals", l.goals, "goalsc", p.role == Model.GK && l.starter ? conceded : 0,
                "ycd", l.yellow, "rcd", l.red, "posx", l.starter ? 20 : 21, "type", p.role,
                "cro", crosses, "croa", crosses / 2, "pas", passes, "pasa", passes * (70 + r.nextInt(25)) / 100,
                "thr", f * r.nextInt(3), "tck", f * r.nextInt(5), "bck", f * r.nextInt(3), "cle", f * (p.role == Model.DF ? r.nextInt(8) : r.nextInt(2)),
                "int", f * r.nextInt(4), "mpla", min);
    }

    Json comments(Match m) {
        List<Json> out = new ArrayList<>();
        if (!m.started())
            return Json.arr(out);
        int minute = Model.minute(m, now);
        List<Object[]> lines = new ArrayList<>(); // {important, goal, minute, extra, text}
        lines.add(new Object[]{false, false, 0, 0, "Kick-off: " + m.home.name + " against " + m.away.name + " at " + m.home.stadium + "."});
        String score = "0-0";
        boolean halfTimeSaid = false;
        for (Event e : Model.events(m, now)) {
            if (e.min > 45 && !halfTimeSaid) {
                lines.add(new Object[]{true, false, 45, 0, "Half-time: " + m.home.name + " " + score + " " + m.away.name + "."});
                halfTimeSaid = true;
            }
            String team = " (" + e.team.name + ")";
            String text = switch (e.type) {
                case Model.GOAL, Model.PENALTY_GOAL -> "Goal! " + e.player.name() + team
                        + (e.type == Model.PENALTY_GOAL ? " scores from the penalty spot" : " scores")
                        + (e.other != null ? ", assisted by " + e.other.name() : "") + ". " + e.score + ".";
                case Model.YELLOW -> "Yellow card for " + e.player.name() + team + ".";
                case Model.RED -> "Red card! " + e.player.name() + team + " is sent off.";
                default -> "Substitution" + team + ": " + e.player.name() + " comes on for " + e.other.name() + ".";
            };
            if (e.goal())
                score = e.score;
            lines.add(new Object[]{e.goal() || e.type == Model.RED, e.goal(), e.min, e.emin, text});
        }
        if (!halfTimeSaid && (minute > 45 || m.status.equals("HT")))
            lines.add(new Object[]{true, false, 45, 0, "Half-time: " + m.home.name + " " + score + " " + m.away.name + "."});
        if (m.status.equals("FT"))
            lines.add(new Object[]{true, false, 90, 0, "Full-time: " + m.home.name + " " + score + " " + m.away.name + "."});
        for (int i = 0; i < lines.size(); i++) {
            Object[] l = lines.get(i);
            out.add(0, Json.obj("imp", l[0], "pos", i + 1, "goal", l[1], "mnt", l[2], "et", l[3], "cmt", l[4]));
        }
        return Json.arr(out);
    }

    Json stats(Match m) {
        if (!m.started())
            return Json.obj();
        int minute = Model.minute(m, now);
        int[][] s = new int[2][];
        Team[] sides = {m.home, m.away};
        Random r = new Random(m.id * 31L);
        int possession = 38 + r.nextInt(25);
        for (int i = 0; i < 2; i++) {
            int goals = Model.goals(m, sides[i], now), yellow = 0, red = 0, subs = 0;
            for (Event e : Model.events(m, now))
                if (e.team == sides[i]) {
                    if (e.type == Model.YELLOW) yellow++;
                    if (e.type == Model.RED) red++;
                    if (e.type == Model.SUBSTITUTION) subs++;
                }
            int poss = i == 0 ? possession : 100 - possession;
            int on = goals + r.nextInt(5) * minute / 90, off = (2 + r.nextInt(8)) * minute / 90, blocked = r.nextInt(5) * minute / 90;
            int passes = (poss * 9 + r.nextInt(60)) * minute / 90, accurate = passes * (72 + r.nextInt(18)) / 100;
            s[i] = new int[]{off, on, blocked, (on + off + blocked) * 6 / 10, (on + off + blocked) - (on + off + blocked) * 6 / 10,
                    passes, accurate, passes == 0 ? 0 : accurate * 100 / passes, (70 + r.nextInt(50)) * minute / 90,
                    (8 + r.nextInt(10)) * minute / 90, r.nextInt(9) * minute / 90, r.nextInt(5) * minute / 90, poss,
                    yellow, red, 0, subs, (4 + r.nextInt(8)) * minute / 90, 0, (12 + r.nextInt(15)) * minute / 90, goals};
        }
        String[] keys = {"shoftg", "shontg", "shobl", "shoib", "shoob", "passt", "passa", "passp", "att", "fou", "crn", "off",
                "poss", "ycd", "rcd", "svs", "sub", "gck", "fck", "thr"};
        Json[] out = new Json[2];
        for (int i = 0; i < 2; i++) {
            int[] other = s[1 - i];
            s[i][15] = Math.max(0, other[1] - other[20]); // saves: the other side's shots on target not scored
            s[i][18] = other[9];                           // free kicks: the other side's fouls
            List<Object> kv = new ArrayList<>();
            for (int k = 0; k < keys.length; k++) {
                kv.add(keys[k]);
                kv.add(s[i][k]);
            }
            out[i] = Json.obj(kv);
        }
        return Json.obj("hsts", out[0], "asts", out[1]);
    }

    // ---- standings and leaderboards ----

    /** Won, drawn, lost, goals for and against: overall [0], at home [1], away [2]. */
    static final class Tally {
        final int[][] v = new int[3][5];
        final StringBuilder form = new StringBuilder();
        Team team;

        int points() { return v[0][0] * 3 + v[0][1]; }

        int played(int where) { return v[where][0] + v[where][1] + v[where][2]; }
    }

    Map<Team, Tally> table(Season s, List<Team> teams) {
        Map<Team, Tally> table = new LinkedHashMap<>();
        for (Team t : teams) {
            Tally tally = new Tally();
            tally.team = t;
            table.put(t, tally);
        }
        for (Match m : s.matches) {
            if (!m.status.equals("FT") || !table.containsKey(m.home))
                continue;
            int h = Model.goals(m, m.home, now), a = Model.goals(m, m.away, now);
            add(table.get(m.home), 1, h, a);
            add(table.get(m.away), 2, a, h);
        }
        List<Tally> sorted = new ArrayList<>(table.values());
        sorted.sort(Comparator.comparingInt((Tally t) -> -t.points()).thenComparingInt(t -> -(t.v[0][3] - t.v[0][4]))
                .thenComparingInt(t -> -t.v[0][3]).thenComparing(t -> t.team.name));
        Map<Team, Tally> out = new LinkedHashMap<>();
        for (Tally t : sorted)
            out.put(t.team, t);
        return out;
    }

    private static void add(Tally t, int where, int scored, int conceded) {
        int result = scored > conceded ? 0 : scored == conceded ? 1 : 2;
        for (int w : new int[]{0, where}) {
            t.v[w][result]++;
            t.v[w][3] += scored;
            t.v[w][4] += conceded;
        }
        t.form.insert(0, "WDL".charAt(result));
    }

    Json standings(String sid) {
        Season s = model.seasons.get(sid);
        List<Json> rows = new ArrayList<>();
        if (s != null) {
            for (Map.Entry<String, List<Team>> group : s.league.groups.entrySet()) {
                int pos = 0;
                for (Tally t : table(s, group.getValue()).values()) {
                    int[][] v = t.v;
                    rows.add(Json.obj("grp", group.getKey(), "pts", t.points(), "ovrp", t.played(0), "ovrw", v[0][0],
                            "ovrd", v[0][1], "ovrl", v[0][2], "ovrgs", v[0][3], "ovrga", v[0][4], "gd", v[0][3] - v[0][4],
                            "res", s.league.zones[pos++], "rfrm", t.form.length() > 5 ? t.form.substring(0, 5) : t.form.toString(),
                            "homp", t.played(1), "homw", v[1][0], "homd", v[1][1], "homl", v[1][2], "homgs", v[1][3], "homga", v[1][4],
                            "awap", t.played(2), "awaw", v[2][0], "awad", v[2][1], "awal", v[2][2], "awags", v[2][3], "awaga", v[2][4],
                            "team", Json.obj("id", "" + t.team.id, "name", t.team.name)));
                }
            }
        }
        return Json.obj("teams", rows);
    }

    /** A player's season: [0] appearances, starts, subs in, subs out, on the bench unused, minutes, goals,
     *  penalty goals, assists, yellow cards, red cards. */
    Map<Player, int[]> seasonTotals(Season s) {
        Map<Player, int[]> totals = new LinkedHashMap<>();
        for (Match m : s.matches) {
            if (!m.status.equals("FT"))
                continue;
            for (Map.Entry<Player, Line> e : lines(m).entrySet()) {
                Line l = e.getValue();
                int[] t = totals.computeIfAbsent(e.getKey(), k -> new int[11]);
                boolean played = l.on >= 0;
                t[0] += played ? 1 : 0;
                t[1] += l.starter ? 1 : 0;
                t[2] += played && !l.starter ? 1 : 0;
                t[3] += l.starter && l.subs > 0 ? 1 : 0;
                t[4] += played ? 0 : 1;
                t[5] += l.minutes();
                t[6] += l.goals;
                t[7] += l.penalties;
                t[8] += l.assists;
                t[9] += l.yellow;
                t[10] += l.red;
            }
        }
        return totals;
    }

    /** A ranking by goals, assists or cards (a red counting as two yellows); players with none left out. */
    Json leaderboard(String sid, String kind) {
        Season s = model.seasons.get(sid);
        List<Json> rows = new ArrayList<>();
        if (s == null)
            return Json.arr(rows);
        int first = kind.equals("goals") ? 6 : kind.equals("assists") ? 8 : 9;
        int second = kind.equals("cards") ? 10 : first;
        List<Map.Entry<Player, int[]>> list = new ArrayList<>();
        for (Map.Entry<Player, int[]> e : seasonTotals(s).entrySet())
            if (e.getValue()[first] + e.getValue()[second] > 0)
                list.add(e);
        Comparator<Map.Entry<Player, int[]>> byTotal = Comparator.comparingInt(e -> -(e.getValue()[first] + e.getValue()[second] * (second == first ? 0 : 2)));
        list.sort(byTotal.thenComparing(e -> e.getKey().last).thenComparing(e -> e.getKey().first));
        int rank = 0;
        for (int i = 0; i < list.size(); i++) {
            Map.Entry<Player, int[]> e = list.get(i);
            if (i == 0 || byTotal.compare(list.get(i - 1), e) != 0)
                rank = i + 1;
            Player p = e.getKey();
            int[] t = e.getValue();
            Team team = model.teamIn(p, s);
            rows.add(Json.obj("rkg", "" + rank, "pid", "" + p.id, "pna", p.name(), "tid", "" + team.id, "tna", team.name,
                    "goals", kind.equals("goals") ? t[6] : null, "pgoals", kind.equals("goals") ? t[7] : null,
                    "ass", kind.equals("assists") ? t[8] : null,
                    "ycd", kind.equals("cards") ? t[9] : null, "rcd", kind.equals("cards") ? t[10] : null));
        }
        return Json.arr(rows);
    }

    // ---- players ----

    Json playerInfo(Player p) {
        return Json.obj("id", "" + p.id, "fnm", p.name(), "cname", p.last, "shn", p.role == Model.COACH ? "" : "" + p.number,
                "nat", p.nationality, "bdte", DAY.format(p.birth), "bplc", p.birthPlace, "bcty", p.birthCountry,
                "hgt", "" + p.height, "wgt", "" + p.weight, "team", Json.obj("id", "" + p.team.id, "name", p.team.name), "pos", p.role);
    }

    Json playerStats(Player p) {
        List<Json> rows = new ArrayList<>();
        for (Season s : model.seasons.values()) {
            Team t = model.teamIn(p, s);
            if (t.league != s.league || p.role == Model.COACH)
                continue;
            int[] v = seasonTotals(s).getOrDefault(p, new int[11]);
            rows.add(0, Json.obj("sid", s.id, "pos", p.role, "num", p.number, "min", v[5], "app", v[0], "lup", v[1],
                    "sin", v[2], "sout", v[3], "sob", v[4], "g", v[6], "a", v[8], "ycd", v[9], "yred", 0, "rcd", v[10],
                    "inj", false, "tid", t.id, "tname", t.name, "lname", s.league.name + " " + s.name));
        }
        return Json.arr(rows);
    }

    /** The matches a player took part in, newest first, PAGE a page, each with his own events. */
    Json playerMatches(Player p, String page) {
        List<Match> played = new ArrayList<>();
        for (Match m : model.matches.values())
            if (m.started() && !m.kickoff.isAfter(now)) {
                Line l = lines(m).get(p);
                if (l != null && l.on >= 0)
                    played.add(m);
            }
        played.sort(Comparator.comparing((Match m) -> m.kickoff).reversed());
        int from = Math.max(0, number(page)) * PAGE;
        return matchList(from >= played.size() ? List.of() : played.subList(from, Math.min(played.size(), from + PAGE)), p);
    }

    // ---- teams ----

    Json teamInfo(Team t) {
        String pts = "", coe = "", pos = "", pst = "";
        if (t.league != null) {
            Season s = t.league.current();
            int i = 0;
            for (Tally tally : table(s, t.league.groups.get(t.group)).values()) {
                if (tally.team == t) {
                    pts = "" + tally.points();
                    coe = tally.played(0) == 0 ? "0.00" : String.format(Locale.ROOT, "%.2f", tally.points() / (double) tally.played(0));
                    pos = "" + (i + 1);
                    pst = t.league.zones[i] == null ? "" : t.league.zones[i];
                }
                i++;
            }
        }
        return Json.obj("id", "" + t.id, "name", t.name, "coach", t.coach == null ? "" : t.coach.name(), "twt", t.twitter,
                "fou", t.league == null ? "" : "" + t.founded,
                "vnu", Json.obj("id", "" + t.id, "name", t.stadium, "city", t.city, "addr", t.address,
                        "sts", t.league == null ? "" : "" + t.seats, "fty", t.surface),
                "country", Json.obj("id", t.countryId, "name", t.countryName),
                "rkg", Json.obj("pts", pts, "coe", coe, "pos", pos, "pst", pst));
    }

    Json teamPlayers(Team t) {
        List<Player> list = new ArrayList<>();
        for (Player p : model.players.values())
            if (p.team == t)
                list.add(p);
        list.sort(Comparator.comparingInt((Player p) -> p.role).thenComparingInt(p -> p.number).thenComparingInt(p -> p.id));
        return Json.obj("players", Json.map(list, p -> Json.obj("id", "" + p.id, "fnm", p.name(),
                "shn", p.role == Model.COACH ? "" : "" + p.number, "nat", p.nationality, "pos", p.role)));
    }

    Json teamStats(Team t) {
        if (t.league == null)
            return Json.obj("stats", List.of());
        Season s = t.league.current();
        // [total, home, away] x {won, drawn, lost, scored, conceded, clean sheets, games,
        //  minutes of first goals and their count, of first goals conceded and their count, scored first}
        int[][] v = new int[3][12];
        int[] buckets = new int[6];
        for (Match m : s.matches) {
            if (!m.status.equals("FT") || (m.home != t && m.away != t))
                continue;
            int gf = Model.goals(m, t, now), ga = Model.goals(m, m.home == t ? m.away : m.home, now);
            Event firstFor = null, firstAgainst = null;
            for (Event e : m.events)
                if (e.goal() && e.team == t) {
                    firstFor = firstFor == null ? e : firstFor;
                    buckets[Math.min(5, (e.min - 1) / 15)]++;
                } else if (e.goal() && firstAgainst == null)
                    firstAgainst = e;
            for (int[] x : new int[][]{v[0], v[m.home == t ? 1 : 2]}) {
                x[gf > ga ? 0 : gf == ga ? 1 : 2]++;
                x[3] += gf;
                x[4] += ga;
                x[5] += ga == 0 ? 1 : 0;
                x[6]++;
                if (firstFor != null) { x[7] += firstFor.min; x[8]++; }
                if (firstAgainst != null) { x[9] += firstAgainst.min; x[10]++; }
                if (firstFor != null && (firstAgainst == null || firstFor.at() < firstAgainst.at())) x[11]++;
            }
        }
        List<Object> kv = new ArrayList<>(List.of("tid", "" + t.id, "sid", s.id));
        String[] keys = {"w", "d", "l", "gf", "ga", "cs", "gpgs", "gpgc", "fgs", "fgc", "fts"};
        for (int k = 0; k < keys.length; k++) {
            String[] tha = new String[3];
            for (int w = 0; w < 3; w++) {
                int[] x = v[w];
                tha[w] = k < 6 ? "" + x[k] : k == 6 ? per(x[3], x[6]) : k == 7 ? per(x[4], x[6])
                        : k == 8 ? avg(x[7], x[8]) : k == 9 ? avg(x[9], x[10]) : "" + x[11];
            }
            kv.addAll(List.of(keys[k], Json.obj("t", tha[0], "h", tha[1], "a", tha[2])));
        }
        int total = buckets[0] + buckets[1] + buckets[2] + buckets[3] + buckets[4] + buckets[5];
        List<Json> sm = new ArrayList<>();
        for (int b = 0; b < 6; b++)
            sm.add(Json.obj("m", (b * 15 + 1) + "-" + (b * 15 + 15), "c", "" + buckets[b], "p", "" + (total == 0 ? 0 : buckets[b] * 100 / total)));
        kv.addAll(List.of("sm", sm));
        return Json.obj("stats", List.of(Json.obj(kv)));
    }

    private static String per(int goals, int games) {
        return games == 0 ? "0.00" : String.format(Locale.ROOT, "%.2f", goals / (double) games);
    }

    private static String avg(int minutes, int count) {
        return count == 0 ? "-" : "" + Math.round(minutes / (double) count);
    }

    Json teamTransfers(Team t) {
        List<Json> in = new ArrayList<>(), out = new ArrayList<>();
        for (Transfer tr : model.transfers) {
            String sid = (tr.to.league != null ? tr.to : tr.from).league.current().id;
            if (tr.to == t)
                in.add(Json.obj("pid", "" + tr.player.id, "pcn", tr.player.name(), "ppos", "" + tr.player.role,
                        "tid", "" + t.id, "ftid", "" + tr.from.id, "ftname", tr.from.name, "sid", sid, "trs", tr.type,
                        "dt", DAY.format(tr.date), "am", tr.amount));
            if (tr.from == t)
                out.add(Json.obj("pid", "" + tr.player.id, "pcn", tr.player.name(), "tid", "" + t.id,
                        "ttid", "" + tr.to.id, "ttname", tr.to.name, "sid", sid, "trs", tr.type.equals("BOUGHT") ? "SOLD" : tr.type,
                        "dt", DAY.format(tr.date), "am", tr.amount));
        }
        return Json.obj("tin", in, "tout", out);
    }

    // ---- search ----

    Json search(String type, String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Json> out = new ArrayList<>();
        if (q.isEmpty())
            return Json.arr(out);
        if ("T".equalsIgnoreCase(type)) {
            for (Team t : model.teams.values())
                if (t.name.toLowerCase(Locale.ROOT).contains(q) || t.city.toLowerCase(Locale.ROOT).contains(q))
                    out.add(Json.obj("id", "" + t.id, "name", t.name, "twt", t.twitter,
                            "country", Json.obj("id", t.countryId, "name", t.countryName),
                            "leagues", t.league == null ? List.of() : List.of(Json.obj("name", t.league.name))));
            return Json.arr(out);
        }
        List<Player> found = new ArrayList<>();
        for (Player p : model.players.values())
            if (p.role != Model.COACH && p.name().toLowerCase(Locale.ROOT).contains(q))
                found.add(p);
        found.sort(Comparator.comparing((Player p) -> p.last).thenComparing(p -> p.first));
        for (Player p : found)
            out.add(Json.obj("id", "" + p.id, "cname", p.last, "fnm", p.name(), "nat", p.nationality, "bcty", p.birthCountry,
                    "bdte", DAY.format(p.birth), "bplc", p.birthPlace, "team", Json.obj("name", p.team.name),
                    "ctrid", p.team.countryId, "league", Json.obj("name", p.team.league == null ? "" : p.team.league.name)));
        return Json.arr(out);
    }

    // ---- tweets ----

    record Tweet(long id, LocalDateTime at, String text, String name, String screenName) { }

    /** The tweets of an account (a team's or a championship's) or of a list (a championship's teams). */
    List<Tweet> tweets(String account, boolean list) {
        String name = account.startsWith("@") ? account.substring(1) : account;
        List<Tweet> out = new ArrayList<>();
        for (League l : model.leagues) {
            if (list && l.twitter.equalsIgnoreCase(name) && !l.twitter.startsWith("@"))
                for (Team t : l.teams)
                    out.addAll(teamTweets(t, t.name, t.screenName(), t.id));
            if (!list && l.twitter.startsWith("@") && l.twitter.substring(1).equalsIgnoreCase(name))
                for (Team t : l.teams)
                    for (Tweet tw : teamTweets(t, l.name, name, l.position))
                        if (!tw.text.startsWith("Goal")) // the championship tells kick-offs and results
                            out.add(tw);
        }
        if (!list)
            for (Team t : model.teams.values())
                if (!t.twitter.isEmpty() && t.screenName().equalsIgnoreCase(name))
                    out.addAll(teamTweets(t, t.name, t.screenName(), t.id));
        out.sort(Comparator.comparingLong((Tweet tw) -> -tw.id));
        List<Tweet> unique = new ArrayList<>();
        for (Tweet tw : out)
            if (unique.isEmpty() || unique.get(unique.size() - 1).id != tw.id)
                unique.add(tw);
        return unique;
    }

    /** A team's account: a kick-off line, each of its goals, the final result; one account says nothing. */
    private List<Tweet> teamTweets(Team t, String user, String screen, int account) {
        List<Tweet> out = new ArrayList<>();
        if (t.quiet || t.league == null)
            return out;
        for (Match m : model.matchesOf(t)) {
            if (!m.started() || !m.season.current)
                continue;
            String title = m.home.name + " " + Model.goals(m, m.home, now) + "-" + Model.goals(m, m.away, now) + " " + m.away.name;
            tweet(out, m.kickoff, account, 0, "Kick-off: " + m.home.name + " v " + m.away.name + " at " + m.home.stadium
                    + " (" + m.season.league.name + ", round " + m.round + ").", user, screen);
            int k = 1;
            for (Event e : Model.events(m, now))
                if (e.goal() && e.team == t)
                    tweet(out, m.kickoff.plusMinutes(e.min + (e.min > 45 ? 15 : 0)), account, k++ % 8,
                            "Goal! " + e.player.name() + " " + e.min + "'. " + m.home.name + " " + e.score + " " + m.away.name, user, screen);
            if (m.status.equals("FT"))
                tweet(out, m.kickoff.plusMinutes(110), account, 9, "Full time: " + title + ".", user, screen);
        }
        return out;
    }

    private void tweet(List<Tweet> out, LocalDateTime at, int account, int k, String text, String user, String screen) {
        if (at.isAfter(now))
            return;
        long seconds = at.atZone(ZoneId.systemDefault()).toEpochSecond();
        // These ids are not Twitter's snowflake ids. Each id is the epoch seconds times 1,000,000,
        // plus account times 10, plus k. For example, second 1000, account 3 and k 2 give
        // 1,000,000,032. Sorting by id therefore orders tweets by time first, then by account,
        // then by k.
        out.add(new Tweet(seconds * 1_000_000L + account * 10L + k, at, text, user, screen));
    }

    static Json tweetJson(Tweet t) {
        // created_at is written in RFC 1123 form (weekday, day, month, year, time, "GMT").
        // Twitter's API writes weekday, month, day, time, "+0000" and then the year.
        String created = DateTimeFormatter.RFC_1123_DATE_TIME.format(t.at().atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
        // The user object carries only name and screen_name, while Twitter's tweet objects hold
        // many more user fields.
        return Json.obj("id", t.id(), "id_str", "" + t.id(), "created_at", created, "text", t.text(),
                "user", Json.obj("name", t.name(), "screen_name", t.screenName()));
    }
}
