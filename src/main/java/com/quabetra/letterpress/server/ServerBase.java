/*
 * Runs one HTTP request, retrying it after timeouts, unavailable servers, empty replies and TLS
 * handshake failures, then posts the final response code to the listener through QuabetraApp.post.
 * run() calls performRequest for each attempt. performRequest calls sendRequest, which opens the
 * connection, writes a form, raw or multipart body, and reads a 200, 201 or 206 reply into
 * responseBody; parseResponse then decodes that JSON and dispatches to onSuccess or onError, which
 * subclasses override. The outcome is shared through the failed, responseCode and errorMessage
 * fields, and each attempt resets only part of them. writeFilePart and writeTextPart only work
 * when called from writeBody during a multipart sendRequest.
 */
package com.quabetra.letterpress.server;

import android.text.TextUtils;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that performs one HTTP request with retries and buffers the whole response in memory.
 * The response must be JSON with a "success" flag, and the final response code is posted to the
 * listener through QuabetraApp.post.
 */
public abstract class ServerBase implements Runnable {

    /**
     * Receives onRequestStarted and onRequestFinished through QuabetraApp.post; when it is null,
     * both notifications are skipped.
     */
    protected HttpRequestListener listener = null;

    /**
     * Passed to HttpURLConnection.setReadTimeout, so the value is in milliseconds; a read that
     * exceeds it ends in SocketTimeoutException and the 408 code.
     */
    private int readTimeout = 60000;

    private int connectTimeout = 60000;

    /**
     * run() allows maxRetries + 1 attempts, so the default of 5 gives up to 6 requests.
     */
    private int maxRetries = 5;

    /**
     * When true, a reply with zero body bytes counts as success and is not retried.
     */
    private boolean suppressEmpty = false;

    /**
     * Holds the last HTTP status, or a code chosen in performRequest when an exception ends the
     * attempt; it stays 0 until the first reply, and resetState does not clear it between
     * attempts.
     */
    protected int responseCode = 0;

    private int bytesReceived = 0;

    private static class ByteChunk {
        public byte[] data = null;
        public int length = 0;
    }

    /**
     * Sized to exactly the number of bytes read; it is only reassigned when an attempt reads at
     * least one byte.
     */
    public byte[] responseBody;

    /**
     * Passed by run() into every attempt; the (url, body) constructor sets it to whether the body
     * is non-empty.
     */
    boolean hasPostData = true;

    boolean isMultipart = false;

    private boolean acceptGzip = false;

    protected boolean useAuthenticator = false;

    private boolean isGzipped = false;

    String url = null;

    /**
     * Compared by equals; sendRequest replaces it with the post body, or with "" when that is
     * null.
     */
    private String body = null;

    private String contentType = "application/x-www-form-urlencoded;charset=utf-8";

    public boolean failed = false;

    private String errorMessage = null;

    private OutputStream requestStream;

    /**
     * Wraps requestStream and is only valid inside the multipart branch of sendRequest, which
     * closes it after writeBody returns.
     */
    private PrintWriter requestWriter;

    private String charset = "UTF-8";

    /**
     * Fixed per instance, so every part written by one request uses the same separator as the
     * Content-Type header.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";

    protected abstract String getLogTag();

    private String getPostBody() {
        return null;
    }

    /**
     * Returns true when the attempt needs no retry: body bytes arrived (even if parsing then
     * failed), or an empty reply is suppressed. On false, run() decides from responseCode whether
     * to try again.
     */
    private boolean performRequest(boolean hasPostData) {
        try {
            // reset values
            resetState();

            bytesReceived = sendRequest(getUrl(), hasPostData, getPostBody());

            Debugging.debug(getLogTag(), "bytes returned=" + bytesReceived);

            // Only 200, 201 and 206 replies are read, so any other status gives zero bytes and
            // lands in the branches below.
            if (bytesReceived > 0) {
                // parse response and call success method
                parseResponse();
                return true;
            } else if (!suppressEmpty) {
                // A 400 reply or a missing code is turned into 204 so that run() retries it.
                // Example: a server answering 400 is retried until all 6 attempts are used, while
                // a 500 keeps its code and run() stops at once.
                if (responseCode <= 0 || responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    responseCode = HttpURLConnection.HTTP_NO_CONTENT;
                }
                setFailed(true);
                return false;
            } else {
                // success!
                return true;
            }
        } catch (SocketTimeoutException ste) {
            responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            Debugging.info(getLogTag(), "mResponseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT");
            setErrorMessage("Request timed out.  Please try again.");
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            // 500 is not one of the codes run() retries, so a bad URL ends the loop after one
            // attempt.
            responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            Debugging.info(getLogTag(), "mResponseCode = HttpURLConnection.HTTP_INTERNAL_ERROR");
            setFailed(true);
        } catch (SSLHandshakeException she) {
            // 406 is retried by run() without a log line of its own.
            responseCode = HttpURLConnection.HTTP_NOT_ACCEPTABLE;
            Debugging.warn(getLogTag(), she);
            setErrorMessage("Security exception.  Please check your connection and try again.");
        } catch (IOException ie) {
            responseCode = HttpURLConnection.HTTP_UNAVAILABLE;
            Debugging.info(getLogTag(), "mResponseCode = HttpURLConnection.HTTP_UNAVAILABLE");
            setErrorMessage("Unable to to complete request, server is unavailable.  Please check your connection.");
            Debugging.warn(getLogTag(), ie);
        } catch (OutOfMemoryError me) {
            Debugging.logOutOfMemory(getLogTag(), me);
            setFailed(true);
        } catch (Exception e) {
            Debugging.logException(e);
            setErrorMessage("Unknown error.  Please check your connection and try again.");
        }

        return false;
    }

    private void configureConnection(HttpURLConnection connection) {
    }

    protected void writeBody() throws IOException {
        // optionally allow subclass to override
        // for multipart requests
    }

    /**
     * Pass the response code to the listener
     *
     * @param responseCode The server's response code
     */
    private void notifyResponseCode(final int responseCode) {
        // Exceptions from the listener are printed and swallowed so they cannot escape the posted
        // task.
        try {
            if (listener != null) {
                listener.onRequestFinished(this, responseCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void notifyStarted() {
        try {
            if (listener != null) {
                listener.onRequestStarted(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void postResponseCode(final int responseCode) {
        // The lambda captures the parameter, so later writes to the responseCode field do not
        // change the value delivered.
        QuabetraApp.post(() -> notifyResponseCode(responseCode));
    }

    /**
     * Clears only the byte count and failure flag; errorMessage, responseCode and responseBody
     * carry over from earlier attempts.
     */
    private void resetState() {
        bytesReceived = 0;
        setFailed(false);
    }

    /**
     * Always marks the request failed, even when errorBuilder is null and the previous message is
     * kept.
     */
    public void setErrorFromBuilder(StringBuilder errorBuilder) {
        if (errorBuilder != null) {
            errorMessage = errorBuilder.toString();
        }
        setFailed(true);
    }

    private void onHeaders(Map<String, List<String>> headerFields) {
        // optionally read header fields here
    }

    public void disableGzip() {
        acceptGzip = false;
    }

    public ServerBase() {
    }

    /**
     * A null or empty body leaves hasPostData false, so run() asks for a GET.
     */
    public ServerBase(String url, String body) {
        this.url = url;

        if (body != null && body.length() > 0) {
            this.body = body;
            hasPostData = true;
        } else {
            hasPostData = false;
        }
    }

    public ServerBase(HttpRequestListener listener) {
        this.listener = listener;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public String getName() {
        return getLogTag();
    }

    /**
     * Returns "" rather than null when no message was set.
     */
    public String getErrorMessage() {
        String retVal = "";
        if (errorMessage != null) {
            retVal = errorMessage;
        }
        return retVal;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isSuccessful() {
        return !isFailed();
    }

    // Callers also ask under these names.
    public boolean isSuccess() {
        return isSuccessful();
    }

    public boolean hasError() {
        return isFailed();
    }

    public String getRequestName() {
        return getName();
    }

    /**
     * An empty message keeps any earlier one, but the request is still marked failed.
     */
    public void setErrorMessage(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            errorMessage = errorMsg;
        }
        setFailed(true);
    }

    private void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    /**
     * Never returns null; a missing URL yields "", which sendRequest treats as nothing to send.
     */
    protected String getUrl() {
        if (url != null && url.length() > 0) {
            return url;
        }
        return "";
    }

    /**
     * getString and getInt throw JSONException when errorMsg or an integer errorCode is missing;
     * parseResponse catches it. Example: errorMsg "Bad token" with errorCode 17 gives the message
     * "Bad token\nCode: 17".
     */
    protected void onError(JSONObject jsonObj) throws JSONException {
        String errorMessage = jsonObj.getString("errorMsg");
        String errorCode = Integer.toString(jsonObj.getInt("errorCode"));

        // report the server error
        HashMap<String, String> params = new HashMap<String, String>();
        // The same three values are logged as a serverError event before the user-facing message
        // is built.
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMessage);
        params.put("request", getLogTag());
        QuabetraApp.logEvent("serverError", params);

        StringBuilder errorMsgBuilder = new StringBuilder();
        errorMsgBuilder.append(errorMessage);
        errorMsgBuilder.append("\nCode: ");
        errorMsgBuilder.append(errorCode);
        Debugging.error(getLogTag(), getLogTag() + " failed:" + errorMsgBuilder);
        setErrorFromBuilder(errorMsgBuilder);
    }

    protected void onSuccess(JSONObject jsonResponse) throws JSONException {
        Debugging.info(getLogTag(), getLogTag() + " succeeded");
    }

    @Override
    public boolean equals(Object obj) {
        // URLs match when both are null or both are equal strings, and bodies are compared the
        // same way.
        if (obj instanceof ServerBase) {
            ServerBase other = (ServerBase) obj;
            boolean isEqualUrl = (other.url != null && url != null) ? other.url.equals(url)
                    : (other.url == url);
                boolean isEqualData = (other.body != null && body != null) ? other.body.equals(
                        body) : (other.body == body);
            return isEqualUrl && isEqualData;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // getKey reassigns url and body, so this call changes both fields.
        return getKey().hashCode();
    }

    /**
     * Refreshes url and body and returns them joined as a key.
     */
    public String getKey() {
        // getUrl turns a null url into "", and StringBuilder.append writes a null body as the text
        // "null".
        return new StringBuilder(url = getUrl()).append(body = getPostBody()).toString();
    }

    /**
     * Always returns true. Any parse or handler failure becomes a message such as "Tag, Http
     * Code=200", and the request is marked failed.
     */
    public boolean parseResponse() {
        try {
            // Decodes with the platform default charset.
            String responseString = new String(responseBody);
            Debugging.debug(getLogTag(), "response=" + responseString);

            JSONObject jsonResponse = new JSONObject(responseString);
            // A missing "success" key, or a failure without "errorMsg", throws JSONException, which
            // the catch below turns into an error message carrying the HTTP code.
            if (jsonResponse.getBoolean("success") == true) {
                onSuccess(jsonResponse);
            } else {
                onError(jsonResponse);
            }
        } catch (Exception e) {
            setErrorMessage(getLogTag() + ", Http Code=" + responseCode);
            Debugging.logException(e);
        }

        return true;
    }

    /**
     * Write a part of the multipart message to the stream for a file.
     *
     * @param partName name of part
     * @param filename name of file
     * @param file     the file
     * @throws IOException
     */
    void writeFilePart(String partName, String filename, File file) throws IOException {
        // Falls back to the file's own name, which also feeds the guessed Content-Type below.
        if (TextUtils.isEmpty(filename)) {
            filename = file.getName();
        }

        requestWriter.append("--" + boundary).append("\r\n");
        requestWriter.append(
                "Content-Disposition: form-data; name=\"" + partName + "\"; filename=\"" + filename
                        + "\"").append("\r\n");
        requestWriter.append(
                "Content-Type: " + URLConnection.guessContentTypeFromName(filename)).append(
                "\r\n");
        requestWriter.append("Content-Transfer-Encoding: binary").append("\r\n");
        requestWriter.append("\r\n");
        // The writer must be flushed before raw bytes go to requestStream; otherwise buffered
        // header text would arrive after the file data.
        requestWriter.flush();

        FileInputStream inputStream = new FileInputStream(file);

        byte[] buffer = new byte[4096];
        int bytesRead = -1;
        // Copies 4096 bytes at a time, so the whole file is never held in memory.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            requestStream.write(buffer, 0, bytesRead);
        }
        requestStream.flush();
        inputStream.close();

        requestWriter.append("\r\n");
        requestWriter.flush();
    }

    /**
     * Write a part of the multipart message for a short amount of text.
     *
     * @param partName part name
     * @param text     that will end up in the request body
     */
    void writeTextPart(String partName, String text) {
        // Requires requestWriter, which only exists while writeBody runs in the multipart branch
        // of sendRequest.
        requestWriter.append("--" + boundary).append("\r\n");
        requestWriter.append("Content-Disposition: form-data; name=\"" + partName + "\"").append(
                "\r\n");
        requestWriter.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
        requestWriter.append("\r\n");
        requestWriter.append(text).append("\r\n");
        requestWriter.flush();
    }

    /**
     * Returns the number of body bytes read, or 0 when there is no URL or the status is not 200,
     * 201 or 206. An empty newUrl keeps the current url.
     */
    public int sendRequest(String newUrl, boolean doPost, String postBody) throws IOException {

        // save new url
        if (newUrl != null && newUrl.length() > 0) {
            url = newUrl;
        }

        if (url == null || url.length() == 0) {
            // Returns without touching responseCode. Example: with no URL at all, every attempt
            // returns 0, performRequest maps the code to 204, and all 6 attempts run.
            return 0;
        }

        if (postBody != null) {
            body = postBody;
        } else {
            body = "";
            // Without a post body, the non-multipart path always sends a GET.
            doPost = false;
        }

        Debugging.debug(getLogTag(), url);
        Debugging.debug(getLogTag(), body);

        int bytesReceived = 0;
        HttpURLConnection urlConnection = null;
        if (useAuthenticator) {
            // Authenticator.setDefault is process-wide, so this affects every later connection in
            // the app, not just this request.
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    String username = Utils.getAuthUsername();
                    String password = Utils.getAuthPassword();
                    return new PasswordAuthentication(username, password.toCharArray());
                }
            });
        }

        URL sendUrl = new URL(url);
        urlConnection = (HttpURLConnection) sendUrl.openConnection();

        // add version number
        urlConnection.setRequestProperty("X-Quabetra-Version", Utils.getVersionName());

        urlConnection.setConnectTimeout(connectTimeout);
        urlConnection.setReadTimeout(readTimeout);
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(false);

        // if set, allow compressed responses
        if (acceptGzip) {
            urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        }

        // The multipart branch below overrides this header with its own boundary type.
        if (contentType.length() > 0) {
            urlConnection.setRequestProperty("Content-Type", contentType);
        }

        configureConnection(urlConnection);

        if (isMultipart) {
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);
            requestStream = urlConnection.getOutputStream();
            requestWriter = new PrintWriter(
                    new OutputStreamWriter(requestStream, charset), true);
            writeBody();
            // end the request
            requestWriter.append("\r\n").flush();
            requestWriter.append("--" + boundary + "--").append("\r\n");
            // Closing the writer also closes requestStream, which finishes the request body before
            // the status is read.
            requestWriter.close();
        } else if (doPost && body != null) {
            // if post call is made, setDoouput will
            // use a POST request, otherwise it uses a GET
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            if (!TextUtils.isEmpty(body)) {
                // Uses the platform default charset; an empty body still sends a POST with no
                // bytes.
                urlConnection.getOutputStream().write(body.getBytes());
            }
        } else {
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");
        }

        // Calling getResponseCode sends the request and waits for the status.
        responseCode = urlConnection.getResponseCode();

        InputStream responseStream = null;

        if (responseCode == HttpURLConnection.HTTP_OK
                || responseCode == HttpURLConnection.HTTP_CREATED
                || responseCode == HttpURLConnection.HTTP_PARTIAL) {
            responseStream = urlConnection.getInputStream();
        }

        if (responseStream != null) {
            onHeaders(urlConnection.getHeaderFields());

            isGzipped = "gzip".equalsIgnoreCase(urlConnection.getContentEncoding());

            BufferedInputStream in = null;
            List<ByteChunk> receivedChunks = null;

            try {

                in = new BufferedInputStream(responseStream, 8192);

                // read everything into a list of chunks
                receivedChunks = new ArrayList<ByteChunk>();

                int nBytesRead = 8192;
                byte buffer[] = null;

                while (nBytesRead != -1) {
                    // A new buffer is allocated for each read because the chunk keeps a reference
                    // to it.
                    buffer = new byte[8192];

                    nBytesRead = in.read(buffer, 0, 8192);

                    if (nBytesRead > 0) {
                        ByteChunk chunk = new ByteChunk();
                        chunk.data = buffer;
                        chunk.length = nBytesRead;

                        bytesReceived += chunk.length;

                        receivedChunks.add(chunk);
                    }
                }

            } catch (OutOfMemoryError me) {
                me.printStackTrace();
            } finally {
                if (in != null) {
                    in.close();
                }
                urlConnection.disconnect();
            }

            // copy chunks into responseBody
            if (bytesReceived > 0 && receivedChunks != null) {
                try {
                    // initialize byte response array
                    responseBody = new byte[bytesReceived];
                    int nByteCursor = 0;

                    // copy chunks into response array
                    for (int i = 0; i < receivedChunks.size(); i++) {
                        ByteChunk chunk = receivedChunks.get(i);
                        // The cursor bound keeps the copy inside the array sized from
                        // bytesReceived.
                        for (int b = 0; b < chunk.length && nByteCursor < bytesReceived; b++, nByteCursor++) {
                            responseBody[nByteCursor] = chunk.data[b];
                        }
                        // Dropping each chunk after it is copied lets its memory be reclaimed
                        // while the rest are still being copied.
                        chunk.data = null;
                    }
                } catch (OutOfMemoryError me) {
                    me.printStackTrace();
                }
            }
        }
        return bytesReceived;
    }

    @Override
    public void run() {
        try {
            int tries = maxRetries + 1;

            // The listener hears of the start once, however many attempts follow, as it hears of
            // the end once below.
            QuabetraApp.post(() -> notifyStarted());

            // performRequest runs first, so the loop never starts a new attempt once tries reaches
            // 0 and never counts an attempt that succeeded.
            while (tries > 0 && !performRequest(hasPostData)) {
                if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    Debugging.info(getLogTag(), "Request timed out.");
                } else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    Debugging.info(getLogTag(), "Server unavailable.");
                } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    Debugging.info(getLogTag(), "No content returned.");
                } else if (responseCode != HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                    break;
                }
                tries--;
            }

            // Sent once, after the last attempt, with whatever code that attempt left.
            postResponseCode(responseCode);
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }
}
