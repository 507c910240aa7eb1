/*
 * Shows a bottom sheet for choosing what to attach: the camera, the gallery, or a file from the
 * public Downloads folder. The camera and a listed file both go to onSourceSelected, with a null
 * path for the camera; the gallery goes to onPhotoPickRequested. Files are listed newest first,
 * and a row's position indexes the same sorted list to find its path.
 */
package app.ui.composer.pickers;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zalnovel.zema.R;

/**
 * Picks what to attach: a new photo (option 0), a gallery photo, or a downloaded file (option 1).
 */
public class FilePickerSheet extends BottomSheetDialogFragment {

    private Listener listener;

    public static void show(FragmentManager manager, Listener listener) {
        FilePickerSheet sheet = new FilePickerSheet();
        sheet.listener = listener;
        // The tag is the class's simple name.
        sheet.show(manager, FilePickerSheet.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_file_picker, container, false);
        view.findViewById(R.id.file_source_camera).setOnClickListener(v -> listener.onSourceSelected(0, null));
        view.findViewById(R.id.file_source_gallery).setOnClickListener(v -> listener.onPhotoPickRequested());

        // Only regular files are listed, not folders; listFiles returns null when the folder
        // cannot be read.
        File[] found = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles(File::isFile);
        // A null listing becomes an empty list, so the sheet then shows no files.
        List<File> files = found == null ? new ArrayList<>() : Arrays.asList(found);
        // Sorted by modification time, newest first: a file modified at 200 comes before one at
        // 100.
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView list = view.findViewById(R.id.file_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        // Row positions follow the sorted files list, since names was built from it in order.
        list.setOnItemClickListener((parent, item, position, id) -> listener.onSourceSelected(1, files.get(position).getPath()));
        return view;
    }

    public interface Listener {
        void onPhotoPickRequested();

        void onSourceSelected(int optionId, String path);
    }
}
