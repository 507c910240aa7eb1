// Stand-in for materialsearchview's MaterialSearchView: a search bar that opens over the toolbar and reports queries.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /** Search view listener: e() when it is shown, l() when it is closed. */
    public interface d_2 {
        void e();

        void l();
    }

    /** Query listener: h() when the search closes holding a query, d() when a query is submitted, k() when the query is cleared. */
    public interface a_2 {
        void h();

        void d();

        void k();
    }

    private final EditText input;
    private boolean open;
    private OnQueryTextListener queryListener;
    private d_2 viewListener;
    private a_2 queryClosedListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        ImageButton back = new ImageButton(context);
        back.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        back.setOnClickListener(v -> closeSearch());
        input = new EditText(context);
        input.setSingleLine();
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            return true;
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryListener != null) {
                    queryListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ImageButton clear = new ImageButton(context);
        clear.setImageResource(androidx.appcompat.R.drawable.abc_ic_clear_material);
        clear.setOnClickListener(v -> {
            input.setText(null);
            if (queryClosedListener != null) {
                queryClosedListener.k();
            }
        });
        bar.addView(back);
        bar.addView(input, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(clear);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /** Clicking the item opens the search. */
    public void setMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(i -> {
            showSearch();
            return true;
        });
    }

    public boolean isSearchOpen() {
        return open;
    }

    public String getQuery() {
        return input.getText().toString();
    }

    /** Sets the query text, and submits it when submit is true. */
    public void setQuery(String query, boolean submit) {
        input.setText(query);
        input.setSelection(input.length());
        if (submit) {
            submit();
        }
    }

    public void showSearch() {
        if (open) {
            return;
        }
        open = true;
        setVisibility(VISIBLE);
        input.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(input, 0);
        if (viewListener != null) {
            viewListener.e();
        }
    }

    /** Closes the search and clears its query. */
    public void closeSearch() {
        if (!open) {
            return;
        }
        open = false;
        boolean hadQuery = input.length() > 0;
        input.setText(null);
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(input.getWindowToken(), 0);
        setVisibility(GONE);
        if (hadQuery && queryClosedListener != null) {
            queryClosedListener.h();
        }
        if (viewListener != null) {
            viewListener.l();
        }
    }

    /** A listener that does not take the query closes the search. */
    private void submit() {
        String query = getQuery();
        if (queryClosedListener != null) {
            queryClosedListener.d();
        }
        if (queryListener == null || !queryListener.onQueryTextSubmit(query)) {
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
