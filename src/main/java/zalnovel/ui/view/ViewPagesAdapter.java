/*
 * PagerAdapter over a fixed array of views that are already built. Each page is added to or
 * removed from the container as the pager asks, and the view itself is the page's key.
 */
package zalnovel.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages that are ready-made views, with their titles.
 */
public class ViewPagesAdapter extends PagerAdapter {

    private final CharSequence[] titles;
    private final View[] pages;

    public ViewPagesAdapter(CharSequence[] titles, View... pages) {
        // titles needs at least as many entries as pages, because getPageTitle indexes it by page
        // position.
        this.titles = titles;
        this.pages = pages;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(pages[position]);
        // Returning the view itself lets isViewFromObject match by identity.
        return pages[position];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object page) {
        // The view is only detached, never rebuilt; the same instance is added again when the
        // pager asks for that position later.
        container.removeView((View) page);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object page) {
        return view == page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
