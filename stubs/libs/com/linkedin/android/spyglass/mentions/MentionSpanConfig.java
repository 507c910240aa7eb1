// Stand-in for spyglass's mention span config: the colours of mentions, plain and selected.
package com.linkedin.android.spyglass.mentions;

import android.graphics.Color;

public class MentionSpanConfig {
    public int textColor = Color.parseColor("#00a0dc");
    public int selectedTextColor = Color.WHITE;
    public int selectedBackgroundColor = Color.parseColor("#0077b5");

    public static class Builder {
        private final MentionSpanConfig config = new MentionSpanConfig();

        public Builder setMentionTextColor(int color) {
            config.textColor = color;
            return this;
        }

        public Builder setSelectedMentionTextColor(int color) {
            config.selectedTextColor = color;
            return this;
        }

        public Builder setSelectedMentionTextBackgroundColor(int color) {
            config.selectedBackgroundColor = color;
            return this;
        }

        public MentionSpanConfig build() {
            // Returns one shared config that later setters still change; spyglass builds a new one
            // each call.
            return config;
        }
    }
}
