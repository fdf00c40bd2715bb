/*
 * Binds each photo model of the base adapter's list to a reused row view through a holder, loading
 * the image with the image loader. In edit mode, taps are passed to the listener as positions and
 * the caller decides what to do. removeItem drops a row and redraws.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.user.model.ApplyAuthorPhotoModel;
import com.telnozo.starfactory.utils.Options;

/**
 * 申请主播的照片: a grid of the form's photos. A photo still to be uploaded (local 1) is shown
 * from its file, others from their URL. With type 1 (editing) a photo can be replaced by tapping
 * it and removed with its delete mark; any other type only shows the photos.
 */
public class ApplyAuthorPhotoAdapter extends MyBaseAdapter<ApplyAuthorPhotoModel> {

    /**
     * A value of 1 turns on editing; it is fixed at construction.
     */
    private int type;
    private ApplyAuthorPhotoListener applyAuthorPhotoListener;

    public ApplyAuthorPhotoAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    public void setApplyAuthorPhotoListener(ApplyAuthorPhotoListener l) {
        this.applyAuthorPhotoListener = l;
    }

    public void removeItem(int index) {
        // An index outside the list is ignored rather than thrown.
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent) {
        PhotoHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_apply_author_photo, parent, false);
            holder = new PhotoHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }
        ApplyAuthorPhotoModel bean = list.get(position);
        String uri = bean.local == 1 ? "file://" + bean.path : bean.path;
        ImageLoader.getInstance().displayImage(uri, holder.iv_apply_photo, Options.getListOption());
        if (type == 1) {
            holder.iv_apply_photo_delete.setVisibility(View.VISIBLE);
            // The listeners capture the position this view is bound to. They are set again on each
            // bind because rows are reused for other positions.
            holder.iv_apply_photo_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps do nothing.
                    if (applyAuthorPhotoListener != null) {
                        applyAuthorPhotoListener.photoDelete(position);
                    }
                }
            });
            holder.iv_apply_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (applyAuthorPhotoListener != null) {
                        applyAuthorPhotoListener.photoUpdate(position);
                    }
                }
            });
        } else {
            // Hiding the delete mark and clearing the tap listener keep a view-only grid from
            // reacting.
            holder.iv_apply_photo_delete.setVisibility(View.GONE);
            holder.iv_apply_photo.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Caches the two image views so a reused row skips findViewById.
     */
    private static class PhotoHolder {
        private ImageView iv_apply_photo, iv_apply_photo_delete;

        PhotoHolder(View v) {
            iv_apply_photo = (ImageView) v.findViewById(R.id.iv_apply_photo);
            iv_apply_photo_delete = (ImageView) v.findViewById(R.id.iv_apply_photo_delete);
        }
    }

    /**
     * 照片操作接口
     */
    public interface ApplyAuthorPhotoListener {
        void photoDelete(int index);

        void photoUpdate(int index);
    }
}
