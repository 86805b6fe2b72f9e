/*
 * Base activity that fixes the creation order and ties EventBus registration to a PageDelegate.
 * Subclasses supply onBaseCreate, afterCreate and pushIntoStack, and post commands through the
 * delegate.
 */
package com.cm.iot.shareframe.framework.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cm.iot.shareframe.framework.command.Command;
import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RetrieveDataCommand;

import java.util.Map;

public abstract class ShareframeActivity extends AppCompatActivity {

    private PageDelegate mPageDelegate = new PageDelegate(this);

    /**
     * Final so that subclasses cannot change the order: events are registered first, then
     * onBaseCreate and afterCreate run, and pushIntoStack runs last.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageDelegate.onStart();
        onBaseCreate(savedInstanceState);
        afterCreate(savedInstanceState);
        pushIntoStack();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mPageDelegate.onStart();
    }

    protected abstract void onBaseCreate(Bundle savedInstanceState);

    protected abstract void pushIntoStack();

    protected abstract void afterCreate(Bundle savedInstanceState);

    /**
     * The cast is unchecked; a mismatched type fails with ClassCastException where the result is
     * assigned.
     */
    protected <T> T findView(int id) {
        return (T)findViewById(id);
    }

    public <T> void postCommand(Command<T> command, CommandCallback<T> callback) {
        mPageDelegate.postCommand(command, callback);
    }

    public <T> void postCommand(RetrieveDataCommand<T> command, T listener, Map<String, Object> param, boolean forceRefresh) {
        mPageDelegate.postCommand(command, listener, param, forceRefresh);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPageDelegate.onStop();
    }

}
