/*
 * Gives group fragments null-safe access to their host activity. Each helper acts only when the
 * activity implements GroupHost; otherwise it does nothing or returns null.
 */
package app.group;

import androidx.fragment.app.Fragment;

import zalnovel.model.GroupDefault;

public abstract class GroupFragment extends Fragment {

    /**
     * Asks the host to run its isValid check and returns nothing.
     */
    protected final void validateHost() {

        if (getActivity() instanceof GroupHost)
            ((GroupHost) getActivity()).isValid();

    }

    protected final GroupDefault getHostGroup() {

        if (getActivity() instanceof GroupHost)
            return ((GroupHost) getActivity()).getGroup();

        return null;
    }

    protected final void submitHost() {

        if (getActivity() instanceof GroupHost)
            ((GroupHost) getActivity()).onSubmit();

    }

    // Implemented by the activity hosting these fragments
    public interface GroupHost {

        boolean isValid();

        GroupDefault getGroup();

        void onSubmit();

    }

}
