/*
 * Sends one blocking HTTP request with Apache HttpClient and returns the body as text.
 * AccountJobsTest's post helper uses it to seed the server.
 */
package pelvanix.com.karhbetna.Utils;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Synchronous HTTP call: returns the reply body, or null when the request fails.
 */
public class ServiceHandler {

    public final static int GET = 1;
    public final static int POST = 2;

    public ServiceHandler() {
    }

    /**
     * Builds a new client for each call. POST puts params in a form-encoded body. Any method value
     * other than POST, not only GET, sends a GET with the params appended as a query string.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
            HttpResponse httpResponse;
            if (method == POST) {
                HttpPost httpPost = new HttpPost(url);
                if (params != null)
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                httpResponse = httpClient.execute(httpPost);
            } else {
                if (params != null)
                    url += "?" + URLEncodedUtils.format(params, "ISO-8859-1");
                httpResponse = httpClient.execute(new HttpGet(url));
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            // UTF-8 is used when the reply does not name its charset. Any exception, including a
            // missing entity, is logged and turned into null.
            return EntityUtils.toString(httpEntity, "UTF-8");
        } catch (Exception e) {
            Log.e("ServiceHandler", "" + e);
            return null;
        }
    }
}
