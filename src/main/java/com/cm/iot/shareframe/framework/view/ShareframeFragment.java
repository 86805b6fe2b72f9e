/*
 * Base fragment that inflates the subclass layout and hands the root to afterCreate once the host
 * activity exists. It registers EventBus receivers between onStart and onStop through a
 * PageDelegate. Command posting goes to the same delegate.
 */
package com.cm.iot.shareframe.framework.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.iot.shareframe.framework.command.Command;
import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RetrieveDataCommand;

import java.util.Map;

public abstract class ShareframeFragment extends Fragment {

    private PageDelegate mPageDelegate = new PageDelegate(this);

    /**
     * Set in onCreateView; it is null before that runs.
     */
    protected LayoutInflater mInflater;

    protected View           mRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The layout is inflated without a parent; the fragment manager attaches the returned view
        // to the container.
        mRoot = inflater.inflate(getViewLayout(), null);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        afterCreate(mRoot, savedInstanceState);
    }

    protected abstract int getViewLayout();

    protected abstract void afterCreate(View root, Bundle savedInstanceState);

    /**
     * Returns null before onCreateView. The cast is unchecked, so a wrong type fails where the
     * result is assigned.
     */
    protected <T> T findById(int id) {
        return mRoot == null ? null : (T)mRoot.findViewById(id);
    }

    public <T> void postCommand(Command<T> command, CommandCallback<T> callback) {
        mPageDelegate.postCommand(command, callback);
    }

    public <T> void postCommand(RetrieveDataCommand<T> command, T listener, Map<String, Object> param, boolean forceRefresh) {
        mPageDelegate.postCommand(command, listener, param, forceRefresh);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPageDelegate.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPageDelegate.onStop();
    }

}
