/*
 * Trims a TextView to a line limit once its layout is known, then appends " " plus the link word
 * and turns that word into a clickable span. makeTextViewResizable registers it, and it removes
 * itself before doing any work.
 */
package com.brimevel.makkahclock.views;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.ViewTreeObserver;
import android.widget.TextView;

final class ExpandLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TextView tv;
    final String expandText;
    final int maxLine;
    final boolean viewMore;

    ExpandLayoutListener(TextView tv, int maxLine, String expandText, boolean viewMore) {
        this.tv = tv;
        this.maxLine = maxLine;
        this.expandText = expandText;
        this.viewMore = viewMore;
    }

    @Override
    public void onGlobalLayout() {
        String text;
        int lineEndIndex;
        ViewTreeObserver obs = tv.getViewTreeObserver();
        // Removed first because the setText calls below trigger another layout pass that would
        // otherwise run this listener again.
        obs.removeGlobalOnLayoutListener(this);
        // With maxLine 0, only the first line is kept. Cutting expandText.length() - 1 characters
        // from its end leaves room for the " " and the link word.
        if (maxLine == 0) {
            lineEndIndex = tv.getLayout().getLineEnd(0);
            text = tv.getText().subSequence(0,
                    lineEndIndex - expandText.length() + 1)
                    + " " + expandText;
        } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
            // Example: maxLine 5, line five ends at index 300, expandText "More" gives 300 - 4 + 1
            // = 297, so 297 characters are kept before " More".
            lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
            text = tv.getText().subSequence(0,
                    lineEndIndex - expandText.length() + 1) + " "
                    + expandText;
        } else {
            // Reached with maxLine -1 (the expanded form) or when the text has fewer lines than
            // maxLine; the whole laid-out text is kept.
            lineEndIndex = tv.getLayout().getLineEnd(
                    tv.getLayout().getLineCount() - 1);
            text = tv.getText().subSequence(0, lineEndIndex)
                    + " " + expandText;
        }
        tv.setText(text);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // The text stays plain, so its line breaks, brackets and ampersands show as written.
        tv.setText(
                ShowMoreTextView.addClickablePartTextViewResizable(new SpannableString(tv.getText()), tv, lineEndIndex,
                        expandText, viewMore),
                TextView.BufferType.SPANNABLE);
    }
}
