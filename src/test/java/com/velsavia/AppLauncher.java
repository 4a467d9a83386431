package com.velsavia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start: launches the app's launcher activity under Robolectric with the backend stand-in, then reads commands
 * on standard input (show, tap X, type ID TEXT, back, wait S, start CLASS [k=v|k:int=v ...], notify JSON, quit).
 * After each command it prints the screen (activity, dialogs, texts with view ids) and writes
 * target/screens/NN-Activity.png (native graphics; on Arm, where they can't load, the texts alone).
 *   mvn -B -q test-compile exec:exec@start  [< commands.txt]
 */
public class AppLauncher {
    static final boolean ARM = System.getProperty("os.arch", "").contains("aarch64") || Boolean.getBoolean("start.legacy");

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(ARM ? Legacy.class : Native.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LooperMode(LooperMode.Mode.PAUSED)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Native {
        @Test public void start() throws Exception { new Session(true).run(); }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @LooperMode(LooperMode.Mode.PAUSED)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Legacy {
        @Test public void start() throws Exception { new Session(false).run(); }
    }

    /**
     * Command lines from standard input. exec:exec without inheritIo pumps Maven's input into a pipe that never
     * ends (and earlier exec steps of the same build eat piped input: use -Dexec.inheritIo=true). When pumped,
     * Maven's own input decides (Linux /proc): /dev/null is no input, a terminal is read as it is, a pipe or file
     * ends once nothing more came for 3 s.
     */
    static class Input {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final String source = pumpedFrom();
        static final String EOF = "\u0000eof";

        Input() {
            if ("/dev/null".equals(source)) { lines.add(EOF); return; }
            Thread t = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String l; (l = r.readLine()) != null; ) lines.add(l);
                } catch (Exception ignored) { }
                lines.add(EOF);
            }, "start-input");
            t.setDaemon(true);
            t.start();
        }

        String next() throws InterruptedException {
            boolean ends = source != null && !source.startsWith("/dev/pts") && !source.startsWith("/dev/tty");
            String l = ends ? lines.poll(3, TimeUnit.SECONDS) : lines.take();
            return l == null || l.equals(EOF) ? null : l;
        }

        /** Maven's standard input when ours is a pipe that our parent (Maven) writes, else null. */
        static String pumpedFrom() {
            try {
                long parent = ProcessHandle.current().parent().map(ProcessHandle::pid).orElse(-1L);
                String own = Files.readSymbolicLink(Paths.get("/proc/self/fd/0")).toString();
                String parentIn = Files.readSymbolicLink(Paths.get("/proc/" + parent + "/fd/0")).toString();
                if (parent < 0 || !own.startsWith("pipe:") || own.equals(parentIn)) return null;   // ours, or inherited
                try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/" + parent + "/fd"))) {
                    for (Path fd : fds)
                        try { if (own.equals(Files.readSymbolicLink(fd).toString())) return parentIn; } catch (Exception ignored) { }
                }
            } catch (Exception ignored) { }
            return null;
        }
    }

    static class Session {
        final boolean pictures;
        final File dir = new File(System.getProperty("screens.dir", "target/screens"));
        Host host;
        int step;

        Session(boolean pictures) { this.pictures = pictures; }

        void run() throws Exception {
            dir.mkdirs();
            File[] old = dir.listFiles((d, n) -> n.matches("\\d\\d+-.*\\.png"));
            if (old != null) for (File f : old) f.delete();
            if (!pictures) System.out.println("[start] " + System.getProperty("os.arch") + ": no native graphics here, texts only");
            Input in = new Input();   // before the host: its reading thread is no background work
            host = new Host();
            host.launchApp();
            show("start");
            String line = in.next();
            if (line == null) {   // no input: the first screens
                host.waitFor(2.2);
                show("wait 2.2");
                return;
            }
            for (; line != null; line = in.next()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.equals("quit")) break;
                try {
                    command(line);
                } catch (Throwable t) {
                    System.out.println("[start] " + line + " failed: " + t);
                    for (Throwable c = t.getCause(); c != null; c = c.getCause()) System.out.println("  caused by " + c);
                    StackTraceElement[] st = t.getStackTrace();
                    for (int k = 0; k < Math.min(8, st.length); k++) System.out.println("    at " + st[k]);
                }
                show(line);
            }
        }

        void command(String line) throws Exception {
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1].trim() : "";
            switch (w[0]) {
                case "show": break;
                case "tap": host.tap(id(arg)); break;
                case "type": {
                    String[] p = arg.split("\\s+", 2);
                    host.type(id(p[0]), p.length > 1 ? p[1] : "");
                    break;
                }
                case "back": host.back(); break;
                case "wait": host.waitFor(arg.isEmpty() ? 1 : Double.parseDouble(arg)); break;
                case "notify": host.notify(arg); break;
                case "start": {
                    String[] p = arg.split("\\s+");
                    Intent i = new Intent(host.app, host.activityClass(p[0]));
                    for (int k = 1; k < p.length; k++) extra(i, p[k]);
                    host.start(i);
                    break;
                }
                default: System.out.println("[start] commands: show | tap <id or text> | type <id> <text> | back | "
                        + "wait <seconds> | start <Activity> [key=value | key:int=value | key:long=.. | key:bool=.. | key:double=..] | notify <json> | quit");
            }
        }

        /** A view id as show prints it (#id) or bare; anything else as it is. */
        static String id(String s) { return s.startsWith("#") && s.length() > 1 ? s.substring(1) : s; }

        static void extra(Intent i, String kv) {
            int eq = kv.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("extra '" + kv + "' is not key=value");
            String key = kv.substring(0, eq), v = kv.substring(eq + 1), type = "";
            int colon = key.indexOf(':');
            if (colon >= 0) { type = key.substring(colon + 1); key = key.substring(0, colon); }
            switch (type) {
                case "int": i.putExtra(key, Integer.parseInt(v)); break;
                case "long": i.putExtra(key, Long.parseLong(v)); break;
                case "bool": i.putExtra(key, Boolean.parseBoolean(v)); break;
                case "double": i.putExtra(key, Double.parseDouble(v)); break;
                default: i.putExtra(key, v);
            }
        }

        void show(String after) {
            Activity a = host.current();
            String name = a == null ? "none" : a.getClass().getSimpleName();
            List<String> stack = new ArrayList<>();
            for (Activity s : host.stack()) stack.add(s.getClass().getSimpleName());
            System.out.println();
            System.out.println("== [" + step + "] after '" + after + "': " + (a == null ? "no activity" : a.getClass().getName())
                    + "   (back stack: " + String.join(" > ", stack) + ")");
            for (Dialog d : host.dialogs()) System.out.println("   dialog: " + d.getClass().getName());
            for (String t : host.texts()) System.out.println("   " + t);
            if (pictures) {
                File png = new File(dir, String.format("%02d-%s.png", step, name));
                try {
                    host.screenshot(png);
                    System.out.println("   screenshot: " + png.getPath());
                } catch (Throwable t) {
                    System.out.println("   screenshot failed: " + t);
                }
            }
            step++;
            System.out.flush();
        }
    }
}
