/*
 * Runs HTTP requests against the app's servers and turns each result into a Response, either
 * blocking on a background caller thread or queued on a shared thread pool. A Builder collects the
 * request options and passes them either straight to getResponse or to a Task on the pool. That
 * Task reports first on its worker thread through PostExecuteTask and then on the main thread
 * through Callback. getResponse first checks the interceptor list for a mocked reply; otherwise it
 * opens a connection carrying the headers from createUrlConnection, writes any body, maps the
 * status code to success and reads the body as text or as an image saved to disk. One instance is
 * shared through getInstance until destroy clears it.
 */
package com.qualadex.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.UserAsset;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class NetworkClient {

    /**
     * Used for both the connect and the read timeout, in milliseconds, so 30000 means each phase
     * may wait up to 30 seconds.
     */
    private static final int NETWORK_TIMEOUT = 30 * 1000;

    /**
     * Guarded by the synchronized getInstance. destroy sets it back to null so the next
     * getInstance call builds a fresh client.
     */
    private static NetworkClient sInstance;

    /**
     * Shared by every asynchronous request; destroy shuts it down and sets it to null.
     */
    private ExecutorService mExecutor;
    private Context mContext;
    /**
     * Mocked replies consumed from the head of the list by getResponse, under a lock on this
     * client.
     */
    private List<Interceptor> mInterceptors;

    // region Constructors

    private NetworkClient(Context context) {
        // Keeping the application context instead of the caller's context lets the singleton
        // outlive any activity that first created it.
        mContext = context.getApplicationContext();

        // Get the number of processors for the device.
        int numberOfThreads = Runtime.getRuntime().availableProcessors();
        Debug.v("numberOfThreads: %d", numberOfThreads);

        // Create a fixed size thread pool executor based on the number of processors.
        mExecutor = Executors.newFixedThreadPool(numberOfThreads);
    }

    // endregion

    // region Classes

    public static class Builder {
        private Context mContext;

        /**
         * With these defaults a request is a GET with no body that reads its reply as text.
         */
        private Method mMethod = Method.GET;
        private String mRequestBody = "";
        private Type mType = Type.String;

        private String mUrl = "";
        /**
         * Both listeners are optional; when either is null its stage of reporting is skipped.
         */
        private PostExecuteTask mPostExecuteTask = null;
        private Callback mCallback = null;
        private Long mLastUpdatedAt;
        private UserAsset mUserAsset;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Perform network action asynchronously on the client's executor.
         *
         * @return NetworkClient Instance for further processing. Can be ignored if you only perform synchronous network calls.
         */
        public NetworkClient buildAndExecute() {
            // getInstance creates the client only on its first call, so the context passed here
            // matters only if no client exists yet.
            NetworkClient networkClient = getInstance(mContext.getApplicationContext());
            // The anonymous Task reads mPostExecuteTask and mCallback from this Builder only when
            // the request finishes, not when it is queued.
            networkClient.mExecutor.execute(new Task(networkClient, mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt) {
                @Override
                protected void onPostExecute(Response response) {
                    // Runs on the pool thread before anything is posted to the main thread, so
                    // blocking work such as parsing or storing results belongs here.
                    if (mPostExecuteTask != null) {
                        if (response.successful) {
                            mPostExecuteTask.success(response);
                        } else {
                            mPostExecuteTask.failed(response);
                        }
                    }
                }

                @Override
                protected void publishResults(Response response) {
                    // Runs on the main thread, after onPostExecute has already returned for the
                    // same response.
                    if (mCallback != null) {
                        if (response.successful) {
                            mCallback.success(response);
                        } else {
                            mCallback.failed(response);
                        }
                    }
                }
            });
            return networkClient;
        }

        /**
         * Perform network action. Will be sync, only doable on background thread.
         *
         * @return Response object representing result of network call.
         */
        public Response buildAndRunSynchronously() {
            // Blocks until the request and any image save have completed; the caller must already
            // be off the main thread.
            return getInstance(mContext.getApplicationContext()).getResponse(mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt);
        }

        public Builder setCallback(Callback callbacks) {
            mCallback = callbacks;
            return this;
        }

        public Builder setLastUpdatedAt(Long lastUpdatedAt) {
            mLastUpdatedAt = lastUpdatedAt;
            return this;
        }

        public Builder setMethod(Method method) {
            mMethod = method;
            return this;
        }

        public Builder setPostExecuteTask(PostExecuteTask postExecuteTasks) {
            mPostExecuteTask = postExecuteTasks;
            return this;
        }

        public Builder setRequestBody(String requestBody) {
            mRequestBody = requestBody;
            return this;
        }

        public Builder setType(Type type) {
            mType = type;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setUserAsset(UserAsset userAsset) {
            mUserAsset = userAsset;
            return this;
        }
    }

    /**
     * Mocked response for a request, optionally matched by its url.
     */
    public static class Interceptor {

        /**
         * Returned as the response content with successful set to true in place of a real network
         * reply.
         */
        private String mMockedResponse;
        /**
         * When null, the interceptor matches any url; otherwise the request url must be equal to
         * it.
         */
        private String mRequestUrl;

        public Interceptor() {
        }

        public Interceptor(String mockedResponse) {
            mMockedResponse = mockedResponse;
        }

        public Interceptor(String mockedResponse, String requestUrl) {
            mMockedResponse = mockedResponse;
            mRequestUrl = requestUrl;
        }

        public String getMockedResponse() {
            return mMockedResponse;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        public void setMockedResponse(String mockedResponse) {
            mMockedResponse = mockedResponse;
        }

        public void setRequestUrl(String requestUrl) {
            mRequestUrl = requestUrl;
        }
    }

    /**
     * Carries one request's options onto a pool thread. Subclasses override the two empty hooks,
     * which run in order: first on the worker thread, then on the main thread.
     */
    protected static class Task implements Runnable {

        private String mUrl;
        private Method mMethod;
        private String mRequestBody;
        private Type mType;

        /**
         * Bound to the main looper explicitly, so a Task can be constructed on any thread and
         * still deliver publishResults on the main thread.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private NetworkClient mNetworkClient;
        private UserAsset mUserAsset;
        private Long mLastUpdatedAt;

        Task(NetworkClient networkClient, String url, Method method,
             String requestBody, Type type, UserAsset userAsset, Long lastUpdatedAt) {
            this.mNetworkClient = networkClient;
            this.mUrl = url;
            this.mMethod = method;
            this.mRequestBody = requestBody;
            this.mType = type;
            this.mUserAsset = userAsset;
            this.mLastUpdatedAt = lastUpdatedAt;
        }

        @Override
        public void run() {
            Debug.v();
            // Never returns null; every network or parsing failure is folded into the Response by
            // getResponse.
            Response response = mNetworkClient.getResponse(mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt);
            onPostExecute(response);

            // Post the response to the main thread.
            mHandler.post(() -> publishResults(response));
        }

        /**
         * Empty by default; it runs on the executor thread right after the response is built.
         */
        @WorkerThread
        protected void onPostExecute(Response response) {

        }

        /**
         * Empty by default; it is posted to the main looper after onPostExecute has returned.
         */
        @MainThread
        protected void publishResults(Response response) {

        }
    }

    /**
     * Called on the worker thread, choosing success or failed from the response's successful flag.
     */
    public interface PostExecuteTask {
        void success(Response result);

        void failed(Response result);
    }

    /**
     * Same contract as PostExecuteTask, but called on the main thread.
     */
    public interface Callback {
        void success(Response result);

        void failed(Response result);
    }

    // endregion

    // region Enums

    public enum Method {
        /**
         * getResponse passes the constant's name unchanged to setRequestMethod as the HTTP verb.
         */
        POST, GET, PUT, HEAD, PATCH, DELETE
    }

    public enum Type {
        /**
         * String reads the body as text into content. Bitmap decodes the body and saves it to the
         * image directory without filling content.
         */
        String, Bitmap
    }

    // endregion

    // region Methods

    /**
     * The system property qualadex.server (a base URL such as http://127.0.0.1:8080), when set,
     * replaces the scheme and host of the app's servers in the url; the path is kept.
     */
    @NonNull
    public static String getServerUrl(@NonNull String url) {
        return url.replaceFirst("^https://(api|backend|reference-api)\\.example(?=/)", System.getProperty("qualadex.server", "$0"));
    }

    private HttpURLConnection createUrlConnection(@NonNull String url, @Nullable UserAsset userAsset, @Nullable Long lastUpdatedAt) throws IOException {
        Debug.v(url);
        // Only the address actually connected to is rewritten; the Bitmap branch of getResponse
        // still names the cache file after the url as given.
        URL getUrl = new URL(getServerUrl(url));
        HttpURLConnection urlConnection = (HttpURLConnection) getUrl.openConnection();
        urlConnection.setConnectTimeout(NETWORK_TIMEOUT);
        urlConnection.setReadTimeout(NETWORK_TIMEOUT);

        // Headers are set before the connection opens; calling setRequestProperty after connect
        // would throw.
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_connection), mContext.getString(R.string.api_header_connection_keep_alive));
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_connection), mContext.getString(R.string.api_header_connection_close));
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_accept), mContext.getString(R.string.api_header_accept_application_json));
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_accept_encoding), mContext.getString(R.string.api_header_accept_encoding_gzip));
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_content_type), mContext.getString(R.string.api_header_accept_application_json));

        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_hlt_app_id), "YOUR_HLT_APP_ID");
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_platform), mContext.getString(R.string.api_header_platform_android));
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_build_type), "production");
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_app_version), "6.22.5420");
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_hlt_paging), mContext.getString(R.string.api_header_hlt_paging_true));

        // The device identifier header is sent only once Analytics has advertising info; until
        // then requests go out without it.
        if (Analytics.getInstance().mAdInfo != null) {
            urlConnection.setRequestProperty(mContext.getString(R.string.api_header_device_identifier), Analytics.getInstance().mAdInfo.id);
        }

        // Authentication is per request: the email and token headers are added only when the
        // builder was given a UserAsset.
        if (userAsset != null) {
            urlConnection.setRequestProperty(mContext.getString(R.string.api_header_x_user_email), userAsset.getEmail());
            urlConnection.setRequestProperty(mContext.getString(R.string.api_header_x_user_token), userAsset.getAuthenticationToken());
        }

        if (lastUpdatedAt != null) {
            // The header value is the number in decimal, as produced by Long.toString.
            urlConnection.setRequestProperty(mContext.getString(R.string.api_header_hlt_last_updated_at), lastUpdatedAt.toString());
        }

        return urlConnection;
    }

    /**
     * Static method to retrieve singleton of NetworkClient.
     *
     * @param context Instance of Context for the NetworkClient
     * @return NetworkClient Instance to perform calls against.
     */
    public static synchronized NetworkClient getInstance(Context context) {
        // Lazy creation inside a synchronized static method means concurrent first callers still
        // share a single instance.
        if (sInstance == null) {
            sInstance = new NetworkClient(context);
        }
        return sInstance;
    }

    /**
     * Perform network action and return Response object. Must be called on a background thread.
     *
     * @param url         The url to request.
     * @param method      The http method to perform, i.e., GET, POST, PUT, etc.
     * @param requestBody If you need to provide information to the request pass string here.
     * @param type        Response type. Can be either Strings or Bitmaps.
     * @param userAsset   A userAsset that will be used to set authentication information in the request header.
     * @param lastUpdatedAt Sent as the last updated at request header when not null.
     * @return Response object to represent the result.
     */
    @WorkerThread
    @NonNull
    private Response getResponse(@NonNull String url, @NonNull Method method,
                                 @NonNull String requestBody, @NonNull Type type, @Nullable UserAsset userAsset, @Nullable Long lastUpdatedAt) {
        Debug.v("url: %s", url);

        // One Response is filled in along whichever path runs: intercepted, network success or
        // failure, no host, or another exception.
        Response response = new Response();
        HttpURLConnection urlConnection = null;
        try {
            // Check for a request to intercept.
            boolean intercepted = false;
            // Locking on the client keeps two pool threads from taking the same mocked reply or
            // changing the list at the same time.
            synchronized (this) {
                if (!CollectionUtils.isEmpty(mInterceptors)) {
                    // Intercept and return the mocked response to the caller.
                    Interceptor requestInterceptor = mInterceptors.get(0);
                    if (requestInterceptor.getRequestUrl() == null || requestInterceptor.getRequestUrl().equals(url)) {
                        response.content = requestInterceptor.getMockedResponse();
                        response.successful = true;
                        // Each interceptor answers exactly one request and is then discarded.
                        mInterceptors.remove(requestInterceptor);
                        intercepted = true;
                    }
                }
            }
            if (!intercepted) {
                urlConnection = createUrlConnection(url, userAsset, lastUpdatedAt);
                urlConnection.setRequestMethod(method.toString());

                // An empty body, the Builder default, skips output entirely, so GET requests never
                // open an output stream.
                if (!TextUtils.isEmpty(requestBody)) {
                    // If a body is set, then tell URL connection we are going to output something to it.
                    urlConnection.setDoOutput(true);
                    // Getting the output stream opens the connection, so the connect call below
                    // has no further effect when a body was written.
                    writeOutputStream(requestBody, urlConnection);
                }

                // Perform the request.
                urlConnection.connect();

                // This call waits for the server's reply headers; timeouts or IO failures here
                // land in the catch blocks below.
                int responseCode = urlConnection.getResponseCode();
                Debug.v("Response Code: %d", responseCode);
                response.status = responseCode;
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_ACCEPTED:
                    case HttpURLConnection.HTTP_CREATED:
                        // The Date header is parsed to milliseconds and divided into whole
                        // seconds; a missing header gives 0.
                        response.time = urlConnection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0) / 1000;
                        response.successful = true;
                        Debug.v("Success");
                        break;
                    // A 401 records the status but leaves successful untouched, so callers see it
                    // as a failure.
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        Debug.v("Unauthorized");
                        break;
                    // 410 Gone is reported as successful, with the same timestamp handling as 200.
                    case HttpURLConnection.HTTP_GONE:
                        Debug.v("Object does not exist.");
                        response.time = urlConnection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0) / 1000;
                        response.successful = true;
                        Debug.v("Success");
                        break;
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        response.time = urlConnection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0) / 1000;
                        response.successful = true;
                        Debug.v("Success");
                        break;
                    // Any other code, including 4xx and 5xx, keeps only the status; the body is
                    // still read below so callers can see the server's error text.
                    default:
                        Debug.v("Error");
                        break;
                }

                // Extract the response
                switch (type) {
                    case String:
                        response.content = readInputStream(urlConnection);
                        // readInputStream returns null only when reading fails, which overrides
                        // any success decided from the status code.
                        if (response.content == null) {
                            response.successful = false;
                        }
                        break;

                    case Bitmap:
                        // If our bitmap was properly read then save it to file.
                        Bitmap bitmap = readInputStreamAsBitmap(urlConnection);
                        Debug.v("Image downloaded: %s", (bitmap == null ? "null" : "w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight()));
                        // A null bitmap, or a null image directory, leaves successful as the
                        // status switch set it.
                        if (bitmap != null) {
                            File cacheDirectory = Utils.getExternalStorageImageDirectory(mContext);
                            if (cacheDirectory != null) {
                                // Files are named by the SHA-1 of the request url, so a repeated
                                // download of the same url goes to the same filename.
                                String filename = cacheDirectory.getAbsolutePath() + "/" + Utils.SHA1(url);
                                // The save result decides success for image requests, even after a
                                // 200 status.
                                response.successful = Utils.saveImage(bitmap, filename);
                            }
                        }
                        break;
                }
            }
        } catch (UnknownHostException unknownHostException) {
            // Handle the case when there is no internet connection.
            Debug.v("No internet connection. %s", unknownHostException);
            // 999 is a status of this client's own; it marks a failed host lookup, which is
            // treated as having no connection.
            response.status = 999;
            response.content = mContext.getString(R.string.check_your_internet_connection);
        } catch (Exception exception) {
            Debug.e(exception);
            // Every other failure, including a body write that failed, is reported with status 400
            // and a generic message.
            response.status = 400;
            response.content = mContext.getString(R.string.api_bad_request);
        } finally {
            if (urlConnection != null) {
                // The connection is released whether the request succeeded, failed or was never
                // opened.
                urlConnection.disconnect();
            }
        }

        return response;
    }

    private String readInputStream(HttpURLConnection urlConnection) {
        Debug.v();

        BufferedReader bufferedReader = null;
        InputStream rawInputStream = null;
        InputStream inputStream = null;
        try {
            StringBuilder jsonString;

            jsonString = new StringBuilder();

            // Check to see if it is gzipped.
            String contentEncoding = urlConnection.getHeaderField(mContext.getString(R.string.api_header_content_encoding));

            // Codes of 300 and above take the body from the error stream, so error pages are read
            // as content too.
            if (urlConnection.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
                inputStream = urlConnection.getErrorStream();
            } else {
                inputStream = urlConnection.getInputStream();
            }

            rawInputStream = null;

            // The Content-Encoding header is compared with the gzip value case-insensitively; a
            // missing header counts as not gzipped.
            boolean isGzipped = mContext.getString(R.string.api_header_accept_encoding_gzip).equalsIgnoreCase(contentEncoding);
            if (isGzipped) {
                rawInputStream = inputStream;
                inputStream = new GZIPInputStream(rawInputStream);
            }

            // The reader uses the platform default charset rather than naming one.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line endings and nothing is put back, so a multi-line body comes
                // out joined into one line.
                jsonString.append(line);
            }
            return jsonString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // In the finally clause close the reader and the streams.
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (rawInputStream != null) {
                    rawInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception, so null from this method always means the read failed.
        return null;
    }

    private Bitmap readInputStreamAsBitmap(HttpURLConnection urlConnection) {
        Debug.v();

        BufferedInputStream bufferedInputStream = null;
        Bitmap bitmap = null;
        try {
            // Unlike readInputStream this always uses the normal input stream, whatever the status
            // code.
            bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
            // BitmapFactory returns null when the bytes cannot be decoded, so a non-image body
            // also leads to null.
            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // In the finally clause close the stream.
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private void writeOutputStream(String string, HttpURLConnection connection) throws IOException {
        Debug.v("string: %s, connection: %s", string, connection);

        BufferedWriter bufferedWriter = null;
        OutputStream outputStream = null;

        try {
            outputStream = connection.getOutputStream();
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            // The body is encoded as UTF-8 and written straight to the connection's output stream.
            outputStream.write(string.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown so getResponse's catch turns it into a status 400
            // response.
            throw e;
        } finally {
            try {
                // In the finally clause flush and close all the streams.
                if (bufferedWriter != null) {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels all pending mocks and clears the singleton, so the next getInstance call creates a
     * new client and pool.
     */
    public void destroy() {
        mInterceptors = null;
        if (mExecutor != null) {
            // shutdown stops new submissions, but tasks already queued still run to completion.
            mExecutor.shutdown();
        }
        mExecutor = null;
        sInstance = null;
    }

    /**
     * Add an interceptor that will capture a request and return a mocked response. The mocked
     * response will be sent to the caller who will be expecting the same response object it would
     * receive out from the actual network request.
     *
     * @param interceptors The request interceptors that intercept a request and return a mocked response.
     */
    @VisibleForTesting
    public void setInterceptor(Interceptor... interceptors) {
        // Copying into an ArrayList gives getResponse a list it can remove from; each call
        // replaces any interceptors still queued.
        mInterceptors = new ArrayList<>(Arrays.asList(interceptors));
    }

    // endregion
}
