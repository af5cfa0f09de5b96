package meldavo.videocon.officehive.fragemnt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling strip of tab titles for a ViewPager. Tapping a tab shows its page, and a coloured
 * bar under the tabs follows the page as it moves.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours of the bar under the selected tab and of the dividers between tabs.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so even tabs have width to share.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        // The strip is the scroll view's only child; AppLaunch reads the tabs through
        // getChildAt(0).
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * When true, the tabs share the strip's width equally. Takes effect at setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        // TabStrip.onDraw calls the colorizer whenever it has tabs, so set it before
        // setViewPager's tabs are drawn.
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    /**
     * Builds one tab per page of the pager's adapter, titled with the page title, and starts
     * following the pager's page changes.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Clears earlier tabs, so a second setViewPager does not add duplicates.
        tabStrip.removeAllViews();
        // The pager must already have its adapter.
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, so a click always goes to the most recently set pager.
                    viewPager.setCurrentItem(position);
                }
            });
            if (distributeEvenly) {
                // Width 0 with weight 1 makes every tab take an equal share.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            } else {
                tabStrip.addView(tab, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
        }
        // Places the bar on the current page before any scroll callback arrives.
        tabStrip.select(pager.getCurrentItem(), 0);

        // setOnPageChangeListener keeps a single listener, so this replaces one set earlier on the
        // pager.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page of the pair on screen; the offset runs 0..1 toward
                // position + 1.
                tabStrip.select(position, positionOffset);
                View tab = tabStrip.getChildAt(position);
                // A tab at left 200 with width 100 and offset 0.5 scrolls to 250.
                // HorizontalScrollView clamps to its scroll range.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }

            @Override
            public void onPageSelected(int position) {
                // Offset 0 settles the bar fully on the selected tab.
                tabStrip.select(position, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The row of tabs. It draws the bar under the selected tab, moved part way to the next tab by
     * the selection offset, and a divider between neighbouring tabs.
     */
    private static class TabStrip extends LinearLayout {
        final Paint paint = new Paint();
        TabColorizer colorizer;
        int selectedPosition;
        float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this is cleared.
            setWillNotDraw(false);
        }

        void select(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With no tabs, getChildAt would return null.
            if (getChildCount() == 0) return;
            float density = getResources().getDisplayMetrics().density;
            int height = getHeight();

            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            // Slides between tabs. With the selected tab at 0..100, the next at 100..250 and
            // offset 0.4, the bar spans 40..160. On the last tab it stays put.
            if (selectionOffset > 0 && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            paint.setColor(colorizer.getIndicatorColor(selectedPosition));
            // A bar 3 dp tall along the bottom edge.
            canvas.drawRect(left, height - 3 * density, right, height, paint);

            // One divider fewer than tabs, each 1 dp wide at a tab's right edge, over the middle
            // half of the height.
            for (int i = 0; i < getChildCount() - 1; i++) {
                int x = getChildAt(i).getRight();
                paint.setColor(colorizer.getDividerColor(i));
                canvas.drawRect(x, height / 4f, x + density, height * 3 / 4f, paint);
            }
        }
    }
}
