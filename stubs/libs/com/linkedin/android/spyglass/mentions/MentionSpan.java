// Stand-in for spyglass's MentionSpan: marks a mention's text in the editor and draws it in colour.
package com.linkedin.android.spyglass.mentions;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

import b.f.a.a.a.c_2;
import b.f.a.a.c.b_2;

public class MentionSpan extends CharacterStyle {
    private final b_2 mention;
    private final c_2 config;
    public boolean selected;

    public MentionSpan(b_2 mention, c_2 config) {
        this.mention = mention;
        this.config = config;
    }

    public b_2 getMention() {
        return mention;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(selected ? config.selectedTextColor : config.textColor);
        paint.bgColor = selected ? config.selectedBackgroundColor : 0;
    }
}
