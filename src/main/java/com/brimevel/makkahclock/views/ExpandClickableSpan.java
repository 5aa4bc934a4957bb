/*
 * Handles clicks on the More/Less link. It restores the full text kept in the view's tag, then
 * rebuilds the link in the opposite mode: a viewMore span expands the text with a "Less" link,
 * otherwise it collapses to five lines with "More".
 */
package com.brimevel.makkahclock.views;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

final class ExpandClickableSpan extends ClickableSpan {

    final TextView tv;
    final boolean viewMore;

    ExpandClickableSpan(TextView tv, boolean viewMore) {
        this.tv = tv;
        this.viewMore = viewMore;
    }

    @Override
    public void onClick(View widget) {
        tv.setLayoutParams(tv.getLayoutParams());
        // The tag must hold the full text; a null tag would throw here.
        tv.setText(tv.getTag().toString(),
                TextView.BufferType.SPANNABLE);
        tv.invalidate();

        // toggle between the collapsed and the expanded form
        if (viewMore){
            ShowMoreTextView.makeTextViewResizable(tv, -1, "Less", false);
        }else {
            ShowMoreTextView.makeTextViewResizable(tv, 5, "More", true);
        }


    }
}
