/*
 * Turns activity JSON into Post objects. parsePosts reads the tree and lets Jackson map each item.
 * fillPost then adds what plain mapping cannot give: formatted text, cached author and group rows,
 * and attachment back-links. It does the same for a shared post, one level down.
 */
package app.api.parser;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.posts.GroupRepository;
import app.posts.PostUtils;
import app.posts.UserRepository;
import app.util.JsonMapper;
import zalnovel.model.Attachment;
import zalnovel.model.GroupDefault;
import zalnovel.model.Post;
import zalnovel.model.User;

/**
 * The server's activities as posts: Jackson reads the fields, fillPost joins the rest.
 */
public final class PostParser {

    // A page ({"count", "items"}) or a bare array; a feedType tags, a groupId above 0 places each post
    public static List<Post> parsePosts(Context context, String json, String feedType, int groupId) throws IOException {
        JsonNode root = JsonMapper.get().readTree(json);
        // A page object yields its items node; anything else is iterated as the list itself.
        JsonNode items = root.has("items") ? root.get("items") : root;
        List<Post> posts = new ArrayList<>();
        for (JsonNode node : items) {
            Post post = JsonMapper.get().convertValue(node, Post.class);
            fillPost(context, post, node, true);
            // A null feedType or a groupId of 0 or less keeps what the JSON gave.
            if (feedType != null) {
                post.setFeedType(feedType);
            }
            if (groupId > 0) {
                post.setGroupId(groupId);
            }
            posts.add(post);
        }
        return posts;
    }

    /**
     * Formats the text, swaps author and group for their stored rows, ties the attachments to
     * the post and, with withShared, fills the shared post too.
     */
    public static void fillPost(Context context, Post post, JsonNode node, boolean withShared) {
        post.setFormattedText(PostUtils.formatPostText(context, post.getText()));
        if (post.getAuthor() != null) {
            // A cached user replaces the parsed author; with none cached, the parsed author stays.
            User author = UserRepository.getCachedUser(context, post.getAuthor().getRemoteId());
            if (author != null) {
                post.setAuthor(author);
            }
        }
        // path never returns null, so a missing group_id falls back to the parsed group's id, or
        // 0; with no group_id and group 7, the result is 7.
        int groupId = node.path("group_id").asInt(post.getGroup() == null ? 0 : post.getGroup().getGroupId());
        if (groupId > 0) {
            GroupDefault group = GroupRepository.stored(groupId);
            if (group != null) {
                post.setGroup(group);
            }
            // The id is set even when no stored group is found.
            post.setGroupId(groupId);
        }
        for (Attachment attachment : post.getAttachmentList()) {
            attachment.setPost(post);
        }
        if (withShared && post.getSharedPost() != null) {
            // Passing false stops the recursion after one level; the shared post reads its own
            // node, or a missing node when there is none.
            fillPost(context, post.getSharedPost(), node.path("shared_activity"), false);
        }
    }
}
