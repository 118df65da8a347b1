/*
 * Builds one styled segment of a TextView's text through chained calls and then appends it. text
 * sets the segment and resets the range to all of it, and offset moves the start. Each style
 * method adds a span over that range, and apply appends the segment to the TextView. text must be
 * called before any style method or apply, since they all work on the SpannableString it creates.
 */
package com.gv.djc.dispatch;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class SpanTextBuilder {
    protected SpannableString spannable;
    protected TextView textView;
    protected int start;
    protected int end;

    public SpanTextBuilder(TextView textView){
        this.textView = textView;
    }

    public SpannableString getSpannable() {
        return spannable;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Appends rather than replaces, so several text-then-apply rounds build one line from many
     * segments. LinkMovementMethod makes URL spans respond to taps, and the transparent highlight
     * color keeps a tapped link from being tinted.
     */
    public void apply(){
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.append(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Moves only start; end stays at the text length. For example, "hello" with offset(2) styles
     * "llo". text() resets start, so an offset applies only to the current text.
     */
    public SpanTextBuilder offset(int offset){
        start += offset;
        return this;
    }

    public SpanTextBuilder url(String url){
        URLSpan urlSpan = new URLSpan(url);

        addSpan(urlSpan);

        return this;
    }

    /**
     * Each call starts a fresh segment, and spans from the previous one are not carried over.
     */
    public SpanTextBuilder text(String text) {
        spannable  = new SpannableString(text);
        start = 0;
        end = text.length();
        return this;
    }

    public SpanTextBuilder backgroundColor(int backgroundColor){
        BackgroundColorSpan span = new BackgroundColorSpan(backgroundColor);
        addSpan(span);
        return this;
    }

    public SpanTextBuilder foregroundColor(int foregroundColor){
        ForegroundColorSpan span = new ForegroundColorSpan(foregroundColor);
        addSpan(span);
        return this;
    }

    public SpanTextBuilder absoluteSize(int size){
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(size);
        addSpan(span);
        return this;
    }

    public SpanTextBuilder strikethrough(){
        StrikethroughSpan span = new StrikethroughSpan();
        addSpan(span);
        return this;
    }

    public SpanTextBuilder underline(){
        UnderlineSpan span = new UnderlineSpan();
        addSpan(span);
        return this;
    }

    /**
     * An ImageSpan can draw the drawable only after it has bounds, so its intrinsic size is used.
     * The image is drawn in place of the characters in the range, aligned to the baseline.
     */
    public SpanTextBuilder image(Drawable drawable){
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        addSpan(span);
        return this;
    }

    protected void setSpan(Object what, int start, int end, int flags){
        spannable.setSpan(what, start, end, flags);
    }

    /**
     * Every span covers start to end with EXCLUSIVE_EXCLUSIVE, so text later inserted at either
     * edge does not take the style.
     */
    protected void addSpan(Object what){
        setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
