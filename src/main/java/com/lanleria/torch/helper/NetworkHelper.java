package com.lanleria.torch.helper;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

/**
 * This enum is used to help accessing the network specific features in Android.
 */
public enum NetworkHelper {
  INSTANCE;

  private final static int timeOut =
      TorchApplication.instance.getResources().getInteger(R.integer.myriad_api_default_timeout);

  /**
   * A single OkHttp client is shared by all downloads, which reuses its connection pool.
   */
  private static final OkUrlFactory okUrlFactory = new OkUrlFactory(new OkHttpClient());

   /**
   * Downloads a media file from the given URL into the temp file
   * with the given filename.
   *
   * @param urlString the url for the file.
   * @param filename filename and relative path for the target file.
   * @return the downloaded file, or null if the download failed
   */
  public File downloadMedia(String urlString, String filename) {
    File targetFile = null;
    BufferedInputStream inputStream = null;
    HttpURLConnection urlConnection = null;
    try {

      // Download the file from the URL.
      URL url = new URL(urlString);
      urlConnection = okUrlFactory.open(url);
      urlConnection.setDoInput(true);
      urlConnection.setRequestMethod("GET");
      // The same configured timeout applies to both connecting and reading.
      urlConnection.setConnectTimeout(timeOut);
      urlConnection.setReadTimeout(timeOut);
      urlConnection.connect();

      InputStream in = urlConnection.getInputStream();
      inputStream = new BufferedInputStream(in);
      // The copy closes inputStream itself. The close in the finally block then acts on an already
      // closed stream.
      targetFile = FileHelper.INSTANCE.copyInputStreamToTempFolder(filename, inputStream);
    } catch (SSLHandshakeException e) {
      // A handshake failure is only logged and returns null, and any temp file is left as it is.
      L.e(this, e, "Invalid certificate");
    } catch (IOException e) {
      // remove any partially written temp file
      FileHelper.INSTANCE.getTempFile(filename, true);
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }

      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          L.e(this, e, e.getMessage());
        }
      }
    }
    return targetFile;
  }
}
