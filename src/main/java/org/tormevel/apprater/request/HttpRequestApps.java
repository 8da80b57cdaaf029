/*
 * Fetches and parses a JSON list of apps in three steps that callers chain in order.
 * sendGetInputStream opens a GET request and unwraps gzip when the server reports it, getString
 * reads the stream into text, and getListModel turns the "data" array into Model objects. Each
 * step turns failures into null, an empty string or a partial list; sendGetInputStream declares
 * Exception but catches internally.
 */
package org.tormevel.apprater.request;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.tormevel.apprater.model.Model;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequestApps {

    private static final String USER_AGENT = "TPcom/3.0 ";
    private static final String TAG = "HttpRequestApps";

    /**
     * A null stream gives "". Each line gets "\n" appended, so CRLF input is normalised and the
     * text ends in a newline. A read error returns the text read so far, and the stream is always
     * closed.
     */
    public static String getString(final InputStream is) {

        if (is == null) {
            return "";
        } else {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                Log.e("Error: ", TAG, e);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("Error: ", TAG, e);
                }
            }

            return sb.toString();
        }
    }

    public static List<Model> getListModel(String json) {
        List<Model> list = new ArrayList<Model>();

        try {
            // Text without any "{" skips parsing and returns an empty list.
            if (json != null && !json.isEmpty() && json.indexOf("{") >= 0) {
                JSONObject jSonObject = new JSONObject(json);

                JSONArray jSonArray = jSonObject.getJSONArray("data");

                for (int i = 0; i < jSonArray.length(); i++) {

                    Model model = new Model();
                    JSONObject jSonObjectModel = jSonArray.getJSONObject(i);

                    // "url", "images" and "id" are required, while "name" defaults to "Test". A
                    // missing required key throws and stops the loop, so if the third entry lacks
                    // "id" the list keeps only the first two.
                    model.setmLink(jSonObjectModel.getString("url"));
                    model.setmLinkImage(jSonObjectModel.getString("images"));
                    model.setmTilte(jSonObjectModel.optString("name", "Test"));
                    model.setId(jSonObjectModel.getString("id"));
                    list.add(model);
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", TAG, e);
        }

        return list;
    }


    public static InputStream sendGetInputStream(String strURL) throws Exception {

        if (null == strURL || strURL.isEmpty() || (strURL.contains("/localhost")) ||
                (strURL.contains("/127.0.0.1"))) {

            return null;
        }

        InputStream in;

        try {
            //Declare
            HttpURLConnection con;
            URL obj = new URL(strURL);

            //Open connection
            con = (HttpURLConnection) obj.openConnection();

            // optional default is GET
            con.setRequestMethod("GET");

            //add request header
            con.setRequestProperty("User-Agent", USER_AGENT + System.getProperty("http.agent"));
            // Asking for gzip lets the server compress; the response's Content-Encoding header
            // decides below whether to unwrap.
            con.setRequestProperty("Accept-Encoding", "gzip");

            // Reading the encoding header makes HttpURLConnection send the request implicitly.
            String contentEnCode = con.getContentEncoding();

            if (contentEnCode != null && contentEnCode.indexOf("gzip") >= 0) {
                in = new GZIPInputStream(con.getInputStream());

            } else {
                in = con.getInputStream();
            }
        } catch (Exception ex) {
            // Any failure, including a malformed URL or an error status, yields null. A returned
            // stream must be closed by the caller.
            Log.e("Error: ", TAG, ex);
            in = null;
        }

        return in;
    }
}
