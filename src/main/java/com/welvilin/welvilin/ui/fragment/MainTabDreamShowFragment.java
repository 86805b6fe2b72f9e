/*
 * Shows a paged list of dreams with pull-to-refresh and load-more, plus a search box that opens a
 * results screen, and opens a dream's detail on item click. Refresh and load-more both call
 * getDreamShowList with an empty keyword. The isRefresh and isLoadmore flags keep the two from
 * running together. In the command, page is reset to 0 on refresh. onSuccess clears mDreamList on
 * refresh or appends to it on load-more. It disables load-more when a page returns fewer than 5
 * items, clears both flags and advances page. onFail only stops the indicators and clears the
 * flags.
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
import com.welvilin.welvilin.ui.activity.DreamSearchResultActivity;
import com.welvilin.welvilin.ui.adapter.DreamListAdapter;
import com.welvilin.welvilin.ui.view.xlistview.XListView;
import com.welvilin.welvilin.ui.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class MainTabDreamShowFragment extends BaseFragment {
    private SearchView mSearchView;
    private XListView mXlvDream;
    private DreamListAdapter mAdapter;
    private List<Dream> mDreamList = new ArrayList<Dream>();

    /**
     * Number of the next page to request. It is reset to 0 by a refresh and incremented after
     * every successful fetch.
     */
    private int page = 0;
    /**
     * At most one of these flags is set at a time; onSuccess and onFail both clear them.
     */
    private boolean isRefresh = false;
    private boolean isLoadmore = false;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_main_tab_dream_show;
    }

    @Override
    protected void afterCreate(View rootView, Bundle savedInstanceState) {
        initActionbar(0, R.string.dream_show);
        initFields();
    }

    private void initFields() {
        mSearchView = (SearchView)findById(R.id.svDreamShow);

        mSearchView.setSearchViewListener(new SearchView.SearchViewListener() {
            @Override
            public void onRefreshAutoComplete(String text) {

            }

            @Override
            public void onSearch(String keyword) {
                Intent intent = new Intent(getContext(),DreamSearchResultActivity.class);
                intent.putExtra("keyword",keyword);
                startActivity(intent);
            }
        });

        mXlvDream = (XListView) findById(R.id.xlvDreamShow);
        mXlvDream.setPullRefreshEnable(true);
        mXlvDream.setPullLoadEnable(true);
        mXlvDream.setFooterHide();//先隐藏加载更多
        mXlvDream.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh pulled while a load-more is running is cancelled at once, and a second
                // refresh during one already running is ignored.
                if (isLoadmore)
                    mXlvDream.stopRefresh();
                else if (!isRefresh) {
                    isRefresh = true;
                    getDreamShowList("");
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more works the same way: it is cancelled while a refresh runs and ignored
                // while one load-more is already pending.
                if (isRefresh)
                    mXlvDream.stopLoadMore();
                else if (!isLoadmore) {
                    getDreamShowList("");
                    isLoadmore = true;
                }
            }
        });
        mAdapter = new DreamListAdapter(getActivity());
        // onSuccess later only clears and appends to mDreamList, never reassigning it, and then
        // calls notifyDataSetChanged without calling setData again.
        mAdapter.setData(mDreamList);
        mXlvDream.setAdapter(mAdapter);
        mXlvDream.startRefesh();

        mXlvDream.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(MainTabDreamShowFragment.this.getContext(),DreamDetailActivity.class);
                // The clicked Dream is resolved through the AdapterView's adapter at that position
                // rather than by indexing mDreamList directly.
                intent.putExtra("dreamId",((Dream)adapterView.getAdapter().getItem(position)).getId());
                startActivity(intent);
            }
        });
    }

    private void getDreamShowList(final String keyword) {
        this.postCommand(new RequestCommand<List<Dream>>() {

            @Override
            public List<Dream> execute() throws Exception {
                // The page is reset inside execute, so a refresh always asks for page 0, whatever
                // earlier loads advanced it to.
                if (isRefresh)
                    page = 0;
                return DreamManager.getInstance().getDreamService().getDreamShowList(keyword, page);
            }
        }, new CommandCallback<List<Dream>>() {

            @Override
            public void onSuccess(List<Dream> result) {
                mXlvDream.stopRefresh();
                mXlvDream.stopLoadMore();
                // A refresh replaces the list; a load-more appends to it.
                if (isRefresh)
                    mDreamList.clear();
                if (result != null)
                    mDreamList.addAll(result);
                // A page of 3 items disables load-more. Five or more items, or a null result,
                // leave it enabled.
                if(result !=null && result.size()<5) {
                    mXlvDream.setPullLoadEnable(false);
                    mXlvDream.setFooterDividersEnabled(false);
                } else {
                    mXlvDream.setPullLoadEnable(true);
                    mXlvDream.setFooterDividersEnabled(true);
                }
                isLoadmore = false;
                isRefresh = false;
                mAdapter.notifyDataSetChanged();
                // The page advances after a refresh too. For example, a refresh fetches page 0 and
                // leaves page at 1, so the next load-more asks for page 1.
                page++;
            }

            @Override
            public void onFail(Exception ex) {
                // A failure keeps the list and page as they were, so the next pull retries the
                // same page.
                mXlvDream.stopRefresh();
                mXlvDream.stopLoadMore();
                isLoadmore = false;
                isRefresh = false;
            }
        });
    }
}
