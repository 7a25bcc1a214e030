/*
 * Lists conversations in a ListView backed by MessageAdapter. The adapter starts with no cursor
 * and gets a fresh one from message.fetchResultCursor on every onResume. Tapping a row works out
 * the other participant from the row's sender and recipient ids, then opens ConversationActivity
 * with that id and the thread id. The session user id read in onCreate is the reference for that
 * choice. The navigation drawer built by Darwer_karhebtna is shared by the toolbar button and the
 * back key.
 */
package pelvanix.com.karhbetna;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mikepenz.materialdrawer.Drawer;

import pelvanix.com.karhbetna.Adapter.MessageAdapter;
import pelvanix.com.karhbetna.Model.message;
import pelvanix.com.karhbetna.Utils.SessionManger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Conversations: the newest local message of each thread. A row opens that thread.
 */
public class MessageActivity extends ActionBarActivity {

    private Drawer result;
    private ListView list;
    private MessageAdapter adapter;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        SessionManger session = new SessionManger(this);
        userId = session.getUserDetails().get("id");
        // Kept in a field because both the action button and onBackPressed use the drawer.
        result = new Darwer_karhebtna(this, session, toolbar).setDrawer();
        ImageView action = (ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                result.openDrawer();
            }
        });

        list = (ListView) findViewById(R.id.messageList);
        // The empty view is shown whenever the adapter has no rows, including before onResume
        // supplies the first cursor.
        list.setEmptyView(findViewById(android.R.id.empty));
        // The cursor starts null because onResume runs after onCreate and loads it there.
        adapter = new MessageAdapter(this, null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a CursorAdapter, getItemAtPosition returns the cursor already moved to the
                // tapped row, so the columns below belong to that message.
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                // Ids are compared as strings. With userId "7", a row from "7" to "12" gives "12",
                // and a row from "12" to "7" also gives "12".
                String from = c.getString(c.getColumnIndexOrThrow("iFromMemberId"));
                // The other member is whoever is not the session user.
                String other = from.equals(userId) ? c.getString(c.getColumnIndexOrThrow("iToMemberId")) : from;
                Intent i = new Intent(MessageActivity.this, ConversationActivity.class);
                i.putExtra(ConversationActivity.ID, other);
                // The thread id is read as an int and passed on as a string extra.
                i.putExtra(ConversationActivity.thread, c.getInt(c.getColumnIndexOrThrow("iThreadId")) + "");
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each return, so a reply sent in the conversation shows here; the old cursor is closed.
        adapter.changeCursor(message.fetchResultCursor());
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes the drawer.
        if (result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            // CLEAR_TOP closes the activities above an existing HomeActivity in the task, instead
            // of stacking another copy on top of them.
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
}
