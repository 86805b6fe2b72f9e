/*
 * Shows the account switch layout with a back button and a title in its action bar, and sets up
 * nothing else.
 */
package com.welvilin.welvilin.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.welvilin.welvilin.R;

public class AccountSwitchFragment extends BaseFragment {

	@Override
	protected int getViewLayout() {
		return R.layout.fragment_account_switch;
	}

	@Override
	protected void afterCreate(View root, Bundle savedInstanceState) {
		initActionbar("切换账户");
		initFields();
	}

	void initFields() {

	}
}
