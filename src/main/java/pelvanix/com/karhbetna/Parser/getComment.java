/*
 * Fetches a member's comments from the server and gives them to whichever of two screens created
 * the task: Activity_detail_booking or DetailRide. Each constructor sets one activity field and
 * leaves the other null, and onPostExecute uses that null to choose the receiver. doInBackground
 * posts postParameters, reads the "comment" array and builds one map per entry. Each map holds the
 * sender id, name and image, the feedback text and the date added.
 */
package pelvanix.com.karhbetna.Parser;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Activity_detail_booking;
import pelvanix.com.karhbetna.DetailRide;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getComment extends AsyncTask<Void, Void, Void> {
    private String errorMsg;


    /**
     * Exactly one of activity and activityRide is set, depending on which constructor was used.
     */
    private Activity_detail_booking activity;
    private DetailRide activityRide;
    private ArrayList<NameValuePair> postParameters;
    ArrayList<HashMap<String,String >> globalComment;

    public getComment(ArrayList<NameValuePair> postParameters,  Activity_detail_booking activity) {
        this.activity = activity;
        this.postParameters=postParameters;
    }
    public getComment(ArrayList<NameValuePair> postParameters,  DetailRide activityRide) {
        this.activityRide = activityRide;
        this.postParameters=postParameters;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        JSONObject jObj;
        // A fresh list per run. It stays empty when no reply arrived, so setList still receives a
        // non-null list.
        globalComment=new ArrayList<>();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST,postParameters);
        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {

            try {
                jObj=new JSONObject(jsonStr);
                Log.d("ibeaconparse",jObj.toString());
                Log.d("ibeaconparse",jObj.length()+"jjjjj");
                JSONArray commArr = jObj.getJSONArray("comment");
                // A JSONException on any entry ends the loop, keeping only the comments parsed
                // before it.
                for(int i=0;i<commArr.length();i++ ) {
                    HashMap<String,String> item=new HashMap<>();
                    JSONObject commObj=commArr.getJSONObject(i);

                    item.put("iMemberFromId",commObj.getString("iMemberFromId"));
                    item.put("iMemberFromName",commObj.getString("iMemberFromName"));
                    item.put("iMemberFromImage",commObj.getString("iMemberFromImage"));
                    item.put("tFeedback",commObj.getString("tFeedback"));
                    item.put("dAddedDate",commObj.getString("dAddedDate"));
                    // Index i equals the current size, so this appends and keeps server order.
                    globalComment.add(i,item);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // deliver the comments to whichever screen started this task
        if(activity==null)
            activityRide.setList(globalComment);
        else if(activityRide==null)
            activity.setList(globalComment);
    }
}
