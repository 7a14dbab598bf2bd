/*
 * Built with a URL, this downloads it on a thread of its own into the cache dir under the URL's
 * last path segment and treats any reply other than HTTP 200 as a failure. It reports to the
 * listener on the main thread: the running byte count after each chunk, then either success with
 * the file's absolute path or the failure.
 */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

/**
 * Stand-in for PdfViewPager's RemotePDFViewPager (es.voghdev.pdfviewpager, not served by any
 * registry): a ViewPager that, built with a URL, downloads it on a background thread into the
 * cache dir under the URL's file name and reports progress, success or failure to the listener
 * on the main thread.
 */
public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemotePDFViewPager(Context context, String pdfUrl, DownloadFile.Listener listener) {
        super(context);
        download(pdfUrl, new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(pdfUrl)), listener);
    }

    private static void download(final String url, final File destination, final DownloadFile.Listener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                        }
                        final int total = connection.getContentLength();
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(destination);
                        try {
                            byte[] buffer = new byte[8192];
                            int downloaded = 0;
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                downloaded += n;
                                final int progress = downloaded;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgressUpdate(progress, total);
                                    }
                                });
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(url, destination.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }
}
