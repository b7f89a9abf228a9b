/*
 * Shows a video call history as a list of "date  Dur: duration" lines. newInstance stores the
 * history as a serializable argument, and onCreateView reads it back. It sorts the calls, converts
 * each duration from milliseconds to whole seconds and builds one string per call. A private
 * ArrayAdapter inflates one row per string. Without arguments or a history, the list view gets no
 * adapter.
 */
package com.belremex.qebase.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.sdk.android.domain.videochat.VideoCall;
import com.belremex.sdk.android.domain.videochat.VideoCallHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoChatCardFragment extends Fragment
{
    private static final String KEY_VIDEO_CALL = "VIDEO_CALL";
    /**
     * Static, so it is shared by all instances. It gives month-day-year, two spaces, then 12-hour
     * time with an AM/PM marker.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat( "MMM-dd-yyyy  hh:mm a");
    private VideoCallHistory history;
    public VideoChatCardFragment()
    {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_video_chat_card, container, false);

            Bundle bundleData= this.getArguments();
            if(bundleData!=null) {
                 VideoCallHistory history = (VideoCallHistory) this.getArguments().getSerializable(KEY_VIDEO_CALL);
                if(history!=null){
                    ListView videoDurationHistory = (ListView) view.findViewById(R.id.videoChatDurationHistory);

                    List<String> logList = new ArrayList<>();

                    if(history.getVideoCallList()!=null && !history.getVideoCallList().isEmpty()) {
                        // Sorts the history's own list in place using VideoCall's natural
                        // ordering, so the rows follow that order.
                        Collections.sort(history.getVideoCallList());
                        for (VideoCall call : history.getVideoCallList()) {
                            int savedSecs = call.getDuration().intValue();
                            // Integer division truncates to whole seconds, so 90500 ms becomes 90
                            // s and is shown as "1m 30s".
                            savedSecs = savedSecs / 1000;


                            logList.add(dateFormat.format(call.getDate()) + "  Dur: " + formatDuration(savedSecs) );
                        }
                    }

                    CallLogArrayAdapter adapter = new CallLogArrayAdapter(getActivity(),logList);
                    videoDurationHistory.setAdapter(adapter);
                }
            }
            return view;

    }

    private class CallLogArrayAdapter extends ArrayAdapter<String>{
        private final Context context;
        private final List<String> values;

        public CallLogArrayAdapter(Context context, List<String> values){
            // A resource id of -1 is passed because getView is overridden and inflates its own row
            // layout.
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_item_call_log, parent, false);
            TextView textView = (TextView)rowView.findViewById(R.id.call_log_textview);
            textView.setText(this.values.get(position));
            return rowView;
        }
    }


    public static VideoChatCardFragment newInstance(VideoCallHistory data)
    {
        Bundle args = new Bundle();
        args.putSerializable(KEY_VIDEO_CALL, data);
        VideoChatCardFragment fragment = new VideoChatCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds and leaves out any part that is
     * zero. For example, 3725 gives 1 h with 125 left, then 2 m with 5 left, producing "1h 2m 5s".
     * For 3600, trimming drops the trailing space and gives "1h". An input of 0 gives an empty
     * string.
     */
    private String formatDuration(long duration){
        StringBuilder formattedDuration = new StringBuilder();
        long total = duration;
        int hour = (int)(total / (60 * 60));
        if (hour > 0){
            total -= hour * (60 * 60);
        }

        int min = 0;
        min = (int)(total / 60);
        if (min > 0){
            total -= min * 60;
        }

        int sec = (int)total;

        if (hour > 0){
            formattedDuration.append(hour);
            formattedDuration.append("h ");
        }

        if (min > 0){
            formattedDuration.append(min);
            formattedDuration.append("m ");
        }

        if (sec > 0){
            formattedDuration.append(sec);
            formattedDuration.append("s");
        }
        return formattedDuration.toString().trim();
    }
}
