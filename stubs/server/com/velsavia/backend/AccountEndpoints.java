package com.velsavia.backend;

import com.velsavia.backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.velsavia.backend.BackendServer.BACKEND;
import static com.velsavia.backend.BackendServer.on;
import static com.velsavia.backend.Json.obj;

/** Accounts and settings: sign-up, the log-ins, purchase flag, deactivation, comments setting, blocking, device token. */
final class AccountEndpoints {
    private AccountEndpoints() {}

    static final String PROBLEM = "Problem occurred, please try again later";

    static void register() {
        String c = "/iq_contest/", t = "/iq_test_preparation/";

        // {email, pass} -> code 200 + result [{Name, purchase}], or code 1 when the mail or password is wrong
        on(BACKEND, c + "login_app.php", p -> {
            User u = appUser(p.get("email"));
            if (u == null || !u.password.equals(p.get("pass"))) return obj("code", 1, "message", "Mail ID or Password Wrong");
            u.active = true;
            return obj("code", 200, "result", List.of(obj("Name", u.name, "purchase", String.valueOf(u.purchase))));
        });

        // {name, email, pass, logintype} -> code 200 (stored; the account's id is its email), 1 when the email is taken
        on(BACKEND, c + "signup_app.php", p -> {
            String email = p.getOrDefault("email", "").trim(), name = p.getOrDefault("name", "").trim(), pass = p.getOrDefault("pass", "");
            if (email.isEmpty() || name.isEmpty() || pass.isEmpty()) return obj("code", 400, "message", "Required fields missing");
            if (appUser(email) != null || Store.users.containsKey(email)) return obj("code", 1, "message", "Mail ID Already Exist");
            User u = new User();
            u.id = email;
            u.email = email;
            u.name = name;
            u.password = pass;
            u.loginType = p.getOrDefault("logintype", "app");
            Store.users.put(u.id, u);
            return obj("code", 200, "message", "Registered successfully");
        });

        // Facebook / Google: a new account -> code 200, a returning one -> code 2 + result [{purchase}], no id -> code 1
        on(BACKEND, c + "login_fb.php", p -> socialLogin(p, p.get("FBUserId"), "facebook"));
        on(BACKEND, c + "login_google.php", p -> socialLogin(p, p.get("GoogleId"), "google"));

        // {UserId} -> sets the purchase flag: code 200, 5 when already set, 1 for an unknown user
        on(BACKEND, c + "purchase_info_save.php", p -> {
            User u = Store.user(p.get("UserId"));
            if (u == null) return obj("code", 1, "message", "User not found");
            if (u.purchase == 1) return obj("code", 5, "message", "Already purchased");
            u.purchase = 1;
            return obj("code", 200, "message", "Purchase saved");
        });

        // Older Facebook log-in (form fields emailId, FBUserId, name, gender, location, link) -> {error, message}
        on(BACKEND, t + "login.php", p -> {
            String id = p.getOrDefault("FBUserId", "");
            if (id.isEmpty() || id.equals("null")) return obj("error", true, "message", "Required parameters missing");
            boolean known = Store.users.containsKey(id);
            socialLogin(p, id, "facebook");
            return obj("error", false, "message", known ? "User logged in" : "User registered");
        });

        // {FBUserId} -> marks the account deactivated (a later log-in activates it again); the text is shown as a toast
        on(BACKEND, t + "deactivate_account.php", p -> {
            User u = Store.user(p.get("FBUserId"));
            if (u == null) return PROBLEM;
            u.active = false;
            return "Your account has been deactivated";
        });

        // {FBUserId, allow y/n} -> whether others may comment on this user's results
        on(BACKEND, t + "allow_comments.php", p -> {
            User u = Store.user(p.get("FBUserId"));
            String allow = p.getOrDefault("allow", "");
            if (u == null || !(allow.equals("y") || allow.equals("n"))) return PROBLEM;
            u.allowComments = allow;
            return allow.equals("y") ? "Comments allowed" : "Comments not allowed";
        });

        // {FBUserId} -> [{BlockedFBUserId, Name, Location}]
        on(BACKEND, t + "get_blocked_user_list.php", p -> {
            User u = Store.user(p.get("FBUserId"));
            List<Object> l = new ArrayList<>();
            if (u != null) for (String id : u.blocked) {
                User b = Store.user(id);
                if (b != null) l.add(obj("BlockedFBUserId", b.id, "Name", b.name, "Location", b.location));
            }
            return l;
        });

        // {FBUserId, blockedFBUserId}: the first stops the second from commenting on its results, and the
        // second's comments on them go (as the app's block prompt tells)
        on(BACKEND, t + "block_user.php", p -> {
            User u = Store.user(p.get("FBUserId")), b = Store.user(p.get("blockedFBUserId"));
            if (u == null || b == null || u == b) return PROBLEM;
            u.blocked.add(b.id);
            Store.comments.removeIf(m -> m.user.equals(b.id) && Store.result(m.result) != null && Store.result(m.result).user.equals(u.id));
            return "Blocked " + b.name;
        });
        on(BACKEND, t + "unblock_user.php", p -> {
            User u = Store.user(p.get("FBUserId"));
            if (u == null || !u.blocked.remove(p.get("blockedFBUserId"))) return PROBLEM;
            return "Unblocked";
        });

        // {FBUserId, device_token} -> "1" when stored
        on(BACKEND, t + "update_device_token.php", p -> {
            User u = Store.user(p.get("FBUserId"));
            if (u == null || p.getOrDefault("device_token", "").isEmpty()) return PROBLEM;
            u.deviceToken = p.get("device_token");
            return "1";
        });

        // -> the current app version as plain text, "x.y.z"
        on(BACKEND, t + "get_app_version_name.php", p -> Store.appVersion);
    }

    static User appUser(String email) {
        if (email == null) return null;
        for (User u : Store.users.values())
            if (!u.password.isEmpty() && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static Object socialLogin(Map<String, String> p, String id, String type) {
        if (id == null || id.isEmpty() || id.equals("null")) return obj("code", 1, "message", "Id missing");
        User u = Store.user(id);
        boolean known = u != null;
        if (!known) {
            u = new User();
            u.id = id;
            Store.users.put(id, u);
        }
        u.loginType = type;
        if (type.equals("facebook")) u.fbId = id; else u.googleId = id;
        u.email = p.getOrDefault("emailId", u.email);
        u.name = p.getOrDefault("name", u.name);
        if (p.containsKey("gender")) u.gender = p.get("gender");
        if (p.containsKey("location")) u.location = p.get("location");
        u.link = p.getOrDefault("link", u.link);
        u.active = true;
        if (!known) return obj("code", 200, "message", "Registered successfully");
        return obj("code", 2, "message", "Already registered", "result", List.of(obj("purchase", String.valueOf(u.purchase))));
    }

    /** Missing text goes out as "null", as the app expects from the backend. */
    static String nullText(String s) { return s == null || s.isEmpty() ? "null" : s; }
}
