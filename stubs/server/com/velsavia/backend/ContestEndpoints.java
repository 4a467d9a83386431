package com.velsavia.backend;

import com.velsavia.backend.Store.Comment;
import com.velsavia.backend.Store.Question;
import com.velsavia.backend.Store.Result;
import com.velsavia.backend.Store.Test;
import com.velsavia.backend.Store.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.velsavia.backend.AccountEndpoints.PROBLEM;
import static com.velsavia.backend.AccountEndpoints.nullText;
import static com.velsavia.backend.BackendServer.BACKEND;
import static com.velsavia.backend.BackendServer.on;
import static com.velsavia.backend.Json.obj;

/** Contest standings and results, and the comments on a result. */
final class ContestEndpoints {
    private ContestEndpoints() {}

    static final int PAGE = 20;

    static void register() {
        String t = "/iq_test_preparation/";

        // {userId} -> {rank, wins, participations} as text
        on(BACKEND, t + "user_rank_wins_participations.php", p -> {
            int[] s = Store.stats(p.getOrDefault("userId", ""));
            return obj("rank", String.valueOf(s[0]), "wins", String.valueOf(s[1]), "participations", String.valueOf(s[2]));
        });

        // {testtype d/w/m/p} -> [{DateDescription, TestId}] of the tests of that type up to today, newest first
        on(BACKEND, t + "get_months.php", p -> {
            List<Object> l = new ArrayList<>();
            for (Test test : testsOfType(p.getOrDefault("testtype", "")))
                l.add(obj("DateDescription", test.description, "TestId", String.valueOf(test.id)));
            return l;
        });

        // {date yyyy-MM-dd, offset, user_id} -> the ranking of that day's daily test, 20 rows a page:
        // empty_output1 "1" when no rows follow, output1 [rows]; empty_output2 / output2 [the user's own row]
        on(BACKEND, t + "get_results_updated.php", p -> rankingPage(Store.dailyTest(LocalDate.parse(p.getOrDefault("date", ""))), p));
        // {test_id, testtype, offset, user_id} -> the same, for a weekly, monthly or paid test by its id
        on(BACKEND, t + "get_results_monthly.php", p -> rankingPage(Store.test(p.get("test_id")), p));

        // -> [{TestDate}] of the daily tests that have results, newest first
        on(BACKEND, t + "get_contest_dates.php", p -> {
            List<Object> l = new ArrayList<>();
            for (Test test : testsOfType("d"))
                if (!Store.ranking(test.id).isEmpty()) l.add(obj("TestDate", test.date.format(Store.DAY)));
            return l;
        });

        // {FBUserId, testtype d/w/m} -> the current contest's questions, each with TestId, DateDescription, TestDate;
        // or a plain message when the user has taken it already or there is none
        on(BACKEND, t + "get_contest_questions.php", p -> {
            List<Test> current = testsOfType(p.getOrDefault("testtype", ""));
            Test test = current.isEmpty() || "p".equals(current.get(0).type) ? null : current.get(0);
            if (test == null || ("d".equals(test.type) && !test.date.equals(Store.today()))) return "No contest is available right now.";
            if (Store.user(p.get("FBUserId")) == null) return "Please log in to participate in the contest.";
            if (resultOf(p.get("FBUserId"), test.id) != null) return "You have already participated in this contest.";
            List<Object> l = new ArrayList<>();
            for (Question q : test.questions) {
                Map<String, Object> m = TestEndpoints.question(q);
                m.put("TestId", test.id);
                m.put("DateDescription", test.description);
                m.put("TestDate", test.date.format(Store.DAY));
                l.add(m);
            }
            return l;
        });

        // {FBUserId, testId, testtype, correct, wrong, solvingTime (ms)} -> stores the user's one result of a contest
        on(BACKEND, t + "save_contest_result.php", p -> {
            User u = Store.user(p.get("FBUserId"));
            Test test = Store.test(p.get("testId"));
            if (u == null) return obj("error", true, "message", "Unknown user, please log in again.");
            if (!Store.isContest(test) || !test.type.equals(p.getOrDefault("testtype", test.type)))
                return obj("error", true, "message", "No such contest.");
            if (resultOf(u.id, test.id) != null) return obj("error", true, "message", "You have already participated in this contest.");
            addResult(u.id, test.id, p);
            return obj("error", false, "message", "Your result has been saved.");
        });

        // {resultId} -> [that result's row] (picture under "Link"), [] if unknown
        on(BACKEND, t + "get_result_info.php", p -> {
            Result r = Store.result(Store.num(p.get("resultId")));
            return r == null || Store.tests.get(r.test) == null ? List.of() : List.of(row(r, Store.position(r), "Link"));
        });

        // {date, FBUserId} -> [the user's row of that day's daily test] (picture under "Link")
        on(BACKEND, t + "get_user_result.php", p -> {
            Test test = Store.dailyTest(LocalDate.parse(p.getOrDefault("date", "")));
            List<Object> l = new ArrayList<>();
            if (test != null) {
                List<Result> rank = Store.ranking(test.id);
                for (int i = 0; i < rank.size(); i++)
                    if (rank.get(i).user.equals(p.get("FBUserId"))) l.add(row(rank.get(i), i + 1, "Link"));
            }
            return l;
        });

        // {resultId} -> [{CommentId, EmailId, FBUserId, Name, Gender, Location, ResultId, CommentDescription, CommentTime}]
        on(BACKEND, t + "get_all_comments_on_result.php", p -> {
            if (Store.result(Store.num(p.get("resultId"))) == null) return PROBLEM;
            List<Comment> cs = new ArrayList<>();
            for (Comment c : Store.comments) {
                User u = Store.user(c.user);
                if (c.result == Store.num(p.get("resultId")) && u != null && u.active) cs.add(c);
            }
            cs.sort(Comparator.comparing((Comment c) -> c.time).thenComparingInt(c -> c.id));
            List<Object> l = new ArrayList<>();
            for (Comment c : cs) {
                User u = Store.user(c.user);
                l.add(obj("CommentId", c.id, "EmailId", u.email, "FBUserId", u.id, "Name", u.name, "Gender", nullText(u.gender),
                        "Location", nullText(u.location), "ResultId", c.result, "CommentDescription", c.text,
                        "CommentTime", c.time.format(Store.TIME)));
            }
            return l;
        });

        // {FBUserId, resultId, commentDescription} -> "<id>:[{CommentTime}]"; "d..." when the result's owner
        // doesn't take comments (from anyone, or from this blocked user); "Problem..." otherwise
        on(BACKEND, t + "addComment.php", p -> {
            User u = Store.user(p.get("FBUserId"));
            Result r = Store.result(Store.num(p.get("resultId")));
            String text = p.getOrDefault("commentDescription", "").trim();
            if (u == null || r == null || text.isEmpty()) return "Problem occurred while adding comment.";
            User owner = Store.user(r.user);
            if (owner != null && owner != u) {
                if (owner.allowComments.equals("n")) return "doesn't allow comments.";
                if (owner.blocked.contains(u.id)) return "doesn't allow you to comment.";
            }
            Comment c = new Comment();
            c.id = Store.newId();
            c.result = r.id;
            c.user = u.id;
            c.text = text;
            c.time = Store.now();
            Store.comments.add(c);
            return c.id + ":" + Json.write(List.of(obj("CommentTime", c.time.format(Store.TIME))));
        });

        // {commentId} -> "Deleted", or "Problem..." when there is no such comment
        on(BACKEND, t + "deleteComment.php", p -> {
            int id = Store.num(p.get("commentId"));
            return Store.comments.removeIf(c -> c.id == id) ? "Deleted" : PROBLEM;
        });
    }

    static Map<String, Object> rankingPage(Test test, Map<String, String> p) {
        List<Result> rank = test == null ? List.of() : Store.ranking(test.id);
        int offset = Math.max(0, Math.min(Store.num(p.get("offset")), rank.size()));
        List<Object> page = new ArrayList<>(), mine = new ArrayList<>();
        for (int i = offset; i < Math.min(rank.size(), offset + PAGE); i++) page.add(row(rank.get(i), i + 1, "ImageUrl"));
        for (int i = 0; i < rank.size(); i++)
            if (rank.get(i).user.equals(p.get("user_id"))) mine.add(row(rank.get(i), i + 1, "ImageUrl"));
        return obj("empty_output1", offset + PAGE >= rank.size() ? "1" : "0", "output1", page,
                "empty_output2", mine.isEmpty() ? "1" : "0", "output2", mine);
    }

    static Result resultOf(String user, int test) {
        for (Result r : Store.results) if (r.user.equals(user) && r.test == test) return r;
        return null;
    }

    /** Stores a result from the fields correct, wrong, solvingTime (ms). */
    static Result addResult(String user, int test, Map<String, String> p) {
        Result r = new Result();
        r.id = Store.newId();
        r.user = user;
        r.test = test;
        r.correct = Store.num(p.get("correct"));
        r.wrong = Store.num(p.get("wrong"));
        r.time = Store.num(p.get("solvingTime"));
        Store.results.add(r);
        return r;
    }

    static List<Test> testsOfType(String type) {
        List<Test> l = new ArrayList<>();
        for (Test test : Store.tests.values())
            if (test.type.equals(type) && (test.date == null || !test.date.isAfter(Store.today()))) l.add(test);
        l.sort(Comparator.comparing((Test x) -> x.date == null ? LocalDate.MIN : x.date).reversed());
        return l;
    }

    /** One ranking row, as ResultsListActivity reads it; the picture goes under imageKey ("ImageUrl" or "Link"). */
    static Map<String, Object> row(Result r, int position, String imageKey) {
        Test test = Store.tests.get(r.test);
        User u = Store.user(r.user);
        if (u == null) { u = new User(); u.id = r.user; }
        return obj("ResultId", r.id, "TestId", r.test, "TestDate", (test.date == null ? r.date : test.date).format(Store.DAY),
                "ChallengeType", test.type, "Correct", r.correct, "Wrong", r.wrong, "SolvingTime", r.time,
                "FBUserId", u.id, "Name", u.name, "Gender", nullText(u.gender), "Location", nullText(u.location),
                imageKey, Store.imageUrl(u), "position", position, "AllowComments", u.allowComments);
    }
}
