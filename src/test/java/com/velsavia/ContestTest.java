/*
 * Drives the app's contest screens through Host, one fresh Host per test, against the backend
 * reached at Utils.BaseURL. Tests either log in through the Login screen or start an activity
 * directly as a guest, then tap views by id or visible text and check texts, toasts, dialogs and
 * the backend's own replies fetched with post. Data is seeded by posting forms straight to the
 * backend (newUser, save_contest_result, addComment) before or during a test. Timers are fired by
 * moving the main looper clock with clock or untilToast. Static state the app fills, such as
 * Utils.quizQuestionArray, Utils.userSelection and Utils.userTotalAttempts, is read after the
 * screens have set it.
 */
package com.velsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.velsavia.activity.ActivityContestSub;
import com.velsavia.activity.ActivityHomeSub;
import com.velsavia.activity.BlockedPeopleListActivity;
import com.velsavia.activity.Contest;
import com.velsavia.activity.ContestResultDates;
import com.velsavia.activity.Login;
import com.velsavia.activity.MonthlyContest;
import com.velsavia.activity.MonthlyContestResult;
import com.velsavia.activity.ResultsListActivity;
import com.velsavia.activity.ResultsListActivityMonthly;
import com.velsavia.activity.SliderActivity;
import com.velsavia.activity.UserProfile;
import com.velsavia.adapter.CommentsListCustomAdapter;
import com.velsavia.adapter.ResultsListDataClass;
import com.velsavia.random_quiz.activity.QuizReport;
import com.velsavia.random_quiz.activity.QuizResult;
import com.velsavia.random_quiz.activity.TakeQuizActivity;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 7: the random-opponent quiz, the daily/weekly/monthly contests, their rankings, a result's comments. */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {
    /**
     * Password of every account that newUser makes; the tests pass it back to login.
     */
    static final String PW = "secret123";
    /**
     * Replaced before each test, so no screen, toast or dialog state is shared between tests
     * through this field.
     */
    Host h;

    @Before
    public void setUp() { h = new Host(); }

    // ---- helpers ----

    /** Posts form fields to the backend stand-in as the app's ServiceHandler does; returns the body. */
    static String post(String path, String... kv) {
        // Arguments are read in pairs as key, value; the loop needs k + 1 < length, so an odd
        // trailing key is dropped, e.g. ("a", "1", "b") sends only a=1.
        List<NameValuePair> l = new ArrayList<>();
        for (int k = 0; k + 1 < kv.length; k += 2) l.add(new BasicNameValuePair(kv[k], kv[k + 1]));
        // Goes through the app's own ServiceHandler with POST, so the request has the same form
        // the screens send.
        return new ServiceHandler().makeServiceCall(Utils.BaseURL + path, ServiceHandler.POST, l);
    }

    /** A fresh e-mail account (the backend's id is the e-mail). */
    static String newUser(String name) {
        // Lower-cased name with spaces turned to dots plus nanoTime, so "Dora Daily" gives
        // dora.daily<nanos>@example.com and repeated runs never reuse an account.
        String email = name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@example.com";
        // A successful signup is recognised only by "200" appearing somewhere in the reply body.
        assertTrue(post("/iq_contest/signup_app.php", "name", name, "email", email, "pass", PW, "logintype", "app").contains("200"));
        return email;
    }

    /** Today's daily test id, as the contest questions give it. */
    static String todaysTestId(String user) throws Exception {
        // Takes TestId from the first question of the daily ("d") set; saving a result for another
        // user needs this id.
        return String.valueOf(new JSONArray(post("/iq_test_preparation/get_contest_questions.php", "FBUserId", user, "testtype", "d"))
                .getJSONObject(0).getInt("TestId"));
    }

    /** A user's row in a date's daily ranking, or null. */
    static JSONObject myRow(LocalDate date, String user) throws Exception {
        // output2 holds only the asking user's own row, so an empty array means the user has no
        // result on that date.
        JSONObject r = new JSONObject(post("/iq_test_preparation/get_results_updated.php", "date", date.toString(), "offset", "0", "user_id", user));
        return r.getJSONArray("output2").length() == 0 ? null : r.getJSONArray("output2").getJSONObject(0);
    }

    /**
     * Raw reply body; callers only test it with contains, so no parsing happens here.
     */
    static String comments(int resultId) { return post("/iq_test_preparation/get_all_comments_on_result.php", "resultId", "" + resultId); }

    /**
     * Each login opens a new Login screen, so it also works after other screens are on the stack.
     */
    void login(String email, String pass) {
        h.start(Login.class);
        h.type("et_signin_enter_email", email);
        h.type("et_signin_enter_password", pass);
        h.tap("btn_signin_with_email");
        // The tests use h.current with a class as the check that this activity is the one showing,
        // so a failed sign-in stops the test here.
        h.current(ActivityHomeSub.class);
    }

    /** Lets the looper clock jump (timers fire at once), then idles. */
    void clock(double seconds) {
        // idleFor moves the looper clock by the whole span at once and runs every task due within
        // it, e.g. 0.6 s becomes 600 ms and 181 s becomes 181000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        // Idles again so work posted by the tasks that just ran also gets done.
        h.idle();
    }

    /**
     * Every list screen used here has a view with id "list"; the cast assumes it is a ListView.
     */
    ListView list() { return (ListView) h.view("list"); }

    /** Taps row k of the screen's list (scrolled into view first). */
    void tapRow(int k) {
        ListView l = list();
        // getChildAt only covers rows now laid out, so a row outside the visible range is selected
        // first and the layout is idled.
        if (k < l.getFirstVisiblePosition() || k > l.getLastVisiblePosition()) { l.setSelection(k); h.idle(); }
        // Child index is relative to the first visible row, e.g. first visible 5 and k 7 give
        // child 2.
        Host.click(l.getChildAt(k - l.getFirstVisiblePosition()));
        h.idle();
    }

    /**
     * Reads the adapter's item, not the row view, so it works for rows not on screen; the item
     * must be a ResultsListDataClass.
     */
    String rowName(int k) { return ((ResultsListDataClass) list().getAdapter().getItem(k)).name; }

    /** A text of page k of the quiz report. */
    String reportText(int k, int id) {
        // Looks inside page k's own view, because every report page has views with the same ids.
        return ((TextView) h.current(QuizReport.class).fragments.get(k).getView().findViewById(id)).getText().toString();
    }

    /** Scrolls down the list until it shows text, waiting a little at a time: comments load from a timer thread. */
    void await(String text) {
        // At most 20 rounds of 0.25 s, so about 5 s of waiting; each round jumps to the last item
        // because new comments can land below the visible rows.
        for (int k = 0; k < 20 && !h.shows(text); k++) {
            list().setSelection(list().getAdapter().getCount() - 1);
            h.waitFor(0.25);
        }
        assertTrue("shows " + text, h.shows(text));
    }

    /**
     * A missing view counts as hidden; isShown is also false when any parent is not visible.
     */
    boolean visible(String id) { View v = h.view(id); return v != null && v.isShown(); }

    /** Answers question q of the random quiz (right or wrong) by tapping its option, and lets the page turn. */
    void answerQuiz(int q, boolean right) throws Exception {
        int correct = Utils.quizQuestionArray.getJSONObject(q).getInt("CorrectOption");
        // A wrong pick rotates the right option: 1 gives 2, 2 gives 3, 3 gives 4, 4 gives 1, so
        // for options 1 to 4 it never equals the right one.
        int pick = right ? correct : correct % 4 + 1;
        View page = h.current(TakeQuizActivity.class).fragments.get(q).getView();
        // Options 1 to 4 map to choice A to D on question q's own page.
        Host.click(page.findViewById(new int[] {R.id.choiceAText, R.id.choiceBText, R.id.choiceCText, R.id.choiceDText}[pick - 1]));
        // Gives the page 0.6 s to turn to the next question.
        clock(0.6);
    }

    /** Steps the clock a second at a time until a toast shows (within 61 s); returns the clock's time then. */
    long untilToast() {
        // The toast count before stepping; any rise means a new toast.
        int seen = ShadowToast.shownToastCount();
        // One-second steps rather than a single jump, so the returned time is within a second of
        // when the toast fired.
        for (int s = 0; s < 61 && ShadowToast.shownToastCount() == seen; s++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("a toast", ShadowToast.shownToastCount() != seen);
        // The time is read before h.idle, so later work does not move it.
        long at = SystemClock.uptimeMillis();
        h.idle();
        return at;
    }

    void findOpponentAndPlay() {
        h.tap("tv_find_opponent");
        // Ten seconds is past the 9 s upper limit.
        clock(10);   // the opponent shows after 3 to 9 s
        assertTrue(visible("play"));
        h.tap("play");
        h.current(TakeQuizActivity.class);
        assertEquals("1/10", h.text("qNo"));
    }

    // ---- job 1: the random-opponent quiz ----

    @Test
    public void randomQuiz_opponentFound_bothAnswer_resultAndReportPairAnswers() throws Exception {
        login("anna.kim@example.com", "anna1234");
        h.tap("iv_contest");
        h.tap("tv_find_opponent");
        // Covers the 3 to 9 s the opponent takes to appear.
        clock(10);
        String opp = h.text("opp_name");
        assertFalse(opp.isEmpty());
        assertEquals("Anna Kim", h.text("user_name"));
        h.tap("play");
        assertEquals(opp, h.text("opp_name"));
        // The start of question 1, used to measure when the computer answers.
        long asked = SystemClock.uptimeMillis();
        answerQuiz(0, true);
        assertEquals("2/10", h.text("qNo"));
        long at = untilToast();                       // the computer answers question 2 after 20 to 59 s
        // The computer's answer cannot be earlier than 20 s after question 1 showed.
        assertTrue("answered after " + (at - asked) + " ms", at - asked >= 20000);
        assertEquals(opp + " attempted", h.lastToast());
        clock(0.6);
        assertEquals("3/10", h.text("qNo"));
        for (int q = 2; q < 10; q++) answerQuiz(q, q % 2 == 1);   // 4 more right, 4 wrong

        h.current(QuizResult.class);
        // Question 1 right plus questions 4, 6, 8 and 10 (q 3, 5, 7, 9) right gives 5 of 10, shown
        // as 50.0%.
        assertEquals("5/10", h.text("user_correct"));
        assertEquals("50.0%", h.text("user_percentage"));
        // The computer answered only question 2, which the user let pass.
        assertEquals("1", h.text("opp_correct"));
        assertEquals("You Won!", h.text("quiz_status"));

        h.tap("report");
        h.current(QuizReport.class);
        JSONObject q1 = Utils.quizQuestionArray.getJSONObject(0);
        assertEquals(q1.getString("QuestionText"), reportText(0, R.id.question_text));
        assertEquals("(Correct)", reportText(0, R.id.answerStatus));
        h.tap("forwardImage");
        assertEquals("2/10", h.text("qNo"));
        // Page 1 is question 2, where the user gave no answer and the opponent did.
        assertEquals("You Failed to Attempt, " + opp + " attempted", reportText(1, R.id.mecorrectOptionText));
        h.tap("forwardImage");
        // Page 2 is question 3, answered wrong since q 2 is even.
        assertEquals("(Wrong)", reportText(2, R.id.answerStatus));
    }

    @Test
    public void randomQuiz_secondGame_startsAfresh_withoutTheFirstGamesTimers() throws Exception {
        // Opened without login, as a guest.
        h.start(ActivityHomeSub.class);
        h.tap("iv_contest");
        findOpponentAndPlay();
        for (int q = 0; q < 10; q++) answerQuiz(q, true);
        assertEquals("10/10", h.text("user_correct"));
        assertEquals("0", h.text("opp_correct"));

        // Measured before play_again, so the span includes the 10 s wait before the new game.
        long asked = SystemClock.uptimeMillis();
        h.tap("play_again");
        assertTrue(h.shows("Waiting for " + Utils.compName + " to respond"));
        clock(10.5);                // the new game opens 10 s later
        h.current(TakeQuizActivity.class);
        assertEquals("1/10", h.text("qNo"));
        long at = untilToast();     // only this game's computer answers, 20 to 59 s after its first question showed
        // 10 s wait plus the computer's 20 s minimum gives at least 30000 ms; a timer from the
        // first game would fire earlier.
        assertTrue("answered after " + (at - asked) + " ms", at - asked >= 30000);
        clock(0.6);
        assertEquals("2/10", h.text("qNo"));
        for (int q = 1; q < 10; q++) answerQuiz(q, false);

        // Question 1 went to the computer and the rest were answered wrong, so 0 of 10 against 1.
        assertEquals("0/10", h.text("user_correct"));
        assertEquals("1", h.text("opp_correct"));
        assertEquals("You lose!", h.text("quiz_status"));
        h.tap("report");
        assertTrue(reportText(0, R.id.mecorrectOptionText).startsWith("You Failed to Attempt"));
        assertEquals("(Wrong)", reportText(1, R.id.answerStatus));
    }

    @Test
    public void randomQuiz_aChoiceTappedTwiceQuickly_countsOnce() throws Exception {
        h.start(ActivityHomeSub.class);
        h.tap("iv_contest");
        findOpponentAndPlay();
        View a = h.current(TakeQuizActivity.class).fragments.get(0).getView().findViewById(R.id.choiceAText);
        for (int k = 0; k < 2; k++) {   // two taps by finger, both before the page turns
            long t = SystemClock.uptimeMillis();
            // Down and up are dispatched by hand as a finger tap would be, with the looper idled
            // between taps so the first tap's posted work has run before the second.
            a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        clock(0.6);
        assertEquals("2/10", h.text("qNo"));
        // Both the attempt count and the selection list must hold one entry for the single
        // question.
        assertEquals(1, Utils.userTotalAttempts);
        assertEquals(1, Utils.userSelection.size());
    }

    @Test
    public void randomQuiz_noOpponentReplyAfterTheUserLeft_isDropped() throws Exception {
        h.start(ActivityHomeSub.class);
        h.tap("iv_contest");
        @SuppressWarnings("unchecked")
        Map<Object, Object> users = (Map<Object, Object>) HomeTest.field(null, "com.velsavia.backend.Store", "users");
        // Copy of all users, put back in finally so later tests find them even if a step throws.
        Map<Object, Object> kept = new LinkedHashMap<>(users);
        users.clear();   // the server answers "No user found"
        try {
            Host.click(h.view("tv_find_opponent"));
            Host.click(h.view("iv_today_section"));   // the user leaves before the reply
            // Forces the fragment switch to finish before the header is read.
            h.current(ActivityHomeSub.class).getSupportFragmentManager().executePendingTransactions();
            h.idle();
        } finally {
            users.putAll(kept);
        }
        // The header of the section the user moved to must stand, not be replaced by the late
        // reply.
        assertEquals("Today's Challenge", h.text("header_title"));
    }

    // ---- job 2: the daily contest ----

    @Test
    public void dailyContest_answeredAndSaved_thenInTheRanking() throws Exception {
        String me = newUser("Dora Daily");
        login(me, PW);
        h.tap("iv_contest");
        h.tap("daily_participate_button");
        h.current(Contest.class);
        assertEquals("Question 1/3", h.text("question_no"));
        assertTrue(h.text("timer").startsWith("Time left: 02:"));   // a minute a question
        // Question 1's right option is 2; question 2 is answered wrong and question 3 right,
        // giving 2 and 1 below.
        h.tap("option2");          // right (42)
        h.tap("next_button");
        h.tap("option1");          // wrong
        h.tap("next_button");
        assertEquals("Question 3/3", h.text("question_no"));
        h.tap("option1");          // right (Yes)
        h.tap("previous_button");
        // Stepping back to question 2 must keep its marked option.
        assertTrue(((RadioButton) h.view("option1")).isChecked());   // the answer is kept
        h.tap("submit_button");
        h.tap("YES");
        assertTrue(h.shows("Correct Answers: 2\nWrong Answers: 1"));
        assertTrue(h.shows("Your result has been saved."));
        // The saved row is checked on the backend side, not only on screen.
        JSONObject row = myRow(LocalDate.now(), me);
        assertEquals(2, row.getInt("Correct"));
        assertEquals(1, row.getInt("Wrong"));

        h.tap("View Positions");
        h.current(ContestResultDates.class);
        tapRow(0);                  // today
        h.current(ResultsListActivity.class);
        assertTrue(visible("tempResult"));
        assertEquals("Dora Daily", h.text("name"));   // the own row on top
        // The expected position comes from the backend row, so other results of the day do not
        // break the check.
        assertEquals("Position: " + ordinal(row.getInt("position")), h.text("position"));
    }

    /**
     * 1 gives 1st, 2 gives 2nd, 3 gives 3rd, and any other number takes th, e.g. 4 gives 4th.
     */
    static String ordinal(int p) { return p + (p == 1 ? "st" : p == 2 ? "nd" : p == 3 ? "rd" : "th"); }

    @Test
    public void dailyContest_timeUpSubmits_thenRefusedOnceTaken_andGuestAskedToLogIn() throws Exception {
        // As a guest the participate button offers only login.
        h.start(ActivityHomeSub.class);
        h.tap("iv_contest");
        h.tap("daily_participate_button");
        assertTrue(h.shows("Please login to participate in contest."));
        h.tap("Login");
        h.current(SliderActivity.class);

        String me = newUser("Tim Timer");
        login(me, PW);
        h.tap("iv_contest");
        h.tap("daily_participate_button");
        h.tap("option2");          // right; the other two stay unanswered
        // Three questions at a minute each run out at 180 s; 181 s passes that limit.
        clock(181);                 // one minute a question
        assertTrue(h.shows("Correct Answers: 1\nWrong Answers: 0\nSolving Time: 180 sec"));
        // Solving time is stored in milliseconds, 180 s as 180000.
        assertEquals(180000, myRow(LocalDate.now(), me).getInt("SolvingTime"));
        h.tap("OK");
        h.current(ActivityHomeSub.class);

        // A second attempt on the same day is refused.
        h.tap("daily_participate_button");
        assertTrue(h.shows("You have already participated in this contest."));
        h.tap("OK");
        h.current(ActivityHomeSub.class);
    }

    // ---- job 3: daily results ----

    @Test
    public void dailyResults_datesRankingOwnRow_rowOpensProfile() {
        login("anna.kim@example.com", "anna1234");
        h.tap("iv_contest");
        h.tap("daily_view_positions");
        h.current(ContestResultDates.class);
        // Row 0 is today and row 1 yesterday in the dates list.
        tapRow(1);                  // yesterday
        h.current(ResultsListActivity.class);
        assertFalse(visible("tempResult"));
        String[] names = {"Daniel Carter", "Priya Nair", "Anna Kim", "Maria Lopez", "Tom Becker"};
        assertEquals(names.length, list().getAdapter().getCount());
        for (int k = 0; k < names.length; k++) assertEquals(names[k], rowName(k));
        // Anna Kim is third in the list above, hence 3rd.
        assertEquals("Position: 3rd", h.text("position"));   // the own row
        assertTrue(visible("layout_my_reuslt"));

        tapRow(0);
        h.current(UserProfile.class);
        assertTrue(h.shows("Daniel Carter"));
        assertTrue(h.shows("Position: 1st"));
        assertTrue(h.shows("Correct Answers: 3"));
        assertTrue(h.shows("Solving Time: 95 sec"));
        // Comments on the profile load later, hence the wait.
        await("Great score, well done!");
    }

    @Test
    public void dailyResults_pageByPage_andGuestOfferedTodaysContest() throws Exception {
        String first = newUser("Page Zero");
        String test = todaysTestId(first);
        // 21 results for today, one by the first user and 20 by new ones, all 0 right in 170 s.
        for (int k = 0; k < 21; k++)
            post("/iq_test_preparation/save_contest_result.php", "FBUserId", k == 0 ? first : newUser("Pager " + k), "testId", test,
                    "testtype", "d", "correct", "0", "wrong", "3", "solvingTime", "170000");
        // Offset 20 asks for the second page as a guest (user_id 0); its output1 length plus the
        // first page's 20 gives all rows.
        JSONObject second = new JSONObject(post("/iq_test_preparation/get_results_updated.php", "date", LocalDate.now().toString(), "offset", "20", "user_id", "0"));
        int total = 20 + second.getJSONArray("output1").length();

        h.start(ContestResultDates.class);
        tapRow(0);
        assertEquals(20, list().getAdapter().getCount());
        // The guest sees the participate offer while today's contest is open.
        assertTrue(visible("not_part_layout"));       // today's contest is open and the guest has no row
        ListView l = list();
        l.setSelection(19);
        h.idle();
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(l, "mOnScrollListener")).onScrollStateChanged(l, 0);
        h.idle();
        // After the load both pages are in the adapter.
        assertEquals(total, list().getAdapter().getCount());
        h.tap("participate_button");
        assertTrue(h.shows("Please login to participate in contest."));
    }

    // ---- job 4: weekly and monthly contests ----

    @Test
    public void weeklyContest_takenAndRanked_monthlyResultsOpenAProfile() {
        String me = newUser("Wes Weekly");
        login(me, PW);
        h.tap("iv_contest");
        h.tap("weekly_participate_button");
        h.current(MonthlyContest.class);
        // Weekly contest reuses MonthlyContest, told apart by its header.
        assertEquals("Weekly Contest", h.text("header_title"));
        assertEquals("Question 1/4", h.text("question_no"));
        h.tap("option2");
        h.tap("submit_button");
        h.tap("YES");
        assertTrue(h.shows("Your result has been saved."));
        h.tap("View Positions");
        h.current(MonthlyContestResult.class);
        assertEquals("Weekly Contest Results", h.text("header_title"));
        tapRow(0);                  // this week
        h.current(ResultsListActivityMonthly.class);
        assertTrue(visible("tempResult"));
        assertEquals("Wes Weekly", h.text("name"));
        // Two backs return to the contest hub for the monthly results.
        h.back();
        h.back();

        h.tap("monthly_view_positions");
        assertEquals("Monthly Contest Results", h.text("header_title"));
        // Row 1 is last month; the user's own row is absent there.
        tapRow(1);                  // last month
        h.current(ResultsListActivityMonthly.class);
        assertFalse(visible("tempResult"));
        assertEquals("Priya Nair", rowName(0));
        assertEquals("Daniel Carter", rowName(1));
        tapRow(0);
        h.current(UserProfile.class);
        assertTrue(h.shows("Correct Answers: 5"));
        assertTrue(h.shows("Position: 1st"));
    }

    // ---- job 5: a result's profile and comments ----

    @Test
    public void comments_addOne_thenDeleteOwn() throws Exception {
        login(newUser("Cora Commenter"), PW);
        h.tap("iv_contest");
        h.tap("daily_view_positions");
        tapRow(1);
        // Row 1 of dates, then row 0 of that day's ranking.
        tapRow(0);                  // Daniel Carter's result 501
        h.current(UserProfile.class);
        String text = "Well played " + System.nanoTime();
        h.type("commentText", text);
        h.tap("submitComment");
        assertTrue(h.shows(text));
        assertEquals("", h.text("commentText"));
        // The comment must also reach the backend.
        assertTrue(comments(501).contains(text));
        // Only a reopened profile shows Delete on the own comment.
        h.back();                   // seen again later, the comment offers Delete
        tapRow(0);
        await(text);
        h.tap("Delete");
        assertTrue(h.shows("Do you really want to delete Cora Commenter's comment?"));
        h.tap("YES");
        assertEquals("Comment deleted successfully", h.lastToast());
        assertFalse(h.shows(text));
        // Deletion is checked on the backend as well.
        assertFalse(comments(501).contains(text));
    }

    @Test
    public void comments_refused_whenEmpty_whenOwnerDisallows_andGuestAskedToLogIn() {
        h.start(ContestResultDates.class);
        tapRow(1);
        // Row 4 of yesterday's ranking.
        tapRow(4);                  // Tom Becker does not take comments
        assertTrue(h.shows("Tom Becker does not allow comments on his results."));
        // The input box is hidden when the owner disallows comments.
        assertFalse(visible("commentText"));
        h.back();
        tapRow(0);
        h.tap("submitComment");
        assertEquals("Please write a comment first", h.lastToast());
        h.type("commentText", "Hi");
        h.tap("submitComment");
        assertTrue(h.shows("Please login to comment on results."));
        // The quotes make it match only a whole JSON string "Hi".
        assertFalse(comments(501).contains("\"Hi\""));
    }

    @Test
    public void comments_emptyReplyToTheLoad_saysTheLoadFailed() {
        h.start(ContestResultDates.class);
        tapRow(1);
        // Cleared in finally so later tests get normal replies.
        System.setProperty("backend.reply", "");   // the backend answers with an empty body
        try {
            tapRow(0);
            assertEquals("Error occurred while loading comments", h.lastToast());
        } finally {
            System.clearProperty("backend.reply");
        }
    }

    @Test
    public void comments_reloadGivesTheListItsNewCommentOnlyWithNotice() throws Exception {
        h.start(ContestResultDates.class);
        tapRow(1);
        tapRow(0);                  // Daniel Carter's result 501
        String text = "Seen on reload " + System.nanoTime();
        // Added straight to the backend as user 1000000002 while the profile is open.
        post("/iq_test_preparation/addComment.php", "FBUserId", "1000000002", "resultId", "501", "commentDescription", text);
        CommentsListCustomAdapter a = (CommentsListCustomAdapter) list().getAdapter();
        // get waits only for the background part of the new loader.
        a.new loadComments(null).execute().get();   // the reload's background part is done, its result not yet delivered
        // The adapter's count must not change before the list is told of it.
        assertEquals("rows the list was told of", list().getCount(), a.getCount());
        // Idling delivers the reload's result to the list.
        h.idle();
        await(text);
    }

    @Test
    public void blockCommenter_commentsGo_showsInBlockedList_cannotCommentAgain() throws Exception {
        String owner = newUser("Olga Owner"), other = newUser("Bert Blocked");
        // Gives the owner a result today so others can comment on it.
        post("/iq_test_preparation/save_contest_result.php", "FBUserId", owner, "testId", todaysTestId(owner), "testtype", "d",
                "correct", "2", "wrong", "1", "solvingTime", "90000");
        int result = myRow(LocalDate.now(), owner).getInt("ResultId");
        // A successful comment reply starts with digits and a colon.
        assertTrue(post("/iq_test_preparation/addComment.php", "FBUserId", other, "resultId", "" + result, "commentDescription", "First!")
                .matches("\\d+:.*"));
        login(owner, PW);
        // A comment notice for the owner's own result, which the home screen opens.
        h.notify("{\"type\":\"comment\",\"resultId\":\"" + result + "\",\"profileFBUserId\":\"" + owner + "\"}");
        // The home screen opens it a second after the notice.
        clock(1.5);                 // the home screen opens it a second later
        h.current(UserProfile.class);
        await("First!");
        h.tap("Delete");
        // Blocking is an option in the comment's Delete menu.
        h.tap("Block User");
        assertTrue(h.shows("Do you really want to Block Bert Blocked?"));
        h.tap("YES");
        assertEquals("User blocked successfully", h.lastToast());
        h.current(ActivityHomeSub.class);
        assertFalse(comments(result).contains("First!"));
        // After the block the backend refuses the same user; its reply starts with d.
        assertTrue(post("/iq_test_preparation/addComment.php", "FBUserId", other, "resultId", "" + result, "commentDescription", "Again")
                .startsWith("d"));

        // The blocked list is reached through the menu, then Settings.
        h.tap("drop_down_icon");
        h.tap("Settings");
        h.tap("Manage Blocked List");
        h.current(BlockedPeopleListActivity.class);
        assertTrue(h.shows("Bert Blocked"));
    }

    // ---- errors: offline ----

    @Test
    public void offline_resultsShowRetry_andLoadOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network, kept so it can be put back.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network means the app treats itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        h.start(ContestResultDates.class);
        assertTrue(h.shows("Problem Occurred\nTap to retry"));
        // Still offline, so the retry keeps the error shown.
        h.tap("Problem Occurred\nTap to retry");       // still offline: nothing happens
        assertTrue(h.shows("Problem Occurred\nTap to retry"));
        shadowOf(cm).setActiveNetworkInfo(online);
        h.tap("Problem Occurred\nTap to retry");
        assertFalse(h.shows("Problem Occurred"));
        // At least four dates once the load succeeds.
        assertTrue(list().getAdapter().getCount() >= 4);
    }

    // ---- job 6: the contest tab in an older hub ----

    @Test
    public void contestTabInOlderHub_findsOpponentAndPlays() {
        // The older hub shows the contest tab directly, so no tab tap is needed.
        h.start(ActivityContestSub.class);
        findOpponentAndPlay();
        // The opponent shown is the computer, named Utils.compName.
        assertEquals(Utils.compName, h.text("opp_name"));
    }
}
