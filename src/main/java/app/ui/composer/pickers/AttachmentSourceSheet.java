/*
 * Shows a bottom sheet with two choices of where an attachment comes from and passes the tapped
 * choice's view id, with the sheet itself, to the listener given to newInstance.
 */
package app.ui.composer.pickers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import zalnovel.zema.R;

/**
 * Asks where the file to attach comes from: the phone or Drive.
 */
public class AttachmentSourceSheet extends BottomSheetDialogFragment {

    /**
     * Held only in this field; nothing puts it in the fragment's arguments.
     */
    private Listener listener;

    public static AttachmentSourceSheet newInstance(Listener listener) {
        AttachmentSourceSheet sheet = new AttachmentSourceSheet();
        sheet.listener = listener;
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_attachment_source, container, false);
        // Both options share one listener and are told apart by view id; the sheet does not
        // dismiss itself, so the listener receives it for that.
        View.OnClickListener click = v -> listener.onOptionSelected(v.getId(), this);
        view.findViewById(R.id.pick_from_phone).setOnClickListener(click);
        view.findViewById(R.id.pick_from_drive).setOnClickListener(click);
        return view;
    }

    public interface Listener {
        void onOptionSelected(int optionId, AttachmentSourceSheet dialog);
    }
}
