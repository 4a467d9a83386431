/*
 * Drives the paid Advanced tests tabs, taking a bought test, its ranking and report, the
 * discussion forum and the blog under Robolectric through Host, checking screens against what the
 * backend holds. Helpers call backend endpoints directly with Proxy.NO_PROXY, so setup and checks
 * keep working while unreachable(true) sends the app's own requests to a local listener that
 * answers 503. The system property backend.reply forces an error or empty reply instead. tearDown
 * restores the default ProxySelector, clears that property and resets the default time zone, so
 * neither a dead backend nor a changed zone leaks into the next test.
 */
package com.velsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.velsavia.activity.ActivityHomeSub;
import com.velsavia.activity.BlogActivity;
import com.velsavia.activity.Forum;
import com.velsavia.activity.MyTest;
import com.velsavia.activity.PaidResultReport;
import com.velsavia.activity.ResultsListActivityMonthly;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: advanced (paid) tests, the discussion forum and the blog, from the app's screens on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedTest {
    /**
     * Slug and title of a seeded blog post; the slug forms the post's link and the blog
     * notification's payload.
     */
    static final String SERIES_SLUG = "how-number-series-questions-are-built", SERIES = "How number series questions are built";
    Host h;
    /**
     * The zone at construction, before any test changes it, restored in tearDown.
     */
    final TimeZone zone = TimeZone.getDefault();

    @Before public void setUp() { h = new Host(); }

    @After public void tearDown() {
        // unreachable(false) also clears backend.reply, so both failure modes end with the test.
        unreachable(false);
        TimeZone.setDefault(zone);
    }

    // ---- helpers ----

    static String post(String path, String body, boolean json) throws Exception {
        // NO_PROXY bypasses whatever ProxySelector is installed, so these calls reach the backend
        // even while unreachable(true) is on.
        HttpURLConnection c = (HttpURLConnection) new URL("http://app-backend.example" + path).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The flag picks JSON or form encoding; the forum listing is called with an empty form
        // body.
        c.setRequestProperty("Content-Type", json ? "application/json" : "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A new e-mail account (password secret12) made through the backend's sign-up endpoint. */
    static String newUser(String name) throws Exception {
        String email = "adv" + System.nanoTime() + "@example.com";
        // JSONObject escapes the values, unlike string concatenation.
        post("/iq_contest/signup_app.php", new JSONObject().put("name", name).put("email", email).put("pass", "secret12")
                .put("logintype", "app").toString(), true);
        return email;
    }

    static void buy(String user, String test) throws Exception {
        // Buys a test for a user directly on the backend, without the screens.
        post("/iq_contest/insert_in_mytest.php", new JSONObject().put("userid", user).put("testid", test).toString(), true);
    }

    /** What the backend holds for the user's three Advanced tabs. */
    static JSONObject paidData(String user) throws Exception {
        // The reply holds the arrays result_my (bought tests) and result_results (saved results)
        // that the tests read.
        return new JSONObject(post("/iq_contest/fetch_all_paid_fragments_data.php", new JSONObject().put("UserId", user).toString(), true));
    }

    static JSONObject forumComment(String text) throws Exception {
        // Searches by exact text; tests append System.nanoTime() to their texts so the match is
        // unique.
        JSONArray a = new JSONArray(post("/iq_test_preparation/forum_get_comments.php", "", false));
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("CommentDescription").equals(text)) return a.getJSONObject(i);
        throw new AssertionError("backend has no forum comment '" + text + "'");
    }

    /** From the start: onboarding, Log In with e-mail, home. */
    void logIn(String email) {
        h.launchApp();
        h.waitFor(2);
        h.tap("btn_login");
        h.type("et_signin_enter_email", email);
        h.type("et_signin_enter_password", "secret12");
        h.tap("btn_signin_with_email");
        h.current(ActivityHomeSub.class);
    }

    /** From the start as a guest: onboarding, Skip, home. */
    void skipToHome() {
        h.launchApp();
        h.waitFor(2);
        h.tap("btn_skip");
        h.current(ActivityHomeSub.class);
    }

    /** Closes the "Try our new app" offer that home shows on a later resume. */
    void noOffer() {
        // The offer only shows on some resumes, so it is closed only when present.
        if (h.shows("Try our new app")) h.tap("cancelBtn");
    }

    /** Asserts that each text shows, telling what does otherwise. */
    void see(String... texts) {
        // The failure message lists every text on screen, which shows what appeared instead.
        for (String t : texts) assertTrue("'" + t + "' not shown: " + h.texts(), h.shows(t));
    }

    void postComment(String text) {
        h.type("commentBox", text);
        h.tap("sendComment");
    }

    // "The backend can't be reached": every HTTP(S) request of the app goes to a proxy that answers 503.
    static ServerSocket deadEnd;
    /**
     * The JVM's selector captured at class load; restoring it undoes the dead-end proxy.
     */
    static final ProxySelector DIRECT = ProxySelector.getDefault();

    static void unreachable(boolean on) {
        // Clearing the property first means only the proxy decides failures once this is on.
        System.clearProperty("backend.reply");
        if (!on) { ProxySelector.setDefault(DIRECT); return; }
        try {
            // The listener and its thread are made once per JVM and reused by later calls.
            if (deadEnd == null) {
                // Port 0 picks any free port; the socket binds to the address the backend host
                // name resolves to, with a backlog of 50.
                deadEnd = new ServerSocket(0, 50, InetAddress.getByName("app-backend.example"));
                Thread t = new Thread(() -> {
                    while (true) {
                        try (Socket s = deadEnd.accept()) {
                            InputStream in = s.getInputStream();
                            // Reads until four line-end bytes in a row (CR LF CR LF, the end of
                            // the headers); any other byte resets the count to 0, and a request
                            // body is never read.
                            for (int n = 0, b; n < 4 && (b = in.read()) >= 0; ) n = (b == '\r' || b == '\n') ? n + 1 : 0;
                            // Every request gets a 503 with an empty body and the connection
                            // closes, so the app sees a failed reply.
                            s.getOutputStream().write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                                    .getBytes(StandardCharsets.US_ASCII));
                        } catch (IOException ignored) { }
                    }
                }, "dead-end proxy");
                // Daemon, so the endless accept loop never keeps the JVM alive after the tests.
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) { throw new IllegalStateException(e); }
        // The proxy points at the listener's own address and port.
        final Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(deadEnd.getInetAddress(), deadEnd.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            // Every URI the app opens through the default selector goes to the 503 listener, image
            // and blog hosts included.
            @Override public List<Proxy> select(URI uri) { return List.of(p); }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
    }

    // ---- 1. Advanced tests: the tabs, Buy ----

    @Test public void advancedTabListsTestsAndBuyMovesOneToMyTests() throws Exception {
        String me = newUser("Ada Buyer");
        logIn(me);
        h.tap("iv_contest_result");
        assertEquals("Advanced Tests", h.text("header_title"));
        see("All Tests", "My Tests", "Results", "Advanced Numerical Reasoning", "Logical Reasoning Pro");
        // Three tests in the All Tests list for a new user.
        assertEquals(3, ((ListView) h.view("list")).getCount());

        // The first buy button belongs to the first row.
        h.tap("buy_button");   // the first row: Advanced Numerical Reasoning
        assertEquals("Test added Successfully", h.lastToast());
        // A bought test leaves All Tests and appears under My Tests.
        assertFalse(h.shows("Advanced Numerical Reasoning"));
        h.tap("My Tests");
        assertEquals("Advanced Numerical Reasoning", h.text("title_alltest"));
        assertEquals("Start", h.text("start_button"));
        JSONArray mine = paidData(me).getJSONArray("result_my");
        assertEquals(1, mine.length());
        // 401 is the id the backend gives that test.
        assertEquals("401", mine.getJSONObject(0).getString("test_id"));
    }

    @Test public void advancedShowsRetryOnAnErrorReplyOrNoConnectionAndLoadsOnTap() throws Exception {
        logIn(newUser("Ada Retry"));
        // A reply with code 0 is treated as a server error, distinct from no connection.
        System.setProperty("backend.reply", "{\"code\":0}");   // the backend answers with an error
        h.tap("iv_contest_result");
        assertEquals("Problem occurred, please try again", h.lastToast());
        see("Tap to retry");
        assertFalse(h.shows("Logical Reasoning Pro"));

        // The same retry now fails by connection, which shows a different toast than the error
        // reply.
        unreachable(true);
        h.tap("Tap to retry");
        assertEquals("Internet Connection Problem", h.lastToast());
        see("Tap to retry");

        unreachable(false);
        h.tap("Tap to retry");
        assertFalse(h.shows("Tap to retry"));
        see("Logical Reasoning Pro");
    }

    @Test public void advancedTabsComeBackWhenTheirViewIsRebuilt() throws Exception {
        logIn(newUser("Ada Return"));
        h.tap("iv_contest_result");
        FragmentManager fm = h.current(ActivityHomeSub.class).getSupportFragmentManager();
        Fragment tabs = fm.findFragmentById(R.id.main_container);
        // Detach destroys the fragment's view but keeps the instance; attach rebuilds the view,
        // which must load its tabs again.
        fm.beginTransaction().detach(tabs).commitNow();   // its view goes, as on a back stack, and comes back
        fm.beginTransaction().attach(tabs).commitNow();
        h.idle();
        see("Logical Reasoning Pro");
        h.tap("My Tests");
        see("You Do Not Buy Any Test or You Have Attempted All Tests");
    }

    @Test public void buyStaysAddedWhenTheScreenIsRebuiltBeforeTheReply() throws Exception {
        String me = newUser("Ada Rotate");
        logIn(me);
        h.tap("iv_contest_result");
        // Host.click fires the button directly; recreate() then rebuilds the activity before the
        // buy reply arrives.
        Host.click(h.view("buy_button"));
        h.current().recreate();   // e.g. the device turns before the reply arrives
        // Polls up to 100 times at 50 ms, at most 5 s, until the backend records the purchase,
        // since the reply comes back on another thread.
        for (int k = 0; k < 100 && paidData(me).getJSONArray("result_my").length() == 0; k++) Thread.sleep(50);
        h.idle();
        h.current(ActivityHomeSub.class);
        assertEquals(1, paidData(me).getJSONArray("result_my").length());
    }

    // ---- 2. Take a bought test ----

    @Test public void boughtTestIsTakenAndItsResultShowsUnderResults() throws Exception {
        String me = newUser("Ada Taker");
        buy(me, "401");
        logIn(me);
        h.tap("iv_contest_result");
        h.tap("My Tests");
        h.tap("start_button");
        see("Do you want to start test.?");
        h.tap("Yes");
        h.current(MyTest.class);
        assertEquals("Advanced Numerical Reasoning", h.text("myTestTitle"));
        // Test 401 has 8 questions.
        assertEquals("Question 1/8", h.text("questionNumber"));
        h.tap("option1");   // 10: right
        h.tap("nextButton");
        assertEquals("What is 15% of 240?", h.text("questionText"));
        // Per the inline notes, option1 is right on question 1 and wrong on question 2.
        h.tap("option1");   // 32: wrong
        h.tap("submitButton");
        // Two of the eight questions were answered before submitting.
        see("You have answered 2 of 8 questions. Submit now?");
        h.tap("Yes");
        // 1 right, 1 wrong and 8 - 2 = 6 not answered.
        see("Result Saved", "Correct: 1\nWrong: 1\nNot answered: 6");
        h.tap("OK");

        h.current(ActivityHomeSub.class);
        noOffer();
        // A taken test leaves My Tests, which here leaves it empty.
        see("You Do Not Buy Any Test or You Have Attempted All Tests");
        h.tap("Results");
        assertEquals("Advanced Numerical Reasoning", h.text("title"));
        assertEquals("Correct: 1", h.text("correct"));
        assertEquals("Wrong: 1", h.text("wrong"));
        JSONObject saved = paidData(me).getJSONArray("result_results").getJSONObject(0);
        assertEquals("401", saved.getString("TestId"));
        assertEquals("1", saved.getString("Correct"));
        assertEquals("1", saved.getString("Wrong"));
    }

    @Test public void myTestKeepsAnswersAcrossPagesAndRefusesATestNotBought() throws Exception {
        String me = newUser("Ada Pager");
        buy(me, "401");
        // Starts MyTest directly with the extras its screen needs, without going through the tabs.
        h.start(MyTest.class, "FBUserId", me, "test_id", "401", "testTitle", "Advanced Numerical Reasoning");
        h.tap("option3");
        h.tap("nextButton");
        // The answer belongs to question 1, so question 2 shows no choice.
        assertFalse(((RadioButton) h.view("option3")).isChecked());
        assertTrue(h.view("nextButton").isEnabled() && h.view("previousButton").isEnabled());
        h.tap("previousButton");
        assertEquals("Question 1/8", h.text("questionNumber"));
        assertTrue(((RadioButton) h.view("option3")).isChecked());
        // Previous is disabled on the first question and enabled on later ones.
        assertFalse(h.view("previousButton").isEnabled());
        h.tap("submitButton");
        // Declining the submit dialog keeps the test open and saves nothing on the backend.
        h.tap("No");   // not submitted: still on the test, nothing saved
        h.current(MyTest.class);
        assertEquals(0, paidData(me).getJSONArray("result_results").length());

        // This user bought only 401, so loading 402 is refused with the retry view and no
        // questions.
        h.start(MyTest.class, "FBUserId", me, "test_id", "402", "testTitle", "Logical Reasoning Pro");
        assertEquals("Problem occurred, please try again", h.lastToast());
        see("Tap to retry");
        assertFalse(h.shows("Question 1/"));
    }

    // ---- 3. Results: ranking and report ----

    @Test public void resultShowsItsRankingAndItsReport() throws Exception {
        String me = newUser("Ada Ranked");
        buy(me, "401");
        // Saves a result directly; SolvingTime is in milliseconds and Answers lists one choice per
        // question, 8 entries.
        post("/iq_test_preparation/save_paid_test_result.php", new JSONObject().put("UserId", me).put("TestId", "401")
                .put("Correct", "1").put("Wrong", "1").put("SolvingTime", "42000").put("Answers", "1,1,0,0,0,0,0,0").toString(), true);
        logIn(me);
        h.tap("iv_contest_result");
        h.tap("Results");
        h.tap("positions");
        h.current(ResultsListActivityMonthly.class);
        assertEquals("Advanced Test Results", h.text("header_title"));
        // The list shows the user's own row first.
        assertEquals("Ada Ranked", h.text("name"));   // the user's own row first
        assertTrue(h.text("position").startsWith("Position: "));

        h.back();
        noOffer();
        h.tap("report");
        h.current(PaidResultReport.class);
        assertEquals("Advanced Numerical Reasoning", h.text("reportTitle"));
        // 42000 ms / 1000 = 42, shown as "42 sec".
        assertEquals("Correct: 1    Wrong: 1    Solving Time: 42 sec", h.text("reportSummary"));
        see("1. A father is 30 years older than his son.");
        see("Your answer: 10", "Right answer: 10");
        see("Your answer: 32", "Right answer: 36");
        // One report row per question, 8 in all.
        assertEquals(8, ((ListView) h.view("reportList")).getCount());
    }

    // ---- 4. The discussion forum ----

    @Test public void loggedInUserPostsToTheForum() throws Exception {
        String me = newUser("Ada Forum");
        logIn(me);
        h.tap("iv_discussion_forum");
        h.current(Forum.class);
        // The forum listing from the backend, oldest first.
        JSONArray all = new JSONArray(post("/iq_test_preparation/forum_get_comments.php", "", false));
        assertTrue(all.length() >= 3);
        // The list opens scrolled to the newest comment, the array's last element.
        see(all.getJSONObject(all.length() - 1).getString("CommentDescription"));   // scrolled to the newest

        String text = "Write the differences down " + System.nanoTime();
        postComment(text);
        see(text, "Ada Forum");
        // The box is emptied once the comment is posted.
        assertEquals("", h.text("commentBox"));
        JSONObject c = forumComment(text);
        assertEquals("n", c.getString("IsGuest"));
        assertEquals(me, c.getString("FBUserId"));
    }

    @Test public void guestPostsAndKeepsTheGuestIdTheServerGives() throws Exception {
        skipToHome();
        h.tap("iv_discussion_forum");
        String first = "Guest question " + System.nanoTime();
        postComment(first);
        // The server gives a guest id on the first post, kept in prefs "guest" under guestId,
        // where 0 means none yet.
        int guest = h.app.getSharedPreferences("guest", 0).getInt("guestId", 0);
        assertTrue(guest > 0);
        see("Guest" + guest);
        assertEquals(guest, forumComment(first).getInt("GuestId"));

        h.back();
        noOffer();
        h.tap("iv_discussion_forum");
        String second = "Guest follow-up " + System.nanoTime();
        postComment(second);
        // A second post reuses the stored id instead of getting a new one.
        assertEquals(guest, h.app.getSharedPreferences("guest", 0).getInt("guestId", 0));
        JSONObject c = forumComment(second);
        assertEquals("y", c.getString("IsGuest"));
        assertEquals(guest, c.getInt("GuestId"));
    }

    @Test public void forumRetriesAFailedLoadAndAFailedPostAndRefusesAnEmptyOne() throws Exception {
        skipToHome();
        unreachable(true);
        h.tap("iv_discussion_forum");
        assertEquals("Error occurred while loading comments", h.lastToast());
        see("Tap to retry");
        unreachable(false);
        h.tap("Tap to retry");
        assertFalse(h.shows("Tap to retry"));
        assertTrue(((ListView) h.view("forumList")).getCount() >= 3);

        // An empty box is refused before any request.
        h.tap("sendComment");
        assertEquals("Please write a comment first", h.lastToast());

        String text = "Posted once the server is back " + System.nanoTime();
        unreachable(true);
        postComment(text);
        assertEquals("Problem occurred", h.lastToast());
        // A failed post leaves a Retry view that resends the same text.
        assertEquals("Retry", h.text("submittingCommentError"));
        unreachable(false);
        h.tap("submittingCommentError");
        // After a successful retry the Retry view is gone.
        assertTrue(h.view("submittingCommentError") == null);
        assertEquals("y", forumComment(text).getString("IsGuest"));
    }

    @Test public void forumPostGettingAnEmptyReplyOffersRetry() {
        skipToHome();
        h.tap("iv_discussion_forum");
        System.setProperty("backend.reply", "");   // the backend answers with an empty body
        postComment("Empty reply " + System.nanoTime());
        assertEquals("Problem occurred", h.lastToast());
        assertEquals("Retry", h.text("submittingCommentError"));
    }

    @Test public void forumTimesAtTwelveReadTwelve() {
        skipToHome();
        h.tap("iv_discussion_forum");
        ListView list = (ListView) h.view("forumList");
        // The last visible row holds the newest comment.
        int last = list.getLastVisiblePosition();
        Date time = Forum.data.get(last).commentTime;   // the server's time of the comment in the newest row
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(time);
        for (int hour : new int[] {12, 0}) {
            // Shifts the zone so the comment's time reads hour:xx locally, wrapping below -12 by
            // 24: at UTC 20:15, hour 12 gives -8 (12:15 PM) and hour 0 gives -20 + 24 = 4 (00:15,
            // shown as 12:15 AM).
            int offset = hour - utc.get(Calendar.HOUR_OF_DAY);
            if (offset < -12) offset += 24;
            // %+03d writes the sign and two digits, e.g. GMT-08:00 or GMT+04:00.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));   // where that time is hour:xx
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            // Lets the list rebind its rows with the new default zone.
            h.idle();
            // getChildAt counts from the first visible row, not from the adapter start.
            View row = list.getChildAt(last - list.getFirstVisiblePosition());
            String shown = ((TextView) row.findViewById(R.id.commentTime)).getText().toString();
            // Noon and midnight must both read 12, not 0; the minute is taken from UTC because the
            // offsets are whole hours.
            assertTrue(shown, shown.startsWith(String.format("12:%02d %s", utc.get(Calendar.MINUTE), hour == 12 ? "PM" : "AM")));
        }
    }

    // ---- 5. The blog ----

    @Test public void blogListsPostsWithImagesAndAPostOpensItsLink() {
        skipToHome();
        h.tap("drop_down_icon");
        h.tap("Blog");
        h.current(BlogActivity.class);
        see("Five habits that sharpen your reasoning", SERIES);
        see("Small daily exercises that make logic puzzles easier.");
        // The images load after the text, so the test waits a second before reading the first
        // row's drawable.
        h.waitFor(1);   // the images arrive a moment later
        assertNotNull(((ImageView) h.view("iv_image")).getDrawable());   // from blog-site.example

        h.tap(SERIES);
        // Host keeps the intents sent outside the app; the last one is the post's link.
        Intent link = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://blog-site.example/blog/" + SERIES_SLUG, link.getDataString());
    }

    @Test public void blogNotificationOpensThatPostOnly() {
        skipToHome();
        // A blog notification carries the post's slug, which picks the single post to show.
        h.notify("{\"type\":\"blog\",\"slug\":\"" + SERIES_SLUG + "\"}");
        // The blog screen opens after a delay following the notification.
        h.waitFor(1.5);
        h.current(BlogActivity.class);
        see(SERIES);
        assertFalse(h.shows("Five habits that sharpen your reasoning"));
    }

    @Test public void blogShowsRetryWhenUnreachableAndLoadsOnTap() {
        skipToHome();
        unreachable(true);
        h.tap("drop_down_icon");
        h.tap("Blog");
        // With the backend unreachable the blog shows this toast and a retry view; the tap after
        // restoring the selector loads the posts.
        assertEquals("Problem Occurred, Please check your internet connection", h.lastToast());
        see("Tap to retry");
        unreachable(false);
        h.tap("Tap to retry");
        assertFalse(h.shows("Tap to retry"));
        see(SERIES);
    }
}
