// Stand-in for pdfviewpager's RemotePDFViewPager: a FrameLayout (not a ViewPager) that, once
// made, downloads the PDF at url over HTTP on a background thread into the cache directory, as
// FileUtil.extractFileNameFromURL(url), and reports progress, success or failure to the
// listener on the main thread. setAdapter shows the adapter's pages one at a time; a horizontal
// swipe moves between them.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import android.widget.FrameLayout;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download is written to a .part file, which replaces the destination only once it is
 * complete. Progress is posted about every 64 KiB and once at the end, with total -1 when the
 * length is unknown. A status of 400 or more, a timeout or a failed rename reports onFailure.
 * Every touch is intercepted, so page views never receive one, and swiping stops at the first and
 * last page.
 */
public class RemotePDFViewPager extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PDFPagerAdapter adapter;
    private int current;
    private float downX;

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        File cacheDir = context.getCacheDir();
        new Thread(() -> download(cacheDir, url, listener), "RemotePDFViewPager").start();
    }

    public void setAdapter(PDFPagerAdapter adapter) {
        this.adapter = adapter;
        showPage(0);
    }

    private void download(File cacheDir, String url, DownloadFile.Listener listener) {
        try {
            File dest = new File(cacheDir, FileUtil.extractFileNameFromURL(url));
            File part = new File(cacheDir, dest.getName() + ".part");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try {
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                int total = connection.getContentLength();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int done = 0;
                    int reported = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (done - reported >= 64 * 1024) {
                            reported = done;
                            int progress = done;
                            mainHandler.post(() -> listener.onProgressUpdate(progress, total));
                        }
                    }
                    int progress = done;
                    mainHandler.post(() -> listener.onProgressUpdate(progress, total));
                }
            } finally {
                connection.disconnect();
            }
            if (dest.exists() && !dest.delete() || !part.renameTo(dest)) {
                throw new IOException("cannot move the download to " + dest);
            }
            mainHandler.post(() -> listener.onSuccess(url, dest.getAbsolutePath()));
        } catch (Exception e) {
            mainHandler.post(() -> listener.onFailure(e));
        }
    }

    private void showPage(int position) {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        current = Math.max(0, Math.min(position, count - 1));
        View page = adapter.getPageView(current);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (getWidth() > 0 && Math.abs(dx) > getWidth() / 5f) {
                showPage(dx < 0 ? current + 1 : current - 1);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
