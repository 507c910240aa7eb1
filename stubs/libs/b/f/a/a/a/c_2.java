// Stand-in for spyglass's mention span config: the colours of mentions, plain and selected.
package b.f.a.a.a;

import android.graphics.Color;

public class c_2 {
    public final int textColor;
    public final int selectedTextColor;
    public final int selectedBackgroundColor;

    c_2(int textColor, int selectedTextColor, int selectedBackgroundColor) {
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        this.selectedBackgroundColor = selectedBackgroundColor;
    }

    public static class a_2 {
        private int textColor = Color.parseColor("#00a0dc");
        private int selectedTextColor = Color.WHITE;
        private int selectedBackgroundColor = Color.parseColor("#0077b5");

        public a_2 c(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public a_2 d(int selectedTextColor) {
            this.selectedTextColor = selectedTextColor;
            return this;
        }

        public a_2 e(int selectedBackgroundColor) {
            this.selectedBackgroundColor = selectedBackgroundColor;
            return this;
        }

        public c_2 a() {
            return new c_2(textColor, selectedTextColor, selectedBackgroundColor);
        }
    }
}
