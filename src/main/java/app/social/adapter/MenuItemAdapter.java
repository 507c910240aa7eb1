/*
 * Shows each MenuEntry as a single-line platform list row, replacing the row text with the entry's
 * title resource and putting its icon resource at the start of the row.
 */
package app.social.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import zalnovel.model.MenuEntry;

/**
 * The profile menu's rows: each entry's icon before its title.
 */
public class MenuItemAdapter extends ArrayAdapter<MenuEntry> {

    public MenuItemAdapter(Context context, List<MenuEntry> entries) {
        super(context, android.R.layout.simple_list_item_1, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        MenuEntry entry = getItem(position);
        view.setText(entry.getTitleRes());
        // The zeros leave the top, right and bottom edges without drawables.
        view.setCompoundDrawablesWithIntrinsicBounds(entry.getIconRes(), 0, 0, 0);
        // The gap between icon and title reuses the row's left padding, so the icon sits as far
        // from the text as from the edge.
        view.setCompoundDrawablePadding(view.getPaddingLeft());
        return view;
    }
}
