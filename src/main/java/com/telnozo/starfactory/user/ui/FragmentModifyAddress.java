/*
 * Lists provinces read from the local SQLite database opened through SQLdm; tapping one opens
 * ActivityAddress with type "city" and that province's name, id and the user id. The fragment is
 * registered on EventBus from onCreate to onDestroy. When an EventAction tagged
 * e_message_user_modify_address is delivered on the main thread, it calls the ModifyFinishListener
 * set by the host.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.user.adapter.LiveAdapter;
import com.telnozo.starfactory.user.model.LiveModel;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.SQLdm;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :修改地址
 */
public class FragmentModifyAddress extends FragmentBase{
    private UserInfo user;
    private View v;
    private ListView lv_modify_province;
    /**
     * Rows are added only from initDate, which runs once per instance because onCreateView
     * inflates and initialises only while v is null.
     */
    private final List<LiveModel> lives = new ArrayList<LiveModel>();
    private ModifyFinishListener modifyFinishListener;
    
    public FragmentModifyAddress(){
        
    }
    
    public static FragmentModifyAddress newInstance(UserInfo user){
        FragmentModifyAddress fragmentModifyAddress = new FragmentModifyAddress();
        fragmentModifyAddress.user = user;
        return fragmentModifyAddress;
    }

    public void setModifyFinishListener(ModifyFinishListener modifyFinishListener) {
        this.modifyFinishListener = modifyFinishListener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if(v == null){
            v = inflater.inflate(R.layout.layout_user_modify_address, container, false);
            initViews(v);
        }
        // The cached view may still be attached to a previous container, and it must be detached
        // before it is returned again.
        ViewGroup p = (ViewGroup) v.getParent();
        if (p != null) {
            p.removeView(v);
        }
        return v;
    }
    
    private void initViews(View v){
        lv_modify_province = (ListView) v.findViewById(R.id.lv_modify_province);
        lv_modify_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                String name = "";
                String id = "";
                // The click position indexes lives directly because the adapter was built from
                // this same list.
                name = lives.get(arg2).data.name;
                id = lives.get(arg2).data.id;
                Intent intent = new Intent(mContext, ActivityAddress.class);
                intent.putExtra("provinceName", name);
                intent.putExtra("provinceId", id);
                intent.putExtra("type", "city");
                // A null user id is sent as an empty string; user comes from newInstance.
                intent.putExtra("userId", user.id == null ? "" : user.id);
                enterActivityWithoutFinish(intent);
            }
        });
        initDate();
    }
    
    private void initDate() {
        SQLdm s = new SQLdm();
        SQLiteDatabase db = s.openDatabase(mContext);
        // 读取省份列表
        Cursor cursor = db.rawQuery("select * from T_Province where ProSort",
                null);
        String name = "";
        String id = "";
        LiveModel p;
        while (cursor.moveToNext()) {
            p = new LiveModel();
            // ProName becomes the display name and ProSort the id; every row is tagged with type
            // "1".
            name = cursor.getString(cursor.getColumnIndex("ProName"));
            id = cursor.getString(cursor.getColumnIndex("ProSort"));
            p.data.name = name;
            p.data.id = id;
            p.type = "1";
            lives.add(p);
            
            Log.i("lives", lives.size()+"");
        }
        // The cursor and database are closed once all rows have been copied into LiveModel
        // objects, which the adapter uses afterwards.
        cursor.close();
        db.close();
        LiveAdapter adapter = new LiveAdapter(lives, mContext);
        lv_modify_province.setAdapter(adapter);
        
    }
    
    public void onEventMainThread(EventAction actiontag) {
        //修改信息接口完成
        if("e_message_user_modify_address".equalsIgnoreCase(actiontag.getMessageTag()) && modifyFinishListener != null){
            modifyFinishListener.modifyFinish();
        }
    }
}
