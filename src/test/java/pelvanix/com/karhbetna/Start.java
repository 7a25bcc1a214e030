package pelvanix.com.karhbetna;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start command (see README): the replacement server, then the app from its launcher inside
 * Robolectric. Prints the screen, then reads one command a line and prints the screen after each:
 * tap ID (or a drawer item's text) | type ID TEXT | pick ID ROW | back | push MESSAGE | quit
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        boolean ok = new JUnitCore().run(Request.method(Session.class, "run")).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @RunWith(ApacheHttpTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            AppDriver app = new AppDriver();
            app.launch();
            System.out.print(app.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                String[] w = line.trim().split(" ", 3);
                try {
                    if (w[0].equals("tap") && app.current().getResources().getIdentifier(w[1], "id", "pelvanix.com.karhbetna") == 0) {
                        app.drawer(line.trim().substring(4));
                    } else if (w[0].equals("tap")) {
                        app.tap(w[1]);
                    } else if (w[0].equals("type")) {
                        app.type(w[1], w.length > 2 ? w[2] : "");
                    } else if (w[0].equals("pick")) {
                        app.pick(w[1], Integer.parseInt(w[2]));
                    } else if (w[0].equals("back")) {
                        app.back();
                    } else if (w[0].equals("push")) {
                        Bundle data = new Bundle();
                        data.putString("message", line.trim().substring(4).trim());
                        app.push(data);
                    } else if (!w[0].isEmpty()) {
                        System.out.println("? tap ID | type ID TEXT | pick ID ROW | back | push MESSAGE | quit");
                        continue;
                    }
                } catch (RuntimeException | AssertionError e) {
                    System.out.println("! " + e);
                }
                System.out.print(app.screen());
            }
            app.close();
        }
    }
}
