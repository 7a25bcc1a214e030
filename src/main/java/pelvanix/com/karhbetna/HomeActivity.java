/*
 * Runs the home screen for a signed-in user. onCreate leaves at once when there is no session;
 * otherwise it builds the navigation drawer, the place search box and two tabs, one with a paged
 * list of recent rides and one with the stored search history. refreshContent requests ride pages
 * by starting a LastRide task with this activity and a row offset. DoLastRide installs the first
 * page and AddItemToLastRide appends later ones, while scrollNumber and flag_loading keep
 * scrolling to one pending next page. Searches and history picks hand their route to FindRideV2
 * through static fields of ProposerTrajetGlobal. onResume asks getNbrNotif for a notification
 * count, and UpdateIconNotif shows or hides the badge.
 */
package pelvanix.com.karhbetna;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mikepenz.materialdrawer.Drawer;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pelvanix.com.karhbetna.Adapter.HistoryActivity;
import pelvanix.com.karhbetna.Adapter.rechercheAdapter;
import pelvanix.com.karhbetna.Model.History;
import pelvanix.com.karhbetna.Parser.LastRide;
import pelvanix.com.karhbetna.Parser.getNbrNotif;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.PlacesAutoCompleteAdapter;
import pelvanix.com.karhbetna.Utils.ProposerTrajetGlobal;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeActivity extends AppCompatActivity {

    private ActionBar ab;
    private ImageView action ;
    //navigation drawer class

    Darwer_karhebtna drawer;
    /**
     * Drawer built in onCreate; the menu button and onBackPressed use it, so it must exist before
     * either can fire.
     */
    private Drawer result =null;
    private ProgressView progressView;
    private RelativeLayout rl;
    private ConnectionDetector connectionDetector;
    private boolean is_connectingToInternet;
    private TextView emptyView;
    private ImageView  badge ;
    private LatLng latlng;
    public static final String element = "item";
    private ListView listHistory;
    private ListView listLastRide;
    private rechercheAdapter adapter;
    private ArrayList<HashMap<String, String>> globalRecherche;
    /**
     * True while a next page is requested and not yet appended; it blocks further scroll-triggered
     * requests.
     */
    private boolean flag_loading = false;
    /**
     * Row offset of the last page requested by scrolling; DoLastRide resets it to 0 and an offline
     * attempt rolls it back by 15.
     */
    private int scrollNumber = 0;
    private ImageView notif;
    private ActionBarDrawerToggle drawerToggel;
    SessionManger session;
    /**
     * Cursor behind the history list, fetched anew each time the history tab is opened.
     */
    private Cursor HistoryCursor;
    private String id ;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * flagLast and flagHisto mark the tab on show with 1; the last-rides tab starts active, and
     * each tab's click sets its own flag and clears the other.
     */
    private int flagLast =1;
    private int flagHisto =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        session = new SessionManger(getApplicationContext());
        // finish() only schedules closing, so onCreate stops here without a session.
        if (session.checkLogin()) { this.finish(); return; }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar carries its own views, so the default title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.tuto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this,TutoMainActivity.class);
                i.putExtra(TutoActivity.tag,"home");
                startActivity(i);

            }
        });
        // Built after setSupportActionBar, with the toolbar and session that the drawer's header
        // and listeners use.
        drawer = new Darwer_karhebtna(HomeActivity.this,session,toolbar);
        result =drawer.setDrawer();
        listHistory = (ListView) findViewById(R.id.history);
        listLastRide = (ListView) findViewById(R.id.lastRide);
        emptyView = (TextView) findViewById(android.R.id.empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                // Retries the first page. The offline message is hidden first, and refreshContent
                // shows it again if there is still no connection.
                refreshContent(0);

            }
        });

        connectionDetector = new ConnectionDetector(this);
        rl = (RelativeLayout) findViewById(R.id.rl);
        progressView = (ProgressView) findViewById(R.id.progress);
        // Runs before the swipe layout is looked up, which is fine because refreshContent does not
        // touch that layout.
        refreshContent(0);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh runs on the next pass of the main loop. The spinner is turned off
                // right after the request starts, and loading progress is then shown by the rl
                // layout.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshContent(0);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        listLastRide.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen. For example, firstVisibleItem 0,
                // visibleItemCount 8 and totalItemCount 8 gives 8 == 8. The nonzero check stops an
                // empty list from asking for pages.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    // load the next page only if no page is being loaded
                    if (!flag_loading) {

                        // AddItemToLastRide clears the flag once a page is appended; an empty page
                        // (end of list) keeps it set. Pages are 15 rows: offsets 15, 30, 45...
                        flag_loading = true;
                        scrollNumber += 15;
                        refreshContent(scrollNumber);
                    }
                }
            }
        });

        badge = (ImageView)findViewById(R.id.badge);
        notif = (ImageView)findViewById(R.id.notif);
        notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this,NotifActivity.class);
                startActivity(i);

            }
        });
        autoComplete();
        action=(ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.openDrawer();
            }
        });
        final TextView last = (TextView) findViewById(R.id.txtLast);
        final TextView history = (TextView) findViewById(R.id.txtHisto);

        // Same session id the drawer used, read here for the history lookup in the tab listener.
        id = session.getUserDetails().get("id");
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already active does nothing.
                if (flagLast == 0) {
                    last.setBackgroundResource(R.color.bleu);
                    last.setTextColor(getResources().getColor(android.R.color.white));
                    last.setCompoundDrawables(getResources().getDrawable(R.mipmap.lastride), null, null, null);
                    history.setBackgroundResource(android.R.color.white);
                    history.setTextColor(getResources().getColor(R.color.bleu));
                    Drawable lastimg = getResources().getDrawable(R.mipmap.last_blanc);
                    last.setCompoundDrawablesWithIntrinsicBounds(lastimg, null, null, null);
                    Drawable histoimg = getResources().getDrawable(R.mipmap.history_bleu);
                    history.setCompoundDrawablesWithIntrinsicBounds(histoimg, null, null, null);
                    flagLast=1;
                    flagHisto=0;
                    listHistory.setVisibility(View.GONE);
                    listLastRide.setVisibility(View.VISIBLE);
                }

            }
        });
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flagHisto == 0) {
                    history.setBackgroundResource(R.color.bleu);
                    history.setTextColor(getResources().getColor(android.R.color.white));
                    history.setCompoundDrawables(getResources().getDrawable(R.mipmap.history), null, null, null);
                    last.setBackgroundResource(android.R.color.white);
                    last.setTextColor(getResources().getColor(R.color.bleu));
                    Drawable lastimg = getResources().getDrawable(R.mipmap.last_bleu);
                    last.setCompoundDrawablesWithIntrinsicBounds(lastimg, null, null, null);
                    Drawable histoimg = getResources().getDrawable(R.mipmap.history_blanc);
                    history.setCompoundDrawablesWithIntrinsicBounds(histoimg, null, null, null);
                    flagHisto=1;
                    flagLast=0;
                    listHistory.setVisibility(View.VISIBLE);
                    listLastRide.setVisibility(View.GONE);
                    // History is read again on every switch to this tab, so new searches appear.
                    HistoryCursor = History.fetchResultHistory(id);
                    HistoryActivity histoAdapter = new HistoryActivity(HomeActivity.this, HistoryCursor);
                    // With an empty result, the list keeps its previous adapter, if any, and the
                    // new cursor is closed instead.
                    if (!histoAdapter.isEmpty()) {
                        // The cursor of the adapter replaced here is closed, as is an empty one.
                        if (listHistory.getAdapter() != null)
                            ((HistoryActivity) listHistory.getAdapter()).getCursor().close();
                        listHistory.setAdapter(histoAdapter);
                        listHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long idd) {
                                // The list's adapter returns a Cursor moved to the clicked row, so
                                // the columns below are read from that row.
                                Cursor c = (Cursor) parent.getAdapter().getItem(position);
                                Intent i = new Intent(getApplicationContext(), FindRideV2.class);
                                i.putExtra(FindRideV2.type, "history");
                                // The route goes to FindRideV2 through ProposerTrajetGlobal's
                                // static fields rather than through intent extras; the stored
                                // coordinates are text and are parsed to doubles here.
                                ProposerTrajetGlobal.adresse_departR = c.getString(c.getColumnIndexOrThrow("de"));
                                ProposerTrajetGlobal.adresse_arriveeR = c.getString(c.getColumnIndexOrThrow("a"));
                                LatLng latD = new LatLng(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("latDe"))), Double.parseDouble(c.getString(c.getColumnIndexOrThrow("longDe"))));
                                ProposerTrajetGlobal.lat_departR = latD;
                                LatLng latA = new LatLng(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("latA"))), Double.parseDouble(c.getString(c.getColumnIndexOrThrow("longA"))));
                                ProposerTrajetGlobal.lat_arriveR = latA;
                                startActivity(i);
                            }
                        });
                    }
                    else
                        HistoryCursor.close();
                }
            }
        });
        findViewById(R.id.proposer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),ProposerTrajetv2.class);
                startActivity(i);
                // Opening the ride proposal screen closes home, the same way the drawer's propose
                // item does.
                finish();
            }
        });
    }
    /**
     * offset is the row offset of the page to fetch, with 0 meaning the first page. When online, the
     * progress layout is the list's empty view while loading. When offline, the tappable offline
     * message is shown instead, and a next page not asked for is asked for again at the next scroll.
     */
    private void refreshContent(int offset) {
        is_connectingToInternet = connectionDetector.isConnectingToInternet();
        if (is_connectingToInternet){
            rl.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            // With rl as the list's empty view, the progress layout shows only while the list has
            // no rows.
            listLastRide.setEmptyView(rl);
            new LastRide(this,offset).execute();
        }else{
            if (offset > 0) {
                // Example: a scroll asks for offset 30 while offline, so scrollNumber returns to
                // 15 and the flag clears, and the next scroll to the bottom asks for 30 again.
                scrollNumber = offset - 15;
                flag_loading = false;
            }
            emptyView.setVisibility(View.VISIBLE);
            listLastRide.setEmptyView(emptyView);
        }
    }
    /**
     * Wires the search box to the place suggestion adapter; picking a suggestion geocodes it and
     * opens FindRideV2 with that place as the destination.
     */
    public void autoComplete(){
        final AutoCompleteTextView autocompleteView = (AutoCompleteTextView) findViewById(R.id.auto);
        autocompleteView.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.autocomplete_list_item));
        autocompleteView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                String description = (String) parent.getItemAtPosition(position);
                // Geocoding runs on the UI thread, and a failed lookup leaves latlng null, which
                // is then stored as the destination coordinates.
                latlng= getLocationFromAddress(description);
                Intent i = new Intent(getApplicationContext(),FindRideV2.class);
                // FindRideV2 is told the search came from the action bar; only the arrival address
                // and point are set here, not the departure.
                i.putExtra(FindRideV2.type,"actionBar");
                ProposerTrajetGlobal.adresse_arriveeR =description ;
                ProposerTrajetGlobal.lat_arriveR=latlng;
                startActivity(i);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The count is requested only for a logged-in session, with the notification tag and the
        // user id sent as name/value pairs.
        if (session.isLoggedIn()) {
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("tag", AppConfig.nbrNotif));
            SessionManger session =new SessionManger(this);
            String id = session.getUserDetails().get("id");
            postParameters.add(new BasicNameValuePair("id", id));
            new getNbrNotif(postParameters,HomeActivity.this).execute();
        }


    }
    /**
     * Returns the first of up to five geocoder matches, or null. An empty match list makes get(0)
     * throw, and the catch turns that, like a geocoder IOException, into a null result.
     */
    public LatLng getLocationFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        LatLng p1 = null;
        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            Address location = address.get(0);
            location.getLatitude();
            location.getLongitude();
            p1 = new LatLng(location.getLatitude(), location.getLongitude());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return p1;
    }
    /**
     * Replaces the list with the first page, hides the loading views and restarts paging. It must run
     * before AddItemToLastRide, which needs adapter and globalRecherche to exist.
     */
    public void DoLastRide(ArrayList<HashMap<String, String>> globalRecherche) {
        progressView.setVisibility(View.GONE);
        rl.setVisibility(View.GONE);
        this.globalRecherche = globalRecherche;
        scrollNumber = 0;
        flag_loading = false;
        // The adapter is given the same list object stored in this.globalRecherche, which is what
        // lets AddItemToLastRide append in place.
        adapter= new rechercheAdapter(this, globalRecherche);
        listLastRide.setAdapter(adapter);

    }
    /**
     * Appends in place to the same list the adapter holds, so notifyDataSetChanged shows the new
     * rows. It then allows the next page to load, unless this page was empty.
     */
    public void AddItemToLastRide(ArrayList<HashMap<String, String>> globalRecherche){
        // Rows are appended in order after those already shown; nothing checks for rows that are
        // already in the list.
        for (int i = 0; i < globalRecherche.size(); i++) {
            this.globalRecherche.add(globalRecherche.get(i));
        }
        adapter.notifyDataSetChanged();
        // A page of 15 rows clears the flag so the next scroll can load more; an empty page leaves
        // it true, so scrolling stops asking until DoLastRide resets it.
        flag_loading=globalRecherche.isEmpty();

    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer; only a back press with the drawer closed
        // finishes the activity.
        if (result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            this.finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so that its font settings apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Any count above 0 shows the badge dot; 0 or a negative count hides it.
     */
    public void UpdateIconNotif(int nbr){
        if (nbr>0)
            badge.setVisibility(View.VISIBLE);
        else
            badge.setVisibility(View.GONE);
    }
}
