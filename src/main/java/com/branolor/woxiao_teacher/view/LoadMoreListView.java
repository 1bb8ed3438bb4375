/*
 * List that asks its listener for more rows when the user stops scrolling with the last row in
 * view. It listens to its own scrolls, and on reaching the bottom it appends the footer, scrolls
 * to it, sets isLoading and calls onLoadMore. No further request is made until stopLoading removes
 * the footer and clears the flag. setFooterView and setLoadMoreListViewListener must both be
 * called before the list can reach the bottom.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private View mFooterView;
    private boolean isLoading = false;// 是否正在加载
    public interface ILoadMoreListViewListener {
        public void onLoadMore();
    }

    private ILoadMoreListViewListener loadMoreListViewListener;

    private Context mContext;

    public LoadMoreListView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        setOnScrollListener(this);

    }

    public void setFooterView(int rid) {
        // Inflated with no parent, so the layout_ attributes on that layout's root are not
        // applied.
        mFooterView = LayoutInflater.from(mContext).inflate(rid, null);
    }

    /**
     * Passing true does nothing, so this method never re-registers the scroll listener once it is
     * disabled.
     */
    public void setLoadMoreEnable(boolean isEnable) {
        if (!isEnable) {
            removeFooterView(mFooterView);
            setOnScrollListener(null);
            isLoading = false;
        }
    }

    public void stopLoading() {
        removeFooterView(mFooterView);
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        /**
         *  滚动状态改变时调用
         *  停止滚动后判断是否滚动到底部：
         *      getLastVisiblePosition()表示当前看见的列表中的最后一项(注意：是从0数起的)，getCount()是列表总项数，所以用减1作为最后一项的索引值；
         *      滚动到底部后，显示“更多”视图，并加载更多数据
         */
        switch (scrollState){
            case SCROLL_STATE_IDLE:
                Log.d("onScrollStateChanged", "已经停止：SCROLL_STATE_IDLE");
                mPosition = view.getFirstVisiblePosition();
                // getCount includes header and footer views; with 10 rows the check passes when
                // position 9 is the last one visible.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    Log.d("onScrollStateChanged", "滚动到底部");
                    if (!isLoading) {
                        addFooterView(mFooterView);
                        // The footer was just appended after the last row, so last visible + 1 is
                        // its position.
                        setSelection(view.getLastVisiblePosition() + 1);
                        isLoading = true;
                        loadMoreListViewListener.onLoadMore();
                    }
                }
                break;
        }
    }
    int mPosition=0;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        /**
         *  当滚动时调用
         *    firstVisibleItem:当前能看见到第一个列表项ID(从0开始)
         *    visibleItemCount：当前能看见列表项个数(小半个也算)
         *    totalItemCount：列表项共数
         */
        Log.d("onScroll", firstVisibleItem+" "+visibleItemCount+" "+totalItemCount);


    }

    // 设置ListView控件事件监听器
    public void setLoadMoreListViewListener(ILoadMoreListViewListener viewListener) {
        loadMoreListViewListener = viewListener;
    }

}
