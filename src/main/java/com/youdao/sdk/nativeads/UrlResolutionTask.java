/*
 * Resolves a click URL by following HTTP redirects one request at a time on a background thread.
 * It reports the final URL, together with the URL it started from, to a ResolutionListener.
 * getResolvedUrl is the entry point, and rejected, failed or cancelled runs end in
 * onResolutionFailed.
 */
package com.youdao.sdk.nativeads;

import android.os.AsyncTask;

import com.youdao.sdk.other.AsyncTaskExecutor;
import com.youdao.sdk.other.SdkLog;
import com.youdao.sdk.other.UrlUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlResolutionTask extends AsyncTask<String, Void, String> {

  /**
   * At most ten requests are made per resolution.
   */
  private static final int REDIRECT_LIMIT = 10;

  private final ResolutionListener mListener;
  private String mUrlString;

  interface ResolutionListener {

    void onUrlResolved(String url, String originalUrl);

    void onResolutionFailed();
  }

  /**
   * If the executor rejects the task, the listener is told of the failure at once on the calling
   * thread.
   */
  public static void getResolvedUrl(String url, ResolutionListener listener) {
    UrlResolutionTask task = new UrlResolutionTask(url, listener);
    try {
      AsyncTaskExecutor.execute(task, new String[]{url});
    } catch (Exception e) {
      SdkLog.error("Failed to resolve url:" + url, e);
      listener.onResolutionFailed();
    }
  }

  UrlResolutionTask(String url, ResolutionListener listener) {
    mListener = listener;
    this.mUrlString = url;
  }

  /**
   * Trace: A answers 302 to B and B answers 200, so B's lookup returns null and B is returned.
   * After ten hops the last URL requested is returned, and an IOException yields null.
   */
  @Override
  protected String doInBackground(String... urls) {
    String url = null;

    try {
      if (urls == null || urls.length == 0) {
        return url;
      }

      url = urls[0];
      int count = 0;
      String lastUrl = null;

      // follow http redirects up to the limit; a non-http url is returned as is
      while (url != null && count < REDIRECT_LIMIT) {
        if (!UrlUtils.isHttpUrl(url)) {
          return url;
        }

        lastUrl = url;
        url = getRedirectLocation(url);
        count++;
      }

      url = lastUrl;
      return url;
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Makes one request without following redirects; a status outside 300 to 399 means this URL is
   * final, so null is returned.
   */
  private String getRedirectLocation(String url) throws IOException {
    HttpURLConnection urlConnection = null;
    final URL javaUrl = new URL(url);

    try {
      urlConnection = (HttpURLConnection) javaUrl.openConnection();
      urlConnection.setInstanceFollowRedirects(false);
      final int statusCode = urlConnection.getResponseCode();
      if (statusCode < HttpURLConnection.HTTP_MULT_CHOICE || statusCode >= 400) {
        return null;
      }

      final String location = urlConnection.getHeaderField("Location");

      return getLocation(location, javaUrl);
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

  private String getLocation(String location, URL originalUrl) {
    if (location != null && location.startsWith("/") && UrlUtils.isHttpUrl(originalUrl.toString())) {
      String port = "";
      if (originalUrl.getPort() >= 0 && originalUrl.getPort() != 80) {
        port = ":" + originalUrl.getPort();
      }

      String redirectPrefix = originalUrl.getProtocol() + "://" + originalUrl.getHost() + port;
      location = redirectPrefix + location;
    }
    return location;
  }

  @Override
  protected void onPostExecute(String url) {
    super.onPostExecute(url);
    if (!isCancelled() && url != null) {
      mListener.onUrlResolved(url, mUrlString);
    } else {
      onCancelled();
    }
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    mListener.onResolutionFailed();
  }

}
