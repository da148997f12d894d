// Stand-in for pdfviewpager's PDFPagerAdapter: the pages of a PDF in the cache directory, named
// fileName, for RemotePDFViewPager. Pages are drawn with android.graphics.pdf.PdfRenderer; where
// that does not work, the page count is read from the file and each page shows only
// "page n / count".
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The constructor asks PdfRenderer for the page count. If that fails or finds none, countPages
 * counts /Type /Page entries in the raw bytes, with the lookahead keeping /Pages out, and the
 * pages then show only text. Each page view reopens the file and renders a white-backed bitmap as
 * wide as the screen, keeping the page's aspect ratio.
 */
public class PDFPagerAdapter {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Context context;
    private final File file;
    private final boolean rendered;
    private final int count;

    public PDFPagerAdapter(Context context, String fileName) {
        this.context = context;
        this.file = new File(context.getCacheDir(), fileName);
        int pages = 0;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            pages = renderer.getPageCount();
        } catch (IOException | RuntimeException | LinkageError e) {
            pages = 0;
        }
        rendered = pages > 0;
        count = rendered ? pages : countPages(file);
    }

    public int getCount() {
        return count;
    }

    /** A view showing page position (0-based). */
    public View getPageView(int position) {
        if (rendered) {
            Bitmap bitmap = render(position);
            if (bitmap != null) {
                ImageView image = new ImageView(context);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                return image;
            }
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (48 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText((position + 1) + " / " + count);
        return text;
    }

    private Bitmap render(int position) {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd);
             PdfRenderer.Page page = renderer.openPage(position)) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (IOException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Counts the page objects in the raw file, for when PdfRenderer cannot open it. */
    private static int countPages(File file) {
        try {
            String raw = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            Matcher m = PAGE.matcher(raw);
            int n = 0;
            while (m.find()) {
                n++;
            }
            return n;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
