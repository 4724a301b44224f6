/*
 * Backs a list view of channels. The constructor keeps the given list both as the full set and as
 * the shown set, myFilterChanel replaces only the shown set with the matches, and getCount,
 * getItem and getView read only the shown set.
 */
package com.quabenia.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabenia.music.R;
import com.quabenia.music.models.ChannelModel;

import java.util.ArrayList;
import java.util.List;

/** The channel list: one row per channel with its title, filtered by myFilterChanel. */
public class ChannelListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChannelModel> all;
    private List<ChannelModel> channels;

    public ChannelListAdapter(Context context, List<ChannelModel> channels) {
        this.context = context;
        // all is never reassigned, so each filter searches every channel rather than the previous
        // result.
        this.all = channels;
        this.channels = channels;
    }

    /** Keeps the channels, out of the whole list, whose title contains text. */
    public void myFilterChanel(String text) {
        // A new list, so all is left as it was; an empty text keeps every channel, and the match
        // is case-sensitive, so "Jazz" does not match "jazz".
        channels = new ArrayList<>();
        for (ChannelModel channel : all) {
            if (channel.getTitle().contains(text)) {
                channels.add(channel);
            }
        }
    }

    /** The channels the rows show. */
    public List<ChannelModel> getChannels() {
        return channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public ChannelModel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is passed in; the root of the item_channel layout must
        // be a TextView for these casts.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
        }
        row.setText(channels.get(position).getTitle());
        return row;
    }
}
