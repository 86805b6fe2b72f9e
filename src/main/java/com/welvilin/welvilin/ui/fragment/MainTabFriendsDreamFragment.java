/*
 * Shows the current user's friends' dreams in a pull-to-refresh list, with a search box that opens
 * a result screen and a menu that leads to friend screens. The list's refresh and load-more
 * callbacks both call getFriendsDreamList. The isRefresh and isLoadmore flags let only one of the
 * two start a request at a time. The command's callback replaces or extends the shared mDreamList
 * that the adapter shows, then clears both flags so the next pull is accepted.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.ui.activity.DreamDetailActivity;
import com.welvilin.welvilin.ui.activity.DreamSearchResultActivity;
import com.welvilin.welvilin.ui.activity.FriendsAddActivity;
import com.welvilin.welvilin.ui.activity.FriendsListActivity;
import com.welvilin.welvilin.ui.activity.SystemContactActivity;
import com.welvilin.welvilin.ui.adapter.DreamListAdapter;
import com.welvilin.welvilin.ui.view.xlistview.XListView;
import com.welvilin.welvilin.ui.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友梦想界面
 */
public class MainTabFriendsDreamFragment extends BaseFragment {
    private SearchView mSearchView;
    private XListView mXlvDream;
    private DreamListAdapter mAdapter;
    /**
     * Handed to the adapter once in initFields and afterwards changed only in place by onSuccess,
     * then redrawn with notifyDataSetChanged.
     */
    private List<Dream> mDreamList = new ArrayList<>();
    /**
     * Counts successful loads: execute resets it to 0 when a refresh is in progress, and onSuccess
     * adds one after each load.
     */
    private int page = 0;
    /**
     * True while a pull-to-refresh request is outstanding; set in onRefresh and cleared in both
     * onSuccess and onFail.
     */
    private boolean isRefresh = false;
    /**
     * True while a load-more request is outstanding; set in onLoadMore and cleared in both
     * onSuccess and onFail.
     */
    private boolean isLoadmore = false;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_main_tab_friends_dream;
    }

    @Override
    protected void afterCreate(View rootView, Bundle savedInstanceState) {
        initToolbar(0, R.string.friends_dream);
        initFields();
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_friends_show, menu);
    }

    private void initFields() {
        mSearchView = (SearchView) findById(R.id.svFriendsDream);
        mSearchView.setSearchViewListener(new SearchView.SearchViewListener() {
            @Override
            public void onRefreshAutoComplete(String text) {

            }

            @Override
            public void onSearch(String text) {
                Intent intent = new Intent(getContext(), DreamSearchResultActivity.class);
                intent.putExtra("inFriendsDream", true);
                intent.putExtra("keyword", text);
                startActivity(intent);
            }
        });
        mXlvDream = (XListView) findById(R.id.xlvDreamShow);
        mXlvDream.setPullRefreshEnable(true);
        mXlvDream.setPullLoadEnable(true);
        mXlvDream.setFooterHide();
        mXlvDream.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // If a load-more is running, the refresh indicator is stopped at once instead of
                // starting a second request, and a repeated pull during a refresh does nothing.
                if (isLoadmore) {
                    mXlvDream.stopRefresh();
                } else if (!isRefresh) {
                    getFriendsDreamList("");
                    isRefresh = true;
                }
            }

            @Override
            public void onLoadMore() {
                // Mirrors onRefresh: while a refresh runs, the load-more indicator is stopped and
                // no request is posted.
                if (isRefresh) {
                    mXlvDream.stopLoadMore();
                } else if (!isLoadmore) {
                    getFriendsDreamList("");
                    isLoadmore = true;
                }
            }
        });

        mAdapter = new DreamListAdapter(getActivity());
        mAdapter.setData(mDreamList);
        mXlvDream.setAdapter(mAdapter);
        // Puts the list into its refresh state once the adapter is attached, so the screen opens
        // refreshing.
        mXlvDream.startRefesh();

        mXlvDream.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), DreamDetailActivity.class);
                // The item is read through the parent's adapter, so the position is resolved by
                // the same adapter the list uses for its rows.
                intent.putExtra("dreamId", ((Dream) parent.getAdapter().getItem(position)).getId());
                startActivity(intent);
            }
        });
    }

    private void getFriendsDreamList(final String keyword) {
        postCommand(new RequestCommand<List<Dream>>() {
            @Override
            public List<Dream> execute() throws Exception {
                // The page counter restarts at zero only for a refresh; a load-more keeps
                // counting.
                if (isRefresh) {
                    page = 0;
                }
                return DreamManager.getInstance().getDreamService().getFriendDreamList("", UserManager.getInstance().getUserService().getCurrentUser().getUserId());
            }
        }, new CommandCallback<List<Dream>>() {
            @Override
            public void onSuccess(List<Dream> result) {
                mXlvDream.stopRefresh();
                mXlvDream.stopLoadMore();
                // A refresh replaces the rows and a load-more appends. For example, with 10 rows
                // shown, a load-more returning 5 gives 15 rows, while a refresh returning 5 leaves
                // 5.
                if (isRefresh) {
                    mDreamList.clear();
                }
                mDreamList.addAll(result);

                // Any successful load turns pull-to-load-more off, and nothing here turns it back
                // on, so after that only pull-to-refresh can fetch again.
                mXlvDream.setPullLoadEnable(false);
                mXlvDream.setFooterDividersEnabled(false);
                isLoadmore = false;
                isRefresh = false;
                mAdapter.notifyDataSetChanged();

                page++;
            }

            @Override
            public void onFail(Exception e) {
                // On failure the indicators stop and both flags clear, leaving mDreamList and page
                // as they were, so a later pull can retry.
                mXlvDream.stopRefresh();
                mXlvDream.stopLoadMore();
                isLoadmore = false;
                isRefresh = false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the three menu ids opens its own screen; in every case the return value is left
        // to the base class.
        int id = item.getItemId();
        if (id == R.id.action_friends_list) {
            Intent in = new Intent(getActivity(), FriendsListActivity.class);
            getActivity().startActivity(in);
        } else if (id == R.id.action_system_contacts) {
            Intent in = new Intent(getActivity(), SystemContactActivity.class);
            getActivity().startActivity(in);
        } else if (id == R.id.action_friend_add) {
            Intent in = new Intent(getActivity(), FriendsAddActivity.class);
            getActivity().startActivity(in);
        }
        return super.onOptionsItemSelected(item);
    }
}
