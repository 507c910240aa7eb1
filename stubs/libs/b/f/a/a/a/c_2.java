// Stand-in for spyglass's mention span config: the colours of mentions, plain and selected.
package b.f.a.a.a;

import android.graphics.Color;

public class c_2 {
    public int textColor = Color.parseColor("#00a0dc");
    public int selectedTextColor = Color.WHITE;
    public int selectedBackgroundColor = Color.parseColor("#0077b5");

    /** The builder: c() text colour, d() selected text colour, e() selected background. */
    public static class a_2 {
        private final c_2 config = new c_2();

        public a_2 c(int color) {
            config.textColor = color;
            return this;
        }

        public a_2 d(int color) {
            config.selectedTextColor = color;
            return this;
        }

        public a_2 e(int color) {
            config.selectedBackgroundColor = color;
            return this;
        }

        public c_2 a() {
            return config;
        }
    }
}
