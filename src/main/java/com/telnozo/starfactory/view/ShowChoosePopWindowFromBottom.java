/*
 * Builds a bottom popup list from either a string array or a list of ShowChooseBean rows, each
 * bean carrying its own title and color resource. The constructor used decides which source is
 * filled, and init installs the matching adapter. A tapped row's position goes to the listener and
 * closes the popup. The cancel text and the area around it both close the popup without reporting.
 * show places it at the bottom of the hosting activity's window, so the context must be an
 * Activity.
 */
package com.telnozo.starfactory.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.listener.IChoosePopClickSectionListener;
import com.telnozo.starfactory.view.wheelview.ShowChooseBean;

import java.util.List;

/**
 * 从底部弹出的选择列表popwindow
 */

public class ShowChoosePopWindowFromBottom extends PopupWindow {
    private View conentView;
    private Context context;
    private String[] data;
    /**
     * Set only by the second constructor, while data is set only by the first, so at most one
     * source is non-null when init runs.
     */
    private List<ShowChooseBean> showChooseBeanList;
    private LayoutInflater inflater;
    private IChoosePopClickSectionListener iChoosePopClickSectionListener;

    public ShowChoosePopWindowFromBottom(Context context, String[] data, IChoosePopClickSectionListener iChoosePopClickSectionListener) {
        this.context = context;
        this.data = data;
        this.iChoosePopClickSectionListener = iChoosePopClickSectionListener;
        // Passes 0 as the cancel color, which init reads as keeping the layout's own text color.
        init(0);
    }

    public ShowChoosePopWindowFromBottom(Context context, List<ShowChooseBean> showChooseBeanList, IChoosePopClickSectionListener iChoosePopClickSectionListener, int cancelBtnColor) {
        this.context = context;
        this.showChooseBeanList = showChooseBeanList;
        this.iChoosePopClickSectionListener = iChoosePopClickSectionListener;
        init(cancelBtnColor);
    }

    /**
     * Must run after the constructor has stored data or showChooseBeanList, because it chooses the
     * adapter from whichever one is non-null.
     */
    public void init(int cancelBtnColor) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 绑定布局
        conentView = inflater.inflate(R.layout.layout_choose_image_pop, null);
        TextView tv_cancel = (TextView) conentView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A positive value is resolved as a color resource id for the cancel text; 0 leaves the
        // color from the layout.
        if(cancelBtnColor > 0){
            tv_cancel.setTextColor(context.getResources().getColor(cancelBtnColor));
        }

        RelativeLayout rl_cancel = (RelativeLayout) conentView.findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView list = (ListView) conentView.findViewById(R.id.listview);
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener a tap neither reports nor dismisses; the popup then closes only
                // through the cancel views or a touch outside it.
                if (iChoosePopClickSectionListener != null) {
                    iChoosePopClickSectionListener.onClickListener(position);
                    dismiss();
                }
            }
        });

        // Each constructor fills only one source, so at most one adapter gets installed here; if
        // both sources were non-null, the bean adapter set second would replace the first.
        if (data != null) {
            list.setAdapter(new ChooseAdapter());
        }

        if (showChooseBeanList != null) {
            list.setAdapter(new ChooseAdapter2());
        }

        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Focusable and outside-touchable, together with the background drawable set below, let a
        // touch outside the content dismiss the popup.
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#33000000"));
        this.setBackgroundDrawable(dw);
    }

    public void show() {
        // Casts the context to Activity; a context that is not an Activity fails here with a
        // ClassCastException.
        Activity activity = (Activity) context;
        //底部显示
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Plain string rows; getItem and getItemId return placeholders because clicks use only the
     * position.
     */
    private class ChooseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data == null ? 0 : data.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_choose_pop, null);
            }

            TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            // Recycled rows keep the layout's default color, since this adapter sets only the
            // text.
            tv_text.setText(data[position]);

            return convertView;
        }
    }

    /**
     * Bean rows, where the position indexes showChooseBeanList in the same order the listener
     * receives it.
     */
    private class ChooseAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            return showChooseBeanList == null ? 0 : showChooseBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_choose_pop, null);
            }

            ShowChooseBean showChooseBean = showChooseBeanList.get(position);

            TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            tv_text.setText(showChooseBean.title);
            // The bean's color is resolved as a color resource id on every bind, so a recycled row
            // never keeps the previous item's color.
            tv_text.setTextColor(context.getResources().getColor(showChooseBean.color));

            return convertView;
        }
    }
}
