/*
 * Shows the logged-in member's booking requests in the shared publish layout, with the propose
 * button hidden. onResume queries them again each time the fragment comes into view and closes the
 * previous adapter's cursor. Tapping a row copies that row's columns into a map and opens the
 * booking detail screen marked as a request.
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
import pelvanix.com.karhbetna.Adapter.Mes_demandes;
import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.SessionManger;

public class Demande extends Fragment {
    private Cursor avisCursor;
    private ListView list;
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {



        view = inflater.inflate(
                R.layout.activity_publie, container, false);

        view.findViewById(R.id.proposer).setVisibility(View.GONE);
      return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Cursor DemandeCursor;
        DemandeCursor= Booking.fetchResultCursorDemande (new SessionManger(getActivity()).getUserDetails().get(SessionManger.KEY_ID));
        Mes_demandes demandesdapter = new Mes_demandes(getActivity(),DemandeCursor);
        // Stored in the field so later resumes reach the same ListView.
        list = (ListView) view.findViewById(R.id.publieList);
        // The cursor of the list being replaced is closed.
        if (list.getAdapter() != null) ((Mes_demandes) list.getAdapter()).getCursor().close();
        list.setAdapter(demandesdapter);
        // Set again on every resume, and each call replaces the previous listener.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The cast relies on the adapter returning its Cursor, moved to the tapped row,
                // from getItem.
                Cursor c=(Cursor) adapterView.getAdapter().getItem(position);
                Intent i=new Intent(getActivity(), Activity_detail_booking.class);
                HashMap<String,String> item=new HashMap<>();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent.
                // Columns are renamed to the keys the detail screen reads, for example vFromPlace
                // becomes vStartPoint and iDriverId becomes iMemberId.
                item.put("id",c.getString(c.getColumnIndexOrThrow("iBookingId")));
                item.put("vStartPoint",c.getString(c.getColumnIndexOrThrow("vFromPlace")));
                item.put("vEndPoint",c.getString(c.getColumnIndexOrThrow("vToPlace")));
                item.put("place",c.getString(c.getColumnIndexOrThrow("iNoOfSeats")));
                item.put("vImageProfil",c.getString(c.getColumnIndexOrThrow("vDriverImage")));
                item.put("iMemberId",c.getString(c.getColumnIndexOrThrow("iDriverId")));
                item.put("iRideId",c.getString(c.getColumnIndexOrThrow("iRideId")));
                // First and last name are joined with one space, so "Sami" and "Haddad" become
                // "Sami Haddad".
                item.put("nom",c.getString(c.getColumnIndexOrThrow("vDriverFirstName")) + " " + c.getString(c.getColumnIndexOrThrow("vDriverLastName")));
                item.put("vPhone", c.getString(c.getColumnIndexOrThrow("vDriverPhone")));
                item.put("fPrice",c.getString(c.getColumnIndexOrThrow("fRidePrice")));
                item.put("date",c.getString(c.getColumnIndexOrThrow("dBookingDate")));
                item.put("tRideTime", c.getString(c.getColumnIndexOrThrow("dBookingTime")));
                // HashMap is Serializable, so the whole map travels as a single extra.
                i.putExtra(Activity_detail_booking.Key_item,item);
                // The type extra tells the detail screen that the item comes from the requests
                // list.
                i.putExtra(Activity_detail_booking.Key_type,"demande");
                startActivity(i);

            }
        });

        TextView emptyText = (TextView) view.findViewById(android.R.id.empty);
        emptyText.setText("aucun trajet demandé");
        emptyText.setVisibility( View.VISIBLE );
        list.setEmptyView(emptyText);
    }
}
