/*
 * Fetches quotes from a web endpoint once the fragment's view exists and shows them as a list,
 * newest id first. onViewCreated checks connectivity and then passes the quotes URL and a
 * GetQuotes handler to WebRequest.get. The handler holds the progress bar, the no-data text and
 * the recycler view taken from the inflated layout. It shows the progress bar when the request
 * starts and fills the list on a parsed success. On a parse error or a failed request it shows the
 * no-data text instead.
 */
package com.brimevel.makkahclock.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.loopj.android.http.JsonHttpResponseHandler
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.helper.ApiEndPoints
import com.brimevel.makkahclock.helper.WebRequest
import com.brimevel.makkahclock.model.HadithAndQuoteResponse
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.hadith.HadithQuoteAdapter
import com.brimevel.makkahclock.model.isOnline
import com.brimevel.makkahclock.views.MessageToasts
import cz.msebera.android.httpclient.Header
import org.json.JSONException
import org.json.JSONObject

class QuotesFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The inflated layout must contain views with the ids progressBar, noDataFound and
        // recyclerView, because onViewCreated looks each one up and passes it to GetQuotes as a
        // non-null parameter.
        return inflater.inflate(R.layout.fragment_hadith, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When isOnline() is false, or the fragment has no activity, no request is sent and no
        // message appears, so the layout stays as inflated.
        if (isOnline()) {
            this.activity?.let {
                val url: String = ApiEndPoints.instance.quotes
                WebRequest.get(
                    it,
                    url,
                    GetQuotes(
                        it,
                        requireView().findViewById(R.id.progressBar),
                        requireView().findViewById(R.id.noDataFound),
                        requireView().findViewById(R.id.recyclerView)
                    )
                )
            }
        }
    }

    /**
     * Being a nested class, it has no link to the fragment and works only through the context and
     * views given to it.
     */
    class GetQuotes(
        val context: Context,
        var progressBar: ProgressBar,
        var noDataFound: TextView,
        var recyclerView: RecyclerView
    ) : JsonHttpResponseHandler() {
        override fun onStart() {
            super.onStart()
            this.progressBar.visibility = View.VISIBLE
        }

        override fun onFinish() {
            super.onFinish()
            this.progressBar.visibility = View.GONE
        }

        override fun onSuccess(
            statusCode: Int,
            headers: Array<out Header>?,
            response: JSONObject
        ) {
            Log.d("Quotes", response.toString())
            super.onSuccess(statusCode, headers, response)
            try {
                // The !! throws if parsing yields null; that and a body the model cannot take
                // are caught below, which shows the no-data text.
                val quotesResponse: HadithAndQuoteResponse = HadithAndQuoteResponse.fromJson(response.toString())!!
                // Sorting ascending by id and then reversing puts the highest id first, so ids 3,
                // 1, 2 come out as 3, 2, 1.
                val list = quotesResponse.data.sortedBy { it.id }.reversed()
                val lang = PreferenceManager.getInstance(this.context).language
                val adapter = HadithQuoteAdapter(this.context, list, lang, false)
                // A span count of 1 lays the items out in a single column.
                val layoutManager = GridLayoutManager(this.context, 1)
                this.recyclerView.layoutManager = layoutManager
                this.recyclerView.itemAnimator = DefaultItemAnimator()
                this.recyclerView.adapter = adapter
            } catch (err: Exception) {
                err.printStackTrace()
                this.noDataFound.visibility = View.VISIBLE
                this.noDataFound.text = this.context.getString(R.string.no_data_found)
            }
        }

        override fun onFailure(
            statusCode: Int,
            headers: Array<out Header>?,
            throwable: Throwable?,
            errorResponse: JSONObject?
        ) {
            super.onFailure(statusCode, headers, throwable, errorResponse)

            // If the error body has no "message" string, the JSONException is caught and no toast
            // appears, but the body is still logged.
            if (errorResponse != null) {
                try {
                    MessageToasts.showToast(this.context, errorResponse.getString("message"))
                } catch (err: JSONException) {
                    err.printStackTrace()
                }
                Log.d("Quotes", errorResponse.toString())
            } else {
                // A null error body is always reported as no internet, whatever the actual cause
                // was.
                MessageToasts.showToast(
                    this.context, this.context.getString(R.string.no_internet_available)
                )
            }

            // The bar is hidden here as well as in onFinish, so it is already gone before the
            // no-data text shows.
            this.progressBar.visibility = View.GONE
            this.noDataFound.visibility = View.VISIBLE
            this.noDataFound.text = this.context.getString(R.string.no_data_found)
        }
    }

    companion object {
        /**
         * Takes no arguments, because the fragment reads nothing from a Bundle.
         */
        fun newInstance(): QuotesFragment =
            QuotesFragment()
    }
}
