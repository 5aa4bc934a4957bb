/*
 * Downloads hadith entries from the quotes endpoint and lists them newest first. onViewCreated
 * sends the request only when isOnline is true and an activity is attached; otherwise the screen
 * stays empty with no message. GetQuotes, the JSON response handler, receives the progress bar,
 * empty-state text and recycler view directly. It shows the progress bar while the request runs,
 * installs the adapter on success, and shows the no-data text after a parse error or a failed
 * request.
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

class HadithFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_hadith, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isOnline())
        {
            // With no attached activity nothing is requested; the activity serves as the context
            // for both the request and the handler.
            activity?.let {
                val url = ApiEndPoints.instance.quotes
                WebRequest.get(it, url, GetQuotes(it, requireView().findViewById(R.id.progressBar), requireView().findViewById(R.id.noDataFound), requireView().findViewById(R.id.recyclerView)))


            }
        }
    }

    /**
     * Holds references to the fragment's views, so each callback updates them directly.
     */
    class GetQuotes( val context: Context, var progressBar: ProgressBar, var noDataFound: TextView, var recyclerView: RecyclerView) :
        JsonHttpResponseHandler() {
        override fun onStart() {
            super.onStart()
            progressBar.visibility = View.VISIBLE
        }

        override fun onFinish() {
            super.onFinish()
            progressBar.visibility = View.GONE

        }

        override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject) {
            Log.d("Quotes", response.toString())
            super.onSuccess(statusCode, headers, response)
            try {
                val data = response.toString()
                // A null parse result throws here and is caught below like any other parse error,
                // showing the no-data text.
                val responseData = HadithAndQuoteResponse.fromJson(data)!!
                // Sorts by ascending id, then reverses, so ids 3, 1, 2 display as 3, 2, 1.
                val hadithQuote = responseData.data.sortedBy { it.id }.reversed()
                // Reads the language preference at response time, not at request time.
                val language = PreferenceManager.getInstance(context).language
                val adapter : HadithQuoteAdapter =
                    HadithQuoteAdapter(context, hadithQuote, language, true)
                // A span count of 1 lays the grid out as a single-column list.
                val layoutManager = GridLayoutManager(context, 1)
                recyclerView.layoutManager = layoutManager
                recyclerView.itemAnimator = DefaultItemAnimator()
                recyclerView.adapter = adapter

            } catch (e: Exception) {
                e.printStackTrace()
                noDataFound.visibility = View.VISIBLE
                noDataFound.text = context.getString(R.string.no_data_found)
            }
        }

        override fun onFailure(
            statusCode: Int,
            headers: Array<Header>?,
            throwable: Throwable?,
            errorResponse: JSONObject?
        ) {
            super.onFailure(statusCode, headers, throwable, errorResponse)
            // A server body triggers a toast with its "message" field, which is skipped if that
            // field is missing; with no body, the no-internet text is shown instead.
            if (errorResponse != null) {
                try {
                    MessageToasts.showToast(context, errorResponse.getString("message"))
                }catch (e : JSONException)
                {
                    e.printStackTrace()
                }
                Log.d("Quotes", errorResponse.toString())

            } else {
                MessageToasts.showToast(
                    context, context.getString(R.string.no_internet_available)
                )
            }
            // Updates the views directly on failure as well as in onFinish, and always ends by
            // showing the no-data text.
            progressBar.visibility = View.GONE
            noDataFound.visibility = View.VISIBLE
            noDataFound.text = context.getString(R.string.no_data_found)

        }

    }

    companion object {

        fun newInstance(): HadithFragment {
            return HadithFragment( )
        }
    }

}
