/*
 * Robolectric tests that drive the home screen through the app's own screens against an in-process
 * backend, whose Store class the tests read and change through reflection. Helpers set up a start
 * state: either a guest who skipped onboarding, or a logged-in user whose login values are written
 * into the default shared preferences before launch. Other helpers post form data to the backend
 * and read private fields. The tests are grouped by the home screen's jobs, from today's challenge
 * through push notifications. Each test gets a fresh Host from setUp, and tests that change shared
 * static state (Utils.url, the Store's tests map) put it back in a finally block.
 */
package com.velsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.facebook.ads.AdView;
import com.onesignal.OneSignal;
import com.velsavia.activity.ActivityHomeSub;
import com.velsavia.activity.Annoucments;
import com.velsavia.activity.BlogActivity;
import com.velsavia.activity.Forum;
import com.velsavia.activity.QuesExplainActivity;
import com.velsavia.activity.Settings;
import com.velsavia.activity.SliderActivity;
import com.velsavia.activity.TakeTestActivity;
import com.velsavia.activity.UserProfile;
import com.velsavia.utils.Utils;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: the home screen's jobs, from the app's own screens on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Replaced before every test by setUp, so no test sees another test's Host.
     */
    Host h;

    @Before public void setUp() { h = new Host(); }

    /**
     * The same preferences store that homeAs writes the login values into and that the tests read
     * results such as question_of_day, test_<date> and skip from.
     */
    SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(h.app); }

    /** Start → onboarding → Skip: home as a guest. */
    ActivityHomeSub guestHome() {
        h.launchApp();
        // Every launchApp in this file is followed by this same 1.6 wait before the current screen
        // is checked.
        h.waitFor(1.6);
        h.tap("btn_skip");
        return h.current(ActivityHomeSub.class);
    }

    /** Start as a user logged in with this account (what Login writes), straight to home. */
    ActivityHomeSub homeAs(String id, String name) {
        // commit writes synchronously rather than in the background like apply, so the login flag,
        // FB_User_Id and name are stored before launchApp starts the app.
        prefs().edit().putBoolean(h.app.getString(R.string.pref_logged_in), true).putString("FB_User_Id", id)
                .putString(h.app.getString(R.string.pref_user_Name), name).commit();
        h.launchApp();
        h.waitFor(1.6);
        return h.current(ActivityHomeSub.class);
    }

    /** A new e-mail account on the backend (its sign-up endpoint); its id is the e-mail. */
    static String newAccount() throws Exception {
        // nanoTime makes each address unique, so every call creates a new account rather than
        // hitting one that already exists.
        String email = "home" + System.nanoTime() + "@example.com";
        // The e-mail is URL-encoded because the body is form-encoded, and its '@' must be sent as
        // %40.
        JSONObject r = new JSONObject(post("/iq_contest/signup_app.php", "name=Home+Tester&pass=secret12&logintype=app&email="
                + URLEncoder.encode(email, "UTF-8")));
        // The 200 checked here is the code field in the JSON body, not the HTTP status.
        assertEquals(200, r.getInt("code"));
        return email;
    }

    /**
     * Sends one form-encoded POST to Utils.BaseURL plus the path and returns the trimmed response
     * body. HttpURLConnection throws an IOException from getInputStream on an error status, so a
     * failing endpoint fails the test.
     */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Utils.BaseURL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the output stream through try-with-resources finishes the request body before
        // the response is read on the next line.
        try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
        // Trimming removes surrounding whitespace so the result can be parsed as JSON or compared
        // directly as a version name.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    /** A field of the backend stand-in's Store (same JVM and class loader), or of an object. */
    static Object field(Object o, String cls, String name) throws Exception {
        // getDeclaredField finds only fields declared on the named class itself, which is why
        // callers name the declaring class rather than the object's runtime class. A null object
        // reads a static field.
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object serverUser(String id) throws Exception {
        // The Store's users map is keyed by account id; for e-mail accounts made by newAccount
        // that id is the e-mail itself.
        Object u = ((Map<?, ?>) field(null, "com.velsavia.backend.Store", "users")).get(id);
        assertNotNull("no backend user " + id, u);
        return u;
    }

    /**
     * Returns the most recent intent recorded in h.outside, or null when none has been recorded.
     */
    Intent lastOutside() { return h.outside.isEmpty() ? null : h.outside.get(h.outside.size() - 1); }

    void popup(String item) { h.tap("drop_down_icon"); h.tap(item); }

    /** The question page the pager shows (the one the counter names). */
    View page(TakeTestActivity t) {
        // The fragment at the pager's current index is used because ViewPager keeps neighbouring
        // pages created, so several pages hold views with the same ids.
        return t.fragments.get(((ViewPager) t.findViewById(R.id.viewPager)).getCurrentItem()).getView();
    }

    /**
     * Throws ClassCastException if the view's background is anything other than a plain
     * ColorDrawable.
     */
    static int background(View v) { return ((ColorDrawable) v.getBackground()).getColor(); }

    // ---- job 1: today's challenge ----

    @Test public void todaysChallengeShowsDailyTestsQuestionOfDayAndTheUsersStats() throws Exception {
        ActivityHomeSub home = homeAs("anna.kim@example.com", "Anna Kim");
        // The same endpoint the app reads is fetched here, so the rank, wins, participations and
        // test count are compared with live backend values instead of fixed numbers.
        JSONObject server = new JSONObject(post("/iq_test_preparation/get_today_data.php", "userId=anna.kim%40example.com"));
        assertEquals("Anna Kim", h.text("tv_user_name"));
        assertEquals(String.valueOf(server.getInt("rank")), h.text("world_des"));
        assertEquals(String.valueOf(server.getInt("wins")), h.text("wins_des"));
        assertEquals(String.valueOf(server.getInt("participations")), h.text("participations_des"));
        // Guards against the stats matching only because both sides are zero.
        assertTrue(server.getInt("participations") > 0);
        RecyclerView list = home.findViewById(R.id.today_test_recyclerview);
        assertEquals(server.getJSONArray("tests").length(), list.getAdapter().getItemCount());
        assertTrue(h.shows("\"Today\""));
        assertEquals("Which is heavier: a kilogram of feathers or a kilogram of iron?", h.text("tv_question"));

        h.tap("tv_question");
        assertEquals("Feathers", h.text("choiceAText"));
        h.tap("choiceCText");
        assertEquals("Your Answer is Correct", h.text("answer_status"));
        // Answering stores today's ISO date, for example 2024-03-05 in yyyy-mm-dd form, under
        // question_of_day.
        assertEquals(LocalDate.now().toString(), prefs().getString("question_of_day", ""));
        h.tap("quesExplainImage");
        assertEquals("Both weigh one kilogram.", h.text("explanation_text"));
    }

    @Test public void questionOfDayWrongAnswerMarksTheRightOneAndAFailedLoadOffersRetry() {
        String url = Utils.url;
        // Port 1 on the loopback address refuses the connection, so the home screen's first load
        // fails.
        Utils.url = "http://127.0.0.1:1/iq_test_preparation/";   // the backend can't be reached
        ActivityHomeSub home;
        try {
            home = guestHome();
            assertTrue(h.shows("Problem Occurred"));
            assertEquals("Internet Connection Problem", h.lastToast());
        } finally {
            // Restored in finally so the backend is reachable again for the retry below and for
            // later tests, even if an assertion above fails.
            Utils.url = url;
        }
        // The retry runs after the URL has been restored, so this load succeeds and the error row
        // goes away.
        h.tap("Problem Occurred\nTap to retry");
        assertFalse(h.shows("Problem Occurred"));
        assertEquals("0", h.text("world_des"));   // a guest has no rank
        h.tap("tv_question");
        h.tap("choiceAText");
        assertEquals("Your Answer is Wrong", h.text("answer_status"));
        // Choice A was picked and is wrong, so it takes wrongSelectColor, while choice C, the
        // correct answer, is marked with correctSelectColor.
        int right = home.getColor(R.color.correctSelectColor);
        assertEquals(home.getColor(R.color.wrongSelectColor), background(h.view("choiceAText")));
        assertEquals(right, background(h.view("choiceCText")));
    }

    @Test public void noDailyTestsOnTheServerStopsTheSpinner() throws Exception {
        @SuppressWarnings("unchecked")
        Map<Object, Object> tests = (Map<Object, Object>) field(null, "com.velsavia.backend.Store", "tests");
        // A copy is taken before clearing so that putAll in the finally block can restore every
        // test entry in its original order.
        Map<Object, Object> kept = new java.util.LinkedHashMap<>(tests);
        tests.clear();
        try {
            ActivityHomeSub home = guestHome();
            assertEquals("Which is heavier: a kilogram of feathers or a kilogram of iron?", h.text("tv_question"));
            // With an empty test list the question of the day still loads, and the progress bar
            // ends INVISIBLE rather than spinning.
            assertEquals(View.INVISIBLE, home.findViewById(R.id.progressBar).getVisibility());
        } finally {
            tests.putAll(kept);
        }
    }

    // ---- job 2: a daily test ----

    @Test public void dailyTestExplainsTheQuestionOnScreenAndIsTickedDone() {
        ActivityHomeSub home = guestHome();
        RecyclerView list = home.findViewById(R.id.today_test_recyclerview);
        // Row 0's tick stays GONE until that day's test is finished.
        assertEquals(View.GONE, tick(list, 0));
        h.tap("Today");
        TakeTestActivity t = h.current(TakeTestActivity.class);
        // The counter reads current question over total, so three questions give 1/3 to 3/3.
        assertEquals("1/3", h.text("qno"));
        h.tap("forwardImage");
        assertEquals("2/3", h.text("qno"));
        View p = page(t);
        assertEquals("Which word does not belong with the others: Apple, Banana, Carrot, Mango?",
                ((android.widget.TextView) p.findViewById(R.id.question_text)).getText().toString());
        // The click goes straight to the view on the visible page, because a lookup by name could
        // land on a neighbouring page's choice.
        Host.click(p.findViewById(R.id.choiceCText));
        assertEquals("Your Answer is Correct", h.text("answer_status"));
        h.tap("quesExplainImage");
        h.current(QuesExplainActivity.class);
        assertEquals("Carrot is a vegetable; the others are fruits.", h.text("explanation_text"));
        h.back();
        h.tap("backImage");
        assertEquals("1/3", h.text("qno"));
        Host.click(page(t).findViewById(R.id.choiceAText));
        assertEquals("Your Answer is Wrong", h.text("answer_status"));
        h.tap("quesExplainImage");
        assertTrue(h.text("explanation_text").endsWith("30 + 12 = 42."));
        h.back();
        // Answering some questions is not enough: the test_<date> key is absent until the user
        // moves past the last question.
        assertFalse(prefs().contains("test_" + LocalDate.now()));
        h.tap("forwardImage");
        h.tap("forwardImage");
        assertEquals("3/3", h.text("qno"));
        // Going forward from 3/3 shows the toast and stores done under test_<today>.
        h.tap("forwardImage");
        assertEquals("You have attempted all questions", h.lastToast());
        assertEquals("done", prefs().getString("test_" + LocalDate.now(), ""));
        h.back();
        // An identity check: back returns to the same home instance rather than a new one.
        assertTrue(h.current() == home);
        // Looked up again so the row's tick is read after home has resumed.
        list = home.findViewById(R.id.today_test_recyclerview);
        assertEquals(View.VISIBLE, tick(list, 0));
    }

    static int tick(RecyclerView list, int pos) {
        // findViewHolderForAdapterPosition returns null when the row is not laid out, and that
        // would end this call with a NullPointerException.
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.tick_icon).getVisibility();
    }

    // ---- job 3: the bottom bar ----

    @Test public void bottomBarSwitchesSectionsAndAdvancedAsksAGuestToLogIn() {
        guestHome();
        h.tap("iv_preparation");
        assertEquals("Preparation", h.text("header_title"));
        assertTrue(h.shows("Logical Reasoning"));
        h.tap("iv_practice_test");
        assertEquals("Practice Tests", h.text("header_title"));
        assertTrue(h.shows("10 Minutes Test"));
        h.tap("iv_contest");
        assertEquals("Contest", h.text("header_title"));
        assertTrue(h.shows("Weekly Contest"));
        h.tap("iv_today_section");
        assertEquals("Today's Challenge", h.text("header_title"));
        assertTrue(h.shows("Question of the Day"));
        h.tap("iv_discussion_forum");
        h.current(Forum.class);
        h.back();
        h.tap("cancelBtn");   // the new-app offer (job 9) on the return
        h.tap("iv_contest_result");
        // A guest tapping the advanced tab gets a login prompt instead of the tab.
        assertEquals("Please login to access this Advanced Test feature.", h.text("description"));
        h.tap("Cancel");
        // Cancel closes the prompt and leaves the header on today's section.
        assertNull(h.dialog());
        assertEquals("Today's Challenge", h.text("header_title"));
        h.tap("iv_contest_result");
        h.tap("Login");
        h.current(SliderActivity.class);
        // A stack of one means home was closed when the login screen opened.
        assertEquals(1, h.stack().size());
    }

    @Test public void advancedTabShowsTheTestsForALoggedInUser() {
        homeAs("anna.kim@example.com", "Anna Kim");
        h.tap("iv_contest_result");
        assertEquals("Advanced Tests", h.text("header_title"));
        assertNull(h.dialog());
        // A logged-in user gets the advanced tab directly with its three sub-tabs and no dialog.
        assertTrue(h.shows("All Tests") && h.shows("My Tests") && h.shows("Results"));
        assertTrue(h.shows("Buy"));
    }

    // ---- job 4: the popup menu ----

    @Test public void popupMenuOfALoggedInUser() {
        ActivityHomeSub home = homeAs("anna.kim@example.com", "Anna Kim");
        h.tap("drop_down_icon");
        for (String s : new String[]{"Settings", "Share App", "Announcements", "Rate Us", "Feedback", "Submit Questions",
                "Blog", "Logout", "Ads Free Version"}) assertTrue(s, h.shows("\"" + s + "\""));
        h.tap("Settings");
        h.current(Settings.class);
        h.back();
        popup("Announcements");
        h.current(Annoucments.class);
        assertTrue(h.shows("Monthly contest is open"));
        h.back();
        popup("Rate Us");
        assertEquals("market://details?id=" + home.getPackageName(), lastOutside().getDataString());
        popup("Feedback");
        assertEquals("mailto:" + home.getString(R.string.contact_email) + "?subject=Feedback - IQ Test Preparation",
                lastOutside().getDataString());
        popup("Submit Questions");
        assertTrue(lastOutside().getDataString().endsWith("?subject=Submit Questions - IQ Test Preparation"));
        popup("Share App");
        // Share sends out a chooser whose EXTRA_INTENT holds the actual ACTION_SEND with the store
        // link in its text.
        Intent share = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=" + home.getPackageName()));
        popup("Blog");
        h.current(BlogActivity.class);
        h.back();
        popup("Ads Free Version");   // Play's purchase screen: the buyer cancels
        // An info value of 0 means not purchased; 1 marks a paid user, as the later tests set and
        // check.
        assertEquals(0, h.app.getSharedPreferences("in_app_purchase_info", 0).getInt("info", 0));
        popup("Logout");
        assertEquals("Do you really want to Logout from the App?", h.text("description"));
        h.tap("Yes");
        h.current(SliderActivity.class);
        assertFalse(prefs().getBoolean(h.app.getString(R.string.pref_logged_in), true));
        // Logging out clears the logged-in flag and resets skip to 0, so the next start shows
        // onboarding again.
        assertEquals(0, prefs().getInt("skip", -1));
    }

    @Test public void popupMenuOfAGuestAndItsItemsOffline() {
        guestHome();
        h.tap("drop_down_icon");
        assertTrue(h.shows("\"Login\"") && h.shows("\"Announcements\""));
        assertFalse(h.shows("\"Settings\"") || h.shows("\"Logout\""));
        h.back();
        // Clearing the active network info makes the app see no connection.
        shadowOf((ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (String item : new String[]{"Announcements", "Rate Us", "Login"}) {
            popup(item);
            assertEquals(item, "Internet Connection is Not Available", h.lastToast());
            h.current(ActivityHomeSub.class);
        }
        // None of the three network items sent anything outside the app while offline.
        assertTrue(h.outside.isEmpty());
        popup("Feedback");   // a mail needs no connection
        assertTrue(lastOutside().getDataString().startsWith("mailto:"));
    }

    // ---- job 5: update check ----

    @Test public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
        // The backend's current version name, used below as the installed version to show that an
        // equal version gets no offer.
        String server = post("/iq_test_preparation/get_app_version_name.php", "");
        PackageInfo installed = shadowOf(h.app.getPackageManager()).getInternalMutablePackageInfo(h.app.getPackageName());
        // An installed version older than the server's triggers the update dialog on the next home
        // opening.
        installed.versionName = "0.9.9";
        guestHome();
        assertTrue(h.shows("Update Available"));
        h.tap("Update");
        assertEquals("market://details?id=com.velsavia.iqtestprepration.iqtest", lastOutside().getDataString());
        installed.versionName = server;   // up to date: no offer
        // Starts home again so the check runs with the changed installed version.
        h.start(ActivityHomeSub.class);
        assertFalse(h.shows("Update Available"));
        installed.versionName = "0.10.0";   // parts are numbers: still older
        h.start(ActivityHomeSub.class);
        assertTrue(h.shows("Update Available"));
    }

    // ---- job 6: back ----

    @Test public void backAsksForARatingUntilRatedThenConfirmsTheExit() throws Exception {
        ActivityHomeSub home = guestHome();
        h.back();
        // The first back on home shows the rating offer instead of exiting.
        assertEquals("Rate Us", h.text("textView_offer"));
        h.tap("Later");   // closes the app
        assertTrue(home.isFinishing() || home.isDestroyed());
        home = guestHomeAgain();
        h.tap("later_dialog");   // the second opening's ads-free offer (job 7)
        h.back();
        h.tap("Rate Now");
        assertEquals("market://details?id=com.velsavia.iqtestprepration.iqtest", lastOutside().getDataString());
        // Rate Now writes 1 into rateCheck.txt in the app's files directory, and from then on back
        // skips the rating offer and asks to confirm the exit.
        assertEquals("1", new String(java.nio.file.Files.readAllBytes(home.getFileStreamPath("rateCheck.txt").toPath())));
        assertNull(h.dialog());
        h.back();
        assertEquals("Do you really want to Exit?", h.text("description"));
        h.tap("No");
        assertTrue(h.current() == home);
        h.back();
        h.tap("Yes");
        assertTrue(home.isFinishing() || home.isDestroyed());
    }

    /** The next start of a guest who skipped: straight home. */
    ActivityHomeSub guestHomeAgain() {
        h.launchApp();
        h.waitFor(1.6);
        return h.current(ActivityHomeSub.class);
    }

    // ---- job 7: ads-free upgrade ----

    @Test public void adsFreeOfferEveryOtherOpeningAndTheCancelledPurchaseKeepsTheAppFree() throws Exception {
        // A new account keeps its purchase and device token state separate from other tests.
        String id = newAccount();
        homeAs(id, "Home Tester");
        // The offer is shown on every other opening: not the first, but the second and fourth.
        assertFalse(h.shows("Getting frustrated from Ads?"));
        h.start(ActivityHomeSub.class);   // second opening
        assertEquals("Ads Free Version", h.text("textView_offer"));
        h.tap("Upgrade");   // Play's purchase screen: the buyer cancels
        assertNull(h.dialog());
        assertEquals(0, h.app.getSharedPreferences("in_app_purchase_info", 0).getInt("info", 0));
        // A cancelled purchase leaves both the local info flag and the server's purchase field at
        // 0, and the menu still offers the upgrade.
        assertEquals(0, field(serverUser(id), "com.velsavia.backend.Store$User", "purchase"));
        h.tap("drop_down_icon");
        assertTrue(h.shows("\"Ads Free Version\""));
        h.back();
        h.start(ActivityHomeSub.class);
        assertFalse(h.shows("Getting frustrated from Ads?"));
        h.start(ActivityHomeSub.class);   // fourth: offered again, and declined for good
        // Ticking the checkbox and then tapping Later turns the offer off, so the sixth opening,
        // which would otherwise offer it, shows nothing.
        Host.click(h.view("dont_ask_checkbox"));
        assertTrue(((CheckBox) h.view("dont_ask_checkbox")).isChecked());
        h.tap("Later");
        h.start(ActivityHomeSub.class);
        h.start(ActivityHomeSub.class);
        assertFalse(h.shows("Getting frustrated from Ads?"));
    }

    @Test public void aPaidPurchaseIsSavedOnTheServer() throws Exception {
        String id = newAccount();
        ActivityHomeSub home = homeAs(id, "Home Tester");
        // the test alone plays Play's purchase screen answering "bought" (the billing stand-in never does)
        shadowOf(home).callOnActivityResult(200, android.app.Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0));
        // Lets the app's request to the backend finish before the server's purchase field is read.
        h.idle();
        assertEquals(1, h.app.getSharedPreferences("in_app_purchase_info", 0).getInt("info", 0));
        assertEquals(1, field(serverUser(id), "com.velsavia.backend.Store$User", "purchase"));
    }

    // ---- job 8: ads for free users only ----

    @Test public void adsShowForFreeUsersOnlyAndNoneOncePaid() throws Exception {
        ActivityHomeSub home = guestHome();
        // Reading this field through home means ActivityHomeSub is a MyVideoAdActivity; a free
        // user gets both the video ad and the interstitial objects.
        assertNotNull(field(home, "com.velsavia.utils.advertising.MyVideoAdActivity", "myVideoAd"));
        Object interstitial = field(home, "com.velsavia.activity.ActivityHomeSub", "interstitialActivity");
        assertNotNull(field(interstitial, "com.velsavia.utils.advertising.MyInterstitialActivity", "myInterstitial"));
        h.tap("Today");
        assertTrue(((ViewGroup) h.view("adView")).getChildAt(0) instanceof AdView);
        h.back();

        // Marks the user as paid locally; the new home opening below builds neither ad object and
        // drops the menu item.
        h.app.getSharedPreferences("in_app_purchase_info", 0).edit().putInt("info", 1).commit();   // paid
        h.start(ActivityHomeSub.class);
        home = h.current(ActivityHomeSub.class);
        assertNull(field(home, "com.velsavia.utils.advertising.MyVideoAdActivity", "myVideoAd"));
        interstitial = field(home, "com.velsavia.activity.ActivityHomeSub", "interstitialActivity");
        assertNull(field(interstitial, "com.velsavia.utils.advertising.MyInterstitialActivity", "myInterstitial"));
        assertFalse(h.shows("Getting frustrated from Ads?"));   // the second opening offers nothing to a paid user
        h.tap("drop_down_icon");
        assertFalse(h.shows("Ads Free Version"));
        h.back();
        h.tap("Today");
        // For a paid user the daily test's ad container stays empty.
        assertEquals(0, ((ViewGroup) h.view("adView")).getChildCount());
    }

    // ---- job 9: promote a new app ----

    @Test public void newAppIsOfferedOnReturnAndInstallIsCounted() throws Exception {
        guestHome();
        assertNull(h.dialog());
        popup("Announcements");
        h.back();   // home resumes: the offer
        assertEquals("Math Puzzles", h.text("title"));
        // The first promoted app in the Store, a map whose installs count the app raises when
        // Install is tapped.
        Map<?, ?> app = (Map<?, ?>) ((List<?>) field(null, "com.velsavia.backend.Store", "newApps")).get(0);
        int before = ((Number) app.get("installs")).intValue();
        h.tap("Install");
        assertEquals("market://details?id=com.velsavia.mathpuzzles", lastOutside().getDataString());
        // Lets the install-count request reach the backend before the count is compared.
        h.idle();
        assertEquals(before + 1, ((Number) app.get("installs")).intValue());
        h.tap("Cancel");
        assertNull(h.dialog());
        popup("Announcements");
        // Home offers the new app only once: the second return shows no dialog.
        h.back();   // asked once per home screen
        assertNull(h.dialog());
    }

    @Test public void newAppAlreadyInstalledIsNotOffered() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.velsavia.mathpuzzles";
        // Registering the package makes the app count as already installed, so it is not offered.
        shadowOf(h.app.getPackageManager()).installPackage(pi);
        guestHome();
        popup("Announcements");
        h.back();
        assertNull(h.dialog());
    }

    // ---- job 10: push ----

    @Test public void deviceTokenGoesToTheServerOnce() throws Exception {
        String id = newAccount();
        String[] token = new String[1];
        // Captures the OneSignal user id so it can be compared with what the app sent.
        OneSignal.idsAvailable((user, reg) -> token[0] = user);
        homeAs(id, "Home Tester");
        assertEquals(token[0], field(serverUser(id), "com.velsavia.backend.Store$User", "deviceToken"));
        assertEquals(token[0], prefs().getString("OSPlayerId_" + id, ""));
        Field f = Class.forName("com.velsavia.backend.Store$User").getDeclaredField("deviceToken");
        f.setAccessible(true);
        // The server's token is cleared so that any second send would show up as a non-empty
        // value.
        f.set(serverUser(id), "");
        h.start(ActivityHomeSub.class);   // the next opening: already sent, not again
        // It stays empty because the app keeps the sent id under OSPlayerId_<account id> and skips
        // sending it again.
        assertEquals("", field(serverUser(id), "com.velsavia.backend.Store$User", "deviceToken"));
    }

    @Test public void openingANotificationOpensItsSection() {
        homeAs("anna.kim@example.com", "Anna Kim");
        h.notify("{\"type\":\"announcement\"}");
        h.waitFor(1.2);
        h.current(Annoucments.class);
        h.back();
        // Each notification type is paired with the header title it should switch home to.
        String[][] sections = {{"contest", "Contest"}, {"preparation", "Preparation"}, {"practice", "Practice Tests"},
                {"advanced", "Advanced Tests"}};
        for (String[] s : sections) {
            h.notify("{\"type\":\"" + s[0] + "\"}");
            h.waitFor(1.2);
            assertEquals(s[1], h.text("header_title"));
        }
        // A comment notification carries a profile id and result id and opens that user's profile.
        h.notify("{\"type\":\"comment\",\"profileFBUserId\":\"1000000001\",\"resultId\":\"501\"}");
        h.waitFor(1.2);
        h.current(UserProfile.class);
        assertTrue(h.shows("Daniel Carter"));
        h.back();
        // A blog notification names its post by slug; only that post is shown, not the other one
        // checked below.
        h.notify("{\"type\":\"blog\",\"slug\":\"five-habits-that-sharpen-your-reasoning\"}");
        h.waitFor(1.2);
        h.current(BlogActivity.class);
        assertTrue(h.shows("Five habits that sharpen your reasoning"));
        assertFalse(h.shows("How number series questions are built"));
    }

    @Test public void notificationWhileHomeIsClosedOpensItsSectionOnceLoaded() {
        // A fresh start without a login or skip lands on onboarding, yet a contest notification
        // still opens home on the contest tab once home has loaded.
        h.launchApp();
        h.waitFor(1.6);
        h.current(SliderActivity.class);
        h.notify("{\"type\":\"contest\"}");
        h.waitFor(1.2);
        h.current(ActivityHomeSub.class);
        assertEquals("Contest", h.text("header_title"));
    }
}
