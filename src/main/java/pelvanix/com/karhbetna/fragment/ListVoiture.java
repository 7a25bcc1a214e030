/*
 * Lists the logged-in member's cars and opens AddCarActivity either to add a car or to show the
 * tapped one. onCreateView reads the member id from the session and wires the add button. onResume
 * fetches a fresh cursor through Car.fetchResultCursor and binds it to the list through
 * CarDetailCursor.
 */
package pelvanix.com.karhbetna.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Adapter.CarDetailCursor;
import pelvanix.com.karhbetna.AddCarActivity;
import pelvanix.com.karhbetna.Model.Car;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.SessionManger;

public class ListVoiture extends Fragment {
    private Menu menu;
    /**
     * Intent extra keys. Key_Car carries the mode, "new" from the add button or "get" from a list
     * tap, and Key_ID carries the car's id, which is sent only in the get case.
     */
    public static String Key_Car = "key car";
    public static String Key_ID = "id";

    private Cursor CarCursor;
    private ListView listView;
    private Car car;
    private ArrayList<Car> results = new ArrayList<Car>();
    private ImageView imageAdd;
    private String id;

    private SessionManger session;

    public ListVoiture() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_voiture, container, false);
        setHasOptionsMenu(true);
        session = new SessionManger(getActivity().getApplicationContext());
        id = session.getUserDetails().get("id");

        listView = (ListView) v.findViewById(R.id.customlistView1);


        imageAdd = (ImageView) v.findViewById(R.id.fab_image_button);
        imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), AddCarActivity.class);
                // Only the mode is sent for a new car, with no id extra.
                i.putExtra(Key_Car, "new");
                getActivity().startActivity(i);
            }
        });


        return v;
    }




    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume so that returning from AddCarActivity shows a freshly fetched list. The
        // cursor it replaces is closed.
        if (CarCursor != null) CarCursor.close();
        CarCursor = Car.fetchResultCursor(id);

        CarDetailCursor carAdapter = new CarDetailCursor(this, CarCursor);

        listView.setAdapter(carAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The tapped item is read as a Cursor at that row, and its iMemberCarId column
                // becomes the id extra; getColumnIndexOrThrow throws if that column is absent.
                Cursor c = (Cursor) parent.getAdapter().getItem(position);

                Intent i = new Intent(getActivity().getApplicationContext(), AddCarActivity.class);
                i.putExtra(Key_Car, "get");
                i.putExtra(Key_ID, c.getString(c.getColumnIndexOrThrow("iMemberCarId")));

                getActivity().startActivity(i);
                // Logs the member id, not the tapped car's id.
                Log.d("testVoitureAdapter", id);
            }
        });
    }




}
