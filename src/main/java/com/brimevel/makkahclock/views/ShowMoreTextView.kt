/*
 * Shortens a TextView to a set number of lines and appends a clickable label that toggles between
 * the short and full text. makeTextViewResizable waits for the next layout pass, cuts the text at
 * the end of the chosen line and passes the result to addClickablePartTextViewResizable. That
 * method puts a ClickableSpan on the label. A click restores the full text kept in the view's tag
 * and calls makeTextViewResizable again in the opposite mode, so the two modes alternate.
 */
package com.brimevel.makkahclock.views

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import android.text.method.LinkMovementMethod

object ShowMoreTextView {

    @JvmStatic
    fun makeTextViewResizable(
        tv: TextView,
        maxLine: Int,
        expandText: String,
        viewMore: Boolean
    ) {

        // The full text is saved only on the first call, so later calls with already cut text keep
        // the original.
        if (tv.tag == null) {
            tv.tag = tv.text
        }
        val vto = tv.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val obs = tv.viewTreeObserver
                // Removing the listener makes the cut happen once per call instead of on every
                // later layout.
                obs.removeGlobalOnLayoutListener(this)
                var text: String
                val lineEndIndex: Int
                if (maxLine == 0) {
                    lineEndIndex = tv.layout.getLineEnd(0)
                    text = (tv.text.subSequence(0, lineEndIndex - expandText.length + 1).toString()
                            + " " +
                            expandText)

                } else if (maxLine > 0 && tv.lineCount >= maxLine) {
                    lineEndIndex = tv.layout.getLineEnd(maxLine - 1)
                    text = ((tv.text.subSequence(0, lineEndIndex - expandText.length + 1)).toString() +
                            " " +
                            expandText)

                } else {
                    // Reached by maxLine -1 on the "Less" path, and whenever the text is short:
                    // the whole text stays, with the label appended.
                    lineEndIndex = tv.layout.getLineEnd(tv.layout.lineCount - 1)
                    text =
                        tv.text.subSequence(0, lineEndIndex).toString() + " " + expandText
                }
                tv.text = text
                // Without LinkMovementMethod, taps would never reach the ClickableSpan's onClick.
                tv.movementMethod = LinkMovementMethod.getInstance()
                // The text stays plain, so its line breaks, brackets and ampersands show as written.
                tv.setText(
                    addClickablePartTextViewResizable(
                        SpannableString(tv.text), tv, lineEndIndex, expandText,
                        viewMore
                    ), TextView.BufferType.SPANNABLE
                )
            }
        })

    }

    @JvmStatic
    fun addClickablePartTextViewResizable(
        strSpanned: Spanned,
        tv: TextView,
        lineEndIndex: Int,
        spanableText: String,
        viewMore: Boolean
    ): SpannableStringBuilder {
        val str = strSpanned.toString()
        val ssb = SpannableStringBuilder(strSpanned)

        // The link is only added if expandText is still in the text, and it covers its
        // first occurrence.
        if (str.contains(spanableText)) {


            ssb.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {


                        // Assigning layoutParams requests a new layout, so the view re-measures
                        // for the new text length.
                        tv.layoutParams = tv.layoutParams
                        // The full original text goes back in before the next truncation, which
                        // measures it again.
                        tv.setText(tv.tag.toString(), TextView.BufferType.SPANNABLE)
                        tv.invalidate()
                        // viewMore is true while collapsed: the click expands with no line limit
                        // and a "Less" label, otherwise it collapses to 5 lines with "More".
                        if (viewMore) {
                            makeTextViewResizable(tv, -1, "Less", false)
                        } else {
                            makeTextViewResizable(tv, 5, "More", true)
                        }

                    }
                },
                str.indexOf(spanableText),
                str.indexOf(spanableText) + spanableText.length,
                0
            )

        }
        return ssb

    }


}
