/*
 * Builds two children in code: a single-line input with a search icon, and a clear button shown
 * only while there is text. Each text change and each search action from the keyboard go to one
 * SearchViewListener. Callers can add further TextWatchers next to the internal one.
 */
package com.welvilin.welvilin.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search box: an input with a clear button. Each text change asks the listener to refresh its
 * auto-complete, and the keyboard's search/enter key runs the search.
 */
public class SearchView extends LinearLayout {

    private EditText mEtInput;
    private ImageView mIvDelete;
    private SearchViewListener mListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mEtInput = new EditText(context);
        mEtInput.setSingleLine(true);
        // Gives the keyboard a search action, which arrives in onEditorAction as
        // IME_ACTION_SEARCH.
        mEtInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEtInput.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
        // Width 0 with weight 1 gives the input all the width the clear button leaves.
        addView(mEtInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mIvDelete = new ImageView(context);
        mIvDelete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mIvDelete.setVisibility(View.GONE);
        addView(mIvDelete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mIvDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs onTextChanged, which hides this button and sends the empty text to
                // onRefreshAutoComplete.
                mEtInput.setText("");
            }
        });
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also runs for text set from code, not only for typing.
                mIvDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (mListener != null) {
                    mListener.onRefreshAutoComplete(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For a hardware enter key only ACTION_DOWN counts, so one press searches once,
                // not on both down and up.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (mListener != null) {
                        mListener.onSearch(mEtInput.getText().toString());
                    }
                    // The action is reported handled even when no listener is set.
                    return true;
                }
                return false;
            }
        });
    }

    public void setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
    }

    public void setSearchInputHint(String hint) {
        mEtInput.setHint(hint);
    }

    public void setTextChangedListener(TextWatcher watcher) {
        // The watcher is added beside the internal one rather than replacing it, so the clear
        // button and the listener keep working.
        mEtInput.addTextChangedListener(watcher);
    }

    public interface SearchViewListener {
        /** Called with the current text on every change. */
        void onRefreshAutoComplete(String text);

        /** Called with the current text when the user starts the search. */
        void onSearch(String text);
    }
}
