/*
 * Singleton HTTP engine that runs GET or POST requests on AsyncTask background threads and reports
 * each result to a listener on the main thread. MakeRequest hands out an id. doMakeRequest then
 * checks connectivity, sets connect and read timeouts, and builds the request with its headers and
 * a UTF-8 body. It executes the request against the host parsed from the URL and reads the whole
 * body into bytes. All requests share one DefaultHttpClient and hold its lock, so they run one at
 * a time. A failure reaches the listener as a negative code with null data; a success carries the
 * HTTP status and the body.
 */
package com.sydalor.tiygaMyTeleDiary.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.common.TiygaApplication;
import com.sydalor.tiygaMyTeleDiary.common.TiygaConstantsBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import uk.co.obvetia.RavLog;

public class WebEngine {

    public static final int GET = 0;

    public static final int POST = 1;
    /**
     * Applied separately to connecting and to each wait for data, so either phase can stall this
     * long before failing.
     */
    public static final int WEB_REQUEST_TIMEOUT_MS = 10000;

    private static final String TAG = "WebEngine";

    DefaultHttpClient mHttpClient = null;

    private static WebEngine instance = null;
    private static Context mContext = null;

    /**
     * Static counter shared by all requests; each MakeRequest call takes the next value.
     */
    private static int mRequestId = 0;

    public interface WebRequestListener {
        public void requestCompleted(int requestID, int status, byte[] data);
    }

    /**
     * status holds either an HTTP status code or a negative TiygaConstantsBase error; data stays
     * null for errors.
     */
    private class RequestData {
        public byte[] data = null;
        public int status = 0;
        RequestData(int aStatus) { status = aStatus; }
        RequestData(int aStatus, byte[] aData) {
            status = aStatus;
            data = aData;
        }
    }

    private WebEngine(Context context) {
        mHttpClient = new DefaultHttpClient();
        mContext = context;
    }

    public static WebEngine getInstance() {
        if (instance == null) {
            instance = new WebEngine(TiygaApplication.getContext());
        }

        return instance;
    }

    public int MakeRequest(final String aUrl, final int aMethod, final HashMap<String, String> aHeaders, final String aContentType, final String aBody, final WebRequestListener aListener) {
        // The id is taken before the task starts, so the caller can match it against the later
        // callback. Ids start at 0 and increase by one per call.
        final int reqId = mRequestId++;
        AsyncTask<Void, Integer, RequestData> data = new AsyncTask<Void, Integer, WebEngine.RequestData>() {
            @Override
            protected RequestData doInBackground(Void... params) {
                RequestData data =  null;

                // Holding the client's lock serialises requests, because the timeouts are set on
                // the shared client's parameters and one client carries every request.
                synchronized (mHttpClient) {
                    data = doMakeRequest(aUrl, aMethod, aHeaders, aContentType, aBody, reqId, aListener);
                }

                return data;
            }
            @Override
            protected void onPostExecute(RequestData result) {
                // onPostExecute runs on the main thread, so listeners may update the UI directly.
                notifyObserver(aListener, reqId, result.status, result.data);
            }
        };
        // Returns at once; the result reaches the listener later.
        data.execute();

        return reqId;
    }

    private boolean hasConnectivity() {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr.getActiveNetworkInfo() == null) {
            return false;
        }
        return connMgr.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    private RequestData doMakeRequest(String url, int method, HashMap<String, String> headers, String contentType, String body, int reqId, WebRequestListener listener) {
        RavLog.logD(TAG, "doMakeRequest -> RequestID " + reqId + " for URL " + url);

        // Checked first, so an offline device fails fast with ERROR_NETWORKING_DISABLED (-2)
        // instead of waiting for the timeouts.
        if(!hasConnectivity()) {
            return new RequestData(TiygaConstantsBase.ERROR_NETWORKING_DISABLED);
        }

        // time in milliseconds the request will have to establish
        // connection to server - this will throw
        //   ConnectTimeoutException
        mHttpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, WEB_REQUEST_TIMEOUT_MS);

        // time in milliseconds the request will have to receive data
        // from an established server connection - this will throw
        //   SocketTimeoutException
        mHttpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, WEB_REQUEST_TIMEOUT_MS);

        HttpRequestBase request = null;

        if (method == GET) {
            request = new HttpGet(url);
        } else if (method == POST) {
            request = new HttpPost(url);
        }

        // Add any request specific headers
        if (headers != null) {
            // Headers are added in the map's iteration order, and each name is added once.
            for (String hdrname : headers.keySet()) {
                String hdrValue = headers.get(hdrname);
                request.addHeader(hdrname, hdrValue);
            }
        }

        // Only POST sends a body, encoded as UTF-8 and tagged with aContentType; GET ignores the
        // body.
        if (method == POST && body != null) {
            StringEntity stringEntity = null;
            try {
                stringEntity = new StringEntity(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AuditLogger.getInstance().writeToLogFileWithTimeStamp("UnsupportedEncodingException trying to POST the data '" + body + "'");
                e.printStackTrace();
            }
            if (stringEntity != null) {
                stringEntity.setContentType(contentType);
                ((HttpPost) request).setEntity(stringEntity);
            }
        }

        HttpResponse response = null;
        try {
            // Host, port and scheme come from the URL. getPort returns -1 when the URL names no
            // port, and HttpHost then uses the scheme's default port.
            URL _url = new URL(url);
            String host = _url.getHost();
            int port = _url.getPort();
            HttpHost targetHost = new HttpHost(host, port, _url.getProtocol());
            RavLog.logI(TAG, "[" + url + "] executing request");
            response = mHttpClient.execute(targetHost, request);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Connect and read timeouts are IOExceptions, so they map to
            // ERROR_NO_NETWORK_CONNECTIVITY (-1).
            return new RequestData(TiygaConstantsBase.ERROR_NO_NETWORK_CONNECTIVITY);
        }

        // The response can still be null here when a ClientProtocolException was caught above.
        if (response == null) {
            return new RequestData(TiygaConstantsBase.ERROR_NO_NETWORK_CONNECTIVITY);
        }

        // HTTP error statuses are not turned into errors here; the code is passed through with the
        // body for the listener to judge.
        StatusLine status = response.getStatusLine();
        int statusCode = status.getStatusCode();
        HttpEntity entity = response.getEntity();
        InputStream instream = null;
        try {
            instream = entity.getContent();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (instream == null) {
            return new RequestData(TiygaConstantsBase.ERROR_NO_NETWORK_CONNECTIVITY);
        }

        // Reading also closes the content stream.
        byte[] data = readStreamToByteArray(instream);
        if (data == null) {
            return new RequestData(TiygaConstantsBase.ERROR_NO_NETWORK_CONNECTIVITY);
        }
        return new RequestData(statusCode, data);
    }

    private void notifyObserver(WebRequestListener aListener, int aId, int aResponseCode, byte[] aData) {
        if (aListener != null) {
            aListener.requestCompleted(aId, aResponseCode, aData);
        }
    }

    /**
     * Decodes with the platform default charset; a failed read gives an empty string rather than
     * null.
     */
    public static String readStreamToString(InputStream stream) {
        byte[] data = readStreamToByteArray(stream);
        return data == null ? "" : new String(data);
    }

    /**
     * Reads the whole stream and closes it; null when reading fails part way.
     */
    public static byte[] readStreamToByteArray(InputStream stream) {
        // Copies in 1024-byte chunks. For example, a 2500-byte body takes reads of 1024, 1024 and
        // 452 bytes before read returns -1.
        byte[] buf = new byte[1024];
        int nRead;
        ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
        try {
            while ((nRead = stream.read(buf)) != -1) {
                responseBuffer.write(buf, 0, nRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Runs in finally, so the stream is closed after both a full read and a failed
                // one.
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseBuffer.toByteArray();
    }

}
