/*
 * Sends HTTP GET requests and returns the response body as a string, with a small static in-memory
 * cache. sendGet goes through getCache, which stores results keyed by a hash of the URL. On a
 * miss, getCache calls sendGetServer, which rejects empty and loopback URLs and reads the stream
 * opened by sendGetInputStream. cleanCache empties the cache and the DLService keyword list.
 */
package com.tormevel.best.samsung_ringtones;

import android.util.SparseArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HTRQ {

  private static final String USER_AGENT = "TPcomv2/2.0 ";
  private static final int CACHE_SIZE = 10;
  private static final SparseArray<String> cacheData = new SparseArray<>();

  public static String sendGet(String url) {
    return getCache(url);
  }

  public static String sendGetServer(String strURL) {
    if (strURL == null || strURL.isEmpty()) return null;
    if (strURL.contains("/localhost") || strURL.contains("/127.0.0.1")) return null;

    InputStream response = null;
    try {
      response = sendGetInputStream(strURL);
      if (response != null) {
        return UTS.getString(response);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Rejected input gives null, while a failed request or a null stream gives an empty string.
    return "";
  }

  public static InputStream sendGetInputStream(String url) throws Exception {
    URL obj = new URL(url);
    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
    con.setRequestMethod("GET");
    con.setRequestProperty("User-Agent", USER_AGENT + System.getProperty("http.agent"));
    // Only gzip is asked for, and a gzip response is unwrapped.
    con.setRequestProperty("Accept-Encoding", "gzip");
    String contentEncoding = "";
    try {
      contentEncoding = con.getContentEncoding();
    } catch (Exception e) {
      System.out.println("Error: ==============================================");
      e.printStackTrace();
    }
    if (contentEncoding != null && contentEncoding.contains("gzip")) {
      return new GZIPInputStream(con.getInputStream());
    }
    return con.getInputStream();
  }

  private static String getCache(String url) {
    String shortURL = url;
    // Drops the mobileid tail from the key. For example, "…/list?p=2&mobileid=abc" is keyed as
    // "…/list?p=2&", so different device ids share one entry. A mobileid at index 0 is not
    // trimmed.
    if (url.indexOf("mobileid=") > 0) {
      shortURL = url.substring(0, url.indexOf("mobileid="));
    }
    Integer key = shortURL.replace(URLBuilder.getInstance().getServer(), "").hashCode();
    String data;
    if (cacheData.indexOfKey(key) >= 0) {
      data = cacheData.get(key);
    } else {
      // The cache is cleared only when it holds more than 10 entries, so it can reach 11 before
      // the next miss empties it and stores one.
      if (cacheData.size() > CACHE_SIZE) cacheData.clear();
      cacheData.put(key, "");
      data = sendGetServer(url);
      cacheData.put(key, data);
    }
    return data;
  }

  public static void cleanCache() {
    cacheData.clear();
    if (DLService.keywords != null && DLService.keywords.size() > 0)
      DLService.keywords.clear();
    System.gc();
  }
}
