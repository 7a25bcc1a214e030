/*
 * Posts the parameters and hands the first object of the reply's "comment" array to
 * Comment.parseComment. It then loads the local Member named by that object's iMemberToId, sets
 * its iRating from the top-level "iRating" value and saves it. Everything runs in the background;
 * there is no onPostExecute, so callers get no result or callback.
 */
package pelvanix.com.karhbetna.Parser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Model.Comment;
import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a new rating, stores its comment and the member's new average locally. No UI.
 */
public class getNote extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;
    private Context context;


    public getNote(ArrayList<NameValuePair> postParameters, Context context) {
        this.postParameters = postParameters;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);

        Log.d("Response: ", "> " + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);

                JSONArray commArr = jObj.getJSONArray("comment");
                // Only element 0 is read; an empty array throws JSONException here, so neither the
                // comment nor the rating is stored.
                JSONObject commObj = commArr.getJSONObject(0);
                Comment c = new Comment();
                c.parseComment(commObj);

                Member m = Member.getMember(commObj.getString("iMemberToId"));
                // The rating is taken from the reply's top level, not from the comment object, and
                // is stored as the string the server sent.
                m.iRating = jObj.getString("iRating");
                m.save();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        return null;
    }

}
