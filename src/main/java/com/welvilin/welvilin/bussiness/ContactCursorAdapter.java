/*
 * Reads the phone entries from the device contacts provider and turns each row into a Contact.
 * Each contact also gets a pinyin header letter derived from its display name, and rows are
 * returned in provider order, unsorted.
 */
package com.welvilin.welvilin.bussiness;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.welvilin.welvilin.model.Contact;
import com.welvilin.welvilin.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息查询适配器。
 * 
 */
public class ContactCursorAdapter {

	/** The projection for the contacts summary query. */
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER, };

	private Context mContext;

	public ContactCursorAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 查询联系人表中的联系人信息。
	 */
	public List<Contact> queryRosterCard() {
		Uri baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// Querying the phone data table gives one row per phone number, so a contact with two
		// numbers yields two Contact objects with the same id.
		Cursor cursor = mContext.getContentResolver().query(baseUri,
				CONTACTS_SUMMARY_PROJECTION, null, null, null);

		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();

		List<Contact> res = new ArrayList<Contact>();

		int indexId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
		int indexName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		int indexNum = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

		StringBuffer sb = new StringBuffer();
		for (String n : cursor.getColumnNames()) {
			sb.append(n).append(",");
		}

		while (!cursor.isAfterLast()) {

			final Contact person = Contact.createBy(getString(cursor, indexId),
					getString(cursor, indexName), getString(cursor, indexNum));

			String letter = PinyinUtils.getPinyinHeaderString(person.getName());
			person.setLetter(letter);
			res.add(person);
			cursor.moveToNext();
		}

		cursor.close();

		return res;
	}

	/**
	 * A negative index means the column was not found in the cursor; that field then becomes an
	 * empty string instead of a lookup with an invalid index.
	 */
	private String getString(Cursor c, int index) {
		return index < 0 ? "" : c.getString(index);
	}
}
