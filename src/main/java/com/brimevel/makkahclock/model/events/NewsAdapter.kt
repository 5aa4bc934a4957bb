/*
 * Shows news items in a RecyclerView and lets a search query narrow them. The language preference
 * is read on every bind, and it decides whether the Arabic or the English title, description and
 * image fields are shown. The adapter keeps the full list and a filtered list. Binding, the item
 * count and getItem all read the filtered one. The filter builds a new list of matches, and
 * publishResults swaps it in and redraws every row. A String extension strips HTML markup from
 * descriptions before they are displayed.
 */
package com.brimevel.makkahclock.model.events

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.makkahclock2.model.events.DateConverter
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager

class NewsAdapter(
    private val mContext: Context,
    private val newsList: MutableList<NewsData>
) : RecyclerView.Adapter<NewsAdapter.MyViewHolder>(), Filterable {
    /**
     * This starts as the same list object as newsList, not a copy, so until a filter publishes,
     * both names refer to one list.
     */
    private var newsFilteredList: MutableList<NewsData> = newsList

    /**
     * Each view is looked up once when the holder is built from card_news, and every later bind
     * reuses these references.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var newsTitle: TextView
        var newsDesc: TextView
        var newsCreatedDate: TextView
        var frame: LinearLayout
        var newsImage: ImageView
        var viewLine: View

        init {
            newsTitle = view.findViewById(R.id.newsTitle)
            newsDesc = view.findViewById(R.id.newsDesc)
            newsCreatedDate = view.findViewById(R.id.createdDate)
            frame = view.findViewById(R.id.frame)
            newsImage = view.findViewById(R.id.newsImage)
            viewLine = view.findViewById(R.id.viewLine)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_news, parent, false)
        return MyViewHolder(view)
    }

    /**
     * The language is checked on each bind, so a language change shows only as rows are bound
     * again.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = newsFilteredList[position]
        /* Set data on view */
        if (PreferenceManager.getInstance(mContext).language == Language.ENGLISH) {
            holder.newsTitle.text = data.engTitle
            // An empty created string clears the date text, which a recycled row would otherwise
            // keep from its earlier item.
            if (data.created != "") {
                holder.newsCreatedDate.text = data.created?.let { DateConverter.convertDate(it) }
            } else {
                holder.newsCreatedDate.text = ""
            }
            if (data.txt != "") {
                holder.newsDesc.text = data.txt!!.replaceHTML()
            } else {
                holder.newsDesc.text = ""
            }

            // With no image name, the image is hidden and the divider line is shown. Otherwise the
            // image address is urlLink with the image name appended, loaded by Glide.
            if (data.engImg == "") {
                holder.viewLine.visibility = View.VISIBLE
                holder.newsImage.visibility = View.GONE
            } else {
                Glide.with(mContext).load(data.urlLink + data.engImg).into(holder.newsImage)
                holder.viewLine.visibility = View.GONE
                holder.newsImage.visibility = View.VISIBLE
            }
        } else {
            holder.newsTitle.text = data.arbTitle.toString()
            if (data.created != "") {
                holder.newsCreatedDate.text = data.created?.let { DateConverter.convertDate(it) }
            } else {
                holder.newsCreatedDate.text = ""
            }
            if (data.arbDescription != "") {
                holder.newsDesc.text = data.arbDescription!!.replaceHTML()
            } else {
                holder.newsDesc.text = ""
            }
            if (data.arbImg == "") {
                holder.viewLine.visibility = View.VISIBLE
                holder.newsImage.visibility = View.GONE
            } else {
                Glide.with(mContext).load(data.urlLink + data.arbImg).into(holder.newsImage)
                holder.viewLine.visibility = View.GONE
                holder.newsImage.visibility = View.VISIBLE
            }
        }

        holder.newsImage.setOnClickListener { }

    }

    override fun getItemCount(): Int {
        return newsFilteredList.size
    }

    /**
     * The position refers to the filtered list, as on screen, not to newsList.
     */
    fun getItem(position: Int): NewsData {
        return newsFilteredList[position]
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query returns the full newsList itself. Any other query keeps the items
             * whose current-language title or description contains it, ignoring case, so "EID"
             * matches "Eid Mubarak".
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val filteredResult = if (charString.isEmpty()) {
                    newsList
                } else {
                    val filteredList: MutableList<NewsData> = ArrayList()
                    for (data in newsList) {
                        if (PreferenceManager.getInstance(mContext).language == Language.ENGLISH) {
                            // With `or`, both sides are always evaluated, so txt is read and
                            // lower-cased even when the title already matches.
                            if (data.engTitle!!.toLowerCase()
                                    .contains(charString.toLowerCase()) or data.txt!!.toLowerCase()
                                    .contains(
                                        charString.toLowerCase()
                                    )
                            ) {
                                filteredList.add(data)
                            }
                        } else {
                            if (data.arbTitle!!.toLowerCase()
                                    .contains(charString.toLowerCase()) or data.arbDescription!!.toLowerCase()
                                    .contains(charString.toLowerCase())
                            ) {
                                filteredList.add(data)
                            }
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filteredResult
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // The whole list is redrawn because no per-item change is worked out between the
                // old and the new results.
                newsFilteredList = filterResults.values as ArrayList<NewsData>
                notifyDataSetChanged()
            }
        }
    }

}

/**
 * Listed entities are deleted, not decoded, except that non-breaking spaces and line breaks become
 * spaces, then any remaining tag goes. For example, "<p>Eid&nbsp;Mubarak</p>" becomes
 * "Eid Mubarak".
 */
fun String.replaceHTML(): String {
    // "\r\n" is replaced before "\n" and "\r", so a Windows line break becomes one space rather
    // than two. The literal "<p>" removals come before the general tag regex, which would also
    // remove them.
    return this.replace("&nbsp;", " ")
        .replace("&ldquo;", "")
        .replace("&rdquo;", "")
        .replace("&amp;", "")
        .replace("&quot;", "")
        .replace("\r\n", " ")
        .replace("\n", " ")
        .replace("\r", " ")
        .replace("<p>", "")
        .replace("</p>", "")
        .replace("<[^>]+>".toRegex(), "")
}
