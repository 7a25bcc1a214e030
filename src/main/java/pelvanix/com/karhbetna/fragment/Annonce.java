/*
 * Shows the logged-in member's ride alerts in the shared publish layout, with the propose button
 * hidden. The view is inflated once. onResume queries again every time the fragment comes back
 * into view, swaps in a fresh adapter, and closes the cursor of the adapter it replaces.
 */
package pelvanix.com.karhbetna.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import pelvanix.com.karhbetna.Adapter.mes_annonces;
import pelvanix.com.karhbetna.Model.alerte_ride;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.SessionManger;

public class Annonce extends Fragment {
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
        Cursor AnnonceCursor;
        // The member id comes from the saved session and is read again on every resume.
        AnnonceCursor= alerte_ride.fetchResultCursor (new SessionManger(getActivity()).getUserDetails().get(SessionManger.KEY_ID));
        mes_annonces annonceAdapter = new mes_annonces(this, getActivity(),AnnonceCursor);
        ListView  list = (ListView) view.findViewById(R.id.publieList);
        // The cursor of the list being replaced is closed.
        if (list.getAdapter() != null) ((mes_annonces) list.getAdapter()).getCursor().close();
        list.setAdapter(annonceAdapter);
        TextView emptyText = (TextView) view.findViewById(android.R.id.empty);
        // setEmptyView shows this text only while the adapter has no rows, even though it is made
        // visible here.
        emptyText.setVisibility( View.VISIBLE );
        emptyText.setText("aucune annonce");
        list.setEmptyView(emptyText);
    }

}
