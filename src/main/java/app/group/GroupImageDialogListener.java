/*
 * Handles the group image picker dialog, tracking one event per choice.
 */
package app.group;

import android.content.DialogInterface;

import app.util.EventTracker;

class GroupImageDialogListener implements DialogInterface.OnClickListener {

    final GroupEditFragment fragment;

    GroupImageDialogListener(GroupEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        EventTracker.track(fragment.getContext(),
                "Alterar imagem grupo");

        // Index 0 opens the camera; any other index opens the gallery.
        if (which != 0)
            fragment.pickImageFromGallery();
        else
            fragment.pickImageFromCamera();

    }

}
