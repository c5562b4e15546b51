package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialSearchView, which no registry serves: only the members that the app calls.
 * A search field laid over the toolbar, opened by its menu item, with the suggestions that start
 * with the typed text below it; the keyboard's search action or a tap on a suggestion submits.
 */
public class MaterialSearchView extends FrameLayout {
    private final EditText mSearchText;
    private final ListView mSuggestionsList;
    private String[] mSuggestions = new String[0];
    private boolean mEllipsize;
    private boolean mIsSearchOpen;
    private OnQueryTextListener mOnQueryTextListener;
    private SearchViewListener mSearchViewListener;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSearchText = new EditText(context);
        mSearchText.setSingleLine(true);
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.setBackgroundColor(0xFFFFFFFF);
        mSuggestionsList = new ListView(context);
        mSuggestionsList.setBackgroundColor(0xFFFFFFFF);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(mSearchText);
        column.addView(mSuggestionsList);
        addView(column);
        setVisibility(GONE);

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit(mSearchText.getText().toString());
                return true;
            }
        });
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showSuggestions();
                if (mOnQueryTextListener != null) {
                    mOnQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSuggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                submit((String) parent.getItemAtPosition(position));
            }
        });
    }

    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public void setHint(CharSequence hint) {
        mSearchText.setHint(hint);
    }

    public void setEllipsize(boolean ellipsize) {
        mEllipsize = ellipsize;
    }

    public void setSuggestions(String[] suggestions) {
        mSuggestions = suggestions;
        showSuggestions();
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        mSearchViewListener = listener;
    }

    public boolean isSearchOpen() {
        return mIsSearchOpen;
    }

    public void showSearch() {
        mSearchText.setText("");
        setVisibility(VISIBLE);
        mSearchText.requestFocus();
        mIsSearchOpen = true;
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!mIsSearchOpen) {
            return;
        }
        mSearchText.setText("");
        setVisibility(GONE);
        mIsSearchOpen = false;
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewClosed();
        }
    }

    /**
     * A listener that does not handle the query leaves the search to close.
     */
    private void submit(String query) {
        if (mOnQueryTextListener == null || !mOnQueryTextListener.onQueryTextSubmit(query)) {
            closeSearch();
        }
    }

    private void showSuggestions() {
        String typed = mSearchText.getText().toString().toUpperCase();
        List<String> matches = new ArrayList<>();
        for (String suggestion : mSuggestions) {
            if (suggestion.toUpperCase().startsWith(typed)) {
                matches.add(suggestion);
            }
        }
        mSuggestionsList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, matches) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setSingleLine(mEllipsize);
                row.setEllipsize(mEllipsize ? TextUtils.TruncateAt.END : null);
                return row;
            }
        });
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }
}
