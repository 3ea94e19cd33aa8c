/*
 * Shows an array of strings, one per row, each in the item_update_version layout.
 */
package com.fendabex.android.invest.ui.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fendabex.android.invest.R;

/**
 * 版本更新信息 adapter
 *
 */
public class UpdateVersionAdapter extends ArrayAdapter<String> {

    /**
     * resource is handed to ArrayAdapter, but getView below always inflates item_update_version,
     * so it does not choose the row layout.
     */
    public UpdateVersionAdapter(@NonNull Context context, int resource, @NonNull String[] mobileArray) {
        super(context, resource, mobileArray);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated only when no recycled view is offered. Its ViewHolder is kept in
        // the tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_update_version, parent, false);
            holder = new ViewHolder();
            holder.versionText = (AppCompatTextView) convertView.findViewById(R.id.tv_version);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.versionText.setText(getItem(position));

        return convertView;
    }

    class ViewHolder {
        AppCompatTextView versionText;
    }
}
