/*
 * Shows the current user's published rides in a list and opens the detail screen for a tapped
 * ride. onCreateView fetches a cursor of rides with ride_new.fetchResultCursor, keyed by the "id"
 * from the session, and binds it to the list through the Mes_publications adapter. A tap reads the
 * selected row's columns, builds the outbound date list and, for round trips, the return date
 * list, then sends these with times, places, seats and car id to Activity_affiche_trajet. For
 * recurring rides, getDate expands the start-to-end range into only the weekdays named in a
 * day-list column.
 */
package pelvanix.com.karhbetna.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pelvanix.com.karhbetna.Activity_affiche_trajet;
import pelvanix.com.karhbetna.Adapter.Mes_publications;
import pelvanix.com.karhbetna.Model.ride_new;
import pelvanix.com.karhbetna.ProposerTrajetv2;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.SessionManger;

public class Publie extends Fragment {
    private View view;
    private ListView list;
    private Cursor avisCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_publie, container, false);
        // The propose button opens ProposerTrajetv2 and finishes the host activity, so that
        // activity is no longer on the back stack beneath the new screen.
        view.findViewById(R.id.proposer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity().getApplicationContext(), ProposerTrajetv2.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        // The cursor is fetched once, when the view is created, so the list shows new rides only
        // after the view is built again.
        Cursor PublieCursor = ride_new.fetchResultCursor(new SessionManger(getActivity()).getUserDetails().get("id"));
        Mes_publications publieAdapter = new Mes_publications(getActivity(), PublieCursor);
        list = (ListView) view.findViewById(R.id.publieList);
        list.setAdapter(publieAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is cast to Cursor, so it must be the adapter's cursor moved
                // to the tapped row; the getString calls below then read that row.
                Cursor c = (Cursor) parent.getAdapter().getItem(position);
                ArrayList<Date> date = new ArrayList<Date>();
                ArrayList<Date> dateR = new ArrayList<Date>();
                Intent i = new Intent(getActivity(), Activity_affiche_trajet.class);
                // A "One Time" ride has one outbound date. java.sql.Date.valueOf needs the column
                // in yyyy-[m]m-[d]d form and throws IllegalArgumentException for anything else.
                if (c.getString(c.getColumnIndexOrThrow("eRideType")).equals("One Time")) {
                    date.add(java.sql.Date.valueOf(c.getString(c.getColumnIndexOrThrow("dDepartureDate"))));
                    // On a round trip, the arrival date becomes the single return date, and
                    // vMainArrivalTime is sent as the return time.
                    if (c.getString(c.getColumnIndexOrThrow("eRoundTrip")).equals("Yes")) {
                        dateR.add(java.sql.Date.valueOf(c.getString(c.getColumnIndexOrThrow("dArrivalDate"))));
                        i.putExtra(Activity_affiche_trajet.Key_heureR, c.getString(c.getColumnIndexOrThrow("vMainArrivalTime")));
                    }
                    i.putExtra(Activity_affiche_trajet.Key_heure, c.getString(c.getColumnIndexOrThrow("vMainDepartureTime")));
                } else {
                    // A recurring ride expands the same start and end range twice: once with
                    // vOutBoundDays for outbound dates and, on round trips, once with vReturnDays
                    // for return dates.
                    date = getDate(
                            java.sql.Date.valueOf(c.getString(c.getColumnIndexOrThrow("dStartDate"))),
                            java.sql.Date.valueOf(c.getString(c.getColumnIndexOrThrow("dEndDate"))),
                            c.getString(c.getColumnIndexOrThrow("vOutBoundDays")));
                    if (c.getString(c.getColumnIndexOrThrow("eRoundTrip")).equals("Yes")) {
                        dateR = getDate(
                                java.sql.Date.valueOf(c.getString(c.getColumnIndexOrThrow("dStartDate"))),
                                java.sql.Date.valueOf(c.getString(c.getColumnIndexOrThrow("dEndDate"))),
                                c.getString(c.getColumnIndexOrThrow("vReturnDays")));
                        i.putExtra(Activity_affiche_trajet.Key_heureR, c.getString(c.getColumnIndexOrThrow("vMainReturnTime")));
                    }
                    i.putExtra(Activity_affiche_trajet.Key_heure, c.getString(c.getColumnIndexOrThrow("vMainOutBoundTime")));
                }
                Log.d("id", c.getString(c.getColumnIndexOrThrow("iRideId")));

                i.putExtra(Activity_affiche_trajet.Key_id, c.getString(c.getColumnIndexOrThrow("iRideId")));
                i.putExtra(Activity_affiche_trajet.Key_de, c.getString(c.getColumnIndexOrThrow("vMainDeparture")));
                i.putExtra(Activity_affiche_trajet.Key_a, c.getString(c.getColumnIndexOrThrow("vMainArrival")));
                // Both lists are ArrayList, which is Serializable, so they travel as Serializable
                // extras; dateR stays empty for rides that are not round trips.
                i.putExtra(Activity_affiche_trajet.Key_date, date);
                i.putExtra(Activity_affiche_trajet.Key_dateR, dateR);
                i.putExtra(Activity_affiche_trajet.Key_nbrSiege, c.getString(c.getColumnIndexOrThrow("iSeats")));
                i.putExtra(Activity_affiche_trajet.Key_car, c.getString(c.getColumnIndexOrThrow("iMemberCarId")));
                startActivity(i);
            }
        });
        // The empty-state text is made visible and registered as the list's empty view, so the
        // ListView shows it only while the adapter has no rows.
        TextView textView = (TextView) view.findViewById(android.R.id.empty);
        textView.setVisibility(View.VISIBLE);
        list.setEmptyView(textView);
        return view;
    }

    /**
     * Walks day by day from dStartDate up to, but not including, dEndDate, and keeps each day
     * whose English weekday name appears in vOutBoundDay. Example: the start is a Monday and the
     * end is the following Monday, so diff is 7 days, dayCount is 7.0 and i runs 0 to 6 over
     * Monday to Sunday; with "Monday,Friday" the result is that Monday and that Friday.
     */
    private ArrayList<Date> getDate(Date dStartDate, Date dEndDate, String vOutBoundDay) {
        ArrayList<Date> date = new ArrayList<Date>();
        Calendar date1 = Calendar.getInstance();
        date1.setTime(dStartDate);
        Calendar date2 = Calendar.getInstance();
        date2.setTime(dEndDate);
        long diff = date2.getTimeInMillis() - date1.getTimeInMillis();
        // Float division keeps any fraction, and the loop test i < dayCount then gives one extra
        // pass when the fraction is above zero; for example, 7.04 runs i from 0 to 7.
        float dayCount = (float) diff / (24 * 60 * 60 * 1000);
        for (int i = 0; i < dayCount; i++) {
            Date d = date1.getTime();
            // The day name is formatted in English so it can be matched against the stored day
            // strings; contains is a substring test on the whole list string.
            String dateName = new SimpleDateFormat("EEEE", new Locale("en")).format(d);
            if (vOutBoundDay.contains(dateName)) {
                // Formatting to yyyy-MM-dd and parsing back with valueOf yields a java.sql.Date
                // with only year, month and day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dS = sdf.format(d);
                date.add(java.sql.Date.valueOf(dS));
            }
            // Calendar.add rolls the date over month and year ends, so the walk crosses them
            // without extra handling.
            date1.add(Calendar.DATE, 1);
        }
        return date;
    }
}
