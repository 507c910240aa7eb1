/*
 * ActiveAndroid query for attachment rows whose post column equals the given local post id.
 */
package app.posts;

import com.activeandroid.query.Select;

import java.util.List;

import zalnovel.model.Attachment;

/**
 * The stored attachments of a post.
 */
public final class AttachmentStore {

    public static List<Attachment> findByPostId(Long postId) {
        return new Select().from(Attachment.class).where("post = ?", postId).execute();
    }
}
