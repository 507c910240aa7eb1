package app.posts;

/**
 * Uploads a post's pictures when it is sent, the same way as other files.
 */
public class ImageUploader extends AttachmentUploader {
}
