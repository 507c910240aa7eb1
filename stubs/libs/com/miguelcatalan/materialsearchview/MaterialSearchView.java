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

    /** e() when the search shows, l() when it closes. */
    public interface d_2 {
        void e();

        void l();
    }

    /** h() when it closes holding a query, d() on a submit, k() when the query is cleared. */
    public interface a_2 {
        void h();

        void d();

        void k();
    }

    private final EditText input;
    private OnQueryTextListener queryListener;
    private d_2 viewListener;
    private a_2 queryClosedListener;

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
            queryClosedListener.k();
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
        input.setText(query);
        input.setSelection(input.length());
    }

    public void showSearch() {
        if (!isSearchOpen()) {
            setVisibility(VISIBLE);
            input.requestFocus();
            viewListener.e();
        }
    }

    public void closeSearch() {
        if (isSearchOpen()) {
            boolean hadQuery = input.length() > 0;
            input.setText(null);
            setVisibility(GONE);
            if (hadQuery) {
                queryClosedListener.h();
            }
            viewListener.l();
        }
    }

    /** A listener that does not take the query closes the search. */
    private void submit() {
        queryClosedListener.d();
        if (!queryListener.onQueryTextSubmit(getQuery())) {
            closeSearch();
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryListener = listener;
    }

    public void setOnSearchViewListener(d_2 listener) {
        viewListener = listener;
    }

    public void setOnQueryClosedListener(a_2 listener) {
        queryClosedListener = listener;
    }
}
