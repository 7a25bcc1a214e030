package pelvanix.com.karhbetna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pelvanix.com.karhbetna.Utils.AppConfig;
import server.Backend;

/**
 * Plays the host's part for the app under Robolectric, for the tests and the start command: starts the
 * replacement server and points AppConfig at it, starts each activity and service the app asks for, runs
 * its background tasks, and plays the phone: it shows the screen on top as text (with its toasts, field errors,
 * notifications and the intents sent outside), and taps, types, picks, slides and answers as a finger or the
 * phone does (pickers, notifications, alarms, the gallery and camera, pushes).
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
        // the phone has a camera and a gallery (its media store answers with the photo the user hands over)
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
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

    /** Taps the item of the navigation drawer that reads this text, once a swipe from the screen's edge has opened it. */
    public void drawer(String item) {
        List<View> drawers = new ArrayList<>();
        collect(current().getWindow().getDecorView(), drawers);
        for (View d : drawers) {
            ((android.support.v4.widget.DrawerLayout) d).openDrawer(android.view.Gravity.START);
        }
        after();
        tapText(item, true);
        after();
    }

    /** The dialog on top of the screen: the latest of its dialogs that still shows (the one beneath shows again when it closes). */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (shown.get(i).isShowing() && (!(c instanceof Activity) || c == current())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The popup menu on top of the screen, if one shows. */
    private PopupMenu menu() {
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        return m != null && shadowOf(m).isShowing() ? m : null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The view with this id name under v: the app's id, else the framework's. */
    private View find(View v, String name) {
        int res = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View found = res == 0 ? null : find(v, res);
        res = app.getResources().getIdentifier(name, "id", "android");
        return found != null || res == 0 ? found : find(v, res);
    }

    /** The view with this id name (the app's ids, then the framework's), in the dialog on top or the screen. */
    public View view(String id) {
        View v = find(root(), id);
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + views());
        }
        return v;
    }

    private static View find(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        for (View c : children(v)) {
            View found = find(c, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The children that can show: of a ViewPager, its current page (and its tabs) only, not the pages kept beside it. */
    private static List<View> children(View v) {
        List<View> out = new ArrayList<>();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            if (!(v instanceof ViewPager) || ((ViewPager.LayoutParams) c.getLayoutParams()).isDecor
                    || ReflectionHelpers.<Integer>getField(c.getLayoutParams(), "position") == ((ViewPager) v).getCurrentItem()) {
                out.add(c);
            }
        }
        return out;
    }

    public String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the view with this id (the app's or the framework's), else the visible view, menu item or row with this text. */
    public void tap(String idOrText) {
        View v = find(root(), idOrText);
        if (v != null) {
            finger(new Hit(v, null, null, -1));
        } else {
            tapText(idOrText, false);
        }
        after();
    }

    /** Taps the view with this id inside row ROW of the list on screen that holds it (a row's icon, the drawer's header). */
    public void tap(String id, int row) {
        Hit hit = inRow(root(), id, row);
        if (hit == null) {
            throw new AssertionError("no " + id + " in a row " + row + " on " + views());
        }
        finger(hit);
        after();
    }

    /** A view the finger is to touch, and the list row it lies in, if any. */
    private static final class Hit {
        final View view;
        final AdapterView<?> list;
        final View row;
        final int position;

        Hit(View view, AdapterView<?> list, View row, int position) {
            this.view = view;
            this.list = list;
            this.row = row;
            this.position = position;
        }
    }

    private Hit inRow(View v, String id, int n) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (list(v) && n < ((AdapterView<?>) v).getAdapter().getCount()) {
            View row = row((AdapterView<?>) v, n);
            View in = find(row, id);
            if (in != null) {
                return new Hit(in, (AdapterView<?>) v, row, n);
            }
        }
        for (View c : children(v)) {
            Hit hit = inRow(c, id, n);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private static boolean list(View v) {
        return v instanceof AdapterView && !(v instanceof android.widget.AbsSpinner) && ((AdapterView<?>) v).getAdapter() != null;
    }

    /** Row n of a list, as its adapter shows it. */
    private static View row(AdapterView<?> list, int n) {
        return list.getAdapter().getView(n, null, list);
    }

    private void tapText(String text, boolean rowsOnly) {
        PopupMenu m = menu();
        for (int i = 0; m != null && i < m.getMenu().size(); i++) {
            MenuItem item = m.getMenu().getItem(i);
            if (item.isVisible() && text.equals(String.valueOf(item.getTitle()))) {
                shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(item);
                m.dismiss();
                return;
            }
        }
        List<Hit> hits = new ArrayList<>();
        withText(m != null ? null : root(), text, null, hits);
        Hit pick = null;
        for (Hit h : hits) {
            if (h.list != null || !rowsOnly && clickable(h.view)) {
                pick = h;
                break;
            }
            pick = pick == null && !rowsOnly ? h : pick;
        }
        if (pick == null) {
            throw new AssertionError("nothing reads \"" + text + "\" on " + views());
        }
        finger(pick);
    }

    private static boolean clickable(View v) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                return true;
            }
        }
        return false;
    }

    /** Collects the visible views that show this text, with the list row (in) that holds them. */
    private void withText(View v, String text, Hit in, List<Hit> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            out.add(in == null ? new Hit(v, null, null, -1) : new Hit(v, in.list, in.row, in.position));
        }
        if (list(v)) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = row(list, i);
                withText(row, text, new Hit(row, list, row, i), out);
            }
        } else {
            for (View c : children(v)) {
                withText(c, text, in, out);
            }
        }
    }

    /**
     * A finger on v: the touch goes to v, or to the nearest view holding it that takes the touch; in a list row that
     * nothing in it takes, it is the row's click. A row the adapter made off screen takes its click listeners' click.
     */
    private void finger(Hit hit) {
        View v = hit.view;
        AdapterView<?> list = hit.list;
        View row = hit.row;
        int position = hit.position;
        for (View t = v; t != null; t = t == row || !(t.getParent() instanceof View) ? null : (View) t.getParent()) {
            if (row == null && t.getParent() instanceof AdapterView && !(t.getParent() instanceof android.widget.AbsSpinner)) {
                list = (AdapterView<?>) t.getParent();
                row = t;
                position = list.getPositionForView(t);
            }
            if (t.isAttachedToWindow() ? press(t, v) : t.hasOnClickListeners() && t.performClick()) {
                return;
            }
        }
        if (list != null) {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
    }

    /** Touches t down and up at the middle of v (v is t or inside it); false if nothing took the touch. */
    private static boolean press(View t, View v) {
        int[] at = new int[2];
        int[] origin = new int[2];
        v.getLocationInWindow(at);
        t.getLocationInWindow(origin);
        float x = at[0] - origin[0] + v.getWidth() / 2f;
        float y = at[1] - origin[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        if (!t.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))) {
            return false;
        }
        t.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /** After a tap: the app runs, and the navigation drawers slide open or shut as the host's frames let them. */
    private void after() {
        settle();
        List<View> drawers = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : stack) {
            collect(screen.get().getWindow().getDecorView(), drawers);
        }
        // a drawer's animation runs on computeScroll
        for (int frame = 0; frame < 20 && !drawers.isEmpty(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            for (View d : drawers) {
                d.computeScroll();
            }
        }
        if (!drawers.isEmpty()) {
            settle();
        }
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

    /** Types text into a field, which the finger has focused first. */
    public void type(String id, String text) {
        TextView field = (TextView) view(id);
        field.requestFocus();
        if (dialog() == null) {
            shadowOf(current()).setCurrentFocus(field); // the window's focus, which Robolectric keeps apart
        }
        field.setText(text);
        settle();
    }

    /** Picks row n of a list (a finger on the row), of a spinner (its selection) or of an address field's suggestions. */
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
        } else if (n < list.getAdapter().getCount()) {
            View row = row(list, n);
            finger(new Hit(row, list, row, n));
        } else {
            throw new AssertionError("no row " + n + " in " + id);
        }
        settle();
    }

    /** Drags a slider to this value (a seek bar's progress, a rating bar's stars), as a finger does from its thumb. */
    public void slide(String id, float value) {
        AbsSeekBar bar = (AbsSeekBar) view(id);
        float left = bar.getPaddingLeft();
        float w = bar.getWidth() - left - bar.getPaddingRight();
        float x = left + w * bar.getProgress() / bar.getMax();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        // first past the touch slop and back, then to the value, and on while the bar shows another (its maximum may follow the move)
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x < left + w / 2 ? x + w / 3 : x - w / 3, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 1, 0));
        float goal = bar instanceof RatingBar ? value / ((RatingBar) bar).getStepSize() : value;
        x = left + w * goal / bar.getMax();
        for (int i = 0; i < 4; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 1, 0));
            float off = Math.min(goal, bar.getMax()) - bar.getProgress();
            if (off == 0) {
                break;
            }
            x = Math.max(left, Math.min(left + w, x + off * w / bar.getMax()));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
        settle();
    }

    /**
     * Picks this day (dd-MM-yyyy) in the open date picker's calendar, then OK (a day the calendar greys out can't be
     * picked); with no picker open, in the calendar on screen.
     */
    public void date(String day) {
        String[] d = day.split("-");
        Calendar c = Calendar.getInstance();
        c.set(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
        DatePickerDialog picker = picker(DatePickerDialog.class);
        if (picker == null) {
            View calendar = ofType(root(), com.squareup.timessquare.CalendarPickerView.class);
            if (calendar == null) {
                throw new AssertionError("no date picker or calendar open");
            }
            if (!((com.squareup.timessquare.CalendarPickerView) calendar).selectDate(c.getTime())) {
                throw new AssertionError(day + " is not in the calendar's range");
            }
            return;
        }
        if (picker.getMinDate() != null && day(c) < day(picker.getMinDate()) || picker.getMaxDate() != null && day(c) > day(picker.getMaxDate())) {
            throw new AssertionError(day + " is not in the calendar's range");
        }
        picker.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        tap("ok");
    }

    private static View ofType(View v, Class<?> type) {
        for (View c : children(v)) {
            View found = type.isInstance(c) ? c : ofType(c, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int day(Calendar c) {
        return (c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH)) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Sets this time (HH:mm) on the open time picker's dial, then OK. */
    public void time(String hhmm) {
        TimePickerDialog picker = picker(TimePickerDialog.class);
        if (picker == null) {
            throw new AssertionError("no time picker open");
        }
        int h = Integer.parseInt(hhmm.split(":")[0]);
        int m = Integer.parseInt(hhmm.split(":")[1]);
        ((RadialPickerLayout) view("time_picker")).setTime(h, m);
        picker.onValueSelected(TimePickerDialog.HOUR_INDEX, h, false);
        picker.onValueSelected(TimePickerDialog.MINUTE_INDEX, m, false);
        tap("ok");
    }

    private <F extends android.app.Fragment> F picker(Class<F> type) {
        F open = null;
        for (android.app.Fragment f : current().getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                open = type.cast(f);
            }
        }
        return open;
    }

    private NotificationManager shade() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Opens a notification of the status bar (-1: the latest; else its place in the list the screen prints), as a tap on it does. */
    public void open(int n) {
        StatusBarNotification[] shown = shade().getActiveNotifications();
        if (shown.length == 0) {
            throw new AssertionError("no notification");
        }
        StatusBarNotification s = shown[n < 0 ? shown.length - 1 : n];
        if ((s.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            shade().cancel(s.getTag(), s.getId());
        }
        try {
            s.getNotification().contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    private final List<String> fired = new ArrayList<>();

    /** Lets the clock reach the next alarm the app has set, and fires it through the app's own PendingIntent. */
    public void alarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) {
            throw new AssertionError("no alarm is set");
        }
        boolean wall = next.getType() == AlarmManager.RTC || next.getType() == AlarmManager.RTC_WAKEUP;
        long wait = next.getTriggerAtMs() - (wall ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime());
        fired.add("alarm due " + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(ShadowSystem.currentTimeMillis() + wait)) + " fired");
        if (wait > 0) {
            ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(wait));
        }
        alarms.fireAlarm(next);
        settle();
    }

    private final List<Intent> answered = new ArrayList<>();

    /** Answers the gallery or the camera the app asked for a picture with this image file (null: a small one the phone makes). */
    public void photo(String file) throws IOException {
        Intent asked = null;
        for (Intent i : outside) {
            Intent what = Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
            if (what != null && !answered.contains(i) && (Intent.ACTION_PICK.equals(what.getAction()) || MediaStore.ACTION_IMAGE_CAPTURE.equals(what.getAction()))) {
                asked = i;
            }
        }
        if (asked == null) {
            throw new AssertionError("no picture asked for");
        }
        if (file == null) {
            file = new File(app.getCacheDir(), "photo.png").getPath();
            png(file, 64, 48);
        }
        Gallery.path = file;
        answered.add(asked);
        shadowOf(current()).receiveResult(asked, Activity.RESULT_OK, MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())
                ? new Intent().putExtra("data", BitmapFactory.decodeFile(file))
                : new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        settle();
    }

    /** Writes a plain w x h PNG picture to this file. */
    public static void png(String file, int w, int h) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The phone's media store: every image reads as the file the user handed over last. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public void back() {
        Dialog d = dialog();
        if (menu() != null) {
            menu().dismiss();
        } else if (d != null) {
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

    private int toastsSeen;
    private int outsideSeen;
    private int pushesSeen;

    /**
     * What the phone shows, as text: each visible view's id, class, text, picture, background and error (list rows
     * included, with the ids inside them), a map's markers and lines, the dialog and menu on top; then what came since
     * the last screen (toasts, intents sent outside the app, the server's pushes, alarms fired) and the notifications
     * in the status bar.
     */
    public String screen() {
        StringBuilder out = new StringBuilder(views());
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (toastsSeen = Math.min(toastsSeen, toasts.size()); toastsSeen < toasts.size(); toastsSeen++) {
            out.append("toast \"").append((Object) ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text")).append("\"\n");
        }
        for (; outsideSeen < outside.size(); outsideSeen++) {
            out.append("sent ").append(describe(outside.get(outsideSeen))).append('\n');
        }
        List<String[]> pushes = server.pushes();
        for (pushesSeen = Math.min(pushesSeen, pushes.size()); pushesSeen < pushes.size(); pushesSeen++) {
            out.append("server push to member ").append(pushes.get(pushesSeen)[2]).append(": ").append(pushes.get(pushesSeen)[1]).append('\n');
        }
        for (String alarm : fired) {
            out.append(alarm).append('\n');
        }
        fired.clear();
        StatusBarNotification[] shown = shade().getActiveNotifications();
        for (int i = 0; i < shown.length; i++) {
            Bundle n = shown[i].getNotification().extras;
            out.append("notification ").append(i).append(": \"").append(n.getCharSequence(Notification.EXTRA_TITLE))
                    .append("\" \"").append(n.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
        }
        return out.toString();
    }

    private static String describe(Intent i) {
        Intent what = Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : null;
        if (what != null) {
            return "chooser \"" + i.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\": " + describe(what);
        }
        return i.getAction() + (i.getDataString() == null ? "" : " " + i.getDataString()) + (i.getType() == null ? "" : " " + i.getType());
    }

    private String views() {
        StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        dump(current().getWindow().getDecorView(), "", out);
        Dialog d = dialog();
        if (d != null) {
            out.append("== dialog\n");
            dump(d.getWindow().getDecorView(), "", out);
        }
        PopupMenu m = menu();
        if (m != null) {
            out.append("== menu\n");
            for (int i = 0; i < m.getMenu().size(); i++) {
                if (m.getMenu().getItem(i).isVisible()) {
                    out.append("  \"").append(m.getMenu().getItem(i).getTitle()).append("\"\n");
                }
            }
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
        GoogleMap map = map(v);
        if (map != null) {
            for (Marker m : map.markers) {
                out.append(indent).append("  marker ").append(m.getTitle() == null ? "" : "\"" + m.getTitle() + "\" ").append(at(m.getPosition())).append('\n');
            }
            for (Polyline drawn : map.polylines) {
                List<LatLng> points = drawn.getPoints();
                out.append(indent).append("  line ").append(points.size()).append(" points")
                        .append(points.isEmpty() ? "" : " " + at(points.get(0)) + " -> " + at(points.get(points.size() - 1))).append('\n');
            }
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
                View r = row(list, i);
                texts(r, row);
                ids(r, row);
                if (row.length() > 0) {
                    out.append(indent).append("  row ").append(i).append(':').append(row).append('\n');
                }
            }
        } else {
            for (View c : children(v)) {
                dump(c, line == null ? indent : indent + "  ", out);
            }
        }
    }

    private String describe(View v) {
        String id = v.getId() > 0 ? idName(v.getId()) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (v instanceof TextView && text.isEmpty() && ((TextView) v).getHint() != null) {
            text = "(" + ((TextView) v).getHint() + ")";
        }
        if (v instanceof RatingBar) {
            text = ((RatingBar) v).getRating() + "/" + ((RatingBar) v).getNumStars();
        } else if (v instanceof AbsSeekBar) {
            text = ((AbsSeekBar) v).getProgress() + "/" + ((AbsSeekBar) v).getMax();
        }
        if (v instanceof Checkable) {
            text = (text == null ? "" : text) + (((Checkable) v).isChecked() ? " [x]" : " [ ]");
        }
        String looks = looks(v);
        if (id == null && (text == null || text.isEmpty()) && looks.isEmpty()) {
            return null;
        }
        CharSequence error = v instanceof TextView ? ((TextView) v).getError() : null;
        return (id == null ? "-" : id) + " " + v.getClass().getSimpleName() + (text == null ? "" : " \"" + text + "\"")
                + looks + (error == null ? "" : " error \"" + error + "\"");
    }

    /**
     * The picture an image view shows and its background: a resource's name, or a photo (a bitmap the app decoded or
     * loaded). Backgrounds show only as the app's own resources or photos; the libraries' and framework's defaults don't.
     */
    private String looks(View v) {
        Drawable picture = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
        String out = picture == null ? "" : " <" + name(picture) + ">";
        Drawable bg = v.getBackground();
        int res = bg == null ? 0 : shadowOf(bg).getCreatedFromResId();
        String name = bg == null ? null : name(bg);
        if (res > 0 ? app.getPackageName().equals(app.getResources().getResourcePackageName(res)) && OWN.contains(name)
                : bg instanceof BitmapDrawable) {
            out += " bg <" + name + ">";
        }
        return out;
    }

    private String name(Drawable d) {
        int res = shadowOf(d).getCreatedFromResId();
        return res > 0 ? idName(res) : "photo";
    }

    /** The names of the app's own pictures and colours, in src/main/res (the libraries' share the app's package). */
    private static final Set<String> OWN = new HashSet<>();

    static {
        Pattern declared = Pattern.compile("<(?:color|drawable) name=\"(\\w+)\"");
        for (File dir : new File("src/main/res").listFiles()) {
            for (File f : dir.listFiles()) {
                if (!dir.getName().startsWith("values")) {
                    OWN.add(f.getName().replaceFirst("\\..*", ""));
                    continue;
                }
                try {
                    Matcher m = declared.matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
                    while (m.find()) {
                        OWN.add(m.group(1));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The map a map fragment's view shows, if this view is one. */
    private static GoogleMap map(View v) {
        if (!(v.getContext() instanceof FragmentActivity) || v.getId() <= 0) {
            return null;
        }
        Fragment f = ((FragmentActivity) v.getContext()).getSupportFragmentManager().findFragmentById(v.getId());
        return f instanceof SupportMapFragment && f.getView() == v ? ((SupportMapFragment) f).getMap() : null;
    }

    private static String at(LatLng point) {
        return point.latitude + "," + point.longitude;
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

    /** The ids a row holds that its texts don't show (its images, bars and what takes a tap), with their pictures and backgrounds. */
    private void ids(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 ? idName(v.getId()) : null;
        String looks = looks(v);
        if (id != null && (!(v instanceof TextView) && !(v instanceof ViewGroup) || v.isClickable()) || !looks.isEmpty()) {
            out.append(" [").append(((id == null ? "" : id) + looks).trim()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ids(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
