// Stand-in for the support library's android.support.v4.view.ViewPager, written for this project.
// Pages (one fragment each, from a FragmentPagerAdapter) lie side by side, each as wide as the pager;
// the pager scrolls to show the current one. A horizontal drag moves the pages with the finger and,
// on release, settles on the nearer page. Listeners hear of scrolling and of page changes.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Lays out one page per fragment side by side and scrolls between them like the support library's
 * ViewPager, but more simply: setAdapter takes only a FragmentPagerAdapter and adds every page's
 * fragment at once, where the library creates pages only near the current one. Page changes jump
 * instead of animating, and there is no fling or settling state, only SCROLL_STATE_IDLE and
 * SCROLL_STATE_DRAGGING.
 */
public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private FragmentPagerAdapter adapter;
    private android.app.Fragment[] pages = new android.app.Fragment[0];
    private int currentItem;
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean dragging;
    private int lastWidth;
    private boolean reportAfterLayout;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Adds every page's fragment (the apps' page counts are small), then shows the current item. */
    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        int count = adapter.getCount();
        pages = new android.app.Fragment[count];
        for (int i = 0; i < count; i++) {
            pages[i] = adapter.instantiateItem(this, i);
        }
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        reportAfterLayout = true;
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (adapter != null) {
            item = Math.max(0, Math.min(item, pages.length - 1));
        }
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        // Jumps straight to the page, unlike the support library, which smooth-scrolls here once
        // the pager has been laid out.
        scrollTo(item * getWidth(), 0);
        for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(listeners)) {
            l.onPageSelected(item);
        }
        reportScrolled();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Nothing to do: every page is created and kept anyway. */
    public void setOffscreenPageLimit(int limit) {
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    /** Each child goes to its page's place: child order need not follow page order. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = positionOf(child) * width;
            child.layout(left, 0, left + width, height);
        }
        if (width != lastWidth || reportAfterLayout) {
            lastWidth = width;
            if (!dragging) {
                scrollTo(currentItem * width, 0);
            }
            if (width > 0 && reportAfterLayout) {
                reportAfterLayout = false;
                reportScrolled();
            }
        }
    }

    /** The page whose fragment owns this view; 0 if none does. */
    private int positionOf(View child) {
        for (int p = 0; p < pages.length; p++) {
            if (pages[p] != null && pages[p].getView() == child) {
                return p;
            }
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || startDragIfHorizontal(ev);
            default:
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || pages.length == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfHorizontal(ev)) {
                    int max = (pages.length - 1) * getWidth();
                    int x = downScrollX - (int) (ev.getX() - downX);
                    x = Math.max(0, Math.min(x, max));
                    if (x != getScrollX()) {
                        scrollTo(x, 0);
                        reportScrolled();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downScrollX = getScrollX();
        dragging = false;
    }

    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (adapter == null || dx <= touchSlop || dx <= dy) {
            return false;
        }
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(listeners)) {
            l.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
        }
        return true;
    }

    /** On release: go to the nearer page, telling the listeners if the page changed. */
    private void settle() {
        // A release snaps straight to the page nearest the scroll position and ignores the
        // finger's speed, where the support library can fling on to the next page and animates
        // through SCROLL_STATE_SETTLING. Example: width 1080 and scrollX 600 give round(0.56) =
        // page 1.
        int width = getWidth();
        int target = width == 0 ? currentItem : Math.round((float) getScrollX() / width);
        target = Math.max(0, Math.min(target, pages.length - 1));
        scrollTo(target * width, 0);
        if (target != currentItem) {
            currentItem = target;
            for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(listeners)) {
                l.onPageSelected(target);
            }
        }
        reportScrolled();
        for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(listeners)) {
            l.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    /** onPageScrolled from the scroll position: the page at the left edge, and how far past it. */
    private void reportScrolled() {
        int width = getWidth();
        int position = currentItem;
        int pixels = 0;
        if (width > 0) {
            position = getScrollX() / width;
            pixels = getScrollX() - position * width;
        }
        float offset = width > 0 ? (float) pixels / width : 0f;
        for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(listeners)) {
            l.onPageScrolled(position, offset, pixels);
        }
    }
}
