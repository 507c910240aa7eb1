/*
 * Shows a user's profile as plain text lines. newInstance flattens the default and profile field
 * maps into "name: value" strings and stores them in the arguments. onViewCreated then lists them
 * with a simple adapter.
 */
package app.feature.composer.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Map;

import zalnovel.model.User;

/**
 * A profile's info page: the default fields, then the profile fields, as "name: value" lines.
 */
public class ProfileInfoFragment extends ListFragment {

    public static ProfileInfoFragment newInstance(User user) {
        ArrayList<String> lines = new ArrayList<>();
        addLines(lines, user.getDefaultFields());
        addLines(lines, user.getProfile());
        return withLines(lines);
    }

    // Before a user is known: no lines
    public static ProfileInfoFragment newEmptyInstance() {
        // An empty list still gives the adapter a non-null list.
        return withLines(new ArrayList<>());
    }

    /**
     * The lines live in the arguments, which the fragment manager keeps across recreation.
     */
    private static ProfileInfoFragment withLines(ArrayList<String> lines) {
        Bundle args = new Bundle();
        args.putStringArrayList("lines", lines);
        ProfileInfoFragment fragment = new ProfileInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null map adds nothing and null values are skipped, so {"city": "Paris", "age": null} gives
     * the single line "city: Paris". Lines follow the map's iteration order.
     */
    private static void addLines(ArrayList<String> lines, @Nullable Map<String, Object> fields) {
        if (fields != null) {
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                if (field.getValue() != null) {
                    lines.add(field.getKey() + ": " + field.getValue());
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                requireArguments().getStringArrayList("lines")));
    }
}
