/*
 * Shows a single-column list of news items fetched by page number from a Retrofit API, with a
 * progress bar and a noDataFound text sharing the same screen. onCreate wires the swipe-to-go-back
 * gesture, the toolbar and the RecyclerView, then calls prepareNews, which resets the list and
 * checks connectivity before handing off to fetchNews. fetchNews fills newsList, the same list
 * object the adapter holds, so each change is followed by notifyDataSetChanged. Being offline, a
 * non-"true" status, an HTTP error or a network failure each end with the noDataFound text plus a
 * toast.
 */
package com.brimevel.makkahclock.activity

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.APIService
import com.brimevel.makkahclock.model.ApiClient
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.NewsResponse
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.events.CheckInternetState
import com.brimevel.makkahclock.model.events.NewsAdapter
import com.brimevel.makkahclock.model.events.NewsData
import com.brimevel.makkahclock.views.GridSpacingItemDecoration
import es.dmoral.toasty.Toasty
import kotlin.math.roundToInt
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventsActivity : LocalizationActivity() {
    /**
     * Backing list shared by reference with newsAdapter; after onCreate it is only changed in
     * place (clear, add, reverse) and never reassigned, so the adapter keeps seeing the same
     * items.
     */
    private lateinit var newsList: ArrayList<NewsData>
    private var newsAdapter: NewsAdapter? = null
    private var mIsLoading = true
    /**
     * Page number passed to the news endpoint; starts at 1.
     */
    var counterPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)

        // The swipe that closes the screen follows the reading direction: a right swipe in
        // English, a left swipe in Arabic; any other language value gets no swipe-back.
        findViewById<RelativeLayout>(R.id.relativeLayout).setOnTouchListener(object : OnSwipeTouchListener(this){
            override fun onSwipeRight() {
                if(PreferenceManager.getInstance(this@EventsActivity).language == Language.ENGLISH){
                    onBackPressed()
                }
            }
            override fun onSwipeLeft() {
                if(PreferenceManager.getInstance(this@EventsActivity).language == Language.ARABIC)
                    onBackPressed()
            }
        })

        val toolbar = findViewById<Toolbar>(R.id.toolbarEvents)
        toolbar.setTitleTextAppearance(this@EventsActivity, R.style.RobotoBoldTextAppearance)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.events)

        // The list must exist before the adapter is built, because the adapter is given this exact
        // instance.
        newsList = arrayListOf()
        newsAdapter = NewsAdapter(this@EventsActivity, newsList)
        // A GridLayoutManager with span 1 lays items out as a single column; spanCount below
        // repeats this 1 for the spacing decoration.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        val smallPadding = 8
        val spanCount = 1
        // 8 dp converted to pixels for the current screen, e.g. 16 px at density 2.0.
        val spacing = smallPadding.dpToPx()
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, true))
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = newsAdapter
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        prepareNews()
    }

    private fun prepareNews() {
        // Clearing and notifying first keeps the adapter from showing stale items while a page
        // loads or when offline.
        newsList.clear()
        findViewById<TextView>(R.id.noDataFound).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        newsAdapter?.notifyDataSetChanged()
        // When offline, no request is made: the progress bar is hidden and the reason is shown
        // both in noDataFound and as a Toasty warning.
        if (!CheckInternetState.getInstance(this).isOnline) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<TextView>(R.id.noDataFound).visibility = View.VISIBLE
            findViewById<TextView>(R.id.noDataFound).text = getString(R.string.no_internet_available)
            Toasty.warning(this@EventsActivity, getString(R.string.no_internet_available), Toast.LENGTH_LONG, true,).show()

        } else {
            fetchNews(counterPage)
        }
    }

    private fun fetchNews(counter : Int) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // A new service is created from the shared Retrofit client on every call.
        val apiService= ApiClient.client?.create(APIService::class.java)
        val call: Call<NewsResponse> = apiService?.getNews(counter) as Call<NewsResponse>
        // enqueue runs the request off the main thread and, on Android, delivers the callbacks on
        // the main thread, which is why views are changed directly below.
        call.enqueue(object : Callback<NewsResponse?> {
            override fun onResponse(call: Call<NewsResponse?>, response: Response<NewsResponse?>) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (response.isSuccessful) {
                    val news = response.body()
                    if (news != null) {
                        // The status is compared as the string "true"; any other value counts as
                        // no news.
                        if (news.status.equals("true")) {
                            findViewById<TextView>(R.id.noDataFound).visibility = View.GONE

                                // Copies the response-level imgurl into each item's urlLink before
                                // adding it to the list.
                                val imgurl = news.imgurl
                                news.data?.map {
                                    it.urlLink = imgurl
                                    newsList.add(it)
                                }
                            // Reverses the whole list, which after the clear in prepareNews holds
                            // only this page, so items show in the opposite of the server's order.
                            newsList.reverse()
                            newsAdapter?.notifyDataSetChanged()

                        } else {
                            findViewById<TextView>(R.id.noDataFound).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.noDataFound).text = getString(R.string.no_news_available)
                            Toast.makeText(this@EventsActivity, getString(R.string.no_news_available), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.noDataFound).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.noDataFound).text = getString(R.string.no_news_available)
                    Toast.makeText(this@EventsActivity, getString(R.string.no_news_available), Toast.LENGTH_SHORT).show()
                }
            }

            // Covers network errors and responses that could not be parsed; the throwable is only
            // logged.
            override fun onFailure(call: Call<NewsResponse?>, t: Throwable) {
                Log.d("onFailure", t.toString())
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<TextView>(R.id.noDataFound).visibility = View.VISIBLE
                findViewById<TextView>(R.id.noDataFound).text = getString(R.string.no_news_available)
                Toast.makeText(this@EventsActivity, getString(R.string.no_news_available), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Any selected item, including the Up arrow enabled in onCreate, just goes back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Converts dp to pixels using the display density and rounds, e.g. 8 dp at density 1.5 gives
     * 12.0, then 12.
     */
    private fun Int.dpToPx(): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(), resources.displayMetrics).roundToInt()
    }
}
