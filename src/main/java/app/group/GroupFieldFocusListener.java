/*
 * Records an analytics event whenever the name or description field of a GroupEditFragment loses
 * focus.
 */
package app.group;

import android.view.View;

import app.util.EventTracker;

class GroupFieldFocusListener implements View.OnFocusChangeListener {

    final GroupEditFragment fragment;

    GroupFieldFocusListener(GroupEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (!hasFocus) {

            // Focus gain and any other view id are ignored; the event carries the field's text at
            // the moment focus leaves.
            if (v.getId() == fragment.nameInputLayout.getId())
                EventTracker.track(v.getContext(), "Alterar nome grupo",
                        "Novo título", fragment.nameInputLayout.getEditText().getText().toString());
            else if (v.getId() == fragment.descriptionInputLayout.getId())
                EventTracker.track(v.getContext(), "Alterar descrição grupo",
                "Nova descrição", fragment.descriptionInputLayout.getEditText().getText().toString());

        }

    }

}
