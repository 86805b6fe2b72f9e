/*
 * Contract for a wheel's item source: it reports the item count, builds a View for each index or
 * an empty slot, and registers data-set observers.
 */
package com.welvilin.welvilin.ui.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {


	int getItemsCount();


	View getItem(int index, View convertView, ViewGroup parent);


	View getEmptyItem(View convertView, ViewGroup parent);

 
	void registerDataSetObserver(DataSetObserver observer);


	void unregisterDataSetObserver(DataSetObserver observer);

}
