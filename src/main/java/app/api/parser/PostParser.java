package app.api.parser;

import android.content.Context;

import com.activeandroid.query.Select;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.posts.PostUtils;
import app.util.JsonMapper;
import zalnovel.model.Attachment;
import zalnovel.model.GroupDefault;
import zalnovel.model.Post;
import zalnovel.model.User;

/**
 * Turns the server's activities into posts: Jackson reads the fields, fillPost joins what it
 * cannot.
 */
public final class PostParser {

    private PostParser() {
    }

    /**
     * Reads a page ({"count", "items"}) or a bare array. A feedType, when given, tags each post;
     * a groupId above 0 places each post in that group.
     */
    public static List<Post> parsePosts(Context context, String json, String feedType, int groupId) throws IOException {
        JsonNode root = JsonMapper.get().readTree(json);
        JsonNode items = root.has("items") ? root.get("items") : root;
        List<Post> posts = new ArrayList<>();
        for (JsonNode node : items) {
            Post post = JsonMapper.get().convertValue(node, Post.class);
            fillPost(context, post, node, true);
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
     * Formats the text, swaps author and group for their local rows when stored (so a later save
     * points at them), ties the attachments to the post and, with withShared, fills the shared
     * post from its node too (shares never nest further).
     */
    public static void fillPost(Context context, Post post, JsonNode node, boolean withShared) {
        post.setFormattedText(PostUtils.formatPostText(context, post.getText()));
        if (post.getAuthor() != null) {
            User author = new Select().from(User.class).where("remoteId = ?", post.getAuthor().getRemoteId()).executeSingle();
            if (author != null) {
                post.setAuthor(author);
            }
        }
        int groupId = node.path("group_id").asInt(post.getGroup() == null ? 0 : post.getGroup().getGroupId());
        if (groupId > 0) {
            GroupDefault group = new Select().from(GroupDefault.class).where("groupId = ?", groupId).executeSingle();
            if (group != null) {
                post.setGroup(group);
            }
            post.setGroupId(groupId);
        }
        for (Attachment attachment : post.getAttachmentList()) {
            attachment.setPost(post);
        }
        if (withShared && post.getSharedPost() != null) {
            fillPost(context, post.getSharedPost(), node.path("shared_activity"), false);
        }
    }
}
