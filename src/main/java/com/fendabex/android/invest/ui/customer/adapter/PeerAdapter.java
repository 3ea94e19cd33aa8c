/*
 * Adapts a list of Peer entries to a ListView, one plain text row per peer showing its getName
 * value.
 */
package com.fendabex.android.invest.ui.customer.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.moor.imkf.model.entity.Peer;

import java.util.List;

/**
 * 在线客服技能组列表
 */
public class PeerAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<Peer> peers;

    public PeerAdapter(Activity activity, List<Peer> peers) {
        this.activity = activity;
        this.peers = peers;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows; getItem still expects a non-null
        // list.
        return peers == null ? 0 : peers.size();
    }

    @Override
    public Peer getItem(int position) {
        return peers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stays tied to a peer only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; otherwise the recycled row's text1 view is
        // reused.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }
}
