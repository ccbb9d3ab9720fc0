/*
 * Runs HTTP GET or POST downloads in the background and tracks each one by an integer handle. Init
 * creates a request record and returns its handle, the setters fill that record's input settings,
 * and StartDownload clears its output to in-progress and launches an AsyncTask on the shared
 * thread pool. That task runs the transfer on its own thread and waits for it with the timeout.
 * The result output object is then swapped into the request on the main thread, where the getters
 * read it. Unknown handles make setters do nothing and getters return null, 0 or the not-started
 * value; nothing in this class removes a request from the list.
 */
package com.lannotro.ftt;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FTTHttpDownloadManager {
	protected static final String LOG_TAG = "FTTHttpDownloadManager";


	/**
	 * Per-request settings, passed by reference to both the task and the download thread; mTimeout
	 * in seconds drives the thread join as well as the connect and read timeouts.
	 */
	private class FTTHttpDownloadRequestInput
	{
		/**
		 * Set by StartDownload and dereferenced in onPostExecute to reach the owning request.
		 */
		private WeakReference<FTTHttpDownloadRequest> mDownloadRequest = null;
		public String mURL=null;
		public boolean mFollowRedirects=false;
		public int mTimeout=30; // Seconds
		/**
		 * An empty string means GET; any non-empty value switches the request to POST and is sent
		 * as the body.
		 */
		public String mPOSTData=new String();
		public Map<String, String> mRequestProperties=new HashMap<String, String>();
	}

	/**
	 * Result record; a finished task replaces the request's output object as a whole instead of
	 * editing it.
	 */
	private class FTTHttpDownloadRequestOutput
	{
		public byte[] mData=null;
		public String mDate=null;
		public String mLocation=null;
		public int mResponseCode=0;
		public String mError=null;
		public int mExpectedSize=0;
		public EHttpDownloadState mState = EHttpDownloadState.EHTTP_DOWNLOAD_STATE_NOT_STARTED;

		/**
		 * Resets to IN_PROGRESS rather than NOT_STARTED, so callers that need a failure state
		 * overwrite mState after calling this.
		 */
		public void Clear()
		{
			mData=null;
			mDate=null;
			mLocation=null;
			mResponseCode=0;
			mError=null;
			mExpectedSize=0;
			mState=EHttpDownloadState.EHTTP_DOWNLOAD_STATE_IN_PROGRESS;
		}

	}

	private ArrayList<FTTHttpDownloadRequest> mHttpRequests = new ArrayList<FTTHttpDownloadRequest>();
	/**
	 * Only ever incremented, so handles are unique and start at 0.
	 */
	private int miNextHandle=0;


	public byte[] GetData(int iHandle) {
		FTTHttpDownloadRequest downloadRequest = GetRequest(iHandle);
		if (downloadRequest != null)
			return downloadRequest.mRequestOutput.mData;
		else
			return null;
	}

	public int GetDataSize(int iHandle) {
		FTTHttpDownloadRequest downloadRequest = GetRequest(iHandle);
		if (downloadRequest != null && downloadRequest.mRequestOutput.mData!=null)
			return downloadRequest.mRequestOutput.mData.length;
		else
			return 0;
	}

	public String GetDate(int iHandle) {
		FTTHttpDownloadRequest downloadRequest = GetRequest(iHandle);
		if (downloadRequest != null)
			return downloadRequest.mRequestOutput.mDate;
		else
			return null;
	}

	public String GetError(int iHandle) {
		FTTHttpDownloadRequest downloadRequest = GetRequest(iHandle);
		if (downloadRequest != null)
			return downloadRequest.mRequestOutput.mError;
		else
			return null;
	}

	public int GetExpectedDataSize(int iHandle) {
		FTTHttpDownloadRequest downloadRequest = GetRequest(iHandle);
		if (downloadRequest != null)
			return downloadRequest.mRequestOutput.mExpectedSize;
		else
			return 0;
	}

	/**
	 * Linear scan returning the first request with a matching handle, or null when none exists.
	 */
	FTTHttpDownloadRequest GetRequest(int iHandle) {
		FTTHttpDownloadRequest retValue=null;

		for(int i=0;i<mHttpRequests.size();i++) {
			FTTHttpDownloadRequest currentRequest = mHttpRequests.get(i);
			if (currentRequest.mHandle==iHandle) {
				retValue = currentRequest;
				break;
			}
		}

		return retValue;
	}

	public int GetResponseCode(int iHandle) {
		FTTHttpDownloadRequest downloadRequest = GetRequest(iHandle);
		if (downloadRequest != null)
			return downloadRequest.mRequestOutput.mResponseCode;
		else
			return 0;
	}

	/**
	 * Returns the enum's numeric value, so an unknown handle reads as 0, exactly like a request
	 * that was never started.
	 */
	public int	GetState(int iHandle) {
		FTTHttpDownloadRequest downloadRequest = GetRequest(iHandle);
		if (downloadRequest != null)
			return downloadRequest.mRequestOutput.mState.getValue();
		else
			return EHttpDownloadState.EHTTP_DOWNLOAD_STATE_NOT_STARTED.getValue();
	}

	/**
	 * The first call returns 0 and the second returns 1, because the counter is bumped before the
	 * old value is returned.
	 */
	public int Init() {
		FTTHttpDownloadRequest downloadRequest = new FTTHttpDownloadRequest(miNextHandle);

		mHttpRequests.add(downloadRequest);

		miNextHandle++;

		return (miNextHandle-1);
	}

	public void	SetFollowRedirects(int iHandle, boolean bFollowRedirects){
		FTTHttpDownloadRequest downloadRequest = GetRequest(iHandle);
		if (downloadRequest != null)
			downloadRequest.mRequestInput.mFollowRedirects =bFollowRedirects;
	}

	public void	SetPostData(int iHandle, String sPostData){
		FTTHttpDownloadRequest downloadRequest = GetRequest(iHandle);
		if (downloadRequest != null)
			downloadRequest.mRequestInput.mPOSTData=sPostData;
	}

	public void	SetRequestProperty(int iHandle, String sPropertyName, String sPropertyValue){
		FTTHttpDownloadRequest downloadRequest = GetRequest(iHandle);
		if (downloadRequest != null)
			downloadRequest.mRequestInput.mRequestProperties.put(sPropertyName, sPropertyValue);
	}

	public void	SetTimeout(int iHandle, int iTimeoutSeconds) {
		FTTHttpDownloadRequest downloadRequest = GetRequest(iHandle);
		if (downloadRequest != null)
			downloadRequest.mRequestInput.mTimeout=iTimeoutSeconds;
	}

	public void	StartDownload(int iHandle, String sURL) {
		FTTHttpDownloadRequest downloadRequest = GetRequest(iHandle);
		if (downloadRequest != null)
			downloadRequest.StartDownload(sURL);
	}



	private class FTTHttpDownloadRequest {

		private int mHandle=0;
		private FTTHttpDownloadRequestInput mRequestInput = new FTTHttpDownloadRequestInput();
		private FTTHttpDownloadRequestOutput mRequestOutput = new FTTHttpDownloadRequestOutput();


		FTTHttpDownloadRequest(int iHandle) {
			mHandle=iHandle;
		}

		public void	StartDownload(String sURL) {

			// The URL is stored and the output cleared before the task launches, so GetState
			// reports 1 (in progress) right away.
			mRequestInput.mDownloadRequest = new WeakReference<FTTHttpDownloadRequest>(this);
			mRequestInput.mURL = sURL;
			mRequestOutput.Clear();

			// The thread-pool executor lets several downloads run at once instead of queuing on
			// AsyncTask's default serial executor.
			new AsyncDownloadTask(mRequestInput).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}


		private class AsyncDownloadTask extends AsyncTask<Void, Void, FTTHttpDownloadRequestOutput> {
			final FTTHttpDownloadRequestInput mRequestInput;
			long mTaskCreationTime = 0;

			AsyncDownloadTask(FTTHttpDownloadRequestInput requestInput) {
				mRequestInput = requestInput;
				mTaskCreationTime = System.currentTimeMillis();
				Log.d(LOG_TAG, "Download task created");
			}

			@Override
			protected FTTHttpDownloadRequestOutput doInBackground(Void... voids) {
				// The transfer runs on a separate thread so the task can stop waiting after
				// mTimeout, e.g. 30 seconds gives join(30000).
				Log.d(LOG_TAG, "Download task begun");

				long startTime = System.currentTimeMillis();
				AsyncDownloadThread dlThread = new AsyncDownloadThread(mRequestInput);
				Thread t = new Thread(dlThread);
				t.start();
				try {
					t.join(mRequestInput.mTimeout * 1000);
				}
				catch (InterruptedException interruptedException){}

				long downloadDuration = System.currentTimeMillis() - startTime;
				// Time between creating the task and the executor actually starting it.
				long queueDuration = startTime - mTaskCreationTime;

				// On timeout a fresh FAIL output is returned; the thread keeps running and its
				// eventual result is never read.
				if (t.isAlive()) {
					Log.d(LOG_TAG, "Download thread timed out. downloadDuration=" + Long.toString(downloadDuration) + ". queueDuration=" + Long.toString(queueDuration));
					FTTHttpDownloadRequestOutput timeoutOutput = new FTTHttpDownloadRequestOutput();
					timeoutOutput.Clear();
					timeoutOutput.mState = EHttpDownloadState.EHTTP_DOWNLOAD_STATE_FAIL;
					timeoutOutput.mError = "Thread Timeout";
					return timeoutOutput;
				}
				Log.d(LOG_TAG, "Download thread completed. downloadDuration=" + Long.toString(downloadDuration) + ". queueDuration=" + Long.toString(queueDuration));

				return dlThread.GetRequestOutput();
			}

			@Override
			protected void onPostExecute(FTTHttpDownloadRequestOutput result) {
				// onPostExecute runs on the main thread, so the getters see the new output only
				// after this assignment.
				mRequestInput.mDownloadRequest.get().mRequestOutput = result;
			}
		}

		/**
		 * Performs the HTTP exchange and writes results under its own monitor, which
		 * GetRequestOutput shares.
		 */
		private class AsyncDownloadThread implements Runnable {
			final FTTHttpDownloadRequestInput mRequestInput;
			FTTHttpDownloadRequestOutput mRequestOutput = new FTTHttpDownloadRequestOutput();

			public AsyncDownloadThread(FTTHttpDownloadRequestInput requestInput) {
				mRequestInput = requestInput;
			}

			public synchronized FTTHttpDownloadRequestOutput GetRequestOutput() { return mRequestOutput; }

			public void run() {
				synchronized(this) {
					// Defaults to FAIL so any exit before the success branch reports failure.
					mRequestOutput.Clear();
					mRequestOutput.mState = EHttpDownloadState.EHTTP_DOWNLOAD_STATE_FAIL;
				}

				HttpURLConnection urlConnection = null;
				InputStream inputStream = null;

				try {

					URL url = new URL(mRequestInput.mURL);

					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestProperty("Accept-Encoding", "identity"); // Prevents gzip encoding.

					String method="GET";
					if (!mRequestInput.mPOSTData.isEmpty()) {
						method="POST";
					}
					urlConnection.setRequestMethod(method);
					urlConnection.setConnectTimeout(mRequestInput.mTimeout*1000);
					urlConnection.setReadTimeout(mRequestInput.mTimeout*1000);

					// Caller properties are applied after Accept-Encoding, so a caller value for
					// that header replaces it.
					for(String thisProperty : mRequestInput.mRequestProperties.keySet())
					{
						urlConnection.setRequestProperty(thisProperty, mRequestInput.mRequestProperties.get(thisProperty));
					}

					if (!mRequestInput.mPOSTData.isEmpty()) {
						urlConnection.setRequestProperty("Content-length", "" + mRequestInput.mPOSTData.getBytes().length);
						// Output must be enabled before getOutputStream, which sends the body.
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);
						urlConnection.setUseCaches(false);

						OutputStream wr = urlConnection.getOutputStream();
						wr.write(mRequestInput.mPOSTData.getBytes("UTF-8"));
						wr.close();
					}

					// When false, 3xx replies are not followed and land in the non-200 branch as
					// HTTP_ERROR; no code path here assigns the REDIRECT state.
					urlConnection.setInstanceFollowRedirects(mRequestInput.mFollowRedirects);

					int responseCode = urlConnection.getResponseCode();

					// Any code other than 200, including other 2xx codes, is treated as an error;
					// error-body lines are joined without separators, e.g. "mResponseCode=404
					// errorString=Not found".
					if(responseCode != HttpURLConnection.HTTP_OK) {
						String errorString = "";

						inputStream = urlConnection.getErrorStream();
						if (inputStream != null) {
							StringBuilder responseRaw = new StringBuilder();

							BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
							String input;
							while ((input = br.readLine()) != null){
								responseRaw.append(input);
							}
							br.close();

							errorString+=responseRaw.toString();
						}

						synchronized (this) {
							mRequestOutput.mError = "mResponseCode=" + Integer.toString(responseCode) + " errorString=" + errorString;
							mRequestOutput.mResponseCode = responseCode;
							mRequestOutput.mState = EHttpDownloadState.EHTTP_DOWNLOAD_STATE_HTTP_ERROR;
						}
					}
					else
					{

						// Logs every response header for debugging; it has no effect on the stored
						// result.
						for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet()) {
							Log.d(LOG_TAG, "Key : " + header.getKey() + " ," + "Value : " + header.getValue());
						}

						inputStream = new BufferedInputStream(urlConnection.getInputStream());

						// Copies the body in 4096-byte chunks until read returns -1, which marks
						// the end of the stream.
						byte[] buffer = new byte[4096];
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						int n = 0;
						while (-1 != (n = inputStream.read(buffer))) {
							output.write(buffer, 0, n);
						}

						synchronized (this) {
							mRequestOutput.mResponseCode = responseCode;
							// mLocation is filled only on this 200 path, so it stays null for
							// redirect codes.
							mRequestOutput.mDate = urlConnection.getHeaderField("Date");
							mRequestOutput.mLocation = urlConnection.getHeaderField("Location");
							// Returns 0 when the header is absent or not a number.
							mRequestOutput.mExpectedSize = urlConnection.getHeaderFieldInt("Content-length", 0);
							mRequestOutput.mData = output.toByteArray();
							mRequestOutput.mState = EHttpDownloadState.EHTTP_DOWNLOAD_STATE_SUCCESS;
						}

						Log.d(LOG_TAG, "Download completed successfully.");


					}

				} catch (java.lang.Exception e) {
					e.printStackTrace();
					Log.d(LOG_TAG, "Exception thrown in Download Thread" + e.getMessage());

					synchronized (this) {
						mRequestOutput.mError = "Download Thread Exception:" + e.getMessage();
						mRequestOutput.mState = EHttpDownloadState.EHTTP_DOWNLOAD_STATE_FAIL;
					}
				}
				finally
				{
					// Runs on every path, closing whichever stream was opened and releasing the
					// connection.
					if(inputStream!=null)
					{
						try
						{
							inputStream.close();
						}
						catch (java.lang.Exception e)
						{
							e.printStackTrace();
							Log.d(LOG_TAG, "Exception thrown closing inputStream in Download Thread" + e.getMessage());
						}
					}

					if(urlConnection!=null)
						urlConnection.disconnect();
				}
			}
		}

	}


	/**
	 * This enum lists the states an HTTP download request can be in.
	 */
	public enum EHttpDownloadState {
		/**
		 * These numbers are what GetState returns to callers.
		 */
		EHTTP_DOWNLOAD_STATE_NOT_STARTED(0),
		EHTTP_DOWNLOAD_STATE_IN_PROGRESS(1),
		EHTTP_DOWNLOAD_STATE_SUCCESS(2),
		EHTTP_DOWNLOAD_STATE_FAIL(3),
		EHTTP_DOWNLOAD_STATE_HTTP_ERROR(4),
		EHTTP_DOWNLOAD_STATE_REDIRECT(5);

		private final int mValue;
		private EHttpDownloadState(int value){
			mValue = value;
		}
		public int getValue() { return mValue; }
	}

}
