/*
 * Base for the accompaniment picker popups. It keeps three lists (my downloaded songs, recommended
 * pages and search results), downloads accompaniment and lyrics files, and reports every result to
 * the subclass through the abstract callbacks. A download goes through these steps:
 * addNeedDownloadSong fixes the local paths and registers the entry by id in mDownloading,
 * getSongDownload fetches the URLs and may change the lyrics path, and startDonwload fetches each
 * file on its own thread. Progress is posted to the main looper and matched back to its entry by
 * local path. When both files exist, the entry moves into the "my songs" JSON list stored in
 * SharedPreferences.
 */
package com.telnozo.starfactory.v1.activity.room.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.base.player.base.PlayerCtrlPopWnd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.v1.activity.room.model.KaraokeDonwloadModel;
import com.telnozo.starfactory.v1.activity.room.model.KaraokeModel;
import com.telnozo.starfactory.v1.callback.IPlaySongListener;
import com.telnozo.starfactory.v1.common.log.StarLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 伴奏选择弹窗的基类：我的伴奏（已下载到本地的），推荐伴奏（分页），搜索，以及伴奏和歌词的下载、删除。
 * 结果通过各onLoad...回调交给子类显示。
 */
public abstract class KaraokePopWindowBase extends PlayerCtrlPopWnd {
    /**
     * The preferences file and key under which the downloaded songs are stored as one Gson JSON
     * list.
     */
    private static final String PREF_NAME = "karaoke";
    private static final String PREF_KEY_MY_SONGS = "my_songs";
    /**
     * A reply that fills a whole page is taken to mean that more pages may follow.
     */
    private static final int PAGE_SIZE = 20;

    protected IPlaySongListener iPlaySongListener;
    /**
     * Advances only after a full page arrives, so a short or failed page is requested again at the
     * same index next time.
     */
    protected int pageIndex = 0;//推荐伴奏下次加载的页
    /**
     * When true, updateRecommendSongsStatu appends the loaded page to recommedModels instead of
     * replacing it.
     */
    protected boolean isLoadMore = false;//是否是加载更多
    protected boolean hasMore = false;//推荐伴奏是否还有更多
    protected List<KaraokeModel.Entry> myMusicModels;//我的伴奏，未加载时为null
    protected List<KaraokeModel.Entry> recommedModels;//推荐伴奏，未加载时为null
    protected List<KaraokeModel.Entry> searchModels;//搜索结果

    /**
     * Posts to the main looper, so that all changes to entries and to mDownloading made for
     * download threads happen on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * An entry is downloading while its id is here. Completion or failure removes it, and progress
     * posted after that finds no entry and is ignored. A second registration of the same id
     * replaces the first.
     */
    private final Map<String, KaraokeModel.Entry> mDownloading = new HashMap<String, KaraokeModel.Entry>();//下载中的伴奏，按id

    public KaraokePopWindowBase(View showParent, int layoutId, int animStyle, int gravity, int width, int height) {
        super(showParent, layoutId, animStyle, gravity, width, height);
    }

    /** 我的伴奏加载完成 */
    protected abstract void onLoadMyMusicFinish(List<KaraokeModel.Entry> karaokeModels);

    /** 推荐伴奏加载完成，失败时为null */
    protected abstract void onLoadRecommendMusicFinish(List<KaraokeModel.Entry> karaokeModels);

    /** 搜索完成，失败时为null */
    protected abstract void onLoadSearchMusiFinish(List<KaraokeModel.Entry> karaokeModels);

    /** 获取到伴奏的下载地址，失败时不调用 */
    protected abstract void onLoadDownloadSongUrl(KaraokeDonwloadModel.Entry karaokeDonwloadModel, KaraokeModel.Entry needDowdloadEntry);

    /**
     * 下载进度
     *
     * @param localUrl "file://"加本地路径
     * @param rate     百分比，"100"为完成
     */
    protected abstract void updateDownloadSongView(String localUrl, String rate);

    protected abstract void updateMySongLable(String size);

    protected abstract void notifychangedCurrentList();

    /**
     * 加载我的伴奏（本地已下载的）
     */
    protected void loadMyMusic() {
        // Stored songs whose accompaniment file no longer exists are left out of the list shown,
        // but they stay in the stored list.
        List<KaraokeModel.Entry> list = new ArrayList<KaraokeModel.Entry>();
        for (KaraokeModel.Entry e : readMySongs()) {
            if (e.localSongUri != null && new File(e.localSongUri).exists()) {
                e.status = 1;
                e.rate = "100";
                list.add(e);
            }
        }
        onLoadMyMusicFinish(list);
    }

    /**
     * 加载第pageIndex页推荐伴奏
     */
    protected void loadRecommenMusic() {
        String url = Urls.HOST_BCS + "bcs/karaoke/song/list?pageindex=" + pageIndex + "&pagesize=" + PAGE_SIZE;
        VolleyRequest.newGetRequest(AppApplication.getInstance(), url, new VolleyRequest.IVolleyResListener<KaraokeModel>() {
            @Override
            public void onSuccess(KaraokeModel result) {
                // A reply with no list counts as an empty page rather than an error.
                List<KaraokeModel.Entry> list = (result != null && result.result != null) ? result.result.list : null;
                if (list == null) {
                    list = new ArrayList<KaraokeModel.Entry>();
                }
                // Example: a page of 20 items sets hasMore and moves pageIndex on. A page of 7
                // clears hasMore and leaves pageIndex where it was.
                hasMore = list.size() >= PAGE_SIZE;
                if (hasMore) {
                    pageIndex++;
                }
                onLoadRecommendMusicFinish(list);
            }

            @Override
            public void onError() {
                // An error reports null and leaves pageIndex unchanged.
                onLoadRecommendMusicFinish(null);
            }
        }, null, KaraokeModel.class);
    }

    /**
     * 按关键字搜索伴奏
     */
    protected void searchMusic(String keyword) {
        String url;
        try {
            // The keyword is URL-encoded, and the search always asks for the first page. A null
            // keyword makes encode throw, and the method returns without any callback.
            url = Urls.HOST_BCS + "bcs/karaoke/song/search?keys=" + URLEncoder.encode(keyword, "UTF-8")
                    + "&pageindex=0&pagesize=" + PAGE_SIZE;
        } catch (Exception e) {
            return;
        }
        VolleyRequest.newGetRequest(AppApplication.getInstance(), url, new VolleyRequest.IVolleyResListener<KaraokeModel>() {
            @Override
            public void onSuccess(KaraokeModel result) {
                List<KaraokeModel.Entry> list = (result != null && result.result != null) ? result.result.list : null;
                onLoadSearchMusiFinish(list != null ? list : new ArrayList<KaraokeModel.Entry>());
            }

            @Override
            public void onError() {
                onLoadSearchMusiFinish(null);
            }
        }, null, KaraokeModel.class);
    }

    /**
     * 把伴奏标为下载中，并定下本地的伴奏和歌词路径
     */
    protected void addNeedDownloadSong(KaraokeModel.Entry entry) {
        File dir = getSongDir();
        // Both paths are derived from the song id. The .lrc extension of the lyrics path may be
        // replaced once getSongDownload learns the real lyrics URL.
        entry.localSongUri = new File(dir, entry.id + ".mp3").getAbsolutePath();
        entry.locallyricsUri = new File(dir, entry.id + ".lrc").getAbsolutePath();
        entry.status = 2;
        entry.rate = "0";
        entry.progress = 0;
        mDownloading.put(entry.id, entry);
        notifychangedCurrentList();
    }

    /**
     * 获取伴奏的下载地址，结果交给onLoadDownloadSongUrl
     */
    protected void getSongDownload(final KaraokeModel.Entry entry) {
        UserUtilVolley.putPlaySongUrl(String.valueOf(UserManager.getInstance().getUserId()), entry.id,
                AppApplication.getInstance(), new VolleyRequest.IVolleyResListener<KaraokeDonwloadModel>() {
                    @Override
                    public void onSuccess(KaraokeDonwloadModel result) {
                        // A reply without an accompaniment URL is handled the same way as a
                        // request error.
                        if (result != null && result.result != null && !TextUtils.isEmpty(result.result.s_url)) {
                            String lrcExt = extension(result.result.s_lrc, ".lrc");
                            // With no lyrics URL the lyrics path becomes empty, which the
                            // completion check in postRate reads as "no lyrics needed".
                            entry.locallyricsUri = TextUtils.isEmpty(result.result.s_lrc) ? ""
                                    : new File(getSongDir(), entry.id + lrcExt).getAbsolutePath();
                            onLoadDownloadSongUrl(result.result, entry);
                        } else {
                            downloadFail(entry);
                        }
                    }

                    @Override
                    public void onError() {
                        downloadFail(entry);
                    }
                });
    }

    /**
     * 在后台线程下载文件到本地路径，伴奏的进度通过updateDownloadSongView报告
     *
     * @param songName  伴奏名
     * @param desc      说明（未用）
     * @param url       下载地址
     * @param localPath 本地路径
     */
    protected void startDonwload(final String songName, String desc, final String url, final String localPath) {
        // An empty URL or path returns without any callback, so the entry keeps its downloading
        // state.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(url, localPath);
                StarLog.d("karaoke download " + songName + " " + url + " -> " + ok);
                // A failure is matched back to the entry by either of its paths, so a failed
                // lyrics download fails the whole entry too.
                if (!ok) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            KaraokeModel.Entry entry = findDownloading(localPath);
                            if (entry != null) {
                                downloadFail(entry);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private boolean download(String url, final String localPath) {
        HttpURLConnection conn = null;
        // The data is written to a .tmp file and renamed only when complete, so a partial file
        // never sits at the final path whose existence postRate checks.
        File tmp = new File(localPath + ".tmp");
        File dest = new File(localPath);
        // Deleting any old copy first keeps a stale file from counting as already finished.
        dest.delete();
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength returns -1 when the size is unknown, in which case the rate stays
            // at 0 until the final "100".
            long total = conn.getContentLength();
            tmp.getParentFile().mkdirs();
            InputStream ins = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastRate = -1;
                int n;
                while ((n = ins.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Capped at 99 so that "100" is reported only after the rename. For example,
                    // 505 bytes of 1000 gives 50.
                    int rate = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                    // Posts only when the whole percentage changes, so there are at most about a
                    // hundred posts per file.
                    if (rate != lastRate) {
                        lastRate = rate;
                        postRate(localPath, String.valueOf(rate));
                    }
                }
            } finally {
                out.close();
                ins.close();
            }
            if (!tmp.renameTo(dest)) {
                return false;
            }
            postRate(localPath, "100");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial .tmp file. A non-200 reply returns before any file is created.
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postRate(final String path, final String rate) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The entry is looked up when the runnable runs on the main thread, not when the
                // rate was posted.
                KaraokeModel.Entry entry = findDownloading(path);
                String localPath = path;
                if (entry == null) {
                    return;//这首伴奏已下完或已下载失败
                }
                // Either file can report "100". Example: the song finishes while the lyrics file
                // is still missing, so that report is dropped; when the lyrics finish, both files
                // exist, the path switches to the song's, and the entry completes.
                if ("100".equals(rate)) {
                    if (!new File(entry.localSongUri).exists()
                            || (!TextUtils.isEmpty(entry.locallyricsUri) && !new File(entry.locallyricsUri).exists())) {
                        return;//伴奏和歌词都下完才算下载完成，由后下完的一个报告
                    }
                    localPath = entry.localSongUri;
                }
                // Lyrics progress does not change the entry's rate, but it is still passed to
                // updateDownloadSongView with the lyrics path.
                if (localPath.equals(entry.localSongUri)) {
                    entry.rate = rate;
                    entry.progress = Float.valueOf(rate);
                    if ("100".equals(rate)) {
                        songDownloaded(entry);
                    }
                }
                updateDownloadSongView("file://" + localPath, rate);
            }
        });
    }

    private KaraokeModel.Entry findDownloading(String localPath) {
        for (KaraokeModel.Entry e : mDownloading.values()) {
            // Matches an entry by either its accompaniment path or its lyrics path.
            if (localPath.equals(e.localSongUri) || localPath.equals(e.locallyricsUri)) {
                return e;
            }
        }
        return null;
    }

    /**
     * 伴奏下载完成：加入我的伴奏并保存
     */
    private void songDownloaded(KaraokeModel.Entry entry) {
        // Removed from mDownloading first, so any progress that is still queued for this entry is
        // ignored.
        mDownloading.remove(entry.id);
        entry.status = 1;
        List<KaraokeModel.Entry> mine = readMySongs();
        // Drops any older copy and puts the song at the head of both the stored list and the list
        // on screen.
        removeById(mine, entry.id);
        mine.add(0, entry);
        saveMySongs(mine);
        if (myMusicModels != null) {
            removeById(myMusicModels, entry.id);
            myMusicModels.add(0, entry);
        }
        // The count is the size of the stored list, which includes entries whose files may since
        // have gone.
        updateMySongLable(String.valueOf(mine.size()));
    }

    private void downloadFail(KaraokeModel.Entry entry) {
        mDownloading.remove(entry.id);
        entry.status = 0;
        entry.rate = null;
        entry.progress = 0;
        notifychangedCurrentList();
    }

    /**
     * 推荐伴奏加载后设置各项的状态，并并入推荐列表（加载更多时追加）
     */
    protected void updateRecommendSongsStatu(List<KaraokeModel.Entry> list) {
        // A null list means the load failed, and the current lists are kept.
        if (list == null) {
            return;
        }
        updateStatus(list);
        // Appends only when loading more and a list already exists; otherwise the page becomes the
        // whole list.
        if (isLoadMore && recommedModels != null) {
            recommedModels.addAll(list);
        } else {
            recommedModels = list;
        }
    }

    /**
     * 搜索结果设置各项的状态
     */
    protected void updateSearchSongsStatu(List<KaraokeModel.Entry> list) {
        if (list == null) {
            // A failed search becomes an empty list, so earlier results are cleared.
            list = new ArrayList<KaraokeModel.Entry>();
        }
        updateStatus(list);
        searchModels = list;
    }

    /**
     * 删除本地伴奏和歌词，并从我的伴奏中去掉
     */
    protected void updateDeleteSongsStatu(KaraokeModel.Entry entry) {
        if (entry.localSongUri != null) {
            new File(entry.localSongUri).delete();
        }
        if (entry.locallyricsUri != null) {
            new File(entry.locallyricsUri).delete();
        }
        List<KaraokeModel.Entry> mine = readMySongs();
        removeById(mine, entry.id);
        saveMySongs(mine);
        // The other lists show the song as not added again, with its rate cleared.
        resetStatus(recommedModels, entry.id);
        resetStatus(searchModels, entry.id);
        // If my songs have never been loaded, they are rebuilt from storage; otherwise only the
        // deleted entry is taken out of the loaded list.
        if (myMusicModels == null) {
            loadMyMusic();
            return;
        }
        List<KaraokeModel.Entry> list = myMusicModels;
        removeById(list, entry.id);
        onLoadMyMusicFinish(list);
    }

    private void updateStatus(List<KaraokeModel.Entry> list) {
        List<KaraokeModel.Entry> mine = readMySongs();
        for (KaraokeModel.Entry e : list) {
            KaraokeModel.Entry downloading = mDownloading.get(e.id);
            KaraokeModel.Entry local = findById(mine, e.id);
            // A running download takes precedence over a stored entry, and a stored entry counts
            // as downloaded only while its accompaniment file exists. Anything else is status 0.
            if (downloading != null) {
                e.status = 2;
                e.rate = downloading.rate;
                e.localSongUri = downloading.localSongUri;
                e.locallyricsUri = downloading.locallyricsUri;
            } else if (local != null && local.localSongUri != null && new File(local.localSongUri).exists()) {
                e.status = 1;
                e.rate = "100";
                e.localSongUri = local.localSongUri;
                e.locallyricsUri = local.locallyricsUri;
            } else {
                e.status = 0;
            }
        }
    }

    private static void resetStatus(List<KaraokeModel.Entry> list, String id) {
        if (list != null) {
            for (KaraokeModel.Entry e : list) {
                if (e.id != null && e.id.equals(id)) {
                    e.status = 0;
                    e.rate = null;
                }
            }
        }
    }

    private static KaraokeModel.Entry findById(List<KaraokeModel.Entry> list, String id) {
        for (KaraokeModel.Entry e : list) {
            if (e.id != null && e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    private static void removeById(List<KaraokeModel.Entry> list, String id) {
        KaraokeModel.Entry e;
        // Repeats until no entry with the id is left, so duplicates are removed as well.
        while ((e = findById(list, id)) != null) {
            list.remove(e);
        }
    }

    private static String extension(String url, String def) {
        if (url != null) {
            String path = url;
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            int dot = path.lastIndexOf('.');
            // The query is stripped first, and the dot has to be in the last path segment, with at
            // most four characters after it. For example, "x.com/a/b.krc?t=1" gives ".krc", while
            // "x.com/a/lyric" gives def because its only dot comes before the last slash.
            if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
                return path.substring(dot);
            }
        }
        return def;
    }

    private File getSongDir() {
        Context context = AppApplication.getInstance();
        // getExternalFilesDir returns null when external storage is unavailable, and the app's
        // internal files directory is used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "karaoke");
        dir.mkdirs();
        return dir;
    }

    private List<KaraokeModel.Entry> readMySongs() {
        SharedPreferences sp = AppApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = sp.getString(PREF_KEY_MY_SONGS, null);
        List<KaraokeModel.Entry> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // An empty or unparsable value gives an empty list, so the next save writes over
                // it.
                list = new Gson().fromJson(json, new TypeToken<List<KaraokeModel.Entry>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list != null ? list : new ArrayList<KaraokeModel.Entry>();
    }

    private void saveMySongs(List<KaraokeModel.Entry> list) {
        SharedPreferences sp = AppApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a readMySongs call right after already sees the new list.
        sp.edit().putString(PREF_KEY_MY_SONGS, new Gson().toJson(list)).apply();
    }
}
