/*
 * Asks the user to confirm deleting a group through three checkboxes. onViewCreated loads the
 * group by the remote id stored in the arguments; bindGroup then fills the texts for announcement
 * or ordinary groups and only then attaches the listeners. Once all three boxes are checked, the
 * remove button is enabled, and a tap shows a non-cancelable progress dialog and hands the group
 * to GroupRepository.removeGroup. dismissProgress is package-private so code outside this class
 * can close the dialog.
 */
package app.group;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.posts.GroupRepository;
import app.util.EventTracker;

import zalnovel.model.GroupDefault;
import zalnovel.zema.R;

public class RemoveGroupFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private TextView headerText;
    private CheckBox firstCheck;
    private CheckBox secondCheck;
    private CheckBox lastCheck;
    private Button removeButton;
    private ProgressDialog progressDialog;

    /**
     * Package-private and not assigned in this class; onClick passes its current value to
     * removeGroup.
     */
    GroupDefault group;

    /**
     * An announcement gets its own title, button and first two check texts; every other type only
     * changes the header, and lastCheck keeps its layout text in both cases.
     */
    final void bindGroup(@NonNull final GroupDefault gd) {

        if (gd.getType().equals("ANNOUNCEMENT")) {

            headerText.setText(getString(R.string.remove_annoucments_sub_title, gd.getName()));
            getActivity().setTitle(R.string.edit_annoucment_remove);
            removeButton.setText(R.string.remove_annoucment_ok);
            firstCheck.setText(R.string.remove_annoucment_first_check);
            secondCheck.setText(R.string.remove_annoucment_second_check);

        } else
            headerText.setText(getString(R.string.remove_group_sub_title, gd.getName()));

        // Until bindGroup runs, toggling a box neither updates the button nor tracks an event.
        firstCheck.setOnCheckedChangeListener(this);
        secondCheck.setOnCheckedChangeListener(this);
        lastCheck.setOnCheckedChangeListener(this);
        removeButton.setOnClickListener(this);

    }

    public static RemoveGroupFragment newInstance(final int remoteId) {

        final Bundle arguments = new Bundle();
        arguments.putInt("zalnovel.extra.removeGroup.REMOTE_ID", remoteId);

        final RemoveGroupFragment fragment = new RemoveGroupFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    final void dismissProgress() {

        if (progressDialog != null)
            progressDialog.dismiss();

    }

    /**
     * The dialog is built once and reused, and it cannot be cancelled by touch or back, so it
     * stays up until dismissProgress is called.
     */
    private void showProgress() {

        if (progressDialog == null) {

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getText(R.string.remove_group_loading_message));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

        }

        progressDialog.show();

    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

        // Recomputed from all three boxes on every change; example: first and second checked
        // leaves it disabled, checking the third enables it, unchecking any one disables it again.
        removeButton.setEnabled(firstCheck.isChecked() && secondCheck.isChecked() && lastCheck.isChecked());

        // Events are tracked only when a box becomes checked, not when it is cleared.
        if (isChecked) {

            switch (buttonView.getId()) {

                case R.id.first_check:
                    EventTracker.track(buttonView.getContext(), "Apagar check 1");
                    break;

                case R.id.second_check:
                    EventTracker.track(buttonView.getContext(), "Apagar check 2");
                    break;

                case R.id.last_check:
                    EventTracker.track(buttonView.getContext(), "Apagar check 3");
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(final View v) {

        // Checks all three boxes again, so the removal starts only when every box is checked.
        if (firstCheck.isChecked() && secondCheck.isChecked() && lastCheck.isChecked()) {

            showProgress();
            EventTracker.track(v.getContext(), "Ação de apagar grupo");

            GroupRepository.removeGroup(getContext(), group, new RemoveGroupCallback(this));

        }

    }

    @NonNull
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_remove_group, container, false);

        headerText = view.findViewById(R.id.header_remove_group);
        firstCheck = view.findViewById(R.id.first_check);
        secondCheck = view.findViewById(R.id.second_check);
        lastCheck = view.findViewById(R.id.last_check);
        removeButton = view.findViewById(R.id.remove_ok);

        return view;
    }

    @Override
    public void onViewCreated(final View v, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The remote id was stored by newInstance under this key; if the arguments lack it, getInt
        // returns 0.
        GroupRepository.loadGroup(getArguments().getInt("zalnovel.extra.removeGroup.REMOTE_ID"), new LoadGroupCallback(this));

    }
}
