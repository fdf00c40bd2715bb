/*
 * Drives a RecyclerView of effect names with one highlighted row. Rows are inflated from a
 * vertical or horizontal layout chosen once in the constructor, and the adapter itself is the
 * click listener of every row. A click reads the tapped EffectModel from the row's tag and reports
 * it to the registered OnRecyclerViewItemClickListener. It then moves the highlight to that
 * model's position and rebinds the whole list.
 */
package com.telnozo.starfactory.v1.activity.room.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.v1.activity.room.model.EffectModel;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public static final int SCREEN_V=0;
    public static final int SCREEN_H=1;

    /**
     * Keeps the list passed to the constructor by reference, so calling notifyDataSetChanged(List)
     * with a different list clears and refills the caller's original list.
     */
    private List<EffectModel> mList = new ArrayList<EffectModel>();
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    /**
     * Index of the highlighted row; starting at 0 highlights the first effect before any click.
     */
    private int mCurrPostion=0;
    private int mScreen=SCREEN_V;

    public EffectAdapter(List<EffectModel> list,int screen) {
        if (null != list) {
            mList = list;
        }
        mScreen=screen;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void notifyDataSetChanged(List<EffectModel> list) {
        if (null != list) {
            // Skipping clear and addAll for the same instance matters: clearing it would also
            // empty the source, and addAll would then add nothing.
            if (mList != list) {
                mList.clear();
                mList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    public void setCurrentEffectPosition(int pos){
        mCurrPostion=pos;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = null;

        if(mScreen==SCREEN_V){
            // Inflating with a null parent means the layout params on the item root in XML are not
            // applied.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_effect_v, null);
        }else if(mScreen==SCREEN_H){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_effect_h,null);
        }

        view.setOnClickListener(this);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        EffectViewHolder myHolder = (EffectViewHolder) viewHolder;
        EffectModel model = mList.get(position);
        if (null != model) {

            // Writing the bound index back into the model lets onClick recover it from the tag,
            // since the click handler receives only the view.
            model.mPostion=position;


            myHolder.mTvEffectName.setText(model.mEffectName);
            myHolder.itemView.setTag(model);

            if(position==mCurrPostion){
                myHolder.mTvEffectName.setSelected(true);

              // Only the vertical layout sets text colors in code, white when selected and gray_5
              // otherwise; the horizontal layout gets only the setSelected call.
              if(mScreen==SCREEN_V)   myHolder.mTvEffectName.setTextColor(myHolder.mTvEffectName.getContext().getResources().getColor(R.color.white));
            }else{
                myHolder.mTvEffectName.setSelected(false);
                if(mScreen==SCREEN_V)  myHolder.mTvEffectName.setTextColor(myHolder.mTvEffectName.getContext().getResources().getColor(R.color.gray_5));
            }
        }
    }

    @Override
    public int getItemCount() {
        return null == mList ? 0 : mList.size();
    }

    @Override
    public void onClick(View v) {
        if (null != mOnItemClickListener) {
            EffectModel model = (EffectModel) v.getTag();
            mOnItemClickListener.onItemClick(v,model);

            // The highlight moves only after the listener returns, and only when a listener is
            // set. Example: tapping the third row sets mCurrPostion to 2, and the full rebind
            // highlights row 2 and resets the old row.
            mCurrPostion=model.mPostion;
            notifyDataSetChanged();
        }
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvEffectName;

        public EffectViewHolder(View view) {
            super(view);
            mTvEffectName = (TextView) view.findViewById(R.id.tv_effect_name);
        }

    }


    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, EffectModel data);
    }

}
