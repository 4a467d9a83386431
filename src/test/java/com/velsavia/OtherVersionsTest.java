/*
 * Robolectric tests that start each screen directly, drive it through a shared Host and assert
 * what appears, what is sent outside the app and what the backend holds. setUp gives each test a
 * fresh Host and a logged-out Facebook session. tearDown clears the two system properties that
 * some tests set to choose an account file or force a backend reply. Helpers prepare device state
 * before a start: a purchase flag, a logged-in user, or no network. Other helpers post forms
 * straight to the backend to seed data, read a stored user back by reflection, or refuse outgoing
 * connections while PaidTestActivity starts.
 */
package com.velsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;
import com.facebook.login.LoginManager;
import com.velsavia.activity.AboutIQ;
import com.velsavia.activity.Aboutus;
import com.velsavia.activity.ActivityContestSub;
import com.velsavia.activity.ActivityHomeSub;
import com.velsavia.activity.ActivityPractiseTest;
import com.velsavia.activity.AgeProblems;
import com.velsavia.activity.Contest;
import com.velsavia.activity.ContestIndex;
import com.velsavia.activity.ContestResultDates;
import com.velsavia.activity.Forum;
import com.velsavia.activity.Index;
import com.velsavia.activity.MainActivity;
import com.velsavia.activity.PaidTestActivity;
import com.velsavia.activity.PrivacyPolicy;
import com.velsavia.activity.ShapesIQ;
import com.velsavia.activity.SliderActivity;
import com.velsavia.activity.TestIndex;
import com.velsavia.activity.TipsnTricks;
import com.velsavia.activity.TricksIndex;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: the screens of the other versions, started directly (the start's `start <class>`), on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {
    /**
     * The store page that the update and rating buttons must open; tests compare it with the data
     * of the last intent sent out of the app.
     */
    static final String MARKET = "market://details?id=com.velsavia.iqtestprepration.iqtest";
    /**
     * Replaced in setUp, so each test drives its own Host.
     */
    Host h;

    @Before public void setUp() {
        h = new Host();
        LoginManager.getInstance().logOut();   // the Facebook stand-in's token is a static: no log-in carried over
    }

    @After public void tearDown() {
        // Set by the Facebook log-in tests and the reply test, and cleared so the next test reads
        // no account file and gets normal replies.
        System.clearProperty("stubs.accounts");
        System.clearProperty("backend.reply");
    }

    /**
     * Marks the pro purchase as made by storing 1 under info; commit writes synchronously, so the
     * next start already reads it.
     */
    void paid() { h.app.getSharedPreferences("in_app_purchase_info", Context.MODE_PRIVATE).edit().putInt("info", 1).commit(); }

    /**
     * Reads the same flag back with a default of 0, so a purchase that was never written reads as
     * not bought.
     */
    int purchaseInfo() { return h.app.getSharedPreferences("in_app_purchase_info", Context.MODE_PRIVATE).getInt("info", 0); }

    void offline() {
        // With no active network, the app's connectivity checks see the device as offline for the
        // rest of the test.
        shadowOf((ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The device as after an e-mail log-in (what Login writes). */
    void loggedIn(String id) {
        // The user id goes in with skip 0 and registration 1, and commit makes the state exist
        // before the next screen starts.
        PreferenceManager.getDefaultSharedPreferences(h.app).edit().putString("FB_User_Id", id)
                .putInt("skip", 0).putInt("registration", 1).commit();
    }

    /**
     * Posts a form body to the backend host and returns the reply as UTF-8 text; no content type
     * is set, and an error status makes getInputStream throw, which fails the test.
     */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app-backend.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // try-with-resources closes the body stream before the reply is read, which completes the
        // request.
        try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A field of a user stored on the backend stand-in (Store.users, same JVM); null if there is no such user. */
    static Object serverUserField(String id, String field) throws Exception {
        // Reads the private static map by reflection; a ClassNotFoundException or
        // NoSuchFieldException surfaces if the class or field is named differently.
        Field users = Class.forName("com.velsavia.backend.Store").getDeclaredField("users");
        users.setAccessible(true);
        Object u = ((Map<?, ?>) users.get(null)).get(id);
        if (u == null) return null;
        // getDeclaredField looks only at the user's own class, so a field inherited from a
        // superclass is not found.
        Field f = u.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(u);
    }

    /**
     * Checks one button: tap it, assert that the expected screen is in front, then go back so the
     * next button is tapped from the same screen.
     */
    void tapAndBack(String button, Class<? extends Activity> opens) {
        h.tap(button);
        h.current(opens);
        h.back();
    }

    // ---- 1. MainActivity ----

    @Test public void mainMenuButtonsOpenTheirScreens() {
        paid();   // no upgrade offer in between
        h.start(MainActivity.class);
        tapAndBack("Preparation", Index.class);
        tapAndBack("Tests", TestIndex.class);
        tapAndBack("Tips and Tricks", TricksIndex.class);
        tapAndBack("About IQ", AboutIQ.class);
        tapAndBack("About Us", Aboutus.class);
        // Worldwide Contest is checked separately so the test can also assert that MainActivity is
        // back in front with no dialog left.
        h.tap("Worldwide Contest");
        h.current(ContestIndex.class);
        h.back();
        h.current(MainActivity.class);
        assertNull(h.dialog());
    }

    @Test public void mainMenuOffersTheUpdateWhenTheServerHasANewerVersion() throws Exception {
        // The version name the backend offers, read first so a later start with that same name can
        // serve as the up-to-date case.
        String server = post("/iq_test_preparation/get_app_version_name.php", "");
        // The shadow's mutable PackageInfo changes the installed version name that the next start
        // reads.
        PackageInfo installed = shadowOf(h.app.getPackageManager()).getInternalMutablePackageInfo(h.app.getPackageName());
        installed.versionName = "0.9.9";
        h.start(MainActivity.class);
        assertEquals("Update Available", h.text("alertTitle"));
        h.tap("Update");
        // outside collects the intents sent out of the app; the last one must carry the store
        // page.
        assertEquals(MARKET, h.outside.get(h.outside.size() - 1).getDataString());
        installed.versionName = server;   // up to date: no offer
        h.start(MainActivity.class);
        assertFalse(h.shows("Update Available"));
        installed.versionName = "0.10.0";   // parts are numbers: still older
        h.start(MainActivity.class);
        assertEquals("Update Available", h.text("alertTitle"));
    }

    @Test public void mainMenuOffersTheProUpgradeOnTheSecondResumeAndStaysFreeWhenNotBought() {
        // The start itself is the first resume, so no offer appears yet.
        MainActivity main = (MainActivity) h.start(MainActivity.class);
        assertNull(h.dialog());
        tapAndBack("About Us", Aboutus.class);   // back here: the second resume
        assertTrue(h.shows("Upgrade to pro version in just $0.99"));
        h.tap("Upgrade");   // Play's purchase screen: the buyer cancels
        assertNull(h.dialog());
        assertEquals(0, purchaseInfo());
        assertFalse(main.isFinishing());
        tapAndBack("About Us", Aboutus.class);   // only the second resume asks
        assertNull(h.dialog());
    }

    @Test public void proUpgradeIsNotOfferedOnceBought() {
        paid();
        h.start(MainActivity.class);
        // Returning from About Us is the resume that would otherwise show the offer.
        tapAndBack("About Us", Aboutus.class);
        assertFalse(h.shows("Upgrade to pro version"));
    }

    @Test public void mainMenuExitAsksForARatingUntilRatedThenConfirms() {
        paid();
        MainActivity main = (MainActivity) h.start(MainActivity.class);
        // Not rated yet, so Exit shows the rating prompt rather than the confirmation.
        h.tap("Exit");
        assertEquals("Rate Us", h.text("textView_offer"));
        h.tap("Rate Now");
        assertEquals(MARKET, h.outside.get(h.outside.size() - 1).getDataString());
        h.back();   // closes the prompt
        h.back();   // rated: the exit confirmation now
        assertEquals("Do you really want to Exit?", h.text("message"));
        // NO leaves the menu running; a second Exit goes straight to the confirmation because the
        // rating was given.
        h.tap("NO");
        assertFalse(main.isFinishing());
        h.tap("Exit");
        h.tap("YES");
        assertTrue(main.isFinishing());
    }

    @Test public void mainMenuRatePromptLaterClosesTheMenu() {
        paid();
        MainActivity main = (MainActivity) h.start(MainActivity.class);
        // Back on the unrated menu raises the rating prompt; its later choice closes the menu
        // without opening the store.
        h.back();
        h.tap("later_dialog");
        assertTrue(main.isFinishing());
        assertTrue(h.outside.isEmpty());
    }

    @Test public void mainMenuOfflineSaysSoAndOkCloses() {
        MainActivity main = (MainActivity) h.start(MainActivity.class);
        // The network goes away after the start, so the menu itself loads and only the button that
        // needs the server is refused.
        offline();
        h.tap("Worldwide Contest");   // needs the server: not opened
        assertTrue(h.shows("Unable to connect to Server"));
        h.current(MainActivity.class);
        // Ok on this message only dismisses it.
        h.tap("Ok");
        assertFalse(main.isFinishing());
        main = (MainActivity) h.start(MainActivity.class);   // started offline: nothing to do but close
        assertEquals("Oops!", h.text("alertTitle"));
        h.tap("Ok");
        assertTrue(main.isFinishing());
    }

    // ---- 2. Index ----

    @Test public void indexCategoriesOpenPractiseWithTheirQuestions() {
        h.quietMs = 100;   // local files only
        h.start(Index.class);
        // Pairs of button label and the title prefix of the first question; several labels differ
        // from their titles, e.g. Train and Boat Problems shows Time Speed and Distance.
        String[][] categories = {{"Number Sequence", "Number Pattern"}, {"Verbal Aptitude", "Verbal Aptitude"},
                {"Mental Arithmetic", "Mental Arithmetic"}, {"Logical Reasoning", "Logical Reasoning"},
                {"Train and Boat Problems", "Time Speed and Distance"}, {"Clock and Calendar Problems", "Time And Date"},
                {"Blood Relationship Problems", "Blood Relations"}, {"Age Problems", "Age Problem"},
                {"Time, Work and Profit & Loss", "Work Profit and Loss"}};
        for (String[] c : categories) {
            h.tap(c[0]);
            h.current(AgeProblems.class);
            assertTrue(c[0], h.shows("Directions"));
            // okay_button closes the directions so the question header can be read.
            h.tap("okay_button");
            assertTrue(c[0] + ": " + h.text("textView1"), h.text("textView1").startsWith(c[1]));
            h.back();
            h.current(Index.class);
        }
    }

    @Test public void indexShapesIqIsLockedForFreeUsersAndOffersTheUpgrade() {
        Index index = (Index) h.start(Index.class);
        // A free user stays on Index and gets the offer instead of ShapesIQ.
        h.tap("shapesiq");
        h.current(Index.class);
        assertTrue(h.shows("Upgrade to the pro version"));
        h.tap("Upgrade");   // cancelled on Play's purchase screen
        assertNull(h.dialog());
        assertEquals(0, purchaseInfo());
        assertFalse(index.isFinishing());
        h.tap("shapesiq");
        h.tap("Later");
        assertNull(h.dialog());
        // After the flag is written, a new Index start opens ShapesIQ from the same tile.
        paid();
        h.start(Index.class);
        h.tap("shapesiq");
        h.current(ShapesIQ.class);
    }

    // ---- 3. Aboutus, AboutIQ ----

    @Test public void aboutScreensShowTheirTextAndABannerForFreeUsersAndOkCloses() {
        // Both screens use the same view ids, so one loop checks the text and the banner of each.
        for (Class<? extends Activity> cls : java.util.List.of(Aboutus.class, AboutIQ.class)) {
            Activity a = h.start(cls);
            assertTrue(cls.getSimpleName(), h.text("textView2").contains(cls == Aboutus.class ? "IQ Test Preparation" : "Intelligence Quotient"));
            // One child in adView means a banner was added for the free user; the paid loop below
            // expects none.
            assertEquals(1, ((RelativeLayout) a.findViewById(R.id.adView)).getChildCount());
            h.tap("OK");
            assertTrue(a.isFinishing());
        }
        paid();
        for (Class<? extends Activity> cls : java.util.List.of(Aboutus.class, AboutIQ.class)) {
            Activity a = h.start(cls);
            assertEquals(cls.getSimpleName(), 0, ((RelativeLayout) a.findViewById(R.id.adView)).getChildCount());
        }
    }

    // ---- 4. TricksIndex ----

    @Test public void tricksIndexItemsOpenTheirTips() {
        h.quietMs = 100;   // local files only
        h.start(TricksIndex.class);
        // Label tapped and the title shown after Tips: for each item.
        String[][] items = {{"Number Pattern", "Number Pattern"}, {"Mental Arithmetic", "Mental Arithmetic"},
                {"Verbal Aptitude", "Verbal Aptitude"}, {"Blood Relations", "Blood Relations"}, {"Time and Date", "Time And Date"},
                {"Time, Speed and Distance", "Time Speed and Distance"}, {"Age Problems", "Age Problem"},
                {"Work, Profit and Loss", "Work Profit and Loss"}, {"Logical Reasoning", "Logical Reasoning"}};
        for (String[] item : items) {
            h.tap(item[0]);
            h.current(TipsnTricks.class);
            assertEquals("Tips: " + item[1], h.text("header_title"));
            assertTrue(item[0], h.text("explanation_text").startsWith("1. "));
            h.back();
            h.current(TricksIndex.class);
        }
        // The Shapes IQ tips stay behind the upgrade until the flag is set and the screen is
        // started again.
        h.tap("shapesiq");   // locked for free users
        h.current(TricksIndex.class);
        assertTrue(h.shows("Upgrade to the pro version"));
        paid();
        h.start(TricksIndex.class);
        h.tap("shapesiq");
        assertEquals("Tips: Shapes IQ", h.text("header_title"));
    }

    // ---- 5. TestIndex ----

    @Test public void testIndexTestsOpenTimedTests() {
        h.start(TestIndex.class);
        // Label and starting clock for each timed test.
        String[][] tests = {{"5 Minutes Test", "05:00", "10"}, {"10 Minutes Test", "10:00", "20"}, {"20 Minutes Test", "20:00", "40"}};
        for (String[] t : tests) {
            h.tap(t[0]);
            h.current(com.velsavia.activity.Test.class);
            assertEquals(t[0], h.text("header_title"));
            // After 1.5 s the clock must have left its first minute: for 05:00 the shown text
            // sorts below 05:00 and begins with 04, e.g. 04:58.
            h.waitFor(1.5);
            String left = h.text("timer");
            assertTrue(t[0] + " " + left, left.compareTo(t[1]) < 0 && left.substring(0, 2).equals(
                    String.format("%02d", Integer.parseInt(t[1].substring(0, 2)) - 1)));
            assertTrue(h.text("question_no"), h.text("question_no").startsWith("Question 1/"));
            // Back asks before leaving, and Leave Test returns to the list.
            h.back();
            h.tap("Leave Test");
            h.current(TestIndex.class);
        }
    }

    // ---- 6. ContestIndex ----

    @Test public void contestIndexLogsInWithFacebookAndOpensTheContestResultsAndForum() throws Exception {
        // A fresh numeric id for each run: nanoTime 123456789012345 leaves 56789012345, giving
        // 100056789012345.
        String id = "1000" + (System.nanoTime() % 100000000000L);
        File accounts = Files.createTempFile("accounts", ".properties").toFile();
        // The properties file named by stubs.accounts supplies the Facebook id, name, e-mail,
        // gender and location for the log-in.
        try (FileWriter w = new FileWriter(accounts)) {
            w.write("facebook.id=" + id + "\nfacebook.name=Ola Berg\nfacebook.email=ola" + id + "@example.com\n"
                    + "facebook.gender=female\nfacebook.location=Oslo, Norway\n");
        }
        System.setProperty("stubs.accounts", accounts.getPath());
        h.start(ContestIndex.class);
        h.tap("Daily Contest");   // not logged in yet
        assertTrue(h.shows("Please login to participate in daily contest."));
        h.tap("OK");
        h.tap("privacy");
        h.current(PrivacyPolicy.class);
        h.back();
        // Logging in turns the button into Log out and leaves no prompt or dialog behind.
        h.tap("loginWithFB");
        assertEquals("Log out", h.text("loginWithFB"));
        assertFalse(h.shows("By logging in you agree"));
        assertNull(h.dialog());
        assertEquals("Ola Berg", serverUserField(id, "name"));   // login.php stored the account
        assertEquals("Oslo, Norway", serverUserField(id, "location"));
        h.tap("Daily Contest");
        Contest contest = h.current(Contest.class);
        // Contest receives the Facebook id through the FBUserId extra.
        assertEquals(id, contest.getIntent().getStringExtra("FBUserId"));
        assertTrue(h.text("question_no").startsWith("Question 1/"));
        h.back();
        // YES confirms leaving the contest, back to the index for the remaining buttons.
        h.tap("YES");
        tapAndBack("Results", ContestResultDates.class);
        h.tap("Discussion Forum");
        h.current(Forum.class);
        assertTrue(h.shows("commentDesc"));
    }

    @Test public void contestIndexFacebookLogInWithoutAGenderEndsItsWait() throws Exception {
        File accounts = Files.createTempFile("accounts", ".properties").toFile();
        // Only id and name are given: the log-in must finish without a gender.
        Files.writeString(accounts.toPath(), "facebook.id=1000777000\nfacebook.name=Kim Lee\n");   // no gender given
        System.setProperty("stubs.accounts", accounts.getPath());
        h.start(ContestIndex.class);
        h.tap("loginWithFB");
        h.current(ContestIndex.class);
        // No dialog remains, so the wait started by the log-in was closed.
        assertNull(h.dialog());
    }

    // ---- 7. the older hubs ----

    @Test public void olderHubsShowTheirTabsAndTheUsersRankAndWins() throws Exception {
        loggedIn("1000000001");
        // Reads the figures the hubs should show straight from the backend.
        JSONObject stats = new JSONObject(post("/iq_test_preparation/user_rank_wins_participations.php", "userId=1000000001"));
        // A user with zero participations would match a hub that loaded nothing, so the data must
        // hold real numbers for the comparisons to mean anything.
        assertFalse("0".equals(stats.getString("participations")));
        for (Class<? extends Activity> hub : java.util.List.of(ActivityContestSub.class, ActivityPractiseTest.class)) {
            h.start(hub);
            assertEquals(stats.getString("rank"), h.text("world_des"));
            assertEquals(stats.getString("wins"), h.text("wins_des"));
            assertEquals(stats.getString("participations"), h.text("participations_des"));
            h.tap("iv_contest");
            assertEquals("Contest", h.text("header_title"));
            assertTrue(h.shows("Daily Contest"));
            h.tap("iv_practice_test");
            assertEquals("Practice Tests", h.text("header_title"));
            assertTrue(h.shows("5 Minutes Test"));
            h.tap("iv_discussion_forum");
            h.current(Forum.class);
            h.back();
            h.current(hub);
            h.tap("iv_preparation");   // the current hub instead
            h.current(ActivityHomeSub.class);
            // The hub finished on the switch, so it is no longer in the activity stack.
            assertFalse(h.stack().stream().anyMatch(hub::isInstance));
        }
    }

    @Test public void olderHubsTakeNoStatsFromAReplyThatLacksTheWins() {
        loggedIn("1000000001");
        System.setProperty("backend.reply", "{\"rank\":\"7\"}");   // no wins, no participations
        for (Class<? extends Activity> hub : java.util.List.of(ActivityContestSub.class, ActivityPractiseTest.class)) {
            h.start(hub);
            // A reply without wins leaves the rank unset too, so 7 never appears.
            assertFalse(hub.getSimpleName(), "7".equals(h.text("world_des")));
        }
    }

    @Test public void olderHubsAdvancedTestsNeedALogIn() {
        for (Class<? extends Activity> hub : java.util.List.of(ActivityContestSub.class, ActivityPractiseTest.class)) {
            Activity a = h.start(hub);
            // Without a stored user the rank shows 0.
            assertEquals("0", h.text("world_des"));
            h.tap("iv_contest_result");
            assertEquals("Please Login To Participate In Paid Contest", h.text("description"));
            h.tap("Okay");
            assertNull(h.dialog());
            h.tap("iv_contest_result");
            // Login goes to SliderActivity and finishes the hub.
            h.tap("Login");
            h.current(SliderActivity.class);
            assertTrue(a.isFinishing());
        }
        // With a user stored, the same button opens the advanced tests directly.
        loggedIn("1000000001");
        for (Class<? extends Activity> hub : java.util.List.of(ActivityContestSub.class, ActivityPractiseTest.class)) {
            h.start(hub);
            h.tap("iv_contest_result");
            h.current(PaidTestActivity.class);
        }
    }

    // ---- 8. activity.PaidTestActivity ----

    @Test public void advancedTestsActivityTabsShowWhatItDownloads() throws Exception {
        // A new e-mail for each run, so signup creates an account with no earlier purchases or
        // results.
        String me = "paid" + System.nanoTime() + "@example.com";
        post("/iq_contest/signup_app.php", "name=Ada+Tabs&email=" + me + "&pass=secret12&logintype=app");
        // Buys tests 401 and 402, then saves a result for 402 only: 401 is bought but not taken,
        // 402 is taken, and only what is left unbought shows under All Tests.
        for (String test : new String[]{"401", "402"}) post("/iq_contest/insert_in_mytest.php", "userid=" + me + "&testid=" + test);
        post("/iq_test_preparation/save_paid_test_result.php", "UserId=" + me + "&TestId=402&Correct=4&Wrong=2&SolvingTime=60000&Answers=1,2");
        loggedIn(me);
        h.start(PaidTestActivity.class);
        // Tabs 0, 1 and 2 are All Tests, My Tests and Results.
        assertEquals("Verbal and Pattern Master", onPage(0, R.id.title_alltest));   // All Tests: what is not bought yet
        assertEquals(1, ((android.widget.ListView) page(0).findViewById(R.id.list)).getCount());
        h.tap("My Tests");
        assertEquals("Advanced Numerical Reasoning", onPage(1, R.id.title_alltest));   // bought, not taken
        assertEquals(1, ((android.widget.ListView) page(1).findViewById(R.id.list)).getCount());
        h.tap("Results");
        assertEquals("Logical Reasoning Pro", onPage(2, R.id.title));
        assertEquals("Correct: 4", onPage(2, R.id.correct));
    }

    /** The view of the tab's page; the pager shows that page. */
    android.view.View page(int tab) {
        // The tab assertion shows that a tab tap actually switched pages before that page's views
        // are read.
        androidx.viewpager.widget.ViewPager pager = h.current().findViewById(R.id.viewpager);
        assertEquals(tab, pager.getCurrentItem());
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    String onPage(int tab, int id) {
        android.view.View v = page(tab).findViewById(id);
        // On a miss, the message lists every text on screen to show what was there instead.
        assertNotNull("not on page " + tab + ": " + h.texts(), v);
        return ((android.widget.TextView) v).getText().toString();
    }

    /** Starts PaidTestActivity while every request of the given scheme (null: all) is refused. */
    void startRefusing(String scheme) {
        // Kept so that other schemes route as before, and so that it can be restored afterwards.
        java.net.ProxySelector direct = java.net.ProxySelector.getDefault();
        // Nothing listens on port 1 of this loopback address, so requests sent through this proxy
        // fail with connection refused.
        java.net.Proxy closed = new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.9", 1));
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {   // connection refused
            @Override public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                // null refuses every URI; otherwise only the named scheme is refused, e.g. http
                // refused while https goes direct.
                return scheme == null || scheme.equals(uri.getScheme()) ? java.util.List.of(closed) : direct.select(uri);
            }
            @Override public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) { }
        });
        try {
            h.start(PaidTestActivity.class);
        } finally {
            // Restored in finally, even if the start throws, so later tests connect normally; only
            // requests made during the start are refused.
            java.net.ProxySelector.setDefault(direct);
        }
    }

    @Test public void advancedTestsActivityLoadsOverHttpsAlone() {
        loggedIn("1000000002");
        // With plain http refused the list must still fill, so the screen loads over https only.
        startRefusing("http");
        assertFalse(h.shows("Problem Occurred, Try Again"));
        assertTrue(((android.widget.ListView) page(0).findViewById(R.id.list)).getCount() > 0);
    }

    @Test public void advancedTestsActivitySaysSoWhenTheServerCannotBeReached() throws Exception {
        loggedIn("1000000002");
        // With every scheme refused, the screen must end its load with a message and no spinner.
        startRefusing(null);
        h.current(PaidTestActivity.class);
        assertNull(h.dialog());   // the progress spinner is gone
        assertEquals("Problem Occurred, Try Again", h.text("no_data_found_text"));
    }
}
