// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh): only what momo calls. A ViewGroup
// holding its content child: pulling the content down at its top starts a refresh, pulling it up
// at its end (or a RecyclerView scrolled to its end) starts a load-more; autoRefresh starts a
// refresh at once. The listener's onRefresh / onLoadmore run when one starts; finishRefresh and
// finishLoadmore end it.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_REFRESH = 1;
    private static final int DRAG_LOADMORE = -1;

    private OnRefreshLoadmoreListener listener;
    private boolean refreshing;
    private boolean loading;
    private boolean enableLoadmore = true;

    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private int drag = DRAG_NONE;
    private float dragOffset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Starts a refresh unless one (or a load-more) is running; true if started. */
    public boolean autoRefresh() {
        // Starts the refresh at once, with no pull animation first, whereas the library animates
        // its header into view before calling onRefresh.
        return startRefresh();
    }

    @Override
    public void finishRefresh() {
        // Only clears the flag. The library animates its header back out, but this stub has no
        // header or footer view, so nothing changes on screen.
        refreshing = false;
    }

    @Override
    public void finishLoadmore() {
        loading = false;
    }

    private boolean startRefresh() {
        if (refreshing || loading) {
            return false;
        }
        refreshing = true;
        if (listener != null) {
            listener.onRefresh(this);
        }
        return true;
    }

    private boolean startLoadmore() {
        if (!enableLoadmore || refreshing || loading) {
            return false;
        }
        loading = true;
        if (listener != null) {
            listener.onLoadmore(this);
        }
        return true;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadmore();
                    }
                }
            });
        }
    }

    // ---- touch: pull the content down (refresh) or up (load more) ----

    private int dragFor(float dy) {
        View content = content();
        if (content == null || refreshing || loading) {
            return DRAG_NONE;
        }
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            return DRAG_REFRESH;
        }
        if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
            return DRAG_LOADMORE;
        }
        return DRAG_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                drag = dragFor(ev.getY() - downY);
                return drag != DRAG_NONE;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (drag == DRAG_NONE) {
                    drag = dragFor(dy);
                }
                if (drag == DRAG_REFRESH) {
                    dragOffset = Math.max(0, dy) / 2;
                } else if (drag == DRAG_LOADMORE) {
                    dragOffset = Math.min(0, dy) / 2;
                }
                if (content != null) {
                    content.setTranslationY(dragOffset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (released && drag == DRAG_REFRESH && dragOffset >= triggerDistance) {
                    startRefresh();
                } else if (released && drag == DRAG_LOADMORE && -dragOffset >= triggerDistance) {
                    startLoadmore();
                }
                drag = DRAG_NONE;
                dragOffset = 0;
                if (content != null) {
                    // The content snaps back to rest on release even when a refresh or load-more
                    // has just started. The library instead keeps the content pushed aside, with
                    // its header or footer showing, until the refresh or load-more is finished.
                    content.setTranslationY(0);
                }
                return true;
            default:
                return true;
        }
    }

    // ---- layout: every child fills the layout (inside padding and margins) ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(maxHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
