/*
 * Shows the user's trips in tabs backed by TabPagerAdapterTrajet, with the app's navigation
 * drawer. On creation it first prunes stored ride alerts and bookings dated before today for the
 * logged-in user, then builds the drawer and the tab pager. Back closes the drawer if it is open
 * and otherwise returns to HomeActivity.
 */
package pelvanix.com.karhbetna;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.materialdrawer.Drawer;

import io.karim.MaterialTabs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Model.alerte_ride;
import pelvanix.com.karhbetna.Utils.SessionManger;
import pelvanix.com.karhbetna.fragment.TabPagerAdapterTrajet;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_mesTrajet extends ActionBarActivity {

    private TabPagerAdapterTrajet adapter;
    private ViewPager pager;
    private Drawer result;
    private Darwer_karhebtna drawer;
    private ImageView action;
    SessionManger session;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_mes_trajet);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        session = new SessionManger(this);
        // Pruning runs before the tab pager is built, so the tabs read a store that no longer
        // holds past entries.
        CheckDeadlineBooking();
        drawer=new Darwer_karhebtna(this,session,toolbar);
        result =drawer.setDrawer();
        action = (ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                result.openDrawer();
            }
        });
        adapter = new TabPagerAdapterTrajet(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        final MaterialTabs tabs = (MaterialTabs) findViewById(R.id.tabs);
        tabs.setViewPager(pager);
    }
    @Override
    public void onBackPressed() {
        // With the drawer closed, Back goes to HomeActivity with CLEAR_TOP, which removes
        // activities above an existing Home, and then finishes this one.
        if(result.isDrawerOpen()){
            result.closeDrawer();
        }
        else {
            Intent i = new Intent(this, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Deletes this user's alerte_ride and Booking rows whose date string is earlier than today's.
     */
    private void CheckDeadlineBooking() {
        String id = new SessionManger(this).getUserDetails().get("id");
        Calendar calendar = Calendar.getInstance();
        DateFormat formatter;
        // The yyyy-MM-dd format has fixed width and zero padding, so comparing the strings gives
        // the same order as comparing the dates.
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        String today = formatter.format(calendar.getTime());
        Log.d("today", today.toString());
        List<alerte_ride> alerte = alerte_ride.getAll(id);
        for (alerte_ride c : alerte) {
            // Only rows strictly before today are deleted; a row dated today compares equal to
            // today and is kept.
            if (c.dDate.compareTo(today) < 0) {
                c.delete();
            }
        }

        List<Booking> bookings = Booking.getAllBooking(id);
        for (Booking c : bookings) {

            if (c.dBookingDate.compareTo(today) < 0) {
                c.delete();
            }
        }
    }
}
