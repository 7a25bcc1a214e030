/*
 * Runs one chat thread between the current user and another member. When opened with the type
 * extra, it fetches a single message by id through getSingleMessage, and setListFromNotif can then
 * set the thread and partner ids. Otherwise both ids come from the intent and setList loads at
 * once. Either way the list shows a local database cursor through message_detail_Adapter; the
 * activity owns that cursor and closes it on reload and in onDestroy. Sending URL-encodes the
 * typed text and posts it with the user's id, threadID and the partner id through SendMessage.
 */
package pelvanix.com.karhbetna;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import pelvanix.com.karhbetna.Adapter.message_detail_Adapter;
import pelvanix.com.karhbetna.Model.message;
import pelvanix.com.karhbetna.Parser.SendMessage;
import pelvanix.com.karhbetna.Parser.getSingleMessage;
import pelvanix.com.karhbetna.Parser.updateNotif;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConversationActivity extends ActionBarActivity {

    /**
     * Backs messageAdapter and must stay open while the list shows it, so it is closed only when
     * replaced or in onDestroy.
     */
    private Cursor MessageCursor;
    private message_detail_Adapter messageAdapter;
    private EditText chat_text;
    private ListView list;
    /**
     * Thread and partner ids sent with each message; both stay null until the intent or
     * setListFromNotif fills them.
     */
    private String threadID;
    public static String ID = "id";
    private String id;
    public static String thread = "thread";
    public static String KEY_Notif = "notif";
    public static String type = " from notif";
    public static String messageID = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        chat_text = (EditText) findViewById(R.id.chat_text);
        list = (ListView) findViewById(R.id.chat_list_view);
        ImageView action = (ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasExtra is true even when the extra's value is null, unlike the non-null check
                // further down, so the two tests can differ for the same intent.
                if (getIntent().hasExtra(KEY_Notif)) {
                    Intent i = new Intent(ConversationActivity.this, MessageActivity.class);
                    startActivity(i);
                    finish();
                } else finish();
            }
        });

        // Any non-null type extra picks the notification path; threadID and id then wait for
        // setListFromNotif.
        if (getIntent().getStringExtra(type) != null) {
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("tag", AppConfig.getSingleMessage));
            postParameters.add(new BasicNameValuePair("iMessageId", getIntent().getStringExtra(messageID)));
            ConnectionDetector connectionDetector = new ConnectionDetector(this);
            boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
            if (is_connectingToInternet)
                new getSingleMessage(postParameters, this).execute();
            else
                Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!", Toast.LENGTH_LONG).show();
        } else {
            threadID = getIntent().getStringExtra(thread);
            id = getIntent().getStringExtra(ID);
            setList();

        }
        if (getIntent().getStringExtra(KEY_Notif) != null) {
            ArrayList<NameValuePair> postParametersNotif = new ArrayList<NameValuePair>();
            postParametersNotif.add(new BasicNameValuePair("tag", AppConfig.updateNotif));
            postParametersNotif.add(new BasicNameValuePair("id", getIntent().getStringExtra(KEY_Notif)));
            new updateNotif(postParametersNotif).execute();
        }

        ImageView send = (ImageView) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("tag", AppConfig.sendMessage));
                postParameters.add(new BasicNameValuePair("sujet", ""));
                // The text is URL-encoded before posting, so "a b" is sent as "a+b". Every JVM
                // supports utf-8, so the catch only runs in theory; messageUTF would then stay
                // empty.
                String messageUTF = "";
                try {
                    messageUTF = URLEncoder.encode(chat_text.getText().toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                postParameters.add(new BasicNameValuePair("message", messageUTF));
                // The sender id comes from the stored session map under "id". On the notification
                // path, threadID and id are still null until setListFromNotif has run.
                postParameters.add(new BasicNameValuePair("fromid", new SessionManger(ConversationActivity.this).getUserDetails().get("id")));
                postParameters.add(new BasicNameValuePair("threadId", threadID));
                postParameters.add(new BasicNameValuePair("toid", id));

                ConnectionDetector connectionDetector = new ConnectionDetector(ConversationActivity.this);
                boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
                if (is_connectingToInternet) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard from whichever view holds focus, normally the text box
                    // just typed in.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    new SendMessage(ConversationActivity.this, postParameters).execute();
                } else
                    Toast.makeText(getApplicationContext(), "Verifiez votre connexion internet!", Toast.LENGTH_LONG).show();
            }
        });

    }

    public void setList() {

        //-------------------------Get Messages from local DB---------------------------------//
        if (MessageCursor != null) MessageCursor.close();
        // The old cursor is closed before it is replaced, so each reload frees the previous query;
        // the adapter is rebuilt around the new cursor.
        MessageCursor = message.fetchResultCursorMessageByID(threadID);
        messageAdapter = new message_detail_Adapter(this, MessageCursor);
        list.setAdapter(messageAdapter);
        // Each reload also clears the input box.
        chat_text.setText("");

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void setListFromNotif(int iThreadId, String iFromMemberId) {
        // The int thread id becomes the string the local query takes; for example, 42 becomes
        // "42".
        threadID = iThreadId + "";
        id = iFromMemberId;

        //-------------------------Get Messages from local DB---------------------------------//
        if (MessageCursor != null) MessageCursor.close();
        MessageCursor = message.fetchResultCursorMessageByID(threadID);
        messageAdapter = new message_detail_Adapter(this, MessageCursor);
        list.setAdapter(messageAdapter);

        chat_text.setText("");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor last handed to the adapter; after this, the list can no longer read
        // from it.
        if (MessageCursor != null) MessageCursor.close();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity. Starting MessageActivity
        // afterwards still works, so a chat opened from a notification goes back to the message
        // list.
        super.onBackPressed();
        if (getIntent().hasExtra(KEY_Notif)) {

            Intent i = new Intent(ConversationActivity.this, MessageActivity.class);
            startActivity(i);
            finish();

        } else finish(); // finish activity

    }

}
