/*
 * Shows each model's name in the platform's single-text row layout, reusing row views as the list
 * scrolls.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnozo.starfactory.user.model.LiveModel;

import java.util.List;

/**
 * 省市列表: one row per province or city name. The list is kept, not copied, so the caller can
 * index its own list with the clicked position.
 */
public class LiveAdapter extends BaseAdapter {

    private List<LiveModel> lives;
    private LayoutInflater inflater;

    public LiveAdapter(List<LiveModel> lives, Context context) {
        this.lives = lives;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks getItem or getView for a row.
        return lives == null ? 0 : lives.size();
    }

    @Override
    public LiveModel getItem(int position) {
        return lives.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the caller's list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when none is recycled; a recycled one already has the text1
            // view.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView tv_name = (TextView) convertView.findViewById(android.R.id.text1);
        LiveModel model = lives.get(position);
        // A model without data or without a name shows an empty row instead of failing.
        tv_name.setText(model.data == null || model.data.name == null ? "" : model.data.name);
        return convertView;
    }
}
