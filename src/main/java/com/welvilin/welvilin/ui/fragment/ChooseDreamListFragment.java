/*
 * Loads the current user's dreams into a list and, when a row is tapped, returns that Dream to the
 * calling activity under the "dream" extra with RESULT_OK, then finishes. The list is fetched
 * once, in afterCreate. onSuccess replaces mDreamList with the result and passes the same list to
 * the adapter, so a tapped row's position indexes the matching Dream.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.adapter.ChooseDreamListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseDreamListFragment extends BaseFragment {

    private ListView mLvDreamList;
    private ChooseDreamListAdapter mDreamListAdapter;

    /**
     * Empty until the load succeeds; a failed load leaves it empty and the list shows no rows.
     */
    private List<Dream> mDreamList = new ArrayList<>();

    private User mUser;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_choose_dream_list;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        // Captured before getDreamList runs, because the background request reads the user id from
        // this field.
        mUser = UserManager.getInstance().getUserService().getCurrentUser();

        initActionbar(R.string.choose_dream);
        initFields();

        getDreamList();
    }

    void initFields() {
        mLvDreamList = (ListView) findById(R.id.lvDreamList);
        mDreamListAdapter = new ChooseDreamListAdapter(getContext());
        mLvDreamList.setAdapter(mDreamListAdapter);

        mLvDreamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps directly into mDreamList, because the adapter was given this same
                // list in onSuccess.
                Dream dream = mDreamList.get(position);
                Intent intent = new Intent();
                intent.putExtra("dream", dream);
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    void getDreamList() {
        postCommand(new RequestCommand<List<Dream>>() {
            @Override
            public List<Dream> execute() throws Exception {
                // Passes an empty string as the first argument, together with the current user's
                // id.
                return DreamManager.getInstance().getDreamService().getMyDreamList("", mUser.getUserId());
            }
        }, new CommandCallback<List<Dream>>() {
            @Override
            public void onSuccess(List<Dream> result) {
                mDreamList = result;
                mDreamListAdapter.setData(mDreamList);
                mDreamListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }
}
