/*
 * Feeds an AutoCompleteTextView with place descriptions fetched over HTTP for each typed text. The
 * view calls getFilter. performFiltering runs on the Filter's worker thread and calls
 * autocomplete, and publishResults, on the main thread, swaps the list that getCount and getItem
 * read. resultList is that list; it is kept apart from ArrayAdapter's own storage, which this
 * class does not fill.
 */
package pelvanix.com.karhbetna.Utils;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Address suggestions from the Google Places Autocomplete API. Items are the predictions'
 * descriptions.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private static final String LOG_TAG = "PlacesAutoComplete";
    private ArrayList<String> resultList = new ArrayList<String>();

    public PlacesAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves count at 0, so publishResults keeps the old list.
                if (constraint != null) {
                    ArrayList<String> list = autocomplete(constraint.toString());
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero results do not clear resultList: the previous suggestions stay, and the
                // view is only told its data is invalid.
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private ArrayList<String> autocomplete(String input) {
        ArrayList<String> list = new ArrayList<String>();
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // The typed text is URL-encoded so that spaces and accents survive in the query.
            URL url = new URL(AppConfig.URL_google + "place/autocomplete/json?input=" + URLEncoder.encode(input, "utf8"));
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            int read;
            char[] buff = new char[1024];
            // The body is read whole, 1024 chars at a time, before any JSON parsing.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
            JSONArray predsJsonArray = new JSONObject(jsonResults.toString()).getJSONArray("predictions");
            // Each prediction contributes its description string. If parsing fails midway, the
            // descriptions already added are still returned.
            for (int i = 0; i < predsJsonArray.length(); i++) {
                list.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (IOException e) {
            // Network and JSON errors are only logged, so the filter gets an empty or partial list
            // and no exception.
            Log.e(LOG_TAG, "Error connecting to Places API", e);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return list;
    }
}
