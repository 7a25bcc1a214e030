/*
 * Screen that lists events. onCreate wires the home button. When the device is online, it also
 * shows the rl loading layout and its spinner as the list's empty view and starts a getEvent task,
 * giving it this activity and the getEvent tag. updateList takes a list of event maps: it hides
 * the loader, attaches an aventAdapter over the maps, and makes the android.R.id.empty text the
 * empty view. The home button and Back both open HomeActivity and finish this screen.
 */
package pelvanix.com.karhbetna;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Adapter.aventAdapter;
import pelvanix.com.karhbetna.Parser.getEvent;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_list_event extends ActionBarActivity {
    private ImageView action;
    private aventAdapter adapter;
    private ListView list ;
    private ConnectionDetector connectionDetector;
    private boolean is_connectingToInternet;
    private RelativeLayout rl ;
    private ProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_list_event);
        action = (ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity_list_event.this, HomeActivity.class);
                startActivity(i);
                finish();
            }
        });
        list=(ListView)findViewById(R.id.messageList) ;
        connectionDetector = new ConnectionDetector(this);
        rl = (RelativeLayout)findViewById(R.id.rl);
        progressView = (ProgressView)findViewById(R.id.progress);
        // When offline, no request is made and no adapter is set.
        is_connectingToInternet = connectionDetector.isConnectingToInternet();
        if (is_connectingToInternet == true)
        {
            rl.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            // With rl as the empty view, the loader stays on screen while the list has no adapter
            // or no items.
            list.setEmptyView(rl);
            ArrayList<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("tag", AppConfig.getEvent));
            new getEvent(this, postParameters).execute();
        }
    }
    /**
     * This method changes views, so it must run on the UI thread.
     */
    public void updateList (ArrayList<HashMap<String,String>> globalRecherche)
    {
        rl.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        adapter = new aventAdapter(this,globalRecherche) ;
        list.setAdapter(adapter);
        // This text replaces the loader as the empty view, so a result with no events shows the
        // text instead of the spinner.
        TextView emptyText = (TextView)findViewById(android.R.id.empty);
        emptyText.setVisibility(View.VISIBLE);
        list.setEmptyView(emptyText);
    }
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. HomeActivity is then started
        // explicitly, so Back always leads there.
        super.onBackPressed();
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }
}
