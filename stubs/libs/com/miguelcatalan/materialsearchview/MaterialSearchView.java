// Stand-in for materialsearchview's MaterialSearchView: a search bar that opens over the toolbar and reports queries.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MaterialSearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    /** Told when the search closes holding a query, on a submit, and when the query is cleared. */
    public interface OnQueryClosedListener {
        void onQueryClosed();

        void onQuerySubmitted();

        void onQueryCleared();
    }

    private final EditText input;
    private OnQueryTextListener queryListener;
    private SearchViewListener viewListener;
    private OnQueryClosedListener queryClosedListener;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context) {
            @Override
            protected void onTextChanged(CharSequence text, int start, int before, int after) {
                if (queryListener != null) { // null while the EditText is built
                    queryListener.onQueryTextChange(text.toString());
                }
            }
        };
        input.setSingleLine();
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            return true;
        });
        ImageButton clear = new ImageButton(context);
        clear.setImageResource(androidx.appcompat.R.drawable.abc_ic_clear_material);
        clear.setOnClickListener(v -> {
            input.setText(null);
            queryClosedListener.onQueryCleared();
        });
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(clear);
        setVisibility(GONE);
    }

    public void setMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(i -> {
            showSearch();
            return true;
        });
    }

    public boolean isSearchOpen() {
        return getVisibility() == VISIBLE;
    }

    public String getQuery() {
        return input.getText().toString();
    }

    /** Types the query (the one caller does not submit it). */
    public void setQuery(String query, boolean submit) {
        // The submit flag is ignored, unlike MaterialSearchView, which submits a non-empty query
        // when the flag is true.
        input.setText(query);
        input.setSelection(input.length());
    }

    public void showSearch() {
        if (!isSearchOpen()) {
            setVisibility(VISIBLE);
            input.requestFocus();
            viewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (isSearchOpen()) {
            boolean hadQuery = input.length() > 0;
            input.setText(null);
            setVisibility(GONE);
            if (hadQuery) {
                queryClosedListener.onQueryClosed();
            }
            viewListener.onSearchViewClosed();
        }
    }

    /** A listener that does not take the query closes the search. */
    private void submit() {
        queryClosedListener.onQuerySubmitted();
        if (!queryListener.onQueryTextSubmit(getQuery())) {
            closeSearch();
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        viewListener = listener;
    }

    public void setOnQueryClosedListener(OnQueryClosedListener listener) {
        queryClosedListener = listener;
    }
}
