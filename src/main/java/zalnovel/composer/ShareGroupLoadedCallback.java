/*
 * Takes the group found for a share and, when there is one and the composer is still attached,
 * sets it as the publish target by name and id; a null group leaves the target unchanged.
 */
package zalnovel.composer;

import app.posts.GroupRepository;
import zalnovel.model.GroupDefault;

/**
 * Makes the group a share was opened with its publish target, once the group is found.
 */
class ShareGroupLoadedCallback implements GroupRepository.Callback<GroupDefault> {
    private final PostComposerFragment fragment;

    ShareGroupLoadedCallback(PostComposerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(GroupDefault group) {
        if (group != null && fragment.isAdded()) {
            fragment.setPublishTarget(group.getName(), group.getGroupId());
        }
    }
}
