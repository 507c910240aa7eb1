/*
 * Bottom sheet listing the camera and the gallery; a tap reports the choice to the listener passed
 * to show.
 */
package app.feature.composer.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import zalnovel.zema.R;

/**
 * Asks where a new photo comes from: the camera (menu id 0) or the gallery.
 */
public class PhotoSourceSheet extends BottomSheetDialogFragment {

    /**
     * Set only by show; the sheet has no other way to reach its caller.
     */
    private Listener listener;

    public interface Listener {
        void onGallerySelected();

        // Menu id 0 is the camera; other ids pass a picture's file path
        void onPhotoSourceSelected(int menuId, String path);
    }

    /**
     * The static show is how to open the sheet, since it sets the listener before display.
     */
    public static void show(FragmentManager manager, Listener listener) {
        PhotoSourceSheet sheet = new PhotoSourceSheet();
        sheet.listener = listener;
        sheet.show(manager, PhotoSourceSheet.class.getSimpleName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        // The camera string comes first, so position 0 is the camera in the click handler below.
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.photo_source_camera), getString(R.string.photo_source_gallery)}));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                // The camera choice passes menu id 0 and no path; any other row is the gallery.
                listener.onPhotoSourceSelected(0, null);
            } else {
                listener.onGallerySelected();
            }
        });
        return list;
    }
}
