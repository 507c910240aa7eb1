/*
 * Keeps server posts in the local Posts table. Most fields come from JSON and map to columns,
 * while local-only columns hold the formatted text, an unsent edit, the sync status, the feed type
 * and the network id. save stores the link card and the author before the post row, because their
 * columns hold row ids. Attachments and file links are not columns: findByRemoteId loads
 * attachments through their post column, and getImages filters them.
 */
package zalnovel.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A post (a server activity), kept locally; attachments and file links point back here.
 */
@Table(name = "Posts")
public class Post extends Model {

	/**
	 * The server id, stored under actionId, which is the column findByRemoteId queries.
	 */
	@JsonProperty("id") @Column(name = "actionId") private int remoteId;
	@JsonProperty("body") @Column(name = "content") private String content;
	@Column(name = "formattedText") private String formattedText;
	@JsonProperty("type") @Column(name = "type") private String type;
	@JsonProperty("create_at") @Column(name = "date") private Date date;
	@JsonProperty("author") @Column(name = "author") private User author;
	@JsonProperty("group_id") @Column(name = "groupId") private int groupId;
	/**
	 * groupId and group are separate fields; setting one does not change the other.
	 */
	@JsonProperty("group") @Column(name = "targetGroup") private GroupDefault group;
	/**
	 * These self-references are stored as the row ids of other Posts.
	 */
	@JsonProperty("shared_activity") @Column(name = "sharedPost") private Post sharedPost;
	@JsonProperty("parent") @Column(name = "parent") private Post parent;
	@JsonProperty("share_count") @Column(name = "shareCount") private int shareCount;
	@JsonProperty("comment_count") @Column(name = "commentCount") private int commentCount;
	@JsonProperty("update_count") @Column(name = "updateCount") private int updateCount;
	@JsonProperty("like_count") @Column(name = "likeCount") private int likeCount;
	// liked by the current user, pinned in its group
	@JsonProperty("liked") @Column(name = "liked") private boolean liked;
	@JsonProperty("pinned") @Column(name = "pinned") private boolean pinned;
	@JsonProperty("link") @Column(name = "resolvedLink") private ResolvedLink resolvedLink;
	// edited text still waiting for the server
	@Column(name = "pendingEdit") private String pendingEdit;
	@Column(name = "syncStatus") private int syncStatus;
	@Column(name = "feedType") private String feedType;
	// id (base URL) of the network the post belongs to
	@Column(name = "network") private String network;
	/**
	 * Not columns, so only JSON or findByRemoteId fill them, and save does not store them.
	 */
	@JsonProperty("attachments") private List<Attachment> attachments = new ArrayList<>();
	@JsonProperty("file_links") private List<FileLink> fileLinks = new ArrayList<>();

	// the newest row with this remote id, or null
	public static Post findByRemoteId(int remoteId, boolean withAttachments) {
		// Ordering by _id descending makes executeSingle return the newest stored copy when
		// several rows share this remote id.
		Post post = new Select().from(Post.class).where("actionId = ?", remoteId).orderBy("_id DESC").executeSingle();
		if (post != null && withAttachments)
			post.attachments = new Select().from(Attachment.class).where("post = ?", post.getId()).execute();
		return post;
	}

	// the link card and the author are rows of their own, stored first (one row per user)
	@Override
	public Long save() {
		// Saved first so the link card has a row id for the resolvedLink column.
		if (resolvedLink != null)
			resolvedLink.save();
		// An author that already has a row id is used as it is.
		if (author != null && author.getId() == null) {
			// Reuses any stored user with the same remoteId, so repeated posts by one author share
			// a single Users row; if no such user exists, the author gets a new row.
			User stored = new Select().from(User.class).where("remoteId = ?", author.getRemoteId()).executeSingle();
			if (stored == null)
				author.save();
			else
				author = stored;
		}
		return super.save();
	}

	public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Reads the same field as getContent.
	 */
	public String getText() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFormattedText(String formattedText) {
		this.formattedText = formattedText;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public User getAuthor() {
		return author;
	}

	public void setAuthor(User author) {
		this.author = author;
	}

	public GroupDefault getGroup() {
		return group;
	}

	public void setGroup(GroupDefault group) {
		this.group = group;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public Post getSharedPost() {
		return sharedPost;
	}

	public void setSharedPost(Post sharedPost) {
		this.sharedPost = sharedPost;
	}

	public Post getParent() {
		return parent;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public void setResolvedLink(ResolvedLink resolvedLink) {
		this.resolvedLink = resolvedLink;
	}

	public String getPendingEdit() {
		return pendingEdit;
	}

	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public void setNetwork(Network network) {
		// Stores only the network's id; passing null clears it.
		this.network = network == null ? null : network.getId();
	}

	public List<Attachment> getAttachmentList() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	/**
	 * Example: attachments with mime types image/png and application/pdf give a one-item list; no
	 * attachments give an empty list.
	 */
	public List<Attachment> getImages() {
		List<Attachment> images = new ArrayList<>();
		for (Attachment attachment : attachments)
			if (attachment.isImage())
				images.add(attachment);
		return images;
	}

	public List<FileLink> getFileLinks() {
		return fileLinks;
	}
}
