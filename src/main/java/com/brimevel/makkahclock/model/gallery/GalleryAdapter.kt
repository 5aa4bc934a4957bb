/*
 * Binds a list of gallery entries into grid cards, choosing the English or Arabic image and title
 * for each row from the language stored in PreferenceManager. The list is fixed at construction
 * and read by getItemCount and onBindViewHolder. onCreateViewHolder inflates
 * card_gallery_image_grid, and MyViewHolder looks up its four views once, so binding only sets
 * content and visibility. Images load through Glide from urlLink joined with the image name, and a
 * video icon marks entries whose mediaType is 1.
 */
package com.brimevel.makkahclock.model.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.GalleryImagesData
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager

import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

class GalleryAdapter(private val mContext: Context, modelList: ArrayList<GalleryImagesData>) :
    RecyclerView.Adapter<GalleryAdapter.MyViewHolder>() {

    /**
     * Holds the constructor's list itself rather than a copy, so changes made through the caller's
     * list show only after the adapter is notified.
     */
    private var galleryList: List<GalleryImagesData> = modelList

    /**
     * Caches the card's child views; binding sets their visibility in both branches of each check
     * because RecyclerView reuses holders across positions.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageGallery: ImageView = view.findViewById(R.id.imageGallery)
        var videoIcon: ImageView = view.findViewById(R.id.video_icon)
        var imageName: TextView = view.findViewById(R.id.image_name)
        var viewLine: View = view.findViewById(R.id.viewLine)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.card_gallery_image_grid,
            parent, false
        )

        return MyViewHolder(view)
    }

    private fun getFormattedAmount(amount: Int): String {
        val numberFormat = NumberFormat.getNumberInstance(Locale.US)
        return numberFormat.format(amount.toLong())
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = galleryList[position]

        // Any language other than Language.ENGLISH takes the Arabic fields in the else branch.
        if (PreferenceManager.getInstance(mContext).language === Language.ENGLISH){
            if(data.engImg!=""){
                // mediaType 0 shows the image with the video icon hidden and 1 shows it with the
                // icon. Any other value matches neither arm, so nothing is loaded and the icon
                // keeps whatever visibility the reused holder had.
                when(data.mediaType){
                    0 ->{
                        Glide.with(mContext)
                            .load(data.urlLink+data.engImg)
                            .into(holder.imageGallery)
                        holder.videoIcon.visibility = View.GONE
                    }
                    1 -> {
                        Glide.with(mContext)
                            .load(data.urlLink+data.engImg)
                            .into(holder.imageGallery)
                        holder.videoIcon.visibility = View.VISIBLE
                    }
                }

            }
            else
            {

                // With no English image name, the base address comes from the makkahclock.server
                // system property when set, or from a fixed default host otherwise, and the video
                // icon is hidden regardless of mediaType.
                Glide.with(mContext)
                    .load((System.getProperty("makkahclock.server") ?: "https://secureapp.example/") + data.engImg)
                    .into(holder.imageGallery)
                holder.videoIcon.visibility = View.GONE
            }
            // A non-empty title shows the text with its divider line; an empty one clears the text
            // and hides both, so a recycled card never keeps an earlier row's title.
            if(data.engTitle!=""){
                holder.imageName.visibility = View.VISIBLE
                holder.viewLine.visibility= View.VISIBLE
                holder.imageName.text=data.engTitle
            }
            else
            {
                holder.imageName.text=""
                holder.viewLine.visibility= View.GONE
                holder.imageName.visibility = View.GONE
            }

        }else{
            if(data.arbImg!=""){
                when(data.mediaType){
                    0 ->{
                        Glide.with(mContext)
                            .load(data.urlLink+data.arbImg)
                            .into(holder.imageGallery)
                        holder.videoIcon.visibility = View.GONE
                    }
                    1 -> {
                        Glide.with(mContext)
                            .load(data.urlLink+data.arbImg)
                            .into(holder.imageGallery)
                        holder.videoIcon.visibility = View.VISIBLE
                    }
                }

            }
            else
            {

                // In the Arabic path an empty image name still loads from the entry's own urlLink,
                // and the video icon is hidden regardless of mediaType.
                Glide.with(mContext)
                    .load(data.urlLink+data.arbImg)
                    .into(holder.imageGallery)
                holder.videoIcon.visibility = View.GONE
            }
            if(data.arbTitle!=""){

                holder.imageName.visibility = View.VISIBLE
                holder.viewLine.visibility= View.VISIBLE
                holder.imageName.text=data.arbTitle
            }
            else
            {
                holder.imageName.text=""
                holder.viewLine.visibility = View.GONE
                holder.imageName.visibility = View.GONE

            }

        }

    }

    override fun getItemCount(): Int {
        return galleryList.size
    }


}
