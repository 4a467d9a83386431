/*
 * Drives the app's start, onboarding, sign-up, log-in, social sign-in, log-out, settings and
 * blocked-people screens under Robolectric through the Host helper, then checks both what the
 * screens show and what the backend recorded. Each test gets a new Host, seeds the device by
 * writing the default SharedPreferences the way a log-in does, and makes fresh accounts by POSTing
 * JSON to the backend's sign-up endpoint. Backend records are read and changed by reflection on a
 * static users map that lives in the same JVM, so tests that change a record's purchase flag set
 * it back to 0 at their end.
 */
package com.velsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import com.onesignal.OneSignal;
import com.velsavia.activity.ActivityHomeSub;
import com.velsavia.activity.BlockedPeopleListActivity;
import com.velsavia.activity.Login;
import com.velsavia.activity.Settings;
import com.velsavia.activity.SignUpActivity;
import com.velsavia.activity.SignUpWithEmailActivity;
import com.velsavia.activity.SliderActivity;
import com.velsavia.activity.SplashScreen;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 4: start, onboarding and accounts, from the app's own screens on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Ids of the Facebook and Google accounts the sign-in buttons return; the social tests remove
     * them from the backend first to force the new-account path.
     */
    static final String FB_ID = "100004242424242", GOOGLE_ID = "108123456789012345678";   // stubs/accounts.properties
    /**
     * The Host driving the app for the current test, replaced before each test method.
     */
    Host h;

    /**
     * A new Host per test method, so each test drives the app through its own Host.
     */
    @Before public void setUp() { h = new Host(); }

    /**
     * The default preferences hold the logged-in flag, the user id and the user name that the
     * assertions below read.
     */
    SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(h.app); }

    /** The device as after a log-in of this account (what Login/SignUpActivity write). */
    void loggedIn(String id, String name) {
        // The user id goes under the key FB_User_Id for any account type, e-mail included, as the
        // sign-up test also expects; commit() writes synchronously, so the values are stored
        // before the caller launches the app.
        prefs().edit().putBoolean(h.app.getString(R.string.pref_logged_in), true).putString("FB_User_Id", id)
                .putString(h.app.getString(R.string.pref_user_Name), name).commit();
    }

    /** A new e-mail account on the backend, made through its sign-up endpoint. */
    static String newAccount(String name) throws Exception {
        // System.nanoTime() makes each address unique, so repeated runs against the shared users
        // map never hit the "already exist" reply.
        String email = "acct" + System.nanoTime() + "@example.com";
        // The JSON is built by concatenation, so the name must hold no quote or backslash; the
        // reply is ignored and the e-mail is returned because the backend keys users by e-mail, as
        // serverField(email, ...) in the sign-up test shows.
        post("/iq_contest/signup_app.php", "{\"name\":\"" + name + "\",\"email\":\"" + email + "\",\"pass\":\"secret12\",\"logintype\":\"app\"}");
        return email;
    }

    static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app-backend.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Try-with-resources closes the request body before the reply is read, which completes the
        // request.
        try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
        // HttpURLConnection throws an IOException from getInputStream on an error status, so a
        // failing backend call fails the calling test instead of returning an error body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The backend's stored users (the stand-in's Store.users, same JVM). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> serverUsers() throws Exception {
        // The class is looked up by name and the static field read with a null target; this works
        // only when the backend classes sit in this test's class loader.
        Field f = Class.forName("com.velsavia.backend.Store").getDeclaredField("users");
        f.setAccessible(true);
        Map<String, Object> m = (Map<String, Object>) f.get(null);
        // An empty map means the backend's seeded users are not visible here; failing with this
        // message beats a misleading "no user" failure later.
        assertFalse("backend stand-in not loaded in this class loader", m.isEmpty());
        return m;
    }

    /**
     * Reads a private field of the stored user object; a missing user fails the assert and a wrong
     * field name throws NoSuchFieldException.
     */
    static Object serverField(String userId, String field) throws Exception {
        Object u = serverUsers().get(userId);
        assertNotNull("no user " + userId + " on the backend", u);
        Field f = u.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(u);
    }

    static void setServerField(String userId, String field, Object v) throws Exception {
        // No null check here: an unknown user id throws a NullPointerException at getClass().
        Object u = serverUsers().get(userId);
        Field f = u.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(u, v);
    }

    /**
     * The home screen's drop-down menu path to log out, including the confirmation dialog that
     * must appear before Yes.
     */
    void logoutFromHomeMenu() {
        h.current(ActivityHomeSub.class);
        h.tap("drop_down_icon");
        h.tap("Logout");
        assertTrue(h.shows("Do you really want to Logout from the App?"));
        h.tap("Yes");
    }

    // ---- 1. start ----

    @Test public void startOnlineShowsTheSplashThenOnboardingAfterOneAndAHalfSeconds() {
        h.launchApp();
        h.current(SplashScreen.class);
        // Still on the splash after 1 s but on onboarding after 2 s, so the splash delay lies
        // between those two times.
        h.waitFor(1);
        h.current(SplashScreen.class);
        h.waitFor(1);
        h.current(SliderActivity.class);
        // A stack of one shows the splash finished itself instead of staying under onboarding.
        assertEquals(1, h.stack().size());   // the splash is gone
    }

    @Test public void startLoggedInGoesHomeWithTheUsersName() {
        // The logged-in flag written before launch makes the app skip onboarding and go home.
        loggedIn("john.doe@example.com", "John Doe");
        h.launchApp();
        h.waitFor(2);
        h.current(ActivityHomeSub.class);
        assertEquals("John Doe", h.text("tv_user_name"));
    }

    @Test public void startOfflineShowsNoInternetAndOkClosesTheApp() {
        ConnectivityManager cm = (ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        h.launchApp();
        assertTrue(h.shows("No Internet Connection"));
        h.tap("okay_button");
        h.waitFor(2);
        // No current activity means OK closed the app rather than moving to another screen.
        assertNull(h.current());
    }

    // ---- 2. onboarding ----

    @Test public void onboardingPagesAndItsLogInSignUpAndSkip() {
        h.launchApp();
        h.waitFor(2);
        SliderActivity s = h.current(SliderActivity.class);
        ViewPager pager = s.findViewById(R.id.slider_pager);
        // Five onboarding pages in the pager's adapter.
        assertEquals(5, pager.getAdapter().getCount());
        assertNotNull(((ImageView) h.view("slider_image")).getDrawable());
        // Jumps to page 3 without smooth scrolling; idle() then lets that page lay out before its
        // caption is read.
        pager.setCurrentItem(3, false);
        h.idle();
        assertTrue(h.text("slider_caption").startsWith("Compete with others"));

        h.tap("btn_login");
        h.current(Login.class);
        h.back();
        h.current(SliderActivity.class);
        h.tap("btn_sign_up");
        h.current(SignUpActivity.class);
        h.back();
        h.tap("btn_skip");
        h.current(ActivityHomeSub.class);
        // Skip records 1 under the key "skip", which the next start reads.
        assertEquals(1, prefs().getInt("skip", 0));

        // Relaunching with that flag stored must go straight home and never put onboarding on the
        // stack.
        h.launchApp();   // the next start goes straight home
        h.waitFor(2);
        assertEquals(ActivityHomeSub.class, h.current().getClass());
        assertFalse(h.stack().stream().anyMatch(a -> a instanceof SliderActivity));
    }

    // ---- 3. sign up with e-mail ----

    @Test public void signUpWithEmailCreatesTheAccountAndLogsIn() throws Exception {
        // A unique address per run, so the backend never replies that it already exists.
        String email = "new" + System.nanoTime() + "@example.com";
        h.launchApp();
        h.waitFor(2);
        h.tap("btn_sign_up");
        h.tap("email_signup_button");
        h.current(SignUpWithEmailActivity.class);
        h.type("et_enter_name", "Nina Fresh");
        h.type("et_enter_email", email);
        h.type("et_enter_password", "pass1234");
        h.tap("btn_signup_with_email");
        h.current(ActivityHomeSub.class);
        assertEquals("Nina Fresh", h.text("tv_user_name"));
        assertTrue(prefs().getBoolean(h.app.getString(R.string.pref_logged_in), false));
        // The new e-mail address becomes the stored user id, under the same key social sign-ins
        // use.
        assertEquals(email, prefs().getString("FB_User_Id", null));
        // The backend's record holds the name and password exactly as typed.
        assertEquals("pass1234", serverField(email, "password"));
        assertEquals("Nina Fresh", serverField(email, "name"));
    }

    /**
     * Each tap checks the fields in turn: any empty, then e-mail format, then a password of at
     * least 6 characters, then an address already on the backend, and none of them logs in.
     */
    @Test public void signUpWithEmailRefusesEmptyInvalidShortAndUsed() {
        h.start(SignUpWithEmailActivity.class);
        h.tap("btn_signup_with_email");
        assertEquals("All Fields Required", h.lastToast());
        h.type("et_enter_name", "Nina Fresh");
        h.type("et_enter_email", "nina@");
        h.type("et_enter_password", "pass1234");
        h.tap("btn_signup_with_email");
        assertEquals("Sorry! Email is not valid.", h.lastToast());
        h.type("et_enter_email", "nina" + System.nanoTime() + "@example.com");
        h.type("et_enter_password", "abc");
        h.tap("btn_signup_with_email");
        assertEquals("Password should contain minimum 6 character.", h.lastToast());
        // An address seeded on the backend, so only the duplicate check can reject it.
        h.type("et_enter_email", "anna.kim@example.com");
        h.type("et_enter_password", "pass1234");
        h.tap("btn_signup_with_email");
        assertEquals("Mail ID Already Exist Please try other one", h.lastToast());
        h.current(SignUpWithEmailActivity.class);
        assertFalse(prefs().getBoolean(h.app.getString(R.string.pref_logged_in), false));
    }

    // ---- 4. log in with e-mail ----

    @Test public void logInWithEmailTakesNameAndPurchaseFlagFromTheServer() {
        h.launchApp();
        h.waitFor(2);
        h.tap("btn_login");
        h.type("et_signin_enter_email", "john.doe@example.com");
        h.type("et_signin_enter_password", "secret12");
        h.tap("btn_signin_with_email");
        h.current(ActivityHomeSub.class);
        assertEquals("John Doe", h.text("tv_user_name"));
        // The log-in copies the server's purchase flag into in_app_purchase_info/info, the value
        // the ad classes read; 1 means ads are not loaded or shown.
        assertEquals(1, h.app.getSharedPreferences("in_app_purchase_info", 0).getInt("info", 0));
        assertEquals("john.doe@example.com", prefs().getString("FB_User_Id", null));
    }

    @Test public void logInWithEmailRefusesWrongPasswordAndEmptyField() {
        h.start(Login.class);
        h.type("et_signin_enter_email", "john.doe@example.com");
        // The first tap has the password still empty, so the empty-field check comes before any
        // server call.
        h.tap("btn_signin_with_email");
        assertEquals("All Fields Required", h.lastToast());
        h.type("et_signin_enter_password", "wrong-pass");
        h.tap("btn_signin_with_email");
        assertEquals("Mail ID or Password Wrong", h.lastToast());
        h.current(Login.class);
        assertFalse(prefs().getBoolean(h.app.getString(R.string.pref_logged_in), false));
    }

    // ---- 5./6. Facebook and Google (stand-in accounts), new then returning ----

    @Test public void facebookNewThenReturningAccount() throws Exception {
        // With the id removed the backend treats the sign-in as new (reply code 200), which writes
        // the profile and shows the success toast.
        serverUsers().remove(FB_ID);   // new to the backend
        h.launchApp();
        h.waitFor(2);
        h.tap("btn_sign_up");
        h.tap("fb_signin_button");
        h.current(ActivityHomeSub.class);
        assertEquals("Login Successfully", h.lastToast());   // code 200
        assertEquals("Asha Verma", h.text("tv_user_name"));
        assertEquals("https://graph.facebook.com/" + FB_ID + "/picture?type=normal",
                prefs().getString(h.app.getString(R.string.pref_user_Link), null));
        // The loaded profile picture is 64 px wide, which tells it apart from the 96 px
        // placeholder.
        assertEquals(64, ((ImageView) h.view("iv_profile_pic")).getDrawable().getIntrinsicWidth());   // the picture, not the 96 px placeholder
        assertEquals(FB_ID, prefs().getString("FB_User_Id", null));
        // The profile's location reaches the backend record on first sign-in.
        assertEquals("Pune, Maharashtra", serverField(FB_ID, "location"));

        // Set on the server before the second sign-in so the returning path (reply code 2) has a
        // flag of 1 to copy into the device.
        setServerField(FB_ID, "purchase", 1);
        logoutFromHomeMenu();
        h.tap("btn_sign_up");
        h.tap("fb_signin_button");   // code 2: returning, purchase flag from the server
        h.current(ActivityHomeSub.class);
        assertEquals("Asha Verma", h.text("tv_user_name"));
        assertEquals(1, h.app.getSharedPreferences("in_app_purchase_info", 0).getInt("info", 0));
        // Puts the flag back to 0 so other tests see this shared account as not purchased.
        setServerField(FB_ID, "purchase", 0);
    }

    @Test public void googleNewThenReturningAccount() throws Exception {
        serverUsers().remove(GOOGLE_ID);
        h.launchApp();
        h.waitFor(2);
        h.tap("btn_sign_up");
        h.tap("google_signin_button");
        h.current(ActivityHomeSub.class);
        assertEquals("Login Successfully", h.lastToast());
        assertEquals("Asha Verma", h.text("tv_user_name"));
        assertEquals(GOOGLE_ID, prefs().getString("FB_User_Id", null));
        // The backend records which provider created the account.
        assertEquals("google", serverField(GOOGLE_ID, "loginType"));

        setServerField(GOOGLE_ID, "purchase", 1);
        logoutFromHomeMenu();
        h.tap("btn_sign_up");
        h.tap("google_signin_button");
        h.current(ActivityHomeSub.class);
        assertEquals("Asha Verma", h.text("tv_user_name"));
        assertEquals(1, h.app.getSharedPreferences("in_app_purchase_info", 0).getInt("info", 0));
        setServerField(GOOGLE_ID, "purchase", 0);
    }

    @Test public void socialSignInFailuresShowAProblemAndStay() throws Exception {
        // A properties file with both ids empty, pointed to by the stubs.accounts system property,
        // makes both sign-in buttons fail.
        File empty = File.createTempFile("accounts", ".properties");
        Files.writeString(empty.toPath(), "facebook.id=\ngoogle.id=\n");
        System.setProperty("stubs.accounts", empty.getPath());
        try {
            h.start(SignUpActivity.class);
            h.tap("fb_signin_button");
            // The two buttons report failure with different toasts, so each is checked on its own.
            assertEquals("Problem occurred please try again", h.lastToast());
            h.tap("google_signin_button");
            assertEquals("Problem occurred", h.lastToast());
            h.current(SignUpActivity.class);
            // The progress dialog shown during sign-in must be dismissed on failure too.
            assertNull(h.dialog());   // the progress dialog is gone
        } finally {
            // Cleared in finally so later tests read the default accounts file even when an
            // assertion here fails.
            System.clearProperty("stubs.accounts");
            empty.delete();
        }
    }

    // ---- 7. log out ----

    @Test public void logOutFromHomeMenuThenNextStartShowsOnboarding() {
        loggedIn("john.doe@example.com", "John Doe");
        h.launchApp();
        h.waitFor(2);
        logoutFromHomeMenu();
        h.current(SliderActivity.class);
        // The default of true means a missing key fails the assertion too, so the flag must be
        // written as false.
        assertFalse(prefs().getBoolean(h.app.getString(R.string.pref_logged_in), true));
        h.launchApp();
        h.waitFor(2);
        h.current(SliderActivity.class);
    }

    // ---- 8. settings ----

    @Test public void deactivateMarksTheAccountAndGoesBackToTheSplash() throws Exception {
        // A fresh account, so deactivating it leaves the seeded accounts other tests use
        // untouched.
        String id = newAccount("Dora Gone");
        loggedIn(id, "Dora Gone");
        h.launchApp();
        h.waitFor(2);
        h.tap("drop_down_icon");
        h.tap("Settings");
        h.tap("deactivate_button");
        h.tap("Deactivate");   // Settings starts the splash, which (logged out now) opens onboarding
        assertEquals("Your account has been deactivated", h.lastToast());
        // Deactivation sets the backend record's active field to false rather than removing the
        // user.
        assertEquals(false, serverField(id, "active"));
        h.waitFor(2);
        h.current(SliderActivity.class);
        assertFalse(prefs().getBoolean(h.app.getString(R.string.pref_logged_in), true));
    }

    @Test public void allowCommentsAndNotificationsFollowTheBoxes() throws Exception {
        String id = newAccount("Cora Box");
        loggedIn(id, "Cora Box");
        h.start(Settings.class);
        // Allow-comments starts checked; notification_checkbox starts unchecked and means
        // notifications off when checked.
        CheckBox allow = (CheckBox) h.view("allowOthersCheck"), off = (CheckBox) h.view("notification_checkbox");
        assertTrue(allow.isChecked());
        h.tap("allowOthersCheck");
        assertFalse(allow.isChecked());
        // Each toggle is sent to the backend at once, stored as "n" or "y".
        assertEquals("n", serverField(id, "allowComments"));
        h.tap("allowOthersCheck");
        assertTrue(allow.isChecked());
        assertEquals("y", serverField(id, "allowComments"));

        assertFalse(off.isChecked());
        h.tap("notification_checkbox");   // checked = notifications off
        // openNotification's result follows the box: false while notifications are off, true again
        // once unchecked.
        assertFalse(OneSignal.openNotification("{\"type\":\"announcement\"}"));
        h.tap("notification_checkbox");
        assertTrue(OneSignal.openNotification("{\"type\":\"announcement\"}"));
    }

    @Test public void allowCommentsProblemRevertsTheBox() {
        // An id the backend does not know makes the allow-comments update fail.
        loggedIn("no-such-user", "Nobody");
        h.start(Settings.class);
        h.tap("allowOthersCheck");
        assertTrue(h.lastToast().startsWith("Problem occured"));
        // After the failure the box goes back to checked, its state before the tap.
        assertTrue(((CheckBox) h.view("allowOthersCheck")).isChecked());
    }

    // ---- 9. blocked people ----

    @Test public void blockedListFromTheServerAndUnblockRemovesOne() throws Exception {
        String id = newAccount("Bea Block");
        // Two users are blocked directly on the backend; the list screen resolves their names from
        // the server.
        post("/iq_test_preparation/block_user.php", "{\"FBUserId\":\"" + id + "\",\"blockedFBUserId\":\"1000000001\"}");
        post("/iq_test_preparation/block_user.php", "{\"FBUserId\":\"" + id + "\",\"blockedFBUserId\":\"1000000004\"}");
        loggedIn(id, "Bea Block");
        h.start(Settings.class);
        h.tap("manage_blocked_button");
        h.current(BlockedPeopleListActivity.class);
        assertTrue(h.shows("Daniel Carter"));
        assertTrue(h.shows("Tom Becker"));
        // The first unblock button in the list belongs to the first row.
        h.tap("unblockButton");   // the first row
        assertEquals("Daniel Carter is unblocked successfully", h.lastToast());
        assertEquals("Tom Becker", h.text("name"));   // the row left
        assertEquals(1, ((ListView) h.view("list")).getAdapter().getCount());
        // List.copyOf gives a List to compare whatever collection type the backend keeps; only the
        // second blocked id must remain.
        assertEquals(java.util.List.of("1000000004"), java.util.List.copyOf((Collection<?>) serverField(id, "blocked")));
    }

    @Test public void unblockGettingAnEmptyReplyKeepsThePerson() throws Exception {
        String id = newAccount("Una Block");
        post("/iq_test_preparation/block_user.php", "{\"FBUserId\":\"" + id + "\",\"blockedFBUserId\":\"1000000001\"}");
        loggedIn(id, "Una Block");
        h.start(BlockedPeopleListActivity.class);
        // This property makes the backend answer with an empty body; it is cleared in finally so
        // later tests get normal replies.
        System.setProperty("backend.reply", "");   // the backend answers with an empty body
        try {
            h.tap("unblockButton");
            assertEquals("Problem occured. Make sure that your internet connection is working properly and try again later.", h.lastToast());
            // On that failure the row stays in the list.
            assertEquals("Daniel Carter", h.text("name"));
        } finally {
            System.clearProperty("backend.reply");
        }
    }

    @Test public void blockedListEmptySaysSo() throws Exception {
        loggedIn(newAccount("Eve Empty"), "Eve Empty");
        h.start(BlockedPeopleListActivity.class);
        // A new account has no blocked users, so the list's empty text shows.
        assertEquals("No Blocked User", h.text("text"));
    }
}
