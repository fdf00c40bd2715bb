package com.telnozo.starfactory.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnozo.starfactory.utils.Options;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a List<T>; subclasses build rows in getMyView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater inflater;
    protected List<T> list;

    public MyBaseAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public MyBaseAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list != null ? list : new ArrayList<T>();
    }

    public abstract View getMyView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getMyView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Adds rows at the end; with replace the old rows go first. */
    public void addBottom(List<T> data, boolean replace) {
        List<T> rows = data != null ? new ArrayList<T>(data) : new ArrayList<T>();
        if (replace) {
            list.clear();
        }
        list.addAll(rows);
        notifyDataSetChanged();
    }

    /** Shows the given list (kept as it is, not copied); null shows none. */
    public void setData(List<T> data) {
        list = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void clearList() {
        list.clear();
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return list;
    }

    /** Shows a list image (cover, poster). */
    public void setImageURI(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView, Options.getListOption());
    }

    /** Shows a user's head image. */
    public void setHeaderImageURI(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView, Options.getChartHeaderOptions());
    }

    /** Sets the text, or "" for null. */
    public void setText(TextView textView, String text) {
        textView.setText(text == null ? "" : text);
    }
}
