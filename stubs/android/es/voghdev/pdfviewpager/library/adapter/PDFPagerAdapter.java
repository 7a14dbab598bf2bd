package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

/**
 * Stand-in for PdfViewPager's PDFPagerAdapter (es.voghdev.pdfviewpager, not served by any
 * registry): pages of a PDF downloaded into the cache dir, opened by file name. No page is
 * rendered here: a downloaded file shows as one placeholder page naming it.
 */
public class PDFPagerAdapter extends PagerAdapter {

    private final Context context;
    private final File file;

    public PDFPagerAdapter(Context context, String fileName) {
        this.context = context;
        this.file = new File(context.getCacheDir(), fileName);
    }

    @Override
    public int getCount() {
        return file.isFile() ? 1 : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setText(file.getName());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Nothing is held open by the placeholder pages. */
    public void close() {
    }
}
