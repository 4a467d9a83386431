package com.velsavia.backend;

import com.velsavia.backend.Store.Comment;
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
        on(BACKEND, t + "get_results_updated.php", p -> {
            Test test = Store.dailyTest(LocalDate.parse(p.getOrDefault("date", "")));
            List<Result> rank = test == null ? List.of() : Store.ranking(test.id);
            int offset = Math.max(0, Math.min(Store.num(p.get("offset")), rank.size()));
            List<Object> page = new ArrayList<>(), mine = new ArrayList<>();
            for (int i = offset; i < Math.min(rank.size(), offset + PAGE); i++) page.add(row(rank.get(i), i + 1, "ImageUrl"));
            for (int i = 0; i < rank.size(); i++)
                if (rank.get(i).user.equals(p.get("user_id"))) mine.add(row(rank.get(i), i + 1, "ImageUrl"));
            return obj("empty_output1", offset + PAGE >= rank.size() ? "1" : "0", "output1", page,
                    "empty_output2", mine.isEmpty() ? "1" : "0", "output2", mine);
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

    static List<Test> testsOfType(String type) {
        List<Test> l = new ArrayList<>();
        for (Test test : Store.tests.values())
            if (test.type.equals(type) && (test.date == null || !test.date.isAfter(Store.today()))) l.add(test);
        l.sort(Comparator.comparing((Test x) -> x.date == null ? LocalDate.MIN : x.date).reversed());
        return l;
    }

    static String challenge(Test test) {
        switch (test.type) {
            case "d": return "Daily";
            case "w": return "Weekly";
            case "m": return "Monthly";
            default: return "Paid";
        }
    }

    /** One ranking row, as ResultsListActivity reads it; the picture goes under imageKey ("ImageUrl" or "Link"). */
    static Map<String, Object> row(Result r, int position, String imageKey) {
        Test test = Store.tests.get(r.test);
        User u = Store.user(r.user);
        if (u == null) { u = new User(); u.id = r.user; }
        return obj("ResultId", r.id, "TestId", r.test, "TestDate", test.date == null ? "" : test.date.format(Store.DAY),
                "ChallengeType", challenge(test), "Correct", r.correct, "Wrong", r.wrong, "SolvingTime", r.time,
                "FBUserId", u.id, "Name", u.name, "Gender", nullText(u.gender), "Location", nullText(u.location),
                imageKey, Store.imageUrl(u), "position", position, "AllowComments", u.allowComments);
    }
}
