/*
 * Runs the app as a console session: main runs the nested Session.run test through JUnit, exiting
 * 0 only if it passes, and run turns each line of standard input into one AppDriver call and then
 * prints the screen again. Reading stops at end of input or at a line that trims to quit, and the
 * driver is closed only after that.
 */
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
 * the commands below (see README).
 */
public class Start {
    static final String COMMANDS = "tap ID|TEXT | tap ID ROW | type ID TEXT | pick ID ROW | slide ID VALUE | date DD-MM-YYYY"
            + " | time HH:MM | open [N] | alarm | photo [FILE] | back | push MESSAGE | quit";

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Going through JUnitCore with Request.method, rather than calling run directly, is what
        // puts Session under its @RunWith runner; only run is executed.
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
                // Split into at most three words so the text keeps its spaces: type email a b
                // gives w = [type, email, a b].
                String[] w = line.trim().split(" ", 3);
                String rest = line.trim().substring(w[0].length()).trim();
                try {
                    // A numeric third word means a row: tap list 2 taps row 2 of list, and so does
                    // tap Page 2; other taps go by rest.
                    if (w[0].equals("tap") && w.length == 3 && w[2].matches("\\d+")) {
                        app.tap(w[1], Integer.parseInt(w[2]));
                    } else if (w[0].equals("tap")) {
                        app.tap(rest);
                    } else if (w[0].equals("type")) {
                        app.type(w[1], w.length > 2 ? w[2] : "");
                    } else if (w[0].equals("pick")) {
                        // A missing word or a bad number throws ArrayIndexOutOfBoundsException or
                        // NumberFormatException, and the catch below prints both.
                        app.pick(w[1], Integer.parseInt(w[2]));
                    } else if (w[0].equals("slide")) {
                        app.slide(w[1], Float.parseFloat(w[2]));
                    } else if (w[0].equals("date")) {
                        app.date(rest);
                    } else if (w[0].equals("time")) {
                        app.time(rest);
                    } else if (w[0].equals("open")) {
                        app.open(rest.isEmpty() ? -1 : Integer.parseInt(rest));
                    } else if (w[0].equals("alarm")) {
                        app.alarm();
                    } else if (w[0].equals("photo")) {
                        app.photo(rest.isEmpty() ? null : rest);
                    } else if (w[0].equals("back")) {
                        app.back();
                    } else if (w[0].equals("push")) {
                        Bundle data = new Bundle();
                        data.putString("message", rest);
                        app.push(data);
                    } else if (!w[0].isEmpty()) {
                        System.out.println("? " + COMMANDS);
                        continue;
                    }
                } catch (RuntimeException | AssertionError | java.io.IOException e) {
                    System.out.println("! " + e);
                }
                System.out.print(app.screen());
            }
            app.close();
        }
    }
}
