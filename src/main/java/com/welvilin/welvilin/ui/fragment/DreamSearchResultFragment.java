/*
 * Lists dreams matching a keyword taken from the hosting activity's intent, in a list with
 * pull-to-refresh and load-more, paged by a counter. Both gestures go through one fetch. The
 * isRefresh and isLoadmore flags keep them apart and decide whether paging restarts at 0 and
 * whether old rows are cleared. inFriendsDream chooses friends' dreams or the public list and is
 * only ever set false here. Tapping a row opens the detail screen with the dream's id.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.ui.activity.DreamDetailActivity;
import com.welvilin.welvilin.ui.adapter.DreamListAdapter;
import com.welvilin.welvilin.ui.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class DreamSearchResultFragment extends BaseFragment {
    private DreamListAdapter mAdapter;
    private XListView mXlvDream;

    /**
     * The adapter holds this same list object, so it is changed in place with clear and addAll and
     * never reassigned.
     */
    private List<Dream> mDreamList = new ArrayList<>();
    /**
     * Next page to request: set to 0 on refresh and advanced after every successful response.
     */
    private int page = 0;

    private String mKeyword = "";
    private boolean isRefresh = false;
    private boolean isLoadmore = false;

    private boolean inFriendsDream = false;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_dream_search_result;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        inFriendsDream = false;
        // Null if the intent has no "keyword" extra; the same value titles the action bar and is
        // sent with each search.
        mKeyword = getActivity().getIntent().getStringExtra("keyword");

        initActionbar(mKeyword);
        initFields();
    }

    private void initFields(){
        mXlvDream = (XListView)findById(R.id.xlvDreamShow);
        mXlvDream.setPullRefreshEnable(true);
        mXlvDream.setPullLoadEnable(true);

        mXlvDream.setFooterHide();

        mXlvDream.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh during a load-more is stopped at once rather than queued, and
                // a pull during a running refresh is ignored.
                if (isLoadmore) {
                    mXlvDream.stopRefresh();
                } else if (!isRefresh) {
                    isRefresh = true;
                    getSearchDreamList(mKeyword);
                }
            }

            @Override
            public void onLoadMore() {
                // A load-more during a refresh is stopped at once, so only one fetch runs.
                if (isRefresh) {
                    mXlvDream.stopLoadMore();
                } else if (!isLoadmore) {
                    getSearchDreamList(mKeyword);
                    isLoadmore = true;
                }
            }
        });

        mAdapter = new DreamListAdapter(getActivity());
        mAdapter.setData(mDreamList);
        mXlvDream.setAdapter(mAdapter);

        mXlvDream.startRefesh();

        mXlvDream.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), DreamDetailActivity.class);
                // The id goes under "dreamId", the extra the detail screen reads.
                intent.putExtra("dreamId", ((Dream)parent.getAdapter().getItem(position)).getId());
                startActivity(intent);
            }
        });
    }

    private void getSearchDreamList(final String keyword) {

        postCommand(new RequestCommand<List<Dream>>() {
            @Override
            public List<Dream> execute() throws Exception {

                List<Dream> originDreamList = null;
                // For a refresh, page is reset here inside execute, so the request asks for page
                // 0.
                if(isRefresh) {
                    page = 0;
                }

                if(inFriendsDream) {
                    originDreamList = DreamManager.getInstance().getDreamService().getFriendDreamList(keyword, page);
                } else {
                    originDreamList = DreamManager.getInstance().getDreamService().getDreamShowList(keyword, page);
                }

                return originDreamList;
            }
        }, new CommandCallback<List<Dream>>() {
            @Override
            public void onSuccess(List<Dream> result) {

                // Both indicators are stopped whichever gesture started the fetch.
                mXlvDream.stopRefresh();
                mXlvDream.stopLoadMore();

                if(isRefresh) {
                    // Old rows are cleared only after a successful refresh, so they stay visible
                    // if the request fails.
                    mDreamList.clear();
                }

                if(result != null) {
                    mDreamList.addAll(result);
                }

                // 没有更多数据时关闭上拉加载
                if(result != null && result.size() == 0) {
                    mXlvDream.setPullLoadEnable(false);
                    mXlvDream.setFooterDividersEnabled(false);
                } else {
                    mXlvDream.setPullLoadEnable(true);
                    mXlvDream.setFooterDividersEnabled(true);
                }

                isLoadmore = false;
                isRefresh = false;

                mAdapter.notifyDataSetChanged();
                // Advances even after an empty or null result. For example, a refresh loads page 0
                // and leaves page at 1, so the next load-more asks for page 1.
                page++;

            }

            @Override
            public void onFail(Exception e) {

                // Page is left as it was, so a retry asks for the same page, and the shown rows
                // are untouched.
                mXlvDream.stopRefresh();
                mXlvDream.stopLoadMore();

                isLoadmore = false;
                isRefresh = false;
            }
        });
    }

}
