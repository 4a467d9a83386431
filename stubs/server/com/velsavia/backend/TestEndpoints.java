/*
 * Registers four JSON handlers on the backend under the iq_test_preparation path, each building
 * its reply from Store data and the request parameters, while question() and questions() turn
 * Question objects into the field maps shared by the test, quiz and question-of-day replies.
 */
package com.velsavia.backend;

import com.velsavia.backend.Store.Question;
import com.velsavia.backend.Store.Test;
import com.velsavia.backend.Store.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.velsavia.backend.BackendServer.BACKEND;
import static com.velsavia.backend.BackendServer.on;
import static com.velsavia.backend.Json.obj;

/** Today's tests, a test's questions, the random quiz and its opponent. */
final class TestEndpoints {
    private TestEndpoints() {}

    static void register() {
        String t = "/iq_test_preparation/";

        // {userId} -> tests (the last 7 daily tests, newest first), questionOfDay [one], rank, wins, participations
        on(BACKEND, t + "get_today_data.php", p -> {
            LocalDate today = Store.today();
            List<Object> tests = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                Test d = Store.dailyTest(today.minusDays(i));
                if (d != null) tests.add(obj("TestId", d.id, "TestDate", d.date.format(Store.DAY), "DateDescription", d.description));
            }
            List<Object> qod = new ArrayList<>();
            Question q = Store.questionOfDay.get(today);
            if (q != null) {
                Map<String, Object> m = question(q);
                m.put("QuestionId", String.valueOf(q.id));
                m.put("TestDate", today.format(Store.DAY));
                qod.add(m);
            }
            int[] s = Store.stats(p.getOrDefault("userId", "0"));
            return obj("tests", tests, "questionOfDay", qod, "rank", s[0], "wins", s[1], "participations", s[2]);
        });

        // {test_id} -> result [questions] of a daily, weekly or monthly test (paid tests are served only to buyers)
        on(BACKEND, t + "get_test_questions.php", p -> {
            Test test = Store.test(p.get("test_id"));
            if (test == null || "p".equals(test.type)) return obj("message", "no question available", "result", List.of());
            return obj("message", "Success", "result", questions(test.questions));
        });

        // -> message "Success" + result [10 random quiz questions]
        on(BACKEND, t + "get_quiz_questions.php", p -> {
            List<Question> l = new ArrayList<>(Store.quiz);
            if (l.isEmpty()) return obj("message", "no question available", "result", List.of());
            Collections.shuffle(l);
            return obj("message", "Success", "result", questions(l.subList(0, Math.min(10, l.size()))));
        });

        // GET -> message "Success" + result [{Name, ImageUrl}] of a random opponent; ImageUrl is relative to the host
        on(BACKEND, t + "match_user_info.php", p -> {
            List<User> l = new ArrayList<>();
            for (User u : Store.users.values()) if (u.active) l.add(u);
            if (l.isEmpty()) return obj("message", "No user found", "result", List.of());
            User u = l.get((int) (Math.random() * l.size()));
            return obj("message", "Success", "result", List.of(obj("Name", u.name, "ImageUrl", Store.relativeImage(u))));
        });
    }

    static Map<String, Object> question(Question q) {
        return obj("QuestionId", q.id, "QuestionText", q.text, "Option1", q.options[0], "Option2", q.options[1],
                "Option3", q.options[2], "Option4", q.options[3], "CorrectOption", q.correct, "Solution", q.solution);
    }

    static List<Object> questions(List<Question> qs) {
        List<Object> l = new ArrayList<>();
        for (Question q : qs) l.add(question(q));
        return l;
    }
}
