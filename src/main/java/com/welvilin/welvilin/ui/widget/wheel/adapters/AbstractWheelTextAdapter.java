package com.welvilin.welvilin.ui.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centred text lines: getItemText(index) followed by getlable().
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item text colour and size (sp) */
	private static final int TEXT_COLOR = 0xFF585858;
	private static final int TEXT_SIZE = 20;

	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	/**
	 * Returns the unit shown after each item's text, such as "年".
	 */
	public String getlable() {
		return "";
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = (TextView) getEmptyItem(convertView, parent);
		view.setText(getItemText(index) + getlable());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		if (view != convertView) {
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(TEXT_COLOR);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
			view.setPadding(0, padding, 0, padding);
		}
		view.setText("");
		return view;
	}

	// The items never change once the adapter is built, so there is nothing to report to observers.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
