/*
 * Runs a paged, pull-to-refresh list on top of JPlayBaseFragment. onInitView finds the fixed
 * slots, builds a one-layout adapter over mData, and wires item click, load-more and refresh back
 * to this fragment. onFirstRequest, onLoadMore and onRefresh each set up pageIndex and the
 * controls, then call the subclass's onNetRequest. Results come back through loadListDate or
 * onFailed, which use isFirstPage to choose between replacing rows or showing the empty/failed
 * view, and appending rows or ending load-more.
 */
package com.example.qi.wan.game.qiwan_base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseQuickAdapter;
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder;
import com.example.qi.wan.game.qiwan_base.widgets.loading_layout.LoadingLayout;
import com.example.qi.wan.game.qiwan_base.widgets.statelayout.StateLayout;
import com.example.qiwan.sdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Single-layout list page (the one-type counterpart of MultiListFragment): fixed header, footer, overlay
 * and background slots around a paged, refreshable list. The first request runs in lazyInit.
 */
public abstract class SimpleListFragment<T> extends JPlayBaseFragment
        implements OnItemClickListener, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private static final int PRIMARY_PAGE_INDEX = 1;

    protected LinearLayout headerFixed;
    protected LinearLayout footerFixed;
    protected FrameLayout mContent;
    private FrameLayout mBag;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected LoadingLayout mLoading;
    protected JssBaseQuickAdapter<T> mAdapter;
    /**
     * Filled in place by loadListDate on page one and given to the adapter in onInitView.
     */
    protected final List<T> mData = new ArrayList<>();
    protected ViewGroup listEmptyView;
    /**
     * Starts at 1, is raised by onLoadMore before each next-page request, and is reset to 1 by
     * onRefresh.
     */
    protected int pageIndex = PRIMARY_PAGE_INDEX;
    /**
     * The load-more listener is registered only if this is true when onInitView runs. A later
     * change only alters the enabled state that loadListDate restores.
     */
    protected boolean isEnableLoadMore = true;
    /** Whether pull-to-refresh is turned back on after each request. */
    protected boolean isAlwaysRefresh = true;

    public void setEnableLoadMore(boolean enableLoadMore) {
        isEnableLoadMore = enableLoadMore;
    }

    public boolean getAlwaysRefresh() {
        return isAlwaysRefresh;
    }

    public void setAlwaysRefresh(boolean alwaysRefresh) {
        isAlwaysRefresh = alwaysRefresh;
    }

    @Override
    public int getLayoutId() {
        return R.layout.f_base_simple_list_fragment;
    }

    protected abstract int getItemLayout();

    protected abstract void convertItem(JssBaseViewHolder holder, T item);

    protected abstract void onNetRequest();

    @Override
    protected void onInitView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        headerFixed = view.findViewById(R.id.header);
        footerFixed = view.findViewById(R.id.footer);
        mContent = view.findViewById(R.id.content_frame);
        mBag = view.findViewById(R.id.mBag);
        mLoading = view.findViewById(R.id.mLoading);
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);

        mRecyclerView.setLayoutManager(getLayoutManager());
        // A null result from addItemDecoration leaves the list without a divider; the default adds
        // a vertical DividerItemDecoration.
        RecyclerView.ItemDecoration decoration = addItemDecoration();
        if (decoration != null) mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setHasFixedSize(true);
        // Row binding is forwarded to convertItem, so subclasses supply only the item layout and
        // the bind step.
        mAdapter = new JssBaseQuickAdapter<T>(getItemLayout()) {
            @Override
            protected void convert(JssBaseViewHolder holder, T item) {
                convertItem(holder, item);
            }
        };
        mAdapter.setNewInstance(mData);
        addHeaderAndFooterInList();
        // Header and footer stay visible while the empty view is shown.
        mAdapter.setHeaderWithEmptyEnable(true);
        mAdapter.setFooterWithEmptyEnable(true);
        mAdapter.setHeaderViewAsFlow(true);
        mAdapter.setFooterViewAsFlow(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        if (isEnableLoadMore) mAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
        mAdapter.getLoadMoreModule().setEnableLoadMore(isEnableLoadMore);
        mAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn);

        mSwipeRefreshLayout.setElevation(0f);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(view.getContext(), R.color.f_base_primary_color));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        onInitView(savedInstanceState);

        // Inflated with the root view as parent for its layout params, but not attached. The
        // adapter shows it only after showEmptyView turns setUseEmpty on.
        listEmptyView = (ViewGroup) LayoutInflater.from(_mActivity).inflate(getListEmptyView_2(), (ViewGroup) view, false);
        mAdapter.setEmptyView(listEmptyView);
        // The empty view starts off, so an empty list during the first load shows no "no data"
        // message.
        mAdapter.setUseEmpty(false);
    }

    /** Hook run once the list is set up and before the empty view is made. */
    protected void onInitView(@Nullable Bundle savedInstanceState) {
    }

    protected void addHeaderAndFooterInList() {
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(_mActivity);
    }

    @Nullable
    protected RecyclerView.ItemDecoration addItemDecoration() {
        return new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL);
    }

    /** Layout of the empty/failed view shown in place of the rows. */
    protected int getListEmptyView_2() {
        return R.layout.f_base_list_empty_view;
    }

    @Override
    protected void lazyInit() {
        super.lazyInit();
        onFirstRequest();
    }

    /** Shows loading and requests page one; swipe and load-more stay off until it ends. Retry comes back here. */
    protected void onFirstRequest() {
        mLoading.showLoading();
        // Retry re-runs this whole method, so the loading state and the disabled controls are set
        // again before each retry request.
        mLoading.setRetryListener(v -> onFirstRequest());
        mSwipeRefreshLayout.setEnabled(false);
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        onNetRequest();
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
    }

    @Override
    public void onLoadMore() {
        mSwipeRefreshLayout.setEnabled(false);
        // The page number rises before the request so onNetRequest reads the next page, and
        // pull-to-refresh is blocked meanwhile.
        pageIndex++;
        onNetRequest();
    }

    @Override
    public void onRefresh() {
        // Resetting pageIndex to 1 makes the answer count as page one in loadListDate. Its rows
        // then replace mData, and an empty answer shows the empty view.
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        pageIndex = PRIMARY_PAGE_INDEX;
        mAdapter.clears();
        onNetRequest();
    }

    /**
     * This and the three methods below inflate a layout into a fixed slot outside the list and
     * attach it there. They need onInitView to have run so the slot fields are set.
     */
    protected final void addFixedHeader(int layoutId) {
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true);
    }

    protected final void addFixedContent(int layoutId) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true);
    }

    protected final void addFixedFoot(int layoutId) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true);
    }

    protected final void addBagLayout(int layoutId) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true);
    }

    /** Null is a failed request; an empty page is "no data" on page one and the end of paging after. */
    protected final void loadListDate(@Nullable Collection<T> ls) {
        // A null list takes the failure path with no message. preFailedView then shows the
        // no-network text when offline, or the no-message text otherwise.
        if (ls == null) {
            onFailed(null);
        } else if (ls.isEmpty()) {
            if (isFirstPage()) {
                preEmptyView();
                showEmptyView();
            } else {
                mAdapter.getLoadMoreModule().loadMoreEnd(false);
            }
        } else if (isFirstPage()) {
            // Page one replaces the whole list, so a refresh keeps no stale rows.
            mData.clear();
            mData.addAll(ls);
            mAdapter.notifyDataSetChanged();
        } else {
            // Later pages are appended through the adapter, and this load-more round is marked
            // finished so the next one can fire.
            mAdapter.addData(ls);
            mAdapter.getLoadMoreModule().loadMoreComplete();
        }
        // Reached on every branch, including null and empty lists. It hides the loading layer,
        // stops the refresh spinner, and restores swipe and load-more from isAlwaysRefresh and
        // isEnableLoadMore.
        mLoading.showContent();
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(isAlwaysRefresh);
        mAdapter.getLoadMoreModule().setEnableLoadMore(isEnableLoadMore);
    }

    protected final void onFailed(@Nullable String message) {
        if (isFirstPage()) {
            preFailedView(message);
            showEmptyView();
        } else {
            mAdapter.getLoadMoreModule().loadMoreEnd(false);
        }
    }

    private void showEmptyView() {
        // Once on, the adapter shows listEmptyView whenever it has no rows; the notify redraws the
        // list with it.
        mAdapter.setUseEmpty(true);
        mAdapter.notifyDataSetChanged();
    }

    protected final boolean isFirstPage() {
        return pageIndex == PRIMARY_PAGE_INDEX;
    }

    protected void preEmptyView() {
        View state = listEmptyView.findViewById(R.id.mStateLayout);
        // Does nothing if the empty layout has no StateLayout with id mStateLayout, so an
        // overriding getListEmptyView_2 layout need not contain one.
        if (!(state instanceof StateLayout)) return;
        StateLayout stateLayout = (StateLayout) state;
        stateLayout.setNoBackground(true);
        stateLayout.setEmptyText(getString(R.string.f_base_no_msg));
        stateLayout.showEmpty();
    }

    protected void preFailedView(@Nullable String message) {
        View state = listEmptyView.findViewById(R.id.mStateLayout);
        if (!(state instanceof StateLayout)) return;
        StateLayout stateLayout = (StateLayout) state;
        stateLayout.setNoBackground(true);
        // Offline always wins and replaces any message with the no-network text. When connected, a
        // null message falls back to the no-message text.
        if (!NetworkUtils.isConnected()) message = getString(R.string.f_base_str_not_network);
        stateLayout.setErrorTextEx(message != null ? message : getString(R.string.f_base_no_msg));
        stateLayout.showError();
    }
}
