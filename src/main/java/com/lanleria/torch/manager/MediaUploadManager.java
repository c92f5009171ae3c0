/*
 * Uploads a file's bytes as the body of an HTTP PUT and maps the outcome to a CommandResult.
 * updloadFile opens the file and passes the stream to uploadStream, which owns it and closes it on
 * every path. Connections come from one shared OkUrlFactory. The timeout and chunk size are read
 * from application resources when the enum class initialises, so TorchApplication.instance must
 * already be set.
 */
package com.lanleria.torch.manager;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public enum MediaUploadManager {
    INSTANCE;
    /**
     * toString gives the exact value sent as the Content-Type header.
     */
    public enum MimeType {
        JPEG("image/jpeg");

        private final String mimeType;

        MimeType(final String mimeType) {
            this.mimeType = mimeType;
        }

        @Override
        public String toString() {
            return mimeType;
        }
    }

    private static final OkUrlFactory okUrlFactory = new OkUrlFactory(new OkHttpClient());
    private static final int timeout = TorchApplication.instance.getResources().getInteger(R.integer.image_sending_timeout);
    private static final int uploadChunkSize = TorchApplication.instance.getResources().getInteger(R.integer.upload_chunk_size);
    /**
     * The copy buffer never exceeds one upload chunk.
     */
    private static final int maxBufferSize = uploadChunkSize;

    /**
     * Only HTTP 200 counts as success. Any other status code, or any IOException while connecting,
     * writing or reading the response, yields EFailedNetwork.
     */
    private CommandResult uploadStream(final BufferedInputStream bufferedInputStream, final String uploadUrl, MimeType contentType) {
        CommandResult result;
        HttpURLConnection connection = null;
        BufferedOutputStream outputStream = null;

        try {
            final URL url = new URL(uploadUrl);
            connection = okUrlFactory.open(url);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            //Pass in true if you intend to read data from the URLConnection
            connection.setDoInput(true);

            //Pass in true if you intend to write data to the URLConnection
            connection.setDoOutput(true);

            //Uploads are not cached
            connection.setUseCaches(false);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", contentType.toString());

            outputStream = new BufferedOutputStream(connection.getOutputStream());

            // For example, if available reports 5000 bytes and the chunk size is 4096, the buffer
            // holds 4096 bytes and the loop below writes the file in two passes.
            final int bufferSize = Math.min(bufferedInputStream.available(), maxBufferSize);
            final byte[] buffer = new byte[bufferSize];

            // read file and write it into the request body
            int bytesRead = 0;
            while ((bytesRead = bufferedInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // flush and close the output to get the response
            outputStream.flush();
            outputStream.close();

            final int serverResponseCode = connection.getResponseCode();
            final String serverResponseMessage = connection.getResponseMessage();
            L.d(this, "HTTP Response is : " + serverResponseMessage
                    + ": " + serverResponseCode);

            result = (serverResponseCode == 200) ? CommandResult.ESuccess : CommandResult.EFailedNetwork;

        } catch (final IOException ex) {
            L.e(this, ex, ex.getMessage());
            result = CommandResult.EFailedNetwork;
        } finally {
            // Close failures are ignored so the result already computed is still returned.
            try {
                bufferedInputStream.close();
                if (null != outputStream) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (null != connection) {
                    connection.disconnect();
                }

            } catch (final IOException ex) {

            }
        }

        return result;

    }

    /**
     * A missing or unreadable file returns EFailedNetwork without opening any connection.
     */
    public CommandResult updloadFile(final File file, final String uploadUrl, MimeType contentType) {
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));

        } catch (final FileNotFoundException e) {
            L.e(this, e, e.getMessage());
            return CommandResult.EFailedNetwork;
        }

        return uploadStream(bufferedInputStream, uploadUrl, contentType);
    }

}
