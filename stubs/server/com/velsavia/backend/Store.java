package com.velsavia.backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The backend's data, in memory, seeded from stubs/server/data.json. Dates in the file are relative to today
 * ("day": 0 is today, -1 yesterday; "week": 0 is this week's Monday, "month": 0 the 1st of this month), so today's
 * tests always exist. All access runs under BackendServer's lock.
 * <p>data.json: appVersion; users [{id (the app's FB_User_Id: a Facebook id, a Google id or, for e-mail accounts,
 * the e-mail), loginType, email, password (e-mail accounts), fbId, googleId, name, gender, location, link (picture URL),
 * purchase 0/1, allowComments y/n, blocked [ids]}]; questions [{id, text, options [4], correct 1-4, solution}];
 * tests [{id, type d (daily) / w (weekly) / m (monthly) / p (paid), day|week|month, description, questions [ids];
 * paid: title, fullPrice, discountPrice, purchaseId}]; questionOfDay [{day, question}]; quiz [question ids];
 * myTests [{user, test}] (bought paid tests); results [{id, user, test, correct, wrong, time (ms), day}];
 * comments [{id, result, user, text, minutesAgo}]; forum [{id, user | guest, text, minutesAgo}];
 * blogPosts [{id, title, summary, slug, image, day, body}]; announcements [{id, title, text, day}];
 * newApps [{id and the fields get_new_apps.php serves}].
 */
final class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The zone the backend writes comment times in (the app parses them as GMT-05:00). */
    static final ZoneOffset SERVER_ZONE = ZoneOffset.ofHours(-5);

    static final class User {
        String id = "", loginType = "", email = "", password = "", fbId = "", googleId = "", name = "", gender = "",
                location = "", link = "", deviceToken = "";
        int purchase;
        String allowComments = "y";
        boolean active = true;
        final Set<String> blocked = new LinkedHashSet<>();
    }

    static final class Question {
        int id, correct;
        String text, solution;
        String[] options;
    }

    static final class Test {
        int id;
        String type, description, title, fullPrice, discountPrice, purchaseId;
        LocalDate date;
        final List<Question> questions = new ArrayList<>();
    }

    static final class Result {
        int id, test, correct, wrong, time;
        String user, answers = "";
        LocalDate date = today();
    }

    static final class Comment {
        int id, result;
        String user, text;
        LocalDateTime time;
    }

    static final class MyTest {
        int id, test;
        String user;
    }

    static final class ForumPost {
        int id, guest;
        String user, text;
        LocalDateTime time;
    }

    static String appVersion;
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<Integer, Question> questions = new LinkedHashMap<>();
    static final Map<Integer, Test> tests = new LinkedHashMap<>();
    static final Map<LocalDate, Question> questionOfDay = new HashMap<>();
    static final List<Question> quiz = new ArrayList<>();
    static final List<MyTest> myTests = new ArrayList<>();
    static final List<Result> results = new ArrayList<>();
    static final List<Comment> comments = new ArrayList<>();
    static final List<ForumPost> forum = new ArrayList<>();
    static final List<Map<String, Object>> blogPosts = new ArrayList<>();
    static final List<Map<String, Object>> announcements = new ArrayList<>();
    static final List<Map<String, Object>> newApps = new ArrayList<>();
    /** Verification mails "sent" by the mail host: address to last code. */
    static final Map<String, String> outbox = new LinkedHashMap<>();
    static int nextId = 1000, nextGuest = 1;

    static LocalDate today() { return LocalDate.now(); }

    static LocalDateTime now() { return LocalDateTime.now(SERVER_ZONE); }

    static int newId() { return ++nextId; }

    @SuppressWarnings("unchecked")
    static void load(Path file) throws Exception {
        Map<String, Object> d = (Map<String, Object>) Json.parse(Files.readString(file, StandardCharsets.UTF_8));
        appVersion = str(d.get("appVersion"));
        for (Map<String, Object> m : list(d, "users")) {
            User u = new User();
            u.id = str(m.get("id"));
            u.loginType = str(m.get("loginType"));
            u.email = str(m.get("email"));
            u.password = str(m.get("password"));
            u.fbId = str(m.get("fbId"));
            u.googleId = str(m.get("googleId"));
            u.name = str(m.get("name"));
            u.gender = str(m.get("gender"));
            u.location = str(m.get("location"));
            u.link = str(m.get("link"));
            u.purchase = num(m.get("purchase"));
            if (m.get("allowComments") != null) u.allowComments = str(m.get("allowComments"));
            if (m.get("active") != null) u.active = (Boolean) m.get("active");
            if (m.get("blocked") != null) for (Object o : (List<Object>) m.get("blocked")) u.blocked.add(str(o));
            users.put(u.id, u);
        }
        for (Map<String, Object> m : list(d, "questions")) {
            Question q = new Question();
            q.id = num(m.get("id"));
            q.text = str(m.get("text"));
            q.options = ((List<Object>) m.get("options")).stream().map(Store::str).toArray(String[]::new);
            q.correct = num(m.get("correct"));
            q.solution = str(m.get("solution"));
            questions.put(q.id, q);
            nextId = Math.max(nextId, q.id);
        }
        for (Map<String, Object> m : list(d, "tests")) {
            Test t = new Test();
            t.id = num(m.get("id"));
            t.type = str(m.get("type"));
            if (m.get("day") != null) t.date = today().plusDays(num(m.get("day")));
            if (m.get("week") != null) t.date = today().with(DayOfWeek.MONDAY).plusWeeks(num(m.get("week")));
            if (m.get("month") != null) t.date = today().withDayOfMonth(1).plusMonths(num(m.get("month")));
            t.description = str(m.get("description"));
            if (t.description.isEmpty() && "m".equals(t.type))
                t.description = t.date.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US));
            if (t.description.isEmpty() && "w".equals(t.type))
                t.description = "Week of " + t.date.format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
            t.title = str(m.get("title"));
            t.fullPrice = str(m.get("fullPrice"));
            t.discountPrice = str(m.get("discountPrice"));
            t.purchaseId = str(m.get("purchaseId"));
            for (Object o : (List<Object>) m.get("questions")) t.questions.add(questions.get(num(o)));
            tests.put(t.id, t);
            nextId = Math.max(nextId, t.id);
        }
        for (Map<String, Object> m : list(d, "questionOfDay"))
            questionOfDay.put(today().plusDays(num(m.get("day"))), questions.get(num(m.get("question"))));
        for (Object o : (List<Object>) d.get("quiz")) quiz.add(questions.get(num(o)));
        for (Map<String, Object> m : list(d, "myTests")) {
            MyTest mt = new MyTest();
            mt.id = newId();
            mt.user = str(m.get("user"));
            mt.test = num(m.get("test"));
            myTests.add(mt);
        }
        for (Map<String, Object> m : list(d, "results")) {
            Result r = new Result();
            r.id = num(m.get("id"));
            r.user = str(m.get("user"));
            r.test = num(m.get("test"));
            r.correct = num(m.get("correct"));
            r.wrong = num(m.get("wrong"));
            r.time = num(m.get("time"));
            if (m.get("day") != null) r.date = today().plusDays(num(m.get("day")));
            results.add(r);
            nextId = Math.max(nextId, r.id);
        }
        for (Map<String, Object> m : list(d, "comments")) {
            Comment c = new Comment();
            c.id = num(m.get("id"));
            c.result = num(m.get("result"));
            c.user = str(m.get("user"));
            c.text = str(m.get("text"));
            c.time = now().minusMinutes(num(m.get("minutesAgo")));
            comments.add(c);
            nextId = Math.max(nextId, c.id);
        }
        for (Map<String, Object> m : list(d, "forum")) {
            ForumPost f = new ForumPost();
            f.id = num(m.get("id"));
            f.user = m.get("user") == null ? null : str(m.get("user"));
            f.guest = num(m.get("guest"));
            f.text = str(m.get("text"));
            f.time = now().minusMinutes(num(m.get("minutesAgo")));
            forum.add(f);
            nextId = Math.max(nextId, f.id);
            nextGuest = Math.max(nextGuest, f.guest + 1);
        }
        for (Map<String, Object> m : list(d, "blogPosts")) {
            m.put("date", today().plusDays(num(m.remove("day"))));
            blogPosts.add(m);
        }
        for (Map<String, Object> m : list(d, "announcements")) {
            m.put("date", today().plusDays(num(m.remove("day"))));
            announcements.add(m);
        }
        newApps.addAll(list(d, "newApps"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> d, String key) {
        Object v = d.get(key);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }

    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o.toString();
    }

    static int num(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return ((Number) o).intValue();
        String s = o.toString().trim();
        return s.matches("-?\\d+") ? Integer.parseInt(s) : 0;
    }

    // ---- queries shared by the endpoint groups ----

    static User user(String id) { return id == null ? null : users.get(id); }

    static Test test(String id) { return tests.get(num(id)); }

    static Test dailyTest(LocalDate date) {
        for (Test t : tests.values()) if ("d".equals(t.type) && date.equals(t.date)) return t;
        return null;
    }

    /** A test's results from active users, best first: most correct, then fastest; the index + 1 is the position. */
    static List<Result> ranking(int testId) {
        List<Result> l = new ArrayList<>();
        for (Result r : results) {
            User u = users.get(r.user);
            if (r.test == testId && (u == null || u.active)) l.add(r);
        }
        l.sort(Comparator.comparingInt((Result r) -> -r.correct).thenComparingInt(r -> r.time).thenComparingInt(r -> r.id));
        return l;
    }

    static int position(Result r) { return ranking(r.test).indexOf(r) + 1; }

    static Result result(int id) {
        for (Result r : results) if (r.id == id) return r;
        return null;
    }

    static boolean isContest(Test t) { return t != null && ("d".equals(t.type) || "w".equals(t.type) || "m".equals(t.type)); }

    /** rank / wins / participations of a user over the contests (daily, weekly, monthly). */
    static int[] stats(String userId) {
        Map<String, int[]> all = new HashMap<>(); // user -> wins, participations, correct
        for (Result r : results) {
            Test t = tests.get(r.test);
            User u = users.get(r.user);
            if (!isContest(t) || (u != null && !u.active)) continue;
            int[] s = all.computeIfAbsent(r.user, k -> new int[3]);
            s[1]++;
            s[2] += r.correct;
            if (position(r) == 1 && finished(t)) s[0]++;
        }
        int[] mine = all.get(userId);
        if (mine == null) return new int[]{0, 0, 0};
        int rank = 1;
        for (int[] s : all.values()) if (s[0] > mine[0] || (s[0] == mine[0] && s[2] > mine[2])) rank++;
        return new int[]{rank, mine[0], mine[1]};
    }

    /** A contest is over once its day, week or month has passed; only then does its first place count as a win. */
    static boolean finished(Test t) {
        LocalDate end = "d".equals(t.type) ? t.date.plusDays(1) : "w".equals(t.type) ? t.date.plusWeeks(1) : t.date.plusMonths(1);
        return !end.isAfter(today());
    }

    /** The picture URL of a user: the link it logged in with, or a generated one on this backend. */
    static String imageUrl(User u) {
        if (u == null) return "";
        return u.link != null && !u.link.isEmpty() ? u.link : BackendServer.BASE + "/" + relativeImage(u);
    }

    static String relativeImage(User u) {
        return "iq_test_preparation/images/users/" + u.id.replaceAll("[^A-Za-z0-9]", "_") + ".png";
    }
}
