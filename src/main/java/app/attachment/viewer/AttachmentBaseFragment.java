package app.attachment.viewer;

import androidx.fragment.app.Fragment;

/**
 * Base of the attachment viewers; each takes its attachment from the arguments newInstance sets.
 */
public abstract class AttachmentBaseFragment extends Fragment {
}
