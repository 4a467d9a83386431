package com.velsavia.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velsavia.backend.BackendServer.html;
import static com.velsavia.backend.BackendServer.on;
import static com.velsavia.backend.Json.obj;

/** The other hosts the app names: the new-apps server, the blog site, the mail service and the store page. */
final class OtherHostEndpoints {
    private OtherHostEndpoints() {}

    static void register() {
        // {platform} -> code 200 + result [apps to promote], or code 5 when there is none
        on("apps-server.example", "/contest/get_new_apps.php", p -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> app : Store.newApps) {
                Map<String, Object> m = new LinkedHashMap<>(app);
                m.remove("installs");
                l.add(m);
            }
            return obj("code", l.isEmpty() ? 5 : 200, "result", l);
        });

        // {app_id} -> counts one install: code 200 + install_count, code 1 for an unknown app
        on("apps-server.example", "/contest/add_new_app_install_count.php", p -> {
            for (Map<String, Object> app : Store.newApps)
                if (Store.str(app.get("id")).equals(p.get("app_id"))) {
                    app.put("installs", Store.num(app.get("installs")) + 1);
                    return obj("code", 200, "install_count", app.get("installs"));
                }
            return obj("code", 1, "message", "Unknown app");
        });

        // {user_email, verification_code} -> "sends" the code (kept in the outbox): code 200, code 1 for a bad address
        on("www.mail-service.example", "/include_as/send_verification_code.php", p -> {
            String to = p.getOrDefault("user_email", "").trim(), code = p.getOrDefault("verification_code", "");
            if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || code.isEmpty()) return obj("code", 1, "message", "Invalid email");
            Store.outbox.put(to, code);
            return obj("code", 200, "message", "Verification code sent to " + to);
        });

        // A post's page: https://blog-site.example/blog/<slug>
        on("blog-site.example", "/blog/*", p -> {
            String slug = p.get("_path").substring("/blog/".length());
            for (Map<String, Object> m : Store.blogPosts)
                if (slug.equals(m.get("slug")))
                    return html(Store.str(m.get("title")), "<p><img src=\"/uploads/images/blog/" + m.get("image") + "\"></p><p>"
                            + m.get("body") + "</p>");
            return html("Not found", "<p>No post " + slug + "</p>");
        });

        // The store page the share and rate links name
        on("play.google.com", "/store/apps/details", p -> html("IQ Test Preparation", "<p>App " + p.get("id") + "</p>"));
    }
}
