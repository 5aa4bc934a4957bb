/*
 * Shows a one-column list of gallery images and videos fetched page by page from the server
 * through Retrofit, and closes the screen on a swipe in the reading direction. onCreate sets up
 * the toolbar and swipe handlers, then initialize builds the extension lists, adapter and grid and
 * asks for page 1. getGalleryData empties galleryList and the two server lists before each
 * request, and its callback refills them from the response, so the adapter holds only the latest
 * page. The mIsLoading flag is shared between the scroll listener and the callback, and keeps a
 * new page from being requested until the previous answer or failure arrives.
 */
package com.brimevel.makkahclock.activity

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.APIService
import com.brimevel.makkahclock.model.ApiClient
import com.brimevel.makkahclock.model.GalleryImageResponse
import com.brimevel.makkahclock.model.GalleryImagesData
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.events.CheckInternetState
import com.brimevel.makkahclock.model.gallery.GalleryAdapter
import com.brimevel.makkahclock.views.GridSpacingItemDecoration
import es.dmoral.toasty.Toasty
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GalleryActivity : LocalizationActivity() {

    private lateinit var adapter: GalleryAdapter
    /**
     * Media URL and title of each item of the latest page, in the language chosen when the
     * response arrived. They stay in response order, so after galleryList is reversed, index i
     * here matches the item at the opposite end of galleryList.
     */
    var serverImagesTitle: MutableList<String?>? = null
    var serverImagePath: MutableList<String?>? = null
    /**
     * Page number sent to the API. It starts at 1 and only grows, by one each time the list is
     * scrolled to its end.
     */
    var counterPage = 1
    private var mIsLoading = true
    /**
     * Lower-case and upper-case forms are listed separately because the check is an exact match,
     * so "Jpg" matches neither list.
     */
    var imageExt: ArrayList<String>? = null
    var videoExt: ArrayList<String>? = null
    private lateinit var galleryList: ArrayList<GalleryImagesData>
    /**
     * Each of these getters calls findViewById on every access, so they only work after
     * setContentView in onCreate.
     */
    private val main: View get() = findViewById(R.id.main)
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
    private val progressBar: ProgressBar get() = findViewById(R.id.progressBar)
    private val noDataFound: TextView get() = findViewById(R.id.noDataFound)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // A right swipe goes back in English and a left swipe goes back in Arabic. For any other
        // language value neither swipe does anything.
        main.setOnTouchListener(object : OnSwipeTouchListener(this@GalleryActivity) {

            override fun onSwipeRight() {
                if (PreferenceManager.getInstance(this@GalleryActivity).language == Language.ENGLISH) {
                    onBackPressed()
                }
            }

            override fun onSwipeLeft() {
                if (PreferenceManager.getInstance(this@GalleryActivity).language == Language.ARABIC) {
                    onBackPressed()
                }
            }
        })
        toolbar.setTitleTextAppearance(this, R.style.RobotoBoldTextAppearance)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.gallery)
        initialize()
        // The list gets its own copy of the same listener, so swipes that start on the list also
        // close the screen.
        recyclerView.setOnTouchListener(object : OnSwipeTouchListener(this@GalleryActivity) {
            override fun onSwipeRight() {
                if (PreferenceManager.getInstance(this@GalleryActivity).language == Language.ENGLISH) {
                    onBackPressed()
                }
            }

            override fun onSwipeLeft() {
                if (PreferenceManager.getInstance(this@GalleryActivity).language == Language.ARABIC) {
                    onBackPressed()
                }
            }
        })
    }

    private fun initialize() {
        imageExt = arrayListOf<String>()
        videoExt = arrayListOf<String>()
        galleryList = arrayListOf()
        serverImagePath = arrayListOf()
        serverImagesTitle = arrayListOf()
        imageExt!!.add("png")
        imageExt!!.add("jpeg")
        imageExt!!.add("jpg")
        imageExt!!.add("gif")
        imageExt!!.add("JPG")
        imageExt!!.add("JPEG")
        videoExt!!.add("mp4")
        videoExt!!.add("avi")
        videoExt!!.add("MP4")
        videoExt!!.add("AVI")
        videoExt!!.add("wave")
        videoExt!!.add("WAVE")
        // The adapter is built on galleryList, and this class changes that list in place and then
        // calls notifyDataSetChanged.
        adapter = GalleryAdapter(this@GalleryActivity, galleryList)
        // A GridLayoutManager with span count 1 gives a single column. The scroll listener below
        // casts it back to GridLayoutManager.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this@GalleryActivity, 1)
        recyclerView.layoutManager = mLayoutManager
        val spacingInPixels = dpToPx(8)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, spacingInPixels, true))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)
        // Page 1 is requested here, and the scroll listener below asks for later pages.
        getGalleryData(counterPage)
        progressBar.visibility = View.VISIBLE
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false once the list cannot move further down, so the
                // checks below run only at the bottom.
                if (!recyclerView.canScrollVertically(1)) {
                    // This guard keeps a second page request from starting while mIsLoading is
                    // true. mIsLoading starts true and is cleared when the page's answer arrives.
                    if (mIsLoading) {
                        return
                    }
                    val visibleItemsCount = mLayoutManager.childCount
                    val totalItemCount = mLayoutManager.itemCount
                    val firstVisibleItem = (mLayoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                    // With 10 items, the first visible at position 7 and 3 children on screen, 3 +
                    // 7 = 10 >= 10, so the next page is fetched.
                    if (visibleItemsCount + firstVisibleItem >= totalItemCount) {
                        counterPage += 1
                        getGalleryData(counterPage)
                        // Retrofit delivers its callback on the main thread after this handler
                        // returns, so the flag is already true before the callback clears it.
                        mIsLoading = true
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        Handler().postDelayed({
        }, 400)
    }

    private fun getGalleryData(counterPage: Int) {
        // Clearing first means each page replaces what was on screen instead of adding to it. The
        // notify below shows the empty list while the request runs.
        galleryList.clear()
        serverImagePath!!.clear()
        serverImagesTitle!!.clear()
        noDataFound.visibility = View.GONE
        adapter.notifyDataSetChanged()
        progressBar.visibility = View.VISIBLE
        // When offline, no request is made: the progress bar hides and a fixed English message
        // shows both in the text view and in a toast.
        if (CheckInternetState.getInstance(this@GalleryActivity).isOnline.not()) {
            progressBar.visibility = View.GONE
            noDataFound.visibility = View.VISIBLE
            noDataFound.text = "No Internet Connection."
            Toasty.warning(this@GalleryActivity, "No Internet Connection.", Toast.LENGTH_LONG, true).show()
        } else {
            val apiService = ApiClient.client?.create(APIService::class.java)
            var call: Call<GalleryImageResponse>? = null
            if (apiService != null) {
                call = apiService.getGallery(counterPage)
            }
            call!!.enqueue(object : Callback<GalleryImageResponse> {
                override fun onResponse(call: Call<GalleryImageResponse>, response: Response<GalleryImageResponse>) {
                    progressBar?.visibility = View.GONE
                    // Cleared on any answer, successful or not, so the scroll listener can ask for
                    // another page.
                    mIsLoading = false
                    if (response.isSuccessful) {
                        // status is compared with the string "true". Any other value, or a missing
                        // body, falls to the no-data branch.
                        if (response.body()?.status == "true") {
                            // A null data list gives an empty range, so the loop is skipped and
                            // the list stays empty.
                            for (i in response.body()?.data?.indices ?: IntRange.EMPTY) {
                                val galleryImagesData = GalleryImagesData()
                                galleryImagesData.arbImg = response.body()!!.data?.get(i)?.arbImg
                                galleryImagesData.arbTitle = response.body()!!.data?.get(i)?.arbTitle
                                galleryImagesData.created = response.body()!!.data?.get(i)?.created
                                galleryImagesData.engImg = response.body()!!.data?.get(i)?.engImg
                                galleryImagesData.engTitle = response.body()!!.data?.get(i)?.engTitle
                                galleryImagesData.id = response.body()!!.data!!.get(i).id
                                // urlLink holds the base image URL from the response, the same for
                                // every item.
                                galleryImagesData.urlLink = response.body()!!.imgurl

                                // The extension comes from the file name for the current language
                                // only. For example, "photo.night.JPG" splits into three parts and
                                // the last part, JPG, marks an image.
                                val imageName = if (PreferenceManager.getInstance(this@GalleryActivity).language == Language.ENGLISH) {
                                    response.body()!!.data?.get(i)?.engImg?.split(".")
                                } else {
                                    response.body()!!.data!!.get(i).arbImg?.split(".")
                                }
                                // The part after the last dot is the file extension
                                if (imageExt!!.contains(imageName?.last())) {
                                    galleryImagesData.mediaType = 0
                                }
                                // Checked after the image list, so a name matching neither list
                                // leaves mediaType as GalleryImagesData() set it. For example,
                                // "clip.mp4" gives 1.
                                if (videoExt!!.contains(imageName?.last())) {
                                    galleryImagesData.mediaType = 1
                                }
                                galleryList.add(galleryImagesData)
                                if (PreferenceManager.getInstance(this@GalleryActivity).language == Language.ENGLISH) {
                                    // Nothing is inserted between imgurl and the file name, so
                                    // imgurl must end with its own separator for the path to be
                                    // valid.
                                    serverImagePath!!.add(response.body()!!.imgurl + "" + response.body()!!.data?.get(i)?.engImg)
                                    serverImagesTitle!!.add(response.body()!!.data!!.get(i).engTitle)
                                } else {
                                    serverImagePath!!.add(response.body()!!.imgurl + "" + response.body()!!.data?.get(i)?.arbImg)
                                    serverImagesTitle!!.add(response.body()!!.data?.get(i)?.arbTitle)
                                }
                            }
                            // Reversing puts the last item of the response first on screen. The
                            // two server lists are not reversed.
                            galleryList.reverse()
                            adapter.notifyDataSetChanged()
                        } else {
                            noDataFound.visibility = View.VISIBLE
                            noDataFound.text = getString(R.string.no_data_found)
                        }
                    } else {
                        // An HTTP error shows only a toast. The emptied list stays empty and
                        // noDataFound stays hidden.
                        Toasty.warning(this@GalleryActivity, "Something went wrong", Toast.LENGTH_LONG, true).show()
                    }
                }

                // Network or parsing failures are only logged, which leaves the screen empty with
                // no message.
                override fun onFailure(call: Call<GalleryImageResponse>, t: Throwable) {
                    Log.d("onFailure", t.toString())
                    progressBar.visibility = View.GONE
                    mIsLoading = false
                }
            })
        }
    }

    /**
     * Formats with US digit grouping, so 1234567 becomes "1,234,567".
     */
    private fun getFormatedAmount(amount: Int): String {
        return NumberFormat.getNumberInstance(Locale.US).format(amount.toLong())
    }

    /**
     * Converts density-independent pixels to pixels for this screen and rounds the result. For
     * example, 8 dp at density 2.625 gives 21 px.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).roundToInt()
    }

    /**
     * Every menu item, not only home/up, closes the screen here before the superclass handles it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
