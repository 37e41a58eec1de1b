/*
 * Loads a remote image into an ImageView and keeps an optional ProgressBar in step with it, using
 * either Glide or a hand-built HttpURLConnection download. loadImage checks its inputs first. On
 * API 26 and later it hands the request to Glide, and both the Glide failure listener and any
 * exception thrown while building the request fall back to loadImageManually; older devices go
 * straight to the manual path. The manual path runs loadWithSsl on a new thread, which reads the
 * whole response into memory, decodes it, and posts either the bitmap or a progress-bar hide back
 * to the view. For HTTPS it installs a trust manager wrapping the system one and a hostname
 * verifier. Calls share no state apart from Glide's own caches, which clearCache and
 * clearDiskCache2 empty.
 */
package com.evveza.proplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Image loader helper with Glide support for Android 8.0+ (API 26+)
 * and manual HTTPS loading for older versions
 */
public class ImageLoaderHelper {

    private static final String TAG = "ImageLoaderHelper";
    /**
     * loadImage compares SDK_INT against this value: a device on API 26 or higher tries Glide
     * first, while a device on API 25 goes straight to the manual download thread.
     */
    private static final int MIN_GLIDE_API = Build.VERSION_CODES.O; // Android 8.0 (API 26)

    /**
     * Public so that loadWithSsl can pass it as a method-reference HostnameVerifier; the result is
     * whatever the platform default verifier decides, after checkHostname logs it.
     */
    public static boolean verifyHostname(String hostname, SSLSession session) {
        // Delegate to the platform's default hostname verification
        return checkHostname(hostname, session);
    }

    /**
     * Public wrapper around hideBarOnFailure; a null bar is ignored, and because it changes view
     * visibility it belongs on the UI thread.
     */
    public static void hideProgressBar(ProgressBar progressBar) {
        // Hide progress bar (failed load)
        hideBarOnFailure(progressBar);
    }

    /**
     * Runs Glide's disk-cache clear on the caller's thread, and Glide rejects that call on the
     * main thread, so callers must already be on a background thread.
     */
    public static void clearDiskCache2(Context context) {
        clearDiskCacheNow(context);
    }

    /**
     * Acts only on API 26 and later, the devices where loadImage uses Glide; on older devices
     * nothing is cleared. The memory clear runs on the caller's thread, which Glide requires to be
     * the main thread.
     */
    public static void clearCache(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Glide.get(context).clearMemory();
            // The disk clear gets its own thread because Glide refuses it on the main thread; the
            // thread is not joined, so this method returns before the disk cache is actually
            // empty.
            new Thread(() -> {
                // Clear disk cache
                Glide.get(context).clearDiskCache();
            }).start();
        }
    }

    /**
     * Public wrapper around applyLoadedBitmap; it touches views directly, so it must be called on
     * the UI thread.
     */
    public static void showLoadedBitmap(final ImageView imageView, final Bitmap bitmap,
                                         final ProgressBar progressBar, final String imageUrl) {
        applyLoadedBitmap(imageView, bitmap, progressBar, imageUrl);
    }

    /**
     * Runs loadWithSsl on the calling thread, so it blocks for the whole download (a 10 s connect
     * timeout plus up to 15 s per read) and must not be called on the main thread, where Android
     * rejects network I/O. Results still reach the view through post.
     */
    public static void downloadImage(String imageUrl, ImageView imageView, ProgressBar progressBar) {
        loadWithSsl(imageUrl, imageView, progressBar);
    }

    /**
     * Entry point used by Glide's onLoadFailed. It starts a background download and returns at
     * once, so it is safe to call from the listener on the main thread.
     */
    public static void loadImageWithFallback(final Context context, final String imageUrl,
                                                 final ImageView imageView, final ProgressBar progressBar) {
        // Don't use Glide for fallback - go directly to manual loading
        loadImageManually(context, imageUrl, imageView, progressBar);
    }

    /**
     * Builds a new TLS context on each call. Its only trust manager first defers to the system
     * trust store, then checks every certificate's validity dates as well. It returns null if any
     * setup step throws, and loadWithSsl then keeps the connection's default factory.
     */
    private static SSLSocketFactory getSSLSocketFactory() {
        // TrustManager backed by the system trust store
        try {
            // Looked up once per factory and captured by the anonymous manager; if no X509 manager
            // exists, the exception lands in the catch below and null is returned.
            final X509TrustManager systemTrust = getDefaultTrustManager();
            TrustManager[] trustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
                                throws CertificateException {
                            // Check the chain against the system trust store and certificate validity
                            systemTrust.checkServerTrusted(chain, authType);
                            // This is reached only if the system check above did not throw.
                            // checkValidity compares each certificate with the current time and
                            // throws if it is expired or not yet valid, and that aborts the
                            // handshake.
                            if (chain != null && chain.length > 0) {
                                try {
                                    for (java.security.cert.X509Certificate cert : chain) {
                                        cert.checkValidity();
                                    }
                                    Log.d(TAG, "Certificate validated: " + chain.length + " certificates");
                                } catch (Exception e) {
                                    Log.w(TAG, "Certificate validity check: " + e.getMessage());
                                    // Any failure, including one that is already a
                                    // CertificateException, is wrapped so that it matches the
                                    // method's declared throws clause.
                                    throw new CertificateException(e);
                                }
                            }
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }

                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType)
                                throws CertificateException {
                        }
                    }
            };

            // Passing null key managers means no client certificate is offered; a fresh
            // SecureRandom seeds the context.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            Log.e(TAG, "Error creating SSL factory: " + e.getMessage());
            return null;
        }
    }

    /**
     * Initialising with a null KeyStore makes the factory load the platform's default trust store.
     * The first X509TrustManager it offers is returned, and an IllegalStateException is thrown if
     * there is none.
     */
    private static X509TrustManager getDefaultTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    private static void clearDiskCacheNow(Context context) {
        Glide.get(context).clearDiskCache();
    }

    /**
     * Delegates to HttpsURLConnection's process-wide default verifier, so anything that replaces
     * that default also changes this result.
     */
    private static boolean checkHostname(String hostname, SSLSession session) {
        boolean verified = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        Log.d(TAG, "[ImageLoader] [Manual] Hostname verification: " + hostname + " - "
                + (verified ? "ACCEPTED" : "REJECTED"));
        return verified;
    }

    /**
     * Must run on the UI thread; loadWithSsl reaches it through imageView.post. No centerCrop is
     * applied here, so the bitmap is shown with the view's own scale type, unlike the Glide path.
     */
    private static void applyLoadedBitmap(ImageView imageView, Bitmap bitmap, ProgressBar progressBar,
                                          String imageUrl) {
        imageView.setImageBitmap(bitmap);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Log.d(TAG, "[ImageLoader] [Manual] === Manual image load SUCCESS ===");
        Log.d(TAG, "[ImageLoader] [Manual] URL: " + imageUrl);
    }

    /**
     * Leaves the ImageView untouched, so after a failure it keeps whatever it showed before.
     */
    private static void hideBarOnFailure(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            Log.d(TAG, "[ImageLoader] [Manual] Progress bar hidden (failed)");
        }
    }

    // Downloads and decodes the image on the calling (background) thread, then posts the result to the view
    private static void loadWithSsl(String imageUrl, ImageView imageView, ProgressBar progressBar) {
        // Declared outside the try so that the finally block can disconnect it on success and on
        // every failure path.
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, "[ImageLoader] [Manual] Loading image manually with SSL: " + imageUrl);
            URL url = new URL(imageUrl);
            Log.d(TAG, "[ImageLoader] [Manual] URL parsed: " + url.toString());
            connection = (HttpURLConnection) url.openConnection();
            Log.d(TAG, "[ImageLoader] [Manual] Connection created");
            // Only HTTPS URLs get the custom factory and verifier, and plain HTTP is fetched as
            // is. A URL whose scheme yields neither connection type fails the cast above, and the
            // outer catch treats that as a load failure.
            if (connection instanceof HttpsURLConnection) {
                Log.d(TAG, "[ImageLoader] [Manual] HTTPS connection detected");
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                try {
                    SSLSocketFactory sslSocketFactory = getSSLSocketFactory();
                    if (sslSocketFactory != null) {
                        httpsConnection.setSSLSocketFactory(sslSocketFactory);
                        Log.d(TAG, "[ImageLoader] [Manual] SSL Socket Factory set");
                    } else {
                        Log.w(TAG, "[ImageLoader] [Manual] SSL Socket Factory is null");
                    }
                    httpsConnection.setHostnameVerifier(ImageLoaderHelper::verifyHostname);
                } catch (Exception e) {
                    Log.w(TAG, "[ImageLoader] [Manual] Error setting SSL: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "[ImageLoader] [Manual] HTTP connection (not HTTPS)");
            }
            connection.setDoInput(true);
            // The connect timeout is 10000 ms, and the 15000 ms read timeout applies to each
            // blocking read, not to the whole transfer. Either expiry throws
            // SocketTimeoutException into the outer catch.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android)");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setUseCaches(true);
            Log.d(TAG, "[ImageLoader] [Manual] Connection configured, connecting...");
            connection.connect();
            Log.d(TAG, "[ImageLoader] [Manual] Connection established");
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "[ImageLoader] [Manual] HTTP Response Code: " + responseCode);
            // Only exactly 200 counts as success, so 204, 206 or 304 all take the failure path.
            // HttpURLConnection follows same-protocol redirects itself, but a redirect between
            // HTTP and HTTPS surfaces here as a 3xx failure.
            if (responseCode != 200) {
                String errorMessage = "HTTP error: " + responseCode;
                Log.e(TAG, "[ImageLoader] [Manual] " + errorMessage);
                throw new Exception(errorMessage);
            }
            Log.d(TAG, "[ImageLoader] [Manual] Reading input stream...");
            InputStream inputStream = connection.getInputStream();
            // The whole body is buffered before decoding, with no size limit or downsampling. A 2
            // MB file costs about 2 MB here, plus width × height × 4 bytes for the decoded bitmap,
            // so 1000 × 1000 pixels adds about 4 MB.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            long totalRead = 0L;
            int read;
            try {
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    totalRead += read;
                }
            } finally {
                // Closing in finally releases the stream even when a read throws partway through
                // the body.
                inputStream.close();
            }
            Log.d(TAG, "[ImageLoader] [Manual] Read " + totalRead + " bytes");
            byte[] imageBytes = outputStream.toByteArray();
            outputStream.close();
            Log.d(TAG, "[ImageLoader] [Manual] Image bytes: " + imageBytes.length + " bytes");
            Log.d(TAG, "[ImageLoader] [Manual] Decoding bitmap...");
            final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            // decodeByteArray returns null for an empty body, truncated data or an unsupported
            // format; throwing here sends that case down the same failure path as network errors.
            if (bitmap == null) {
                Log.e(TAG, "[ImageLoader] [Manual] " + "Failed to decode bitmap");
                throw new Exception("Failed to decode bitmap");
            }
            Log.d(TAG, "[ImageLoader] [Manual] Bitmap decoded successfully: " + bitmap.getWidth() + "x"
                    + bitmap.getHeight());
            // This code runs on a worker thread, so the view update is posted to the view's UI
            // thread; the final bitmap and URL are captured by the lambda.
            imageView.post(() -> applyLoadedBitmap(imageView, bitmap, progressBar, imageUrl));
        } catch (Exception e) {
            Log.e(TAG, "[ImageLoader] [Manual] === Manual image load FAILED ===");
            Log.e(TAG, "[ImageLoader] [Manual] URL: " + imageUrl);
            Log.e(TAG, "[ImageLoader] [Manual] Error: " + e.getMessage());
            e.printStackTrace();
            // On any failure only the progress bar is hidden, again through post, so no view is
            // touched from the worker thread.
            imageView.post(() -> hideBarOnFailure(progressBar));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Must be called on the main thread, because Glide's into() and the progress-bar visibility
     * change both need it. The context given here is what Glide ties the request's lifecycle to.
     */
    public static void loadImage(final Context context, final String imageUrl, final ImageView imageView,
                                 final ProgressBar progressBar) {

        Log.d(TAG, "=== [ImageLoader] loadImage() called ===");
        Log.d(TAG, "[ImageLoader] URL: " + imageUrl);
        Log.d(TAG, "[ImageLoader] ImageView: " + (imageView != null ? "OK" : "NULL"));
        Log.d(TAG, "[ImageLoader] ProgressBar: " + (progressBar != null ? "OK" : "NULL"));
        Log.d(TAG, "[ImageLoader] Android SDK: " + android.os.Build.VERSION.SDK_INT);

        // Returns without touching the progress bar, so a bar the caller already showed stays
        // visible.
        if (imageUrl == null || imageUrl.isEmpty() || imageView == null) {
            Log.w(TAG, "[ImageLoader] Invalid parameters - URL: " +
                    (imageUrl == null ? "null" : "empty") + ", ImageView: " +
                    (imageView == null ? "null" : "OK"));
            return;
        }

        // Try Glide first on newer versions, with fallback to manual loading
        if (Build.VERSION.SDK_INT >= MIN_GLIDE_API) {
            Log.d(TAG, "[ImageLoader] Using Glide (API " + android.os.Build.VERSION.SDK_INT + " >= " + MIN_GLIDE_API + ")");

            try {
                loadImageWithGlide(context, imageUrl, imageView, progressBar);
            } catch (Exception e) {
                Log.e(TAG, "[ImageLoader] Glide initialization failed, using manual loading", e);
                loadImageManually(context, imageUrl, imageView, progressBar);
            }
        } else {
            Log.d(TAG, "[ImageLoader] Using manual loading (API " + android.os.Build.VERSION.SDK_INT + " < " + MIN_GLIDE_API + ")");
            loadImageManually(context, imageUrl, imageView, progressBar);
        }
    }

    /**
     * Each call starts its own thread and nothing cancels it, so two loads into the same view
     * finish in whichever order their downloads complete, and the later one wins.
     */
    private static void loadImageManually(final Context context, final String imageUrl,
                                         final ImageView imageView, final ProgressBar progressBar) {
        Log.d(TAG, "[ImageLoader] === Starting manual image load ===");
        Log.d(TAG, "[ImageLoader] URL: " + imageUrl);

        new Thread(() -> loadWithSsl(imageUrl, imageView, progressBar)).start();
    }

    /**
     * Asynchronous load failures arrive in onLoadFailed, while exceptions thrown while building
     * the request are caught at the end of this method. Both fall back to the manual thread.
     */
    private static void loadImageWithGlide(final Context context, final String imageUrl, final ImageView imageView,
                                          final ProgressBar progressBar) {
        try {
            Log.d(TAG, "[ImageLoader] === Loading image with Glide ===");
            Log.d(TAG, "[ImageLoader] URL: " + imageUrl);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                Log.d(TAG, "[ImageLoader] Progress bar shown");
            } else {
                Log.w(TAG, "[ImageLoader] Progress bar is null");
            }
            // Uses Glide's automatic disk-cache choice with the memory cache left on. It skips the
            // fade-in animation and center-crops the image to fill the view.
            Glide.with(context)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            Log.d(TAG, "[ImageLoader] === Glide load SUCCESS ===");
                            Log.d(TAG, "[ImageLoader] URL: " + imageUrl);
                            Log.d(TAG, "[ImageLoader] DataSource: " + dataSource);
                            Log.d(TAG, "[ImageLoader] isFirstResource: " + isFirstResource);
                            if (resource != null) {
                                Log.d(TAG, "[ImageLoader] Drawable size: " + resource.getIntrinsicWidth() + "x"
                                        + resource.getIntrinsicHeight());
                            }
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                                Log.d(TAG, "[ImageLoader] Progress bar hidden (success)");
                            }
                            // Returning false lets Glide place the drawable into the ImageView
                            // itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                            Log.e(TAG, "[ImageLoader] === Glide load FAILED ===");
                            Log.e(TAG, "[ImageLoader] URL: " + imageUrl);
                            Log.e(TAG, "[ImageLoader] isFirstResource: " + isFirstResource);
                            if (e != null) {
                                Log.e(TAG, "[ImageLoader] Error message: " + e.getMessage());
                                Log.e(TAG, "[ImageLoader] Error cause: "
                                        + (e.getCause() != null ? e.getCause().getMessage() : "null"));
                                if (e.getRootCauses() != null && e.getRootCauses().size() > 0) {
                                    for (Throwable rootCause : e.getRootCauses()) {
                                        Log.e(TAG, "[ImageLoader] Root cause: " + rootCause.getMessage());
                                    }
                                }
                            }
                            // The bar is hidden before the fallback starts, and the manual path
                            // never shows it again, so the fallback download runs with no visible
                            // progress.
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                                Log.d(TAG, "[ImageLoader] Progress bar hidden (failed)");
                            }
                            Log.w(TAG, "[ImageLoader] Glide failed, trying manual load as fallback");
                            loadImageWithFallback(context, imageUrl, imageView, progressBar);
                            // Returning true marks the failure as handled, so Glide does not apply
                            // its own error handling to the target.
                            return true;
                        }
                    })
                    .into(imageView);
            Log.d(TAG, "[ImageLoader] Glide request initiated");
        } catch (Exception e) {
            Log.e(TAG, "[ImageLoader] Exception in loadImageWithGlide", e);
            Log.e(TAG, "[ImageLoader] Exception message: " + e.getMessage());
            e.printStackTrace();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "[ImageLoader] Progress bar hidden (exception)");
            }
            Log.w(TAG, "[ImageLoader] Falling back to manual loading");
            loadImageManually(context, imageUrl, imageView, progressBar);
        }
    }
}
