// Stand-in helper (no real SDK counterpart): reads the one account that the Facebook and Google sign-in
// stand-ins answer with, from the properties file named by -Dstubs.accounts (default stubs/accounts.properties).
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Accounts {

    private Accounts() {
    }

    /** The value of key (e.g. "facebook.id"), or "" when the file or the key is missing. */
    public static String get(String key) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("stubs.accounts", "stubs/accounts.properties"))) {
            p.load(in);
        } catch (IOException e) {
            System.err.println("stand-in accounts: " + e);
        }
        return p.getProperty(key, "").trim();
    }
}
