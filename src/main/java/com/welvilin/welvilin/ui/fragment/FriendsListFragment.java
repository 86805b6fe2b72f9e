/*
 * Shows the current user's friends in an indexed list view, with a search box that filters as the
 * user types. getFriendList fetches the friends and replaces mFriendList with the result.
 * setLetter then writes a pinyin header string, derived from each nickname, into each User.
 * refreshFriendList swaps the lettered list into the adapter, and it shows or hides the empty
 * text. setLetter must run before refreshFriendList, so the adapter receives users that already
 * carry their letters. Search mode starts on and is switched off only when a fetched list is
 * non-empty.
 */
package com.welvilin.welvilin.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.adapter.FriendListAdapter;
import com.welvilin.welvilin.ui.widget.IndexerHeadersListView;
import com.welvilin.welvilin.ui.widget.SearchView;
import com.welvilin.welvilin.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendsListFragment extends BaseFragment {
    private IndexerHeadersListView mListview;
    private View vProgressContainer;
    private TextView vEmptytxt;
    private FriendListAdapter mAdapter;
    /**
     * Replaced by each fetched result; setLetter mutates the User objects in it in place.
     */
    private List<User> mFriendList = new ArrayList<User>();

    private SearchView mSearchEditView;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_friends_list;
    }

    @Override
    protected void afterCreate(View rootView, Bundle savedInstanceState) {
        initActionbar(R.string.friends_list);
        initFields();
        getFriendList();
    }

    void initFields() {
        mListview = (IndexerHeadersListView) findById(R.id.indexstickylistview);
        vEmptytxt = (TextView) findById(R.id.internalEmpty);
        vProgressContainer = findById(R.id.progressContainer);
        mSearchEditView = (SearchView)findById(R.id.searchView);

        mAdapter = new FriendListAdapter(getContext());
        mListview.setAdapter(mAdapter);
        //快速滚动
        mListview.setFastScrollEnabled(true);
        // Search mode stays on until refreshFriendList sees at least one friend.
        mListview.setInSearchMode(true);//仅显示搜索
        mSearchEditView.setSearchInputHint("搜索好友");
        mSearchEditView.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters with the whole current text, not just the changed range.
                mAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
    }

    private void refreshFriendList() {
        vProgressContainer.setVisibility(View.GONE);
        // The adapter gets the already-lettered list, because onSuccess calls setLetter before
        // this method.
        mAdapter.swapData(mFriendList);
        //刷新数据
        mAdapter.notifyDataSetChanged();
        // With zero friends, the empty text shows and search mode is turned back on. With one or
        // more friends, the text is hidden and the indexed view is used.
        if (mFriendList.size() == 0) {
            vEmptytxt.setVisibility(View.VISIBLE);
            mListview.setInSearchMode(true);
        } else {
            vEmptytxt.setVisibility(View.GONE);
            mListview.setInSearchMode(false);
        }
    }


    private void getFriendList() {
        this.postCommand(new RequestCommand<List<User>>() {

            @Override
            public List<User> execute() throws Exception {
                User user = UserManager.getInstance().getUserService().getCurrentUser();
                return UserManager.getInstance().getUserService().getFriendList(user.getUserId());
            }
        }, new CommandCallback<List<User>>() {

            @Override
            public void onSuccess(List<User> result) {
                mFriendList = result;
                // Runs before refreshFriendList, so the letters exist when the adapter first draws
                // the rows.
                setLetter();
                refreshFriendList();
            }

            @Override
            public void onFail(Exception ex) {

            }
        });
    }

    /**
     * Sets each user's letter to whatever PinyinUtils.getPinyinHeaderString returns for its
     * nickname. A null or empty list is skipped.
     */
    private void setLetter(){
        if(mFriendList !=null && mFriendList.size()>0) {
            for (int i = 0; i < mFriendList.size(); i++) {
                User user = mFriendList.get(i);
                String letter= PinyinUtils.getPinyinHeaderString(user.getNickName());
                mFriendList.get(i).setLetter(letter);
            }
        }
    }
}
