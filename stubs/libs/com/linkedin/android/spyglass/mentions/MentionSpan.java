// Stand-in for spyglass's MentionSpan: marks a mention's text in the editor and draws it in colour.
package com.linkedin.android.spyglass.mentions;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

import editor.mentions.MentionToken;

/**
 * A CharacterStyle, unlike spyglass's ClickableSpan, so taps on a mention do nothing.
 */
public class MentionSpan extends CharacterStyle {
    private final MentionToken mention;
    private final MentionSpanConfig config;
    public boolean selected;

    public MentionSpan(MentionToken mention, MentionSpanConfig config) {
        this.mention = mention;
        this.config = config;
    }

    public MentionToken getMention() {
        return mention;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(selected ? config.selectedTextColor : config.textColor);
        paint.bgColor = selected ? config.selectedBackgroundColor : 0;
    }
}
