/*
 * Bottom-anchored popup that lists the given strings, drawing the entry at selectIndex in a
 * highlight color and the others in a normal title color. Tapping an entry reports its position to
 * the listener and closes the popup, while the cancel area closes it without reporting anything.
 * The constructor builds the whole window through init. show attaches it at the bottom of the
 * hosting activity's decor view, so the context must be an Activity.
 */
package com.telnozo.starfactory.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

public class ShowCapitalPopWindowFromBottom extends PopupWindow {
    private View conentView;
    private Context context;
    private String[] data;
    private LayoutInflater inflater;
    private IChoosePopClickSectionListener iChoosePopClickSectionListener;

    /**
     *  展示类型，为1时文字居中
    */
    private int type;
    /**
     * Position drawn in the highlight color; a value outside 0 to length-1, such as -1, highlights
     * no entry.
     */
    private int selectIndex;

    public ShowCapitalPopWindowFromBottom(Context context, String[] data,
                                          IChoosePopClickSectionListener iChoosePopClickSectionListener, int selectIndex) {
        this.context = context;
        this.data = data;
        this.iChoosePopClickSectionListener = iChoosePopClickSectionListener;
        this.selectIndex = selectIndex;
        init();
    }

    /**
     * Runs from the constructor, so data and selectIndex must already be assigned before it, since
     * the adapter it installs reads them.
     */
    public void init() {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.layout_choose_capital_pop, null);
        ListView list = (ListView) conentView.findViewById(R.id.listview);
        list.setAdapter(new ChooseAdapter());
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener a tap neither reports nor dismisses; the popup can then be
                // closed only by the cancel area or a touch outside it.
                if (iChoosePopClickSectionListener != null) {
                    iChoosePopClickSectionListener.onClickListener(position);
                    dismiss();
                }
            }
        });

        RelativeLayout rl_cancel = (RelativeLayout) conentView.findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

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
        // A translucent dark drawable fills the window area behind the list.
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

    public int getType() {
        return type;
    }

    /**
     * Read by the adapter on every getView, so a change shows only when rows are next drawn; set
     * it before show for the first display.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * getItem and getItemId return placeholders; clicks rely only on the position, which indexes
     * data directly.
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
                convertView = inflater.inflate(R.layout.item_choose_capital_pop, null);
            }

            TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            tv_text.setText(data[position]);
            // Rows are recycled, so both the text color and the gravity are set on every call,
            // otherwise a reused row would keep the previous row's styling.
            if (selectIndex == position) {
                tv_text.setTextColor(context.getResources().getColor(R.color.modify_nickname_color));
            } else {
                tv_text.setTextColor(context.getResources().getColor(R.color.c_text_title2));
            }

            if (type == 1) {
                tv_text.setGravity(Gravity.CENTER);
            } else {
                tv_text.setGravity(Gravity.LEFT);
            }

            return convertView;
        }
    }
}
