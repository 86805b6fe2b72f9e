/*
 * Shows the current user's pending friend-add requests and lets them accept one. On creation,
 * getFriendList posts a request command for the request list; its result replaces mFriendList, and
 * refreshFriendList hides the progress view and hands that list to the adapter. When an agree
 * button is clicked, the adapter reports a position, which is looked up in mFriendList, and
 * agreeFriendAddRequest confirms that request. It then fetches the list again. mFriendList must
 * therefore stay in step with the adapter's rows, or a click would confirm the wrong requester.
 */
package com.welvilin.welvilin.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.adapter.FriendAddRequestListAdapter;
import com.welvilin.welvilin.ui.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class FriendsAddFragment extends BaseFragment {
    private View vProgressContainer;
    private ListView mLvFriendList;
    private FriendAddRequestListAdapter mAdapter;

    /**
     * Starts empty and is replaced wholesale by each fetched result; adapter positions index
     * straight into it.
     */
    private List<User> mFriendList = new ArrayList<User>();

    private SearchView mSearchEditView;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_friends_add;
    }

    @Override
    protected void afterCreate(View rootView, Bundle savedInstanceState) {
        initActionbar(R.string.friends_add);
        // The fields must exist before getFriendList, because its success path uses the adapter
        // and the progress container.
        initFields();
        getFriendList();
    }

    void initFields() {
        mLvFriendList = (ListView) findById(R.id.lvFriendList);
        vProgressContainer = findById(R.id.progressContainer);
        mSearchEditView = (SearchView)findById(R.id.searchView);

        mAdapter = new FriendAddRequestListAdapter(getContext());
        mLvFriendList.setAdapter(mAdapter);
        //快速滚动
        mLvFriendList.setFastScrollEnabled(true);
        mSearchEditView.setSearchInputHint("手机号/ipusher号");
        mAdapter.setBtnOnClickListener(new FriendAddRequestListAdapter.IBtnAgreeOnClickListener() {
            @Override
            public void onClick(int position) {
                User user = UserManager.getInstance().getUserService().getCurrentUser();
                // The current user is the accepting side (userId), and the requester at the
                // clicked row is passed as friendId.
                agreeFriendAddRequest(user.getUserId(), mFriendList.get(position).getUserId());
            }
        });
    }

    private void refreshFriendList() {
        // The progress container is hidden only here, so it stays visible until a fetch succeeds.
        vProgressContainer.setVisibility(View.GONE);
        mAdapter.setData(mFriendList);
        mAdapter.notifyDataSetChanged();
    }


    private void getFriendList() {
        this.postCommand(new RequestCommand<List<User>>() {

            @Override
            public List<User> execute() throws Exception {
                User user = UserManager.getInstance().getUserService().getCurrentUser();
                return UserManager.getInstance().getUserService().getFriendAddRequstList(user.getUserId());
            }
        }, new CommandCallback<List<User>>() {

            @Override
            public void onSuccess(List<User> result) {
                mFriendList = result;
                refreshFriendList();
            }

            @Override
            public void onFail(Exception ex) {

            }
        });
    }

    private void agreeFriendAddRequest(final int userId, final int friendId) {
        this.postCommand(new RequestCommand<Boolean>() {

            @Override
            public Boolean execute() throws Exception {
                return UserManager.getInstance().getUserService().confirmFriendAddRequst(userId, friendId);
            }
        }, new CommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                // Reloads whatever the returned Boolean is, so the list always shows what the
                // server returns after the confirm call.
                getFriendList();
            }

            @Override
            public void onFail(Exception ex) {

            }
        });
    }
}
