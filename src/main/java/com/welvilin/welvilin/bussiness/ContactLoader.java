/*
 * Asynchronous loader that builds the contact list off the main thread and caches it for
 * redelivery. loadInBackground queries contacts through ContactCursorAdapter, gives the raw list
 * to the registered listener, then sorts it in place by index with a locale collator.
 * onStartLoading resends the cached list and reloads when the content changed or nothing is cached
 * yet.
 */
package com.welvilin.welvilin.bussiness;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.welvilin.welvilin.model.Contact;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人信息加载器。
 * 
 */
public class ContactLoader extends AsyncTaskLoader<List<Contact>> {

	private List<Contact> mPeople;
	private Context mContext;

	/**
	 * Contacts with an empty index sort before all others, and the rest are compared with the
	 * default-locale Collator. For example, an empty index against "B" gives 0 - 1 = -1, and two
	 * empty indexes tie at 0.
	 */
	public static final Comparator<Contact> ROSTER_COMPARATOR = new Comparator<Contact>() {

		@Override
		public int compare(Contact lhs, Contact rhs) {
			if (TextUtils.isEmpty(lhs.getIndex())
					|| TextUtils.isEmpty(rhs.getIndex())) {
				// Contacts without an index come first, as the "#" section does.
				return (TextUtils.isEmpty(lhs.getIndex()) ? 0 : 1) - (TextUtils.isEmpty(rhs.getIndex()) ? 0 : 1);
			}
			Collator c = Collator.getInstance();
			return c.compare(lhs.getIndex(), rhs.getIndex());
		}
	};

	private OnContactLoadFinishedListener mOnContactLoadFinishedListener;

	public ContactLoader(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public List<Contact> loadInBackground() {
		ContactCursorAdapter adapter = new ContactCursorAdapter(mContext);
		List<Contact> people = adapter.queryRosterCard();
		if (people == null) {
			people = new ArrayList<Contact>();
		}
		
		// The listener runs on the loader's background thread and gets the list before sorting, so
		// at that moment it sees provider order; it holds the same list object that is sorted
		// next.
		if (mOnContactLoadFinishedListener != null) {
			mOnContactLoadFinishedListener.onResult(people);
		}

		Collections.sort(people, ROSTER_COMPARATOR);
		return people;
	}

	@Override
	public void deliverResult(List<Contact> rosters) {
		if (isReset()) {
			if (rosters != null) {
				onReleaseResources(rosters);
			}
		}
		// The result is cached here so onStartLoading can redeliver it without a new query.
		mPeople = rosters;

		if (isStarted()) {
			super.deliverResult(rosters);
		}

		if (rosters != null) {
			onReleaseResources(rosters);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		if (mPeople != null) {
			deliverResult(mPeople);
		}
		if (takeContentChanged() || mPeople == null) {
			forceLoad();
		}
	}

	protected void onReleaseResources(List<Contact> apps) {
		// For a simple List<> there is nothing to do. For something
		// like a Cursor, we would close it here.
	}

	public void registerOnContactLoadFinishedListener(
			OnContactLoadFinishedListener listener) {
		mOnContactLoadFinishedListener = listener;
	}

	/**
	 * 当联系人信息加载完成的时候调用，返回加载到的联系人信息。
	 */
	public interface OnContactLoadFinishedListener {
		public void onResult(List<Contact> contacts);
	}
}
