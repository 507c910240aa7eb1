package app.api.model;

/**
 * A reply (comment) in a post's reply list.
 */
public abstract class Reply {
}
