/*
 * Shows a user's videos in a grid and deletes the ones the user selects. The list comes from the
 * cache key myvideolist when it is present; otherwise LoadUserVedioTask fetches it by the uid
 * extra and writes it back to that cache. The tv_delete label switches the mode: from 编辑 it turns
 * on selection in the adapter, and from any other text it starts DeleteSomeVedioTask. That task
 * deletes each selected entry, shows the outcome in a toast, clears the selection and reloads the
 * list from the server.
 */
package com.telnozo.starfactory.user.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.DataInfoCache;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.user.adapter.MyVideoGridAdapter;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.model.MyVideoEntry;
import com.telnozo.starfactory.user.model.UserVideoPreViewEntry;
import com.telnozo.starfactory.view.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户视频列表
 *
 */
public class ActivityUserVideo extends SwipeBackActivityBase {
    private String anchorId;
    private GridView gv_user_video;
    private MyVideoGridAdapter adapter;
    private List<MyVideoEntry.VideoEntry> list;
    private TextView tv_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_video);
        // The uid extra names whose videos LoadUserVedioTask requests.
        anchorId = getIntent().getStringExtra("uid");
        initTitle();
        initView();
        initGridView();
        list = new ArrayList<MyVideoEntry.VideoEntry>();
    }

    private void initGridView() {
        // The grid shows the list cached under "myvideolist". With no cache, no adapter is
        // set until the list has been loaded from the server.
        list = DataInfoCache.loadListCache(mContext, "myvideolist");
        if (list != null) {
            adapter = new MyVideoGridAdapter(mContext, list);
            gv_user_video.setAdapter(adapter);
        } else {
            new LoadUserVedioTask().execute();
        }

        gv_user_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Reads the count kept in adapter.selectedList and refreshes the label, so three
                // picked items show 删除(3).
                if (adapter.selectedList.size() > 0) {
                    tv_delete.setTextColor(getResources().getColor(
                            R.color.color_my_video_delete));
                    tv_delete.setText("删除("+adapter.selectedList.size()+")");
                }

            }
        });

    }

    private void initTitle() {
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUserVideo.this.finish();
            }
        });

        tv_delete = (TextView) findViewById(R.id.tv_delete);

        tv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 没有缓存数据时不存在适配器
                if (adapter == null) {
                    return;
                }
                // The label text doubles as the mode flag: 编辑 means selection is off, and any
                // other text means confirm the delete.
                if (tv_delete.getText().equals("编辑")) {
                    adapter.SHOW_SELECET = true;
                    adapter.notifyDataSetChanged();
                    tv_delete
                            .setTextColor(getResources()
                                    .getColor(
                                            R.color.color_my_video_delete_no_selected));
                    tv_delete.setText("删除");
                } else {
                    // The label flips back to 编辑 immediately, before the background deletion has
                    // finished.
                    new DeleteSomeVedioTask() {}.execute();
                    tv_delete.setTextColor(getResources().getColor(
                            R.color.color_my_video_delete));
                    tv_delete.setText("编辑");
                }
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的视频");
    }

    private void initView() {
        gv_user_video = (GridView) findViewById(R.id.gv_user_video);
    }

    /**
     * A reply counts as success only when it parses as JSON whose retmsg equals deletOK. A null
     * reply, one that is not JSON, or any other retmsg counts as failure.
     */
    private boolean isDeleteOk(String reply) {
        try {
            return reply != null && "deletOK".equals(new JSONObject(reply).get("retmsg"));
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class LoadUserVedioTask extends AsyncTask<Void, Void, MyVideoEntry> {
        private MyVideoEntry myVideoEntry;

        @Override
        protected MyVideoEntry doInBackground(Void... params) {
            return UserUtil.getMyVideoEntry(anchorId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(MyVideoEntry result) {
            super.onPostExecute(result);
            // A null result or a null list leaves both the grid and the cache unchanged.
            if (result != null) {
                if (result.list != null) {
                    DataInfoCache.saveListCache(mContext, result.list,
                            "myvideolist");
                    myVideoEntry = result;
                    list = myVideoEntry.list;
                    adapter = new MyVideoGridAdapter(mContext, list);
                    gv_user_video.setAdapter(adapter);
                } else {
                    return;
                }
            }

        }
    }

    private class DeleteSomeVedioTask extends AsyncTask<Void, Void, String> {
        /**
         * Created as a field initializer, so the HUD appears when the task object is built on the
         * UI thread; onPostExecute dismisses it.
         */
        final ProgressHUD progressHUD = ProgressHUD.show(
                mContext,
                "",
                true, true, null);

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            // Sends one request per selected entry, by url, one after another on the background
            // thread. The first failing reply is returned, else the last one. With nothing
            // selected it stays "", which the JSON parse below rejects.
            String failed = null;
            for (UserVideoPreViewEntry imageEntry : adapter.selectedList) {
                result = UserUtil.deleteSomeVideo(imageEntry.url);
                if (failed == null && !isDeleteOk(result)) {
                    failed = result != null ? result : "";
                }
            }

            return failed != null ? failed : result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject jb;
            try {
                // An empty or non-JSON result throws here, and then only the toast is skipped; the
                // cleanup below still runs.
                jb = new JSONObject(result);
                String msg = (String) jb.get("retmsg");
                if (msg.equals("deletOK")) {
                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Selection mode ends and the list reloads from the server, which also rewrites the
            // myvideolist cache.
            adapter.selectedList.clear();
            adapter.SHOW_SELECET = false;
            adapter.notifyDataSetChanged();
            new LoadUserVedioTask().execute();
            if (progressHUD != null)
                progressHUD.dismiss();
            super.onPostExecute(result);
        }
    }

}
