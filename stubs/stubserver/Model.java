/*
 * Stand-in for the app's data server (not the real service): its small football data set.
 * Everything is made here in code, deterministically, with dates relative to the day it is built:
 * championships, seasons, teams with squads, transfers, and the matches of each season with their
 * lineups and events. Standings, leaderboards and the other answers are computed from this in Api.
 */
package stubserver;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Model {

    static final int GK = 1, DF = 2, MF = 3, FW = 4, COACH = 5;
    static final int GOAL = 10, PENALTY_GOAL = 11, YELLOW = 13, RED = 14, SUBSTITUTION = 15;

    static final class League {
        String id, name, twitter, country = "41", countryName = "Italy";
        int position, todayRound;
        final List<Season> seasons = new ArrayList<>();
        final List<Team> teams = new ArrayList<>();
        final Map<String, List<Team>> groups = new LinkedHashMap<>();
        String[] zones;

        Season current() { return seasons.get(seasons.size() - 1); }
    }

    static final class Season {
        String id, name;
        League league;
        boolean current;
        final List<Match> matches = new ArrayList<>();
    }

    static final class Team {
        int id, seats, founded;
        int[] formation;
        String name, city, stadium, address, surface = "Grass", twitter, countryId, countryName, group = "";
        League league;
        Player coach;
        boolean quiet;

        String screenName() { return twitter.startsWith("@") ? twitter.substring(1) : twitter; }
    }

    static final class Player {
        int id, role, number, height, weight;
        String first, last, birthPlace, birthCountry, nationality;
        LocalDate birth;
        Team team, previousTeam;

        String name() { return first + " " + last; }
    }

    static final class Match {
        int id, round, weather;
        Season season;
        Team home, away;
        LocalDateTime kickoff;
        String status, referee;
        Side homeSide, awaySide;
        final List<Event> events = new ArrayList<>();

        boolean started() { return !status.equals("NS"); }
    }

    /** One team's lineup in one match: starters (goalkeeper first, then by role) and bench. */
    static final class Side {
        Team team;
        final List<Player> starters = new ArrayList<>(), bench = new ArrayList<>();
    }

    static final class Event {
        int type, min, emin;
        Player player, other; // other: the assist of a goal, the player going off in a substitution
        Team team;
        String score = "";

        int at() { return min * 10 + emin; }

        boolean goal() { return type == GOAL || type == PENALTY_GOAL; }
    }

    static final class Transfer {
        Player player;
        Team from, to;
        String type, amount;
        LocalDate date;
    }

    final LocalDate today;
    final LocalDateTime built;
    final List<League> leagues = new ArrayList<>();
    final Map<Integer, Team> teams = new LinkedHashMap<>();
    final Map<Integer, Player> players = new LinkedHashMap<>();
    final Map<Integer, Match> matches = new LinkedHashMap<>();
    final Map<String, Season> seasons = new LinkedHashMap<>();
    final List<Transfer> transfers = new ArrayList<>();

    private int persons = 0;

    private static final String[] FIRST = {"Marco", "Luca", "Andrea", "Giovanni", "Matteo", "Francesco", "Alessandro",
            "Davide", "Simone", "Federico", "Lorenzo", "Stefano", "Riccardo", "Nicola", "Paolo", "Fabio", "Gabriele",
            "Tommaso", "Daniele", "Emanuele", "Pietro", "Michele", "Alberto", "Roberto", "Claudio", "Giacomo",
            "Antonio", "Filippo", "Salvatore", "Enrico"};
    private static final String[] LAST = {"Rossi", "Bianchi", "Ferrari", "Esposito", "Romano", "Colombo", "Ricci",
            "Marino", "Greco", "Bruno", "Gallo", "Conti", "De Luca", "Mancini", "Costa", "Giordano", "Rizzo",
            "Lombardi", "Moretti", "Barbieri", "Fontana", "Santoro", "Mariani", "Rinaldi", "Caruso", "Ferrara",
            "Galli", "Martini", "Leone", "Longo", "Gentile", "Martinelli", "Vitale", "Lombardo", "Serra", "Coppola",
            "De Santis", "D'Angelo", "Marchetti", "Parisi", "Villa", "Conte", "Ferraro", "Ferri", "Fabbri", "Bianco",
            "Marini", "Grasso", "Valentini", "Messina"};
    private static final String[] TOWNS = {"Bergamo", "Lecce", "Parma", "Pescara", "Udine", "Cosenza", "Novara",
            "Perugia", "Sassari", "Ancona", "Treviso", "Foggia"};
    private static final String[][] ABROAD = {{"Brazil", "Campinas"}, {"France", "Nantes"},
            {"Argentina", "Rosario"}, {"Croatia", "Split"}, {"Spain", "Valencia"}};
    private static final int[][] NUMBERS = {{}, {1, 12}, {2, 3, 4, 5, 13}, {6, 7, 8, 10, 14}, {9, 11, 17, 19}};

    Model(LocalDateTime now) {
        built = now.truncatedTo(ChronoUnit.MINUTES);
        today = built.toLocalDate();
        League a = league("1", "Serie A", "serie-a-news", 1, 6,
                new String[]{"Promotion - Champions League (Group Stage)", "Promotion - Champions League (Qualification)",
                        "Promotion - Europa League (Group Stage)", null, null, "Relegation"});
        group(a, "Serie A", new String[][]{
                {"1001", "Atletico Verbania", "Verbania", "Stadio del Lago", "Via Lungolago 4", "@AtlVerbania"},
                {"1002", "US Lucera", "Lucera", "Stadio Federico", "Viale dello Sport 12", "@USLucera"},
                {"1003", "Sporting Chioggia", "Chioggia", "Stadio della Laguna", "Calle dei Pescatori 1", "@SportingChioggia"},
                {"1004", "AC Fermo", "Fermo", "Stadio dei Colli", "Via Recanati 33", "@ACFermo"},
                {"1005", "Polisportiva Sondrio", "Sondrio", "Stadio Valtellina", "Via dell'Adda 8", "@PolSondrio"},
                {"1006", "FC Matera Sassi", "Matera", "Arena dei Sassi", "Piazza del Sedile 2", "@MateraSassiFC"}});
        League b = league("2", "Serie B", "@SerieBNews", 2, 3,
                new String[]{"Promotion", "Promotion Play-off", null, "Relegation"});
        group(b, "Group A", new String[][]{
                {"2001", "Virtus Aosta", "Aosta", "Stadio Monte Bianco", "Corso Ivrea 21", "@VirtusAosta"},
                {"2002", "Nuova Lanciano", "Lanciano", "Stadio del Frentano", "Via Fieramosca 5", "@NuovaLanciano"},
                {"2003", "SS Gallura", "Olbia", "Stadio di Gallura", "Via Porto Romano 9", "@SSGallura"},
                {"2004", "Pro Vigevano", "Vigevano", "Stadio Ducale", "Piazza Ducale 3", "@ProVigevano"}});
        group(b, "Group B", new String[][]{
                {"2005", "Olimpia Rieti", "Rieti", "Stadio Sabino", "Via Salaria 101", "@OlimpiaRieti"},
                {"2006", "AS Trapani Mare", "Trapani", "Stadio delle Saline", "Lungomare Dante 40", "@TrapaniMare"},
                {"2007", "Union Feltre", "Feltre", "Stadio delle Dolomiti", "Via Belluno 17", "@UnionFeltre"},
                {"2008", "Dinamo Crotone", "Crotone", "Stadio Pitagora", "Via Magna Grecia 6", "@DinamoCrotone"}});
        teams.get(1006).quiet = true;
        teams.get(2003).surface = "Artificial Turf";
        String[][] abroad = {{"9001", "Racing Porto Novo", "Portugal"}, {"9002", "Olympique Arles", "France"},
                {"9003", "FK Jadran Split", "Croatia"}, {"9004", "Deportivo Rosario Sur", "Argentina"}};
        for (String[] c : abroad) {
            Team t = new Team();
            t.id = Integer.parseInt(c[0]);
            t.name = c[1];
            t.countryName = c[2];
            t.countryId = "";
            t.city = t.stadium = t.address = "";
            t.twitter = "";
            teams.put(t.id, t);
        }
        for (League l : leagues)
            transfers(l);
        for (League l : leagues)
            for (int s = 0; s < 2; s++)
                season(l, s == 1);
    }

    private League league(String id, String name, String twitter, int position, int todayRound, String[] zones) {
        League l = new League();
        l.id = id;
        l.name = name;
        l.twitter = twitter;
        l.position = position;
        l.todayRound = todayRound;
        l.zones = zones;
        leagues.add(l);
        return l;
    }

    private void group(League l, String group, String[][] rows) {
        List<Team> list = new ArrayList<>();
        for (String[] row : rows) {
            Team t = new Team();
            t.id = Integer.parseInt(row[0]);
            t.name = row[1];
            t.city = row[2];
            t.stadium = row[3];
            t.address = row[4];
            t.twitter = row[5];
            t.league = l;
            t.group = group;
            t.countryId = l.country;
            t.countryName = l.countryName;
            t.seats = 8000 + (t.id * 3731) % 30000;
            t.founded = 1900 + (t.id * 17) % 90;
            t.formation = t.id % 2 == 0 ? new int[]{4, 3, 3} : new int[]{4, 4, 2};
            for (int role = GK; role <= FW; role++)
                for (int k = 0; k < NUMBERS[role].length; k++)
                    person(t, t.id * 100 + role * 10 + k + 1, role, NUMBERS[role][k]);
            t.coach = person(t, t.id * 100 + 99, COACH, 0);
            teams.put(t.id, t);
            list.add(t);
            l.teams.add(t);
        }
        l.groups.put(group, list);
    }

    private Player person(Team t, int id, int role, int number) {
        int g = persons++;
        Player p = new Player();
        p.id = id;
        p.role = role;
        p.number = number;
        p.last = LAST[g % LAST.length];
        p.first = FIRST[(7 * g + g / LAST.length) % FIRST.length];
        if (g % 5 == 3) {
            String[] where = ABROAD[g % ABROAD.length];
            p.nationality = p.birthCountry = where[0];
            p.birthPlace = where[1];
        } else {
            p.nationality = p.birthCountry = "Italy";
            p.birthPlace = TOWNS[g % TOWNS.length];
        }
        p.birth = LocalDate.of((role == COACH ? 1962 : 1990) + g % 14, 1 + g % 12, 1 + (g * 7) % 28);
        p.height = 170 + (g * 13) % 22 + (role == GK ? 8 : 0);
        p.weight = p.height - 105 + g % 7;
        p.team = p.previousTeam = t;
        players.put(p.id, p);
        return p;
    }

    /**
     * Each team bought its last midfielder from the team before it in its group, took its last
     * forward from a club abroad, and let a forward of last season go abroad.
     */
    private void transfers(League l) {
        for (List<Team> group : l.groups.values()) {
            int n = group.size();
            for (int i = 0; i < n; i++) {
                Team t = group.get(i);
                Team before = group.get((i + n - 1) % n);
                Team abroad = teams.get(9001 + (t.id + i) % 4);
                Team away = teams.get(9001 + (t.id + i + 1) % 4);
                transfer(players.get(t.id * 100 + MF * 10 + 5), before, t, "BOUGHT", (1 + t.id % 7) + ".5M €", 20);
                transfer(players.get(t.id * 100 + FW * 10 + 4), abroad, t, i % 2 == 0 ? "LOAN" : "FREE", i % 2 == 0 ? "300K €" : "", 25);
                Player gone = person(away, t.id * 100 + 90, FW, 18);
                transfer(gone, t, away, "BOUGHT", (2 + t.id % 5) + "M €", 30);
            }
        }
    }

    private void transfer(Player p, Team from, Team to, String type, String amount, int day) {
        Transfer tr = new Transfer();
        tr.player = p;
        tr.from = from;
        tr.to = to;
        tr.type = type;
        tr.amount = amount;
        tr.date = seasonStart(0).plusDays(day);
        p.previousTeam = from;
        transfers.add(tr);
    }

    /** First of July of the season that is current (back = 0) or back seasons before it. */
    LocalDate seasonStart(int back) {
        int year = today.getMonthValue() >= 7 ? today.getYear() : today.getYear() - 1;
        return LocalDate.of(year - back, 7, 1);
    }

    Team teamIn(Player p, Season s) {
        return s.current ? p.team : p.previousTeam;
    }

    /** The players of a team in a season, by role, coach left out. */
    List<Player> squad(Team t, Season s) {
        List<Player> out = new ArrayList<>();
        for (Player p : players.values())
            if (p.role != COACH && teamIn(p, s) == t)
                out.add(p);
        out.sort(Comparator.comparingInt((Player p) -> p.role).thenComparingInt(p -> p.id));
        return out;
    }

    private void season(League l, boolean current) {
        Season s = new Season();
        int year = seasonStart(current ? 0 : 1).getYear();
        s.id = l.id + "0" + (current ? 2 : 1);
        s.name = year + "/" + (year + 1);
        s.league = l;
        s.current = current;
        l.seasons.add(s);
        seasons.put(s.id, s);
        List<List<Team[]>> rounds = new ArrayList<>();
        for (List<Team> group : l.groups.values()) {
            List<List<Team[]>> groupRounds = roundRobin(group);
            for (int r = 0; r < groupRounds.size(); r++) {
                if (rounds.size() <= r)
                    rounds.add(new ArrayList<>());
                rounds.get(r).addAll(groupRounds.get(r));
            }
        }
        int seq = 1;
        for (int r = 0; r < rounds.size(); r++) {
            LocalDate day = current ? today.plusWeeks(r - l.todayRound) : today.minusDays(364 + 7L * (rounds.size() - 1 - r));
            for (int i = 0; i < rounds.get(r).size(); i++) {
                Match m = new Match();
                m.id = Integer.parseInt(s.id) * 1000 + seq++;
                m.season = s;
                m.round = r + 1;
                m.home = rounds.get(r).get(i)[0];
                m.away = rounds.get(r).get(i)[1];
                LocalTime[] times = {LocalTime.of(15, 0), LocalTime.of(18, 0), LocalTime.of(20, 45), LocalTime.of(12, 30)};
                m.kickoff = LocalDateTime.of(l.position == 1 ? day : day.minusDays(1), times[i % 4]);
                m.status = current && r > l.todayRound ? "NS" : "FT";
                if (current && r == l.todayRound) {
                    m.kickoff = i == 2 ? built.plusHours(3) : built.minusMinutes(new int[]{180, 35, 0, 50}[i % 4]);
                    if (m.kickoff.isBefore(today.atStartOfDay()))
                        m.kickoff = today.atStartOfDay();
                    m.status = new String[]{"FT", "LIVE", "NS", "HT"}[i % 4];
                }
                m.referee = FIRST[(m.id * 3) % FIRST.length] + " " + LAST[(m.id * 11) % LAST.length];
                m.weather = m.id % 9;
                m.homeSide = side(m.home, s);
                m.awaySide = side(m.away, s);
                if (m.started())
                    play(m);
                s.matches.add(m);
                matches.put(m.id, m);
            }
        }
    }

    /** Circle method, both legs: each team meets each other team at home and away. */
    private static List<List<Team[]>> roundRobin(List<Team> group) {
        List<Team> ring = new ArrayList<>(group);
        int n = ring.size();
        List<List<Team[]>> first = new ArrayList<>(), all = new ArrayList<>();
        for (int r = 0; r < n - 1; r++) {
            List<Team[]> round = new ArrayList<>();
            for (int i = 0; i < n / 2; i++) {
                Team x = ring.get(i), y = ring.get(n - 1 - i);
                round.add(r % 2 == 0 ? new Team[]{x, y} : new Team[]{y, x});
            }
            first.add(round);
            ring.add(1, ring.remove(n - 1));
        }
        all.addAll(first);
        for (List<Team[]> round : first) {
            List<Team[]> back = new ArrayList<>();
            for (Team[] pair : round)
                back.add(new Team[]{pair[1], pair[0]});
            all.add(back);
        }
        return all;
    }

    private Side side(Team t, Season s) {
        Side side = new Side();
        side.team = t;
        int[] wanted = {0, 1, t.formation[0], t.formation[1], t.formation[2]};
        int[] taken = new int[6];
        for (Player p : squad(t, s)) {
            if (taken[p.role]++ < wanted[p.role])
                side.starters.add(p);
            else
                side.bench.add(p);
        }
        return side;
    }

    /** Plays a match out: substitutions, a red card now and then, goals with assists, bookings. */
    private void play(Match m) {
        Random r = new Random(m.id * 7919L);
        Map<Player, int[]> onPitch = new HashMap<>(); // player -> {minute on, minute off}
        for (Side side : new Side[]{m.homeSide, m.awaySide}) {
            for (Player p : side.starters)
                onPitch.put(p, new int[]{0, 99});
            List<Player> bench = new ArrayList<>(side.bench);
            for (int k = 0; k < 3; k++) {
                int minute = 55 + 11 * k + r.nextInt(10);
                List<Player> out = candidates(side, onPitch, minute);
                out.retainAll(side.starters);
                if (out.isEmpty() || bench.isEmpty())
                    break;
                Player off = out.get(r.nextInt(out.size()));
                Player on = bench.stream().filter(p -> p.role == off.role).findFirst().orElse(bench.get(bench.size() - 1));
                bench.remove(on);
                onPitch.get(off)[1] = minute;
                onPitch.put(on, new int[]{minute, 99});
                event(m, SUBSTITUTION, minute, 0, on, off, side.team);
            }
            if (r.nextInt(10) == 0) {
                int minute = 20 + r.nextInt(70);
                List<Player> who = candidates(side, onPitch, minute);
                who.removeIf(p -> onPitch.get(p)[1] != 99); // not one who is substituted later
                Player sent = who.get(r.nextInt(who.size()));
                onPitch.get(sent)[1] = minute;
                event(m, RED, minute, 0, sent, null, side.team);
            }
        }
        for (Side side : new Side[]{m.homeSide, m.awaySide}) {
            int goals = new int[]{0, 0, 1, 1, 1, 2, 2, 3, 4}[r.nextInt(9)];
            for (int k = 0; k < goals; k++) {
                int minute = 1 + r.nextInt(90);
                int extra = minute == 45 || minute == 90 ? 1 + r.nextInt(3) : 0;
                List<Player> who = candidates(side, onPitch, minute);
                List<Player> weighted = new ArrayList<>();
                for (Player p : who)
                    for (int w = 0; w < (p.role == FW ? 4 : p.role == MF ? 2 : 1); w++)
                        weighted.add(p);
                Player scorer = weighted.get(r.nextInt(weighted.size()));
                boolean penalty = r.nextInt(8) == 0;
                who.remove(scorer);
                Player assist = !penalty && !who.isEmpty() && r.nextInt(10) < 7 ? who.get(r.nextInt(who.size())) : null;
                event(m, penalty ? PENALTY_GOAL : GOAL, minute, extra, scorer, assist, side.team);
            }
            int bookings = r.nextInt(4);
            List<Player> booked = new ArrayList<>();
            for (int k = 0; k < bookings; k++) {
                int minute = 5 + r.nextInt(85);
                List<Player> who = candidates(side, onPitch, minute);
                who.removeAll(booked);
                if (who.isEmpty())
                    continue;
                Player p = who.get(r.nextInt(who.size()));
                booked.add(p);
                event(m, YELLOW, minute, 0, p, null, side.team);
            }
        }
        m.events.sort(Comparator.comparingInt(Event::at));
        int home = 0, away = 0;
        for (Event e : m.events) {
            if (e.goal())
                e.score = (e.team == m.home ? ++home : home) + "-" + (e.team == m.away ? ++away : away);
        }
    }

    /** Outfield players of a side on the pitch at a minute. */
    private static List<Player> candidates(Side side, Map<Player, int[]> onPitch, int minute) {
        List<Player> out = new ArrayList<>();
        for (Map.Entry<Player, int[]> e : onPitch.entrySet())
            if (e.getKey().role != GK && (side.starters.contains(e.getKey()) || side.bench.contains(e.getKey()))
                    && e.getValue()[0] <= minute && minute < e.getValue()[1])
                out.add(e.getKey());
        out.sort(Comparator.comparingInt(p -> p.id));
        return out;
    }

    private static void event(Match m, int type, int min, int emin, Player p, Player other, Team t) {
        Event e = new Event();
        e.type = type;
        e.min = min;
        e.emin = emin;
        e.player = p;
        e.other = other;
        e.team = t;
        m.events.add(e);
    }

    // ---- the state of a match at a given time ----

    /** Minute of a match being played: counted from the kick-off, held at 90 once reached. */
    static int minute(Match m, LocalDateTime now) {
        if (m.status.equals("HT"))
            return 45;
        if (m.status.equals("FT"))
            return 90;
        if (m.status.equals("NS"))
            return 0;
        long played = Duration.between(m.kickoff, now).toMinutes() + 1;
        return (int) Math.max(1, Math.min(90, played));
    }

    /** The events that have happened by now, in the order they happened. */
    static List<Event> events(Match m, LocalDateTime now) {
        if (m.status.equals("FT"))
            return m.events;
        int minute = minute(m, now);
        List<Event> out = new ArrayList<>();
        for (Event e : m.events)
            if (e.min < minute || (e.min == minute && (e.emin == 0 || m.status.equals("HT"))))
                out.add(e);
        return out;
    }

    static int goals(Match m, Team t, LocalDateTime now) {
        int n = 0;
        for (Event e : events(m, now))
            if (e.goal() && e.team == t)
                n++;
        return n;
    }

    List<Match> matchesOf(Team t) {
        List<Match> out = new ArrayList<>();
        for (Match m : matches.values())
            if (m.home == t || m.away == t)
                out.add(m);
        out.sort(Comparator.comparing((Match m) -> m.kickoff).thenComparingInt(m -> m.id));
        return out;
    }
}
