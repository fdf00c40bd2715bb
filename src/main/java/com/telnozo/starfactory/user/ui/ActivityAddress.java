/*
 * Lets the user pick a province and then a city from the bundled database, or just a city of a
 * given province. query refills the list shared with LiveAdapter, and showCity tells a tap whether
 * it picks a province, which loads its cities, or a city, which ends the choice. The resulting
 * address is either posted back over EventBus or saved through SaveAddressTask, which updates the
 * cached user before posting its own event and closing.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.user.adapter.LiveAdapter;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.model.LiveModel;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.utils.SQLdm;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.view.ProgressHUD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址: provinces and cities from the bundled database (SQLdm).
 * <ul>
 * <li>type "province" (the anchor form, Flag 1): pick a province, then a city; the choice goes
 * back as event "e_message_user_select_address" with extra "Address".</li>
 * <li>type "city" with provinceName, provinceId and userId (profile address): pick a city of that
 * province; it is saved as the user's address, then "e_message_user_modify_address" is posted.</li>
 * </ul>
 */
public class ActivityAddress extends SwipeBackActivityBase {

    private ListView lv_address;
    private TextView tv_title;
    /**
     * The adapter holds this same list, so query refills it in place and only has to call
     * notifyDataSetChanged.
     */
    private final List<LiveModel> lives = new ArrayList<LiveModel>();
    private LiveAdapter adapter;

    /**
     * Province whose cities are shown; it titles the city list and prefixes the address, and it
     * may be null.
     */
    private String provinceName;
    private String userId;
    /** true while the list holds cities */
    private boolean showCity;
    private ProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_address);
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");

        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_address = (ListView) findViewById(R.id.lv_address);
        adapter = new LiveAdapter(lives, mContext);
        lv_address.setAdapter(adapter);
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LiveModel model = lives.get(position);
                if (showCity) {
                    chooseCity(model.data.name);
                } else {
                    // The name is kept first so that loadCities can title the list and chooseCity
                    // can prefix it; the id passed on is the province's ProSort value, which query
                    // stored.
                    provinceName = model.data.name;
                    loadCities(model.data.id);
                }
            }
        });

        if ("city".equals(intent.getStringExtra("type"))) {
            provinceName = intent.getStringExtra("provinceName");
            loadCities(intent.getStringExtra("provinceId"));
        } else {
            loadProvinces();
        }
    }

    @Override
    public void onBackPressed() {
        // In the two-step choice, back from the cities returns to the provinces.
        if (showCity && !"city".equals(getIntent().getStringExtra("type"))) {
            loadProvinces();
        } else {
            finish();
        }
    }

    private void loadProvinces() {
        // ProSort is read as the row id, and "1" tags the rows as provinces.
        query("select ProName, ProSort from T_Province order by ProSort", null, "ProName", "ProSort", "1");
        showCity = false;
        tv_title.setText("选择省份");
    }

    private void loadCities(String provinceId) {
        // A null province id is bound as an empty string, since Android rejects null bind
        // arguments; it then matches only cities whose ProID is empty.
        query("select CityName, CitySort from T_City where ProID = ? order by CitySort",
                new String[]{provinceId == null ? "" : provinceId}, "CityName", "CitySort", "2");
        showCity = true;
        tv_title.setText(provinceName == null ? "" : provinceName);
    }

    /**
     * Replaces the list with the rows of one query, reading both columns by name; the database is
     * opened for each call and closed together with the cursor in finally.
     */
    private void query(String sql, String[] args, String nameColumn, String idColumn, String type) {
        lives.clear();
        SQLiteDatabase db = new SQLdm().openDatabase(mContext);
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                LiveModel p = new LiveModel();
                p.data.name = cursor.getString(cursor.getColumnIndex(nameColumn));
                p.data.id = cursor.getString(cursor.getColumnIndex(idColumn));
                p.type = type;
                lives.add(p);
            }
        } finally {
            cursor.close();
            db.close();
        }
        adapter.notifyDataSetChanged();
        lv_address.setSelection(0);
    }

    private void chooseCity(String cityName) {
        // Joins province and city with a space, so province A and city B give "A B"; when the
        // province is null or has the city's own name, as with both A, only "A" is used.
        String address = provinceName == null || provinceName.equals(cityName)
                ? cityName : provinceName + " " + cityName;
        // Only the profile path with a non-empty userId saves on the server; a "city" screen
        // without a userId posts the choice the same way as the province path.
        if ("city".equals(getIntent().getStringExtra("type")) && userId != null && userId.length() > 0) {
            new SaveAddressTask().execute(userId, address);
        } else {
            Intent data = new Intent();
            data.putExtra("Address", address);
            EventBus.getDefault().post(new EventAction(data, "e_message_user_select_address"));
            finish();
        }
    }

    /**
     * Saves the address as the user's (bcs/user/modify with addr).
     */
    private class SaveAddressTask extends AsyncTask<String, Void, UserModel> {

        @Override
        protected void onPreExecute() {
            progressHUD = ProgressHUD.show(mContext, "", true, true, null);
        }

        @Override
        protected UserModel doInBackground(String... params) {
            return UserUtil.editUserAddress(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(UserModel result) {
            if (progressHUD != null) {
                progressHUD.dismiss();
            }
            if (isFinishing()) {
                return;
            }
            // Success needs retcode 0 and a returned user; on failure the screen stays open so
            // another city can be tried.
            if (result != null && result.retcode == 0 && result.result != null) {
                // The cached user is replaced only when the reply is for the logged-in user,
                // compared by id.
                if (UserManager.getInstance().getUserInfo() != null
                        && result.result.id != null
                        && result.result.id.equals(UserManager.getInstance().getUserInfo().id)) {
                    // A reply without a token takes the cached one, so the stored user keeps its
                    // token.
                    if (result.result.token == null) {
                        result.result.token = UserManager.getInstance().getUserInfo().token;
                    }
                    UserManager.getInstance().updateUserInfo(result.result);
                }
                EventBus.getDefault().post(new EventAction(null, "e_message_user_modify_address"));
                finish();
            } else {
                T.showShort(mContext, getString(R.string.st_network_error));
            }
        }
    }
}
