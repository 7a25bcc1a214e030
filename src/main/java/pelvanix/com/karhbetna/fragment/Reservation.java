/*
 * Lists the bookings returned by Booking.fetchResultCursorReservation, reusing the publications
 * layout with its propose button hidden. The cursor and its mes_reservations adapter are rebuilt
 * on every onResume, and the previous adapter's cursor is closed before it is replaced. A tap
 * copies the row into a string map that describes the other party: the driver when the session
 * user is the booker, the booker when the user is the driver. That map opens
 * Activity_detail_booking with the type "reservation".
 */
package pelvanix.com.karhbetna.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import pelvanix.com.karhbetna.Activity_detail_booking;
import pelvanix.com.karhbetna.Adapter.mes_reservations;
import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.SessionManger;

public class Reservation extends Fragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with Publie, so the propose button is hidden here and the empty
        // text is replaced in onResume.
        view = inflater.inflate(R.layout.activity_publie, container, false);
        view.findViewById(R.id.proposer).setVisibility(View.GONE);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The fetch happens in onResume rather than onCreateView, so returning from another screen
        // shows the bookings as they are now.
        Cursor ReservationCursor= Booking.fetchResultCursorReservation();
        mes_reservations reservationdapter = new mes_reservations(getActivity(), ReservationCursor);
        ListView list = (ListView) view.findViewById(R.id.publieList);
        // The cursor of the list being replaced is closed.
        if (list.getAdapter() != null) ((mes_reservations) list.getAdapter()).getCursor().close();
        list.setAdapter(reservationdapter);

        // The listener is set again on each resume and replaces the one set before; it reads
        // whichever adapter is current through parent.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) parent.getAdapter().getItem(position);
                Intent l = new Intent(getActivity(), Activity_detail_booking.class);


                HashMap<String, String> item = new HashMap<String, String>();
                item.put("id", c.getString(c.getColumnIndexOrThrow("iBookingId")));
                item.put("vStartPoint", c.getString(c.getColumnIndexOrThrow("vFromPlace")));
                item.put("vEndPoint", c.getString(c.getColumnIndexOrThrow("vToPlace")));
                item.put("place", c.getString(c.getColumnIndexOrThrow("iNoOfSeats")));
                // The driver image is set first as a default; both branches below overwrite it. If
                // the session id matches neither the booker nor the driver, the map keeps the
                // driver image and has no type, iMemberId, nom or vPhone entries.
                item.put("vImageProfil", c.getString(c.getColumnIndexOrThrow("vDriverImage")));
                // The session id matching iBookerId means the user booked the ride, so the entry
                // shows the driver's name, phone and member id.
                if (new SessionManger(getActivity()).getUserDetails().get("id").equals(
                        c.getString(c.getColumnIndexOrThrow("iBookerId")))) {
                    item.put("type", "conduit par");
                    item.put("vImageProfil", c.getString(c.getColumnIndexOrThrow("vDriverImage")));

                    item.put("iMemberId", c.getString(c.getColumnIndexOrThrow("iDriverId")));
                    item.put("nom", c.getString(c.getColumnIndexOrThrow("vDriverFirstName")) + " " +
                            c.getString(c.getColumnIndexOrThrow("vDriverLastName")));
                    item.put("vPhone", c.getString(c.getColumnIndexOrThrow("vDriverPhone")));
                } else if (new SessionManger(getActivity()).getUserDetails().get("id").equals(
                        c.getString(c.getColumnIndexOrThrow("iDriverId")))) {
                    item.put("type", "accompagn\u00e9 par ");
                    item.put("vImageProfil", c.getString(c.getColumnIndexOrThrow("vBookerImage")));

                    item.put("iMemberId", c.getString(c.getColumnIndexOrThrow("iBookerId")));
                    item.put("nom", c.getString(c.getColumnIndexOrThrow("vBookerFirstName")) + " " +
                            c.getString(c.getColumnIndexOrThrow("vBookerLastName")));
                    item.put("vPhone", c.getString(c.getColumnIndexOrThrow("vBookerPhone")));
                }
                // Ride id, price, booking date and booking time are added whatever the user's
                // role.
                item.put("iRideId", c.getString(c.getColumnIndexOrThrow("iRideId")));
                item.put("fPrice", c.getString(c.getColumnIndexOrThrow("fRidePrice")));
                item.put("date", c.getString(c.getColumnIndexOrThrow("dBookingDate")));
                item.put("tRideTime", c.getString(c.getColumnIndexOrThrow("dBookingTime")));
                // HashMap is Serializable, so the whole map travels as one extra under Key_item.
                l.putExtra(Activity_detail_booking.Key_item, item);
                l.putExtra(Activity_detail_booking.Key_type, "reservation");
                startActivity(l);
            }
        });
        TextView textView = (TextView) view.findViewById(android.R.id.empty);
        textView.setVisibility(View.VISIBLE);
        // The shared layout's empty text is replaced with a text saying no ride is booked.
        textView.setText("aucun trajet r\u00e9serv\u00e9");
        list.setEmptyView(textView);


    }


}
