/*
 * Shows stopwatch_data lap records in a RecyclerView using the card_laps layout.
 * onCreateViewHolder inflates a card, and LapViewHolder looks up its four TextViews once.
 * onBindViewHolder then fills them with the title, date, description and stop time for the given
 * position. A description longer than 400 characters is handed to ShowMoreTextView, which
 * collapses it to five lines behind a "More" link.
 */
package com.brimevel.makkahclock.model.stopwatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.makkahclock.R;
import com.brimevel.makkahclock.model.database.stopwatch_data;
import com.brimevel.makkahclock.views.ShowMoreTextView;

import java.util.List;

public class savedLapsAdapter extends RecyclerView.Adapter<savedLapsAdapter.LapViewHolder> {

    private Context mCtx;
    private List<stopwatch_data> lapList;

    /**
     * The caller's list is stored as a reference, not copied, and getItemCount reads its size
     * directly.
     */
    public savedLapsAdapter(Context mCtx, List<stopwatch_data> lapList) {
        this.mCtx = mCtx;
        this.lapList = lapList;
    }

    @Override
    public LapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mCtx).inflate(R.layout.card_laps, parent, false);
        return new LapViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LapViewHolder holder, int position) {

        // position is always below lapList.size(), because getItemCount reports that size.
        final stopwatch_data swdata = lapList.get(position);

        holder.title.setText(swdata.getTitle());
        holder.createdDate.setText(swdata.getCurrent_datetime());

        //making textview small/big........
        holder.description.setText(swdata.getDesc());
        // The length is checked after setText, so a 401-character description is collapsed and a
        // 400-character one is shown in full.
        if (holder.description.getText().length() > 400){
            ShowMoreTextView.makeTextViewResizable(holder.description,5,"More",true);
        }
        holder.lapTime.setText(swdata.getStopTime());

    }

    @Override
    public int getItemCount() {
        return lapList.size();
    }

    class LapViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title, createdDate, description, lapTime;


        public LapViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            createdDate = itemView.findViewById(R.id.createdDate);
            description = itemView.findViewById(R.id.description);
            lapTime = itemView.findViewById(R.id.lapTime);

            // Each card registers itself as its click listener, but onClick has an empty body, so
            // taps do nothing.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {


        }
    }





}
