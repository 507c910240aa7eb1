// Stand-in for spyglass's mentionable: a user that can be mentioned in the editor.
package b.f.a.a.c;

public class b_2 {
    private final String name;
    private final int id;

    /** The photo is not shown here. */
    public b_2(String name, String photo, int id) {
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
