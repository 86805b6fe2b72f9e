/*
 * Shows the one-key quote screen: it titles the action bar from a string resource and adds nothing
 * else, since initFields has no body.
 */
package com.welvilin.welvilin.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.welvilin.welvilin.R;

public class DreamOneKeyQuoteFragment extends BaseFragment{

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_dream_onekey_quote;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        initActionbar(R.string.onekey_quote);
        initFields();
    }

    void initFields(){

    }
}
