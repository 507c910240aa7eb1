/*
 * Shows the announcement visibility option as already selected and colors its title through Theme.
 * Tapping the confirm button passes "ANNOUNCEMENT" to the hosting activity, which must be a
 * GroupVisibilityActivity, or the cast in onClick throws ClassCastException.
 */
package app.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import zalnovel.model.Theme;
import zalnovel.ui.activity.GroupVisibilityActivity;
import zalnovel.zema.R;

public class AnnouncementVisibilityFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(final View v) {
        ((GroupVisibilityActivity) getActivity()).selectVisibility("ANNOUNCEMENT");
    }

    @NonNull
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // The indicator is selected on every inflate; no state of the fragment or its arguments
        // decides it.
        final View view = inflater.inflate(R.layout.fragment_annoucement_visibility, container, false);

        // Exibe o item como selecionado
        view.findViewById(R.id.visibility_indicator).setSelected(true);
        // Botão de confirmar ação
        view.findViewById(R.id.confirm_button).setOnClickListener(this);

        Theme.applyTextColor((TextView) view.findViewById(R.id.visibility_title), "primario");

        return view;
    }
}
