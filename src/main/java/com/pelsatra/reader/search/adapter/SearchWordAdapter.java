/*
 * Supplies a flow layout with one chip per search word, shortened the same way as the recommend
 * chips. Tapping a chip logs a stat event, stamps the word with the current time and posts it
 * inside an android Message on the default EventBus. Further handling is left to the subscribers
 * of that message.
 */
package com.pelsatra.reader.search.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.SearchWord;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.view.flow.FlowAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchWordAdapter implements FlowAdapter {
    private Context context;
    private List<SearchWord> words;

    public SearchWordAdapter(Context context, List<SearchWord> words) {
        this.context = context;
        this.words = words;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public View getView(ViewGroup parent, int position) {
        final SearchWord word = words.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_flow, parent, false);
        TextView textView = view.findViewById(R.id.textView);
        String keyword = word.keyword;
        // A keyword longer than seven characters keeps its first six characters plus an ellipsis,
        // so an eight-character keyword is shown as seven characters.
        if (keyword != null && keyword.length() > 7) {
            keyword = keyword.substring(0, 6) + "…";
        }
        textView.setText(keyword);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogService.enqueue(new LogItem("1002", "2-158"));

                // The word object is changed in place, so the entry in the adapter's list gets the
                // new time as well.
                word.time = TimeUtil.now();
                Message message = Message.obtain();
                // event id for a tapped search word
                message.what = 2147483638;
                message.obj = word;
                EventBus.getDefault().post(message);
            }
        });
        return view;
    }
}
