/*
 * Shows the logged-in member's comments in a list. The query runs when the view is created, not on
 * resume, so the list refreshes only when the fragment's view is rebuilt.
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

import pelvanix.com.karhbetna.Adapter.Avis_adapter;
import pelvanix.com.karhbetna.Model.Comment;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.SessionManger;

public class Avis extends Fragment {
    private Cursor avisCursor;
    private ListView list;
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {



        view = inflater.inflate(
                R.layout.fragment_avis, container, false);



        // The cursor of the view created before is closed.
        if (avisCursor != null) avisCursor.close();
        // Each rebuilt view gets a new cursor for the stored member id.
        avisCursor= Comment.fetchResultCursor(new SessionManger(getActivity()).getUserDetails().get(SessionManger.KEY_ID));

      Avis_adapter avisAdapter = new Avis_adapter(getActivity(),avisCursor);
        list=(ListView)view.findViewById(R.id.AvisList);

        list.setAdapter(avisAdapter);
        TextView emptyText = (TextView) view.findViewById(android.R.id.empty);
        // No text is set here, so the empty view shows whatever the layout gives it.
        emptyText.setVisibility( View.VISIBLE );

        list.setEmptyView(emptyText);








        return view;
    }
}
