/*
 * Shows one HTML-formatted text per row, choosing among four fields of each HadithAndQuoteModel:
 * the hadith or the quote by isHadith, and the English or Arabic version by lang.
 * onCreateViewHolder inflates the row layout and swaps the stored context for the parent's.
 * onBindViewHolder delegates to populateData and turns any JSONException into a short toast
 * instead of letting it reach RecyclerView.
 */
package com.brimevel.makkahclock.model.hadith

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.HadithAndQuoteModel
import com.brimevel.makkahclock.model.Language

import org.json.JSONException

class HadithQuoteAdapter : RecyclerView.Adapter<HadithQuoteAdapter.HadithQuoteHolder> {

    private var context: Context
    /**
     * model, lang and isHadith are public and read on every bind, so reassigning them affects rows
     * bound afterwards; visible rows change only once the adapter is notified.
     */
    var model: List<HadithAndQuoteModel>
     var lang: Language
     var isHadith: Boolean

    constructor(
        context: Context,
        model: List<HadithAndQuoteModel>,
        lang: Language,
        isHadith: Boolean
    ) {
        this.context = context
        this.model = model
        this.lang = lang
        this.isHadith = isHadith
    }

     override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): HadithQuoteHolder {
        var v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.hadith_quote_adapter_view, viewGroup, false)
        // Replaces the constructor context with the RecyclerView's own, which is the one the error
        // toast in onBindViewHolder then uses.
        context = viewGroup.context
        return HadithQuoteHolder(v)
    }

    override fun onBindViewHolder(holder: HadithQuoteHolder, i: Int) {
        try {
            populateData(holder, i)
        } catch (e: JSONException) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()

        }

    }

    private fun populateData(holder: HadithQuoteHolder, index: Int) {
        // For example, isHadith false with lang ARABIC renders arabicQuote, and any language other
        // than Language.ENGLISH selects the Arabic field. FROM_HTML_MODE_LEGACY parses the string
        // as HTML so its tags become styling.
        if (isHadith) {
            if (lang === Language.ENGLISH) {
                holder.textView.setText(
                    Html.fromHtml(
                        model[index].englishHadith,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                )

            } else {
                holder.textView.setText(
                    Html.fromHtml(
                        model[index].arabicHadith,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                )
            }
        } else {
            if (lang === Language.ENGLISH) {
                holder.textView.setText(
                    Html.fromHtml(
                        model[index].englishQuote,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                )
            } else {
                holder.textView.setText(
                    Html.fromHtml(
                        model[index].arabicQuote,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return model.size
    }

    inner class HadithQuoteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         val textView: TextView = itemView.findViewById(R.id.quo_txt)
        private val body: TextView = itemView.findViewById(R.id.quo_body)

        /**
         * Clears any pending input-method composing text on both views once, when the holder is
         * created.
         */
        init {
            textView.clearComposingText()
            body.clearComposingText()
        }
    }


}
