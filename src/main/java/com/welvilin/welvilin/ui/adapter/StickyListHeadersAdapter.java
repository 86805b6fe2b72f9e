package com.welvilin.welvilin.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter implementation that must be implemented in order to use with a {@link StickyListHeadersListView}.
 *
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * The view that will be used as the header for the list item at the given position, e.g. a TextView with the
     * headline.
     *
     * @param position    The position index of the list item
     * @param convertView The view to reused
     * @param parent      The parent view group to attach to
     * @return The view to be used as the header of the list item
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Get a header ID for the list item at the specified position. List items with the same header ID will be grouped
     * together.
     *
     * @param position The position index of the list item
     * @return The header ID for the list item
     */
    long getHeaderId(int position);

}
