/*
 * Backs a ListView of one-line comments. setData swaps in a list and refreshes, and getView writes
 * each Comment as "nickname: content" into a recycled or newly inflated row.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Compact comment lines ("nickname: content") under a participant's entry; CommentListAdapter
 * shows the full-size rows.
 */
public class CommentListSimpleAdapter extends BaseAdapter {
	private List<Comment> mCommentList = new ArrayList<Comment>();

	private LayoutInflater mInflater;

	public CommentListSimpleAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<Comment> datas) {
		// Keeps the caller's list itself rather than a copy, so a null argument would fail at the
		// next getCount.
		mCommentList = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id is not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout's root must itself be the TextView, since the whole row is cast to
			// TextView below; with no parent given, the root's layout params are dropped.
			convertView = mInflater.inflate(R.layout.comment_list_simple_item, null);
		}
		Comment comment = mCommentList.get(position);
		((TextView) convertView).setText(
				comment.getCommenter().getNickName() + ": " + comment.getContent());
		return convertView;
	}
}
