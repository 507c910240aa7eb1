// Stand-in for the editor's mention: a user that can be mentioned in the editor.
package editor.mentions;

public class MentionToken {
    private final String name;
    private final int id;

    /** The photo is not shown here. */
    public MentionToken(String name, String photo, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /** The suggestion list shows the name. */
    @Override
    public String toString() {
        return name;
    }
}
