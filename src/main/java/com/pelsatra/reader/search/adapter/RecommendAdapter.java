/*
 * Supplies a flow layout with one tappable chip per Recommend, inflated fresh from
 * item_search_flow on each getView call and showing a shortened title. A tap logs a stat event and
 * hands the recommend to Recommend.onClick with the adapter's context.
 */
package com.pelsatra.reader.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.view.flow.FlowAdapter;

import java.util.List;

public class RecommendAdapter implements FlowAdapter {
    private Context context;
    private List<Recommend> recommends;

    public RecommendAdapter(Context context, List<Recommend> recommends) {
        this.context = context;
        this.recommends = recommends;
    }

    @Override
    public int getCount() {
        return recommends.size();
    }

    @Override
    public View getView(ViewGroup parent, int position) {
        final Recommend recommend = recommends.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_flow, parent, false);
        TextView textView = view.findViewById(R.id.textView);
        String keyword = recommend.title;
        // Titles longer than seven characters are cut to six characters plus an ellipsis, so a
        // ten-character title shows its first six characters and "…". A title of seven characters
        // or fewer, or a null title, passes through unchanged.
        if (keyword != null && keyword.length() > 7) {
            keyword = keyword.substring(0, 6) + "…";
        }
        textView.setText(keyword);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogService.enqueue(new LogItem("1002", "2-154"));

                Recommend.onClick(context, recommend);
            }
        });
        return view;
    }
}
