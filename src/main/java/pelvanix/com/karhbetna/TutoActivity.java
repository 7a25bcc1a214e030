package pelvanix.com.karhbetna;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tutorial content shown inside activity_tuto_main. The extra under tag says where it ends:
 * "splash" opens the login screen, "home" only closes the tutorial.
 */
public class TutoActivity extends Fragment {

    public static String tag = "tag";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tuto, container, false);
        view.findViewById(R.id.suivant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("splash".equals(getActivity().getIntent().getStringExtra(tag))) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                getActivity().finish();
            }
        });
        return view;
    }
}
