/*
 * Runs HTTP GET and POST requests off the main thread through one shared DefaultHttpClient and
 * hands each result back to a listener. MakeRequest gives the call an id and starts an AsyncTask.
 * Its background step calls doMakeRequest while holding the client's lock, and onPostExecute
 * passes the resulting RequestData to notifyObserver. doMakeRequest checks connectivity, sets
 * timeouts, builds and executes the request, then reads the body with readStreamToByteArray.
 * Failures reach the listener as error codes from TiygaReachability or TiygaConstantsBase, with
 * null data.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network;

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
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

import uk.co.obvetia.RavLog;

public class WebEngine {
	   
	 final private static String TAG = "WebEngine";

	 private static WebEngine instance = null;
	 /**
	  * Shared by every request. doInBackground locks on this object, so requests from different
	  * tasks run on it one at a time, and the timeouts doMakeRequest writes into its params apply
	  * to all of them.
	  */
	 DefaultHttpClient mHttpClient = null;
	 private static Context mContext = null;
	     
	 public final static int GET = 0;
	 public final static int POST = 1;
	 
	 /**
	  * Used for both the connection timeout and the socket timeout. Connecting, and each wait for
	  * incoming data, are each bounded by 10 seconds.
	  */
	 public static final int WEB_REQUEST_TIMEOUT_MS = 10000; 
	     
	 /**
	  * Ids start at 0 and rise by one for each MakeRequest call.
	  */
	 private static int mRequestId;
	 
	 public interface WebRequestListener {
		 public void requestCompleted(int aRequestId, int aStatus, byte[] aData);
	 }
	 
	    
		 /**
		  * Created lazily on first use with the application context, so later callers share the
		  * same client and id counter.
		  */
		 public static WebEngine getInstance() {
		  if (instance == null) 
		  {
		        instance = new WebEngine(TiygaApplication.getContext());
		  }
		         
		  return instance;
		 }
		 
		 private WebEngine(Context aContext) {
			    
			    mHttpClient = new DefaultHttpClient();

			    mContext = aContext;
			 }

	
		/**
		 * Carries the outcome from the background thread to onPostExecute. data stays null for
		 * every failure path.
		 */
		private class RequestData {
			
			public byte[] data = null;
			public int status = 0;
			
			RequestData(int aStatus) {
				status = aStatus;
			}
			
			RequestData(int aStatus, byte[] aData) {
				status = aStatus;
				data = aData;
			}
		}
		 
		 public int MakeRequest(final String aUrl,
                                final int aMethod,
                                final HashMap <String, String> aHeaders,
                                final String aContentType, 
                                final String aBody,
                                final WebRequestListener aListener) {
      
			 // Post-increment, so the first request gets id 0. The id is returned before the task
			 // finishes, letting callers match it against requestCompleted.
			 final int reqId = mRequestId++;
			 	 
			 AsyncTask<Void, Integer, RequestData> task = new AsyncTask<Void, Integer, RequestData>()
			 {
			 	 @Override
				 protected RequestData doInBackground(Void... params) 
			 	 {
					 // Without this lock, concurrent tasks could use the one client and its params
					 // at the same time.
					 synchronized (mHttpClient){
						 return doMakeRequest(aUrl, aMethod, aHeaders, aContentType, aBody, reqId, aListener);
					 }
			 	 }

				@Override
				protected void onPostExecute(RequestData aData) {
					// Runs on the main thread, so the listener is called there. aData is never
					// null here, because every path in doMakeRequest returns a RequestData.
					notifyObserver(aListener, reqId, aData.status, aData.data);
				}
			 };
		 
			 task.execute();
			 
			 return reqId;
		 }

			private boolean hasConnectivity() {
			    
			    // Same check as Reachability.isOnline. A network that is still connecting counts
			    // as available.
			    ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			    if(conMgr.getActiveNetworkInfo() == null) {
			        return false;
			    }
			    else {
			        return conMgr.getActiveNetworkInfo().isConnectedOrConnecting();
			    }
			}
			
		 
	 private RequestData doMakeRequest(String aUrl,
                                      int aMethod,
                                      HashMap <String, String> aHeaders,
                                      String aContentType, 
                                      String aBody,
                                      int aRequestId,
                                      WebRequestListener aListener) {
	 	    
		      RavLog.logD(TAG, "doMakeRequest -> RequestID " + aRequestId + " for URL " + aUrl);
		 	
		    // No data connection, so fail straight away
			 if(hasConnectivity() == false) {
				 // A missing data connection is reported as TiygaReachability.ERROR_STATE_TIYGA,
				 // not as ERROR_NO_NETWORK_CONNECTIVITY like the later transport failures.
				 return new RequestData(TiygaReachability.ERROR_STATE_TIYGA);
			 }
		 
		      // Apache HttpClient parameter name for the connect timeout. The next setting covers
		      // waits for data on an open socket.
		      mHttpClient.getParams().setIntParameter("http.connection.timeout", WEB_REQUEST_TIMEOUT_MS);

		      //set the socket timeout
		       mHttpClient.getParams().setIntParameter("http.socket.timeout", WEB_REQUEST_TIMEOUT_MS);

		      HttpResponse response = null;
		 
		         HttpRequest httpRequest = null;
		         
		         // Only the GET and POST constants build a request, so callers must pass one of
		         // them.
		         if (aMethod == GET){
		          httpRequest = new HttpGet(aUrl);
		         }
		         else if (aMethod == POST){
		             httpRequest = new HttpPost(aUrl);
		         }
		         
		         if(aHeaders != null){
		             Set<String> keys = aHeaders.keySet();
		             for(String key : keys)
		             {
		                 httpRequest.addHeader(key, aHeaders.get(key));
		             }
		         }
		         
		         // A GET never carries a body, even when aBody is given.
		         if(aMethod == POST && aBody != null)
		         {
		             StringEntity entity = null;
		             try {
		                // The body is encoded as UTF-8. aContentType is then set on the entity as
		                // the Content-Type.
		                entity = new StringEntity(aBody,HTTP.UTF_8);
		             } catch (UnsupportedEncodingException e) {
		                 AuditLogger.getInstance().writeToLogFileWithTimeStamp("UnsupportedEncodingException trying to POST the data");
		                 e.printStackTrace();
		             }
		             if(entity != null)
		             {
		              entity.setContentType(aContentType);
		              ((HttpPost) httpRequest).setEntity(entity);
		             }
		         }

		     try {
		         
		         URL urlObj = new URL(aUrl);
		         
		         String hostName = urlObj.getHost();
		         int port = urlObj.getPort();
		           
		          HttpHost host = new HttpHost(hostName, port, urlObj.getProtocol());
                  RavLog.logI(TAG, "[" + aUrl + "] executing request" );
                  response = mHttpClient.execute(host, httpRequest);
		     }
		     catch (ClientProtocolException e) {
		      // A protocol error leaves response null, so the check below reports no connectivity.
		      e.printStackTrace();
		     }
		     catch (IOException e) {
		      e.printStackTrace();
		      return new RequestData(TiygaConstantsBase.ERROR_NO_NETWORK_CONNECTIVITY);
		     }
		     
		     // Reached after a ClientProtocolException.
		     if(response == null) {
		    	 return new RequestData(TiygaConstantsBase.ERROR_NO_NETWORK_CONNECTIVITY);
		     }
		     
		     // Any HTTP status is passed on with its body, including error statuses; only
		     // transport failures become ERROR_NO_NETWORK_CONNECTIVITY.
		     int responseCode = response.getStatusLine().getStatusCode();

		     // The HTTP status is kept aside, so a 500 with an error body is still passed on as
		     // 500 with that body.
		     HttpEntity entity = response.getEntity();

		     InputStream is = null;
		     try {
		         is = entity.getContent();
		     } catch (IllegalStateException e) {
		         e.printStackTrace();
		     } catch (IOException e) {
		         e.printStackTrace();
		     }
		     byte[] byteData = null;

		     // A response whose content could not be opened is treated like no connection.
		     if (is == null){
		         return new RequestData(TiygaConstantsBase.ERROR_NO_NETWORK_CONNECTIVITY);
		     }
		     
		     byteData = readStreamToByteArray(is);
		     // A body cut off part way is no reply
		     if (byteData == null) {
		         return new RequestData(TiygaConstantsBase.ERROR_NO_NETWORK_CONNECTIVITY);
		     }
		     
		     // The server's status goes through unchanged, for example 200 or 404, together with
		     // the full body.
		     return new RequestData(responseCode, byteData);
		 }
		 
		 
		 /**
		  * Failures (transport errors and no connectivity) reach the listener too, with null data.
		  */
		 private void notifyObserver(WebRequestListener aListener, int aRequestId, int aStatusCode, byte[] aData) {
		     if (aListener != null) {
		         // A null listener is allowed; the result is then dropped.
		         aListener.requestCompleted(aRequestId, aStatusCode, aData);
		     }
		 }
		 
		 /**
		  * Decodes the whole stream at once with the platform default charset; empty when reading
		  * fails.
		  */
		 public static String readStreamToString(InputStream is) {
		     byte[] data = readStreamToByteArray(is);
		     return data == null ? "" : new String(data);
		 }
		 
		 
		 /**
		  * Reads the bytes in 1024-byte chunks as they are, then closes the stream. Null when
		  * reading fails part way.
		  */
		 public static byte[] readStreamToByteArray(InputStream is) {
              // The 1024-byte buffer only sets the chunk size. The output stream grows to hold the
              // whole body.
              byte[] buffer = new byte[1024];
              ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    		  int read;
    		  try {
    			// read returns -1 at end of stream. Only the bytes actually read, which may be
    			// fewer than 1024, are copied.
    			while ((read = is.read(buffer)) != -1) {
    			   bytes.write(buffer, 0, read);
    			}
    		  } catch (IOException e) {
    			  e.printStackTrace();
    			  return null;
    		  } finally {
    			  // The stream is closed on success and on failure, so callers must not reuse it
    			  // afterwards.
    			  try { is.close(); } catch (IOException e) { e.printStackTrace(); }
    		  }
    		  return bytes.toByteArray();
		 }
		 
}
