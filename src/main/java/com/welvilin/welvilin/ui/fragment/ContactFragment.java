/*
 * Shows the device contacts from ContactLoader in an indexed list with fast scroll, plus a search
 * box that filters through the adapter on every edit. Each onResume restarts loader 0, so the
 * contacts are reloaded whenever the fragment becomes visible again. onLoadFinished hides the
 * progress view, swaps in the result, and toggles the empty text and the list's search mode. The
 * host supplies two listeners: the selection listener goes to the adapter, and the load-finished
 * listener goes to each new loader. The adapter reaches mPersonChoise through a
 * ChoisePersonDataSource callback that returns this field's list object.
 */
package com.welvilin.welvilin.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.bussiness.ContactLoader;
import com.welvilin.welvilin.model.Contact;
import com.welvilin.welvilin.ui.adapter.ContactListAdapter;
import com.welvilin.welvilin.ui.widget.IndexerHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Contact>> {

    private IndexerHeadersListView mListview;
    private TextView vEmptytxt;
    private View vProgressContainer;
    private ContactListAdapter mAdapter;
    private EditText mSearchEditView;

    /**
     * The data source below returns this list object itself, so anything added here is visible to
     * the adapter the next time it asks.
     */
    private List<Contact> mPersonChoise = new ArrayList<Contact>();

    private ContactLoader.OnContactLoadFinishedListener mOnContactLoadFinishedListener;
    private ContactListAdapter.OnContactSelectedListener mOnContactSelectedListener;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_contact;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        initActionbar(R.string.system_contact);
        initFields();
    }

    void initFields() {
        mListview = (IndexerHeadersListView) findById(R.id.indexstickylistview);
        vEmptytxt = (TextView) findById(R.id.internalEmpty);
        vProgressContainer = (View) findById(R.id.progressContainer);
        mSearchEditView = (EditText) findById(R.id.searchView);
        mAdapter = new ContactListAdapter(getActivity(), new ContactListAdapter.ChoisePersonDataSource() {
            @Override
            public List<Contact> getChoisePersonList() {
                return mPersonChoise;
            }
        });
        // Registers whatever listener is stored now, which may be null.
        // setOnContactSelectedListener registers again once the adapter exists, so the listener
        // works whether it is set before or after the views are built.
        mAdapter.registerOnContactSelectedListener(mOnContactSelectedListener);
        mListview.setAdapter(mAdapter);
        mListview.setFastScrollEnabled(true);

        mListview.setInSearchMode(true);
        mSearchEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every edit with the whole current text, not just the changed
                // characters.
                mAdapter.filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Before initFields runs, the listener is only stored and is picked up when the adapter is
     * built; after that, it is also registered on the adapter at once.
     */
    public void setOnContactSelectedListener(ContactListAdapter.OnContactSelectedListener listener) {
        mOnContactSelectedListener = listener;
        if (mAdapter != null) {
            mAdapter.registerOnContactSelectedListener(listener);
        }
    }

    /**
     * Only loaders created after this call receive the listener, because onCreateLoader reads this
     * field when it builds each loader.
     */
    public void setOnContactLoadFinishedListener(ContactLoader.OnContactLoadFinishedListener listener) {
        mOnContactLoadFinishedListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRoster();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void updateRoster() {
        // restartLoader drops any existing loader with id 0 and builds a new one through
        // onCreateLoader, so each call starts a fresh load.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
        ContactLoader loader = new ContactLoader(getActivity());
        loader.registerOnContactLoadFinishedListener(mOnContactLoadFinishedListener);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> result) {
        vProgressContainer.setVisibility(View.GONE);
        mAdapter.swapData(result);
        mAdapter.notifyDataSetChanged();

        // An empty result shows the empty text and keeps the list in search mode, as initFields
        // set it; any contacts hide the text and turn search mode off.
        if (result.size() == 0) {
            vEmptytxt.setVisibility(View.VISIBLE);
            mListview.setInSearchMode(true);
        } else {
            vEmptytxt.setVisibility(View.GONE);
            mListview.setInSearchMode(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Contact>> loader) {
        // Clears the adapter's data and turns fast scroll off; onLoadFinished does not turn fast
        // scroll back on.
        mAdapter.swapData(null);
        mListview.setFastScrollEnabled(false);
        mAdapter.notifyDataSetChanged();
    }

    public EditText getSearchView() {
        return mSearchEditView;
    }
}
