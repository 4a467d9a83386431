package com.velsavia.backend;

import com.velsavia.backend.Store.ForumPost;
import com.velsavia.backend.Store.MyTest;
import com.velsavia.backend.Store.Result;
import com.velsavia.backend.Store.Test;
import com.velsavia.backend.Store.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.velsavia.backend.BackendServer.BACKEND;
import static com.velsavia.backend.BackendServer.on;
import static com.velsavia.backend.Json.obj;

/** Paid ("advanced") tests, the discussion forum, the blog and the announcements. */
final class PaidForumBlogEndpoints {
    private PaidForumBlogEndpoints() {}

    static void register() {
        String c = "/iq_contest/", t = "/iq_test_preparation/";

        // {UserId} -> code 200; code_all_tests + result_all (tests not bought), code_my_tests + result_my (bought,
        // not yet taken), code_results + result_results (the user's results of paid tests); each code 200, or 5 if empty
        on(BACKEND, c + "fetch_all_paid_fragments_data.php", p -> {
            String u = p.getOrDefault("UserId", "");
            List<Object> all = allTests(u), my = myTests(u), res = results(u);
            return obj("code", 200, "code_all_tests", code(all), "result_all", all, "code_my_tests", code(my), "result_my", my,
                    "code_results", code(res), "result_results", res);
        });
        // The same three lists one at a time: {UserId} -> code 200/5 + result
        on(BACKEND, c + "all_paid_test_list.php", p -> listReply(allTests(p.getOrDefault("UserId", ""))));
        on(BACKEND, c + "my_tests.php", p -> listReply(myTests(p.getOrDefault("UserId", ""))));
        on(BACKEND, c + "results.php", p -> listReply(results(p.getOrDefault("UserId", ""))));

        // {userid, testid, totalquestions, title, description} -> the test goes to the user's My Tests: code 200,
        // 5 when it is there already, 1 for an unknown user or test
        on(BACKEND, c + "insert_in_mytest.php", p -> {
            User u = Store.user(p.get("userid"));
            Test test = Store.test(p.get("testid"));
            if (u == null || test == null || !"p".equals(test.type)) return obj("code", 1, "message", "Unknown user or test");
            if (bought(u.id, test.id) != null) return obj("code", 5, "message", "Test already added");
            MyTest mt = new MyTest();
            mt.id = Store.newId();
            mt.user = u.id;
            mt.test = test.id;
            Store.myTests.add(mt);
            return obj("code", 200, "message", "Test added");
        });

        // {UserId, TestId} -> code 200 + result [questions] of a paid test the user has bought; 2 when not bought,
        // 5 when it has no questions
        on(BACKEND, t + "get_paid_test_questions.php", p -> {
            Test test = Store.test(p.get("TestId"));
            if (test == null || bought(p.getOrDefault("UserId", ""), test.id) == null) return obj("code", 2, "message", "Test not bought");
            if (test.questions.isEmpty()) return obj("code", 5, "message", "No questions");
            return obj("code", 200, "result", TestEndpoints.questions(test.questions));
        });

        // {UserId, TestId, Correct, Wrong, SolvingTime (ms), Answers "2,0,4"} -> code 200 + ResultId; 5 when the test
        // is not bought or was taken already
        on(BACKEND, t + "save_paid_test_result.php", p -> {
            String u = p.getOrDefault("UserId", "");
            Test test = Store.test(p.get("TestId"));
            if (test == null || bought(u, test.id) == null || ContestEndpoints.resultOf(u, test.id) != null)
                return obj("code", 5, "message", "Test not bought or already taken");
            Result r = ContestEndpoints.addResult(u, test.id, Map.of("correct", p.getOrDefault("Correct", ""),
                    "wrong", p.getOrDefault("Wrong", ""), "solvingTime", p.getOrDefault("SolvingTime", "")));
            r.answers = p.getOrDefault("Answers", "");
            return obj("code", 200, "ResultId", String.valueOf(r.id));
        });

        // {ResultId} -> code 200, title, Correct, Wrong, SolvingTime, result [questions with the user's UserOption];
        // code 5 for an unknown result
        on(BACKEND, t + "get_paid_result_report.php", p -> {
            Result r = Store.result(Store.num(p.get("ResultId")));
            Test test = r == null ? null : Store.tests.get(r.test);
            if (test == null || !"p".equals(test.type)) return obj("code", 5, "message", "Unknown result");
            String[] answers = r.answers.split(",");
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < test.questions.size(); i++) {
                Map<String, Object> m = TestEndpoints.question(test.questions.get(i));
                m.put("UserOption", i < answers.length ? Store.num(answers[i]) : 0);
                l.add(m);
            }
            return obj("code", 200, "title", test.title, "Correct", r.correct, "Wrong", r.wrong, "SolvingTime", r.time, "result", l);
        });

        // -> [{CommentId, IsGuest y/n, GuestId, EmailId, FBUserId, Name, CommentDescription, CommentTime, ImageURL}],
        // oldest first
        on(BACKEND, t + "forum_get_comments.php", p -> {
            List<ForumPost> posts = new ArrayList<>(Store.forum);
            posts.sort(Comparator.comparing((ForumPost f) -> f.time).thenComparingInt(f -> f.id));
            List<Object> l = new ArrayList<>();
            for (ForumPost f : posts) {
                User u = f.user == null ? null : Store.user(f.user);
                if (f.user != null && (u == null || !u.active)) continue;
                l.add(obj("CommentId", f.id, "IsGuest", u == null ? "y" : "n", "GuestId", f.guest, "EmailId", u == null ? "" : u.email,
                        "FBUserId", u == null ? "" : u.id, "Name", u == null ? "" : u.name, "CommentDescription", f.text,
                        "CommentTime", f.time.format(Store.TIME), "ImageURL", u == null ? "" : Store.imageUrl(u)));
            }
            return l;
        });

        // {newGuestFlag, guestFlag, userId, commentDescription} -> "<commentId>;" for a user, "<commentId>:<guestId>;"
        // for a guest (a new guest id when newGuestFlag is 1); "Problem..." otherwise. The app drops the last character
        // (ServiceHandler trims the body, so it is a visible one).
        on(BACKEND, t + "forum_add_comment.php", p -> {
            String text = p.getOrDefault("commentDescription", "").trim();
            boolean guest = "1".equals(p.get("guestFlag"));
            if (text.isEmpty()) return AccountEndpoints.PROBLEM;
            ForumPost f = new ForumPost();
            if (guest) {
                f.guest = "1".equals(p.get("newGuestFlag")) ? Store.nextGuest++ : Store.num(p.get("userId"));
                if (f.guest <= 0) return AccountEndpoints.PROBLEM;
            } else {
                User u = Store.user(p.get("userId"));
                if (u == null) return AccountEndpoints.PROBLEM;
                f.user = u.id;
            }
            f.id = Store.newId();
            f.text = text;
            f.time = Store.now();
            Store.forum.add(f);
            return guest ? f.id + ":" + f.guest + ";" : f.id + ";";
        });

        // -> [{id, title, text, date yyyy-MM-dd}], newest first
        on(BACKEND, t + "get_announcements.php", p -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> m : newestFirst(Store.announcements))
                l.add(obj("id", Store.num(m.get("id")), "title", m.get("title"), "text", m.get("text"),
                        "date", ((LocalDate) m.get("date")).format(Store.DAY)));
            return l;
        });

        // -> [{blog_id, title, summary, slug, image, date_for_front}], newest first; images and pages on blog-site.example
        on(BACKEND, t + "get_blog_posts.php", p -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> m : newestFirst(Store.blogPosts))
                l.add(obj("blog_id", Store.str(m.get("id")), "title", m.get("title"), "summary", m.get("summary"),
                        "slug", m.get("slug"), "image", m.get("image"), "date_for_front", ((LocalDate) m.get("date")).format(Store.DAY)));
            return l;
        });
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> items) {
        List<Map<String, Object>> l = new ArrayList<>(items);
        l.sort(Comparator.comparing((Map<String, Object> m) -> (LocalDate) m.get("date")).reversed());
        return l;
    }

    static MyTest bought(String user, int test) {
        for (MyTest mt : Store.myTests) if (mt.user.equals(user) && mt.test == test) return mt;
        return null;
    }

    static List<Object> allTests(String user) {
        List<Object> l = new ArrayList<>();
        for (Test test : Store.tests.values())
            if ("p".equals(test.type) && bought(user, test.id) == null)
                l.add(obj("TestId", String.valueOf(test.id), "full_price", test.fullPrice, "discount_price", test.discountPrice,
                        "total_questions", String.valueOf(test.questions.size()), "title", test.title,
                        "paid_test_purchase_id", test.purchaseId, "DateDescription", test.description));
        return l;
    }

    static List<Object> myTests(String user) {
        List<Object> l = new ArrayList<>();
        for (MyTest mt : Store.myTests) {
            Test test = Store.tests.get(mt.test);
            if (mt.user.equals(user) && ContestEndpoints.resultOf(user, mt.test) == null)
                l.add(obj("id", String.valueOf(mt.id), "user_id", mt.user, "test_id", String.valueOf(test.id),
                        "total_questions", String.valueOf(test.questions.size()), "title", test.title, "description", test.description));
        }
        return l;
    }

    static List<Object> results(String user) {
        List<Object> l = new ArrayList<>();
        for (Result r : Store.results) {
            Test test = Store.tests.get(r.test);
            if (r.user.equals(user) && "p".equals(test.type))
                l.add(obj("TestId", String.valueOf(test.id), "title", test.title, "FBUserId", r.user, "Correct", String.valueOf(r.correct),
                        "Wrong", String.valueOf(r.wrong), "SolvingTime", String.valueOf(r.time), "ResultId", String.valueOf(r.id),
                        "DateDescription", test.description));
        }
        return l;
    }

    static int code(List<Object> l) { return l.isEmpty() ? 5 : 200; }

    static Map<String, Object> listReply(List<Object> l) { return obj("code", code(l), "result", l); }
}
