package pelvanix.com.karhbetna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import pelvanix.com.karhbetna.Utils.AppConfig;
import server.Backend;

/**
 * Plays the host's part for the app under Robolectric, for the tests and the start command: starts the
 * replacement server and points AppConfig at it, starts each activity and service the app asks for, runs
 * its background tasks, and finds, taps and types into the views of the screen on top.
 */
public class AppDriver {
    public final Backend server;
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final AtomicInteger running = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public AppDriver() throws Exception {
        server = Backend.start();
        AppConfig.URL = server.base() + "/Api/index.php";
        AppConfig.URL_image = server.base() + "/public_html/uploads/member/";
        AppConfig.FILE_UPLOAD_URL = server.base() + "/Api/Controller/upload_image.php";
        AppConfig.URL_google = server.base() + "/maps/api/";
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    command.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        String[] here = server.places().get(0);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(here[1]));
        location.setLongitude(Double.parseDouble(here[2]));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        PlaceGeocoder.places = server.places();
    }

    public void close() {
        // The process ends: its screens go, so no frame of theirs is left queued for the next test.
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        pool.shutdownNow();
    }

    /** Starts the app from its launcher, as the host does. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int at = stack.size();
            while (at > 0 && !stack.get(at - 1).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                at--;
            }
            while (at > 0 && stack.size() >= at) {
                stack.remove(stack.size() - 1).destroy();
            }
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean ours(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName());
    }

    /**
     * Runs what the app has queued (main-thread work, background tasks, started activities and
     * services) until nothing has happened for a while, as the app's own threads may still answer.
     */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 60000;
        while (System.currentTimeMillis() - quietSince < 150) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not settle within a minute");
            }
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = true;
            Intent next = shadowOf(app).getNextStartedActivity();
            Intent service = next == null ? shadowOf(app).getNextStartedService() : null;
            if (next != null) {
                if (ours(next)) {
                    start(next);
                } else {
                    outside.add(next);
                }
            } else if (service != null && ours(service)) {
                startService(service);
            } else if (!stack.isEmpty() && current().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            } else {
                acted = running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle() || appThreadBusy();
                sleep();
            }
            if (acted) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Intents the app sent outside itself (calls, the gallery, web pages), oldest first. */
    public final List<Intent> outside = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public Service startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True while a thread the app started itself (not an AsyncTask), such as a request, is still working. */
    private static boolean appThreadBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.RUNNABLE) {
                for (StackTraceElement e : t.getValue()) {
                    if (e.getClassName().startsWith("pelvanix.com.karhbetna.")) return true;
                }
            }
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Registers a new member from the start, through the tutorial, login and registration screens; ends on Home. */
    public void signUp(String name, String email, String password) {
        launch();
        tap("suivant");
        tap("inscription");
        type("nom", name);
        type("prenom", "Test");
        type("pseudo", name);
        type("email", email);
        type("mdp", password);
        type("Rmdp", password);
        tap("login");
    }

    /** Taps the item of the navigation drawer that reads this text. */
    public void drawer(String item) {
        AdapterView<?> list = find(current().getWindow().getDecorView(), item);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row);
            if (row.toString().startsWith(" \"" + item + "\"")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
    }

    private AdapterView<?> find(View v, String item) {
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getAdapter().getView(i, null, list), row);
                if (row.toString().startsWith(" \"" + item + "\"")) {
                    return list;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> found = find(((ViewGroup) v).getChildAt(i), item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog on top of the screen, if one shows. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The view with this id name (the app's ids, then the framework's), in the dialog on top or the screen. */
    public View view(String id) {
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        if (res == 0) {
            res = app.getResources().getIdentifier(id, "id", "android");
        }
        View v = res == 0 ? null : root().findViewById(res);
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + screen());
        }
        return v;
    }

    public String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void tap(String id) {
        View v = view(id);
        if (!v.performClick() && v.getParent() instanceof View) {
            ((View) v.getParent()).performClick();
        }
        settle();
        if (!stack.isEmpty() && slide(current().getWindow().getDecorView())) {
            settle();
        }
    }

    /** Lets a navigation drawer slide open or shut, as the host's frames do (its animation runs on computeScroll). */
    private boolean slide(View root) {
        List<View> drawers = new ArrayList<>();
        collect(root, drawers);
        for (int frame = 0; frame < 20 && !drawers.isEmpty(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            for (View d : drawers) {
                d.computeScroll();
            }
        }
        return !drawers.isEmpty();
    }

    private static void collect(View v, List<View> out) {
        if (v instanceof android.support.v4.widget.DrawerLayout) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public void type(String id, String text) {
        ((TextView) view(id)).setText(text);
        settle();
    }

    /** Picks row n of a list (a click on the row) or of a spinner (its selection). */
    public void pick(String id, int n) {
        if (view(id) instanceof android.widget.AutoCompleteTextView) {
            // its suggestion popup: the host opens it once the suggestions come, Robolectric's hidden window does not
            ((android.widget.AutoCompleteTextView) view(id)).showDropDown();
            settle();
            org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(n);
            settle();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) view(id);
        if (list instanceof android.widget.AbsSpinner) {
            list.setSelection(n);
        } else {
            android.widget.ListView lv = list instanceof android.widget.ListView ? (android.widget.ListView) list : null;
            int at = n + (lv != null ? lv.getHeaderViewsCount() : 0);
            View row = list.getAdapter().getView(at, null, list);
            list.performItemClick(row, at, list.getAdapter().getItemId(at));
        }
        settle();
    }

    public void back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else {
            current().onBackPressed();
        }
        settle();
    }

    /** Delivers a push message to the app's GCM listener, as the host does. */
    public void push(Bundle data) {
        pelvanix.com.karhbetna.Utils.MyGcmListenerService s =
                Robolectric.buildService(pelvanix.com.karhbetna.Utils.MyGcmListenerService.class).create().get();
        s.onMessageReceived("push", data);
        settle();
    }

    /** The screen as text: each visible view's id, class and text, list rows included. */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        dump(current().getWindow().getDecorView(), "", out);
        Dialog d = dialog();
        if (d != null) {
            out.append("== dialog\n");
            dump(d.getWindow().getDecorView(), "", out);
        }
        return out.toString();
    }

    private void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = describe(v);
        if (line != null) {
            out.append(indent).append(line).append('\n');
        }
        if (v instanceof android.widget.AutoCompleteTextView && ((android.widget.AutoCompleteTextView) v).getAdapter() != null) {
            ListAdapter hints = ((android.widget.AutoCompleteTextView) v).getAdapter();
            for (int i = 0; i < hints.getCount(); i++) {
                out.append(indent).append("  row ").append(i).append(": \"").append(hints.getItem(i)).append("\"\n");
            }
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getAdapter().getView(i, null, list), row);
                out.append(indent).append("  row ").append(i).append(':').append(row).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), line == null ? indent : indent + "  ", out);
            }
        }
    }

    private String describe(View v) {
        String id = v.getId() > 0 ? idName(v.getId()) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (v instanceof TextView && text.isEmpty() && ((TextView) v).getHint() != null) {
            text = "(" + ((TextView) v).getHint() + ")";
        }
        if (v instanceof Checkable) {
            text = (text == null ? "" : text) + (((Checkable) v).isChecked() ? " [x]" : " [ ]");
        }
        if (id == null && (text == null || text.isEmpty())) {
            return null;
        }
        return (id == null ? "-" : id) + " " + v.getClass().getSimpleName() + (text == null ? "" : " \"" + text + "\"");
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
