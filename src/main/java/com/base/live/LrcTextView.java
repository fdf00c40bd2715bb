/*
 * Shows song lyrics one line at a time, following playback time. setLrc reads the whole file up
 * front. For timed lyrics it makes one Line per leading time tag of each row and sorts the lines
 * by time; untimed text is joined into one string. start() shows the first line or the whole text,
 * then playTimeChange picks the latest line whose time has passed. pause, resume and stop gate
 * those updates.
 */
package com.base.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * K 歌歌词条：setLrc 读入本地歌词文件，播放进度经 playTimeChange 传入，显示当前这一句。
 * .lrc 文件按 [mm:ss.xx] 时间标签逐句显示；其它文件没有时间，整段显示。
 */
public class LrcTextView extends TextView {

    /**
     * Groups are minutes, seconds, and an optional fraction after '.' or ':'. Both "[01:23.45]"
     * and "[1:05]" match.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private static class Line {
        int timeMs;
        String text;

        Line(int timeMs, String text) {
            this.timeMs = timeMs;
            this.text = text;
        }
    }

    /**
     * Sorted by timeMs after setLrc. playTimeChange relies on that order to stop scanning at the
     * first future line.
     */
    private final List<Line> mLines = new ArrayList<Line>();
    private String mPlainText = "";
    private boolean mIsLrc = false;
    private boolean mRunning = false;
    private boolean mPaused = false;
    /**
     * Index of the line now on screen, or -1 before any. It lets playTimeChange skip setText when
     * the line has not changed.
     */
    private int mCurIndex = -1;

    public LrcTextView(Context context) {
        super(context);
    }

    public LrcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LrcTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param path  本地歌词文件路径，可带 file:// 前缀
     * @param isLrc 是否带时间标签的 lrc 文件
     */
    public void setLrc(String path, boolean isLrc) {
        // Loading clears the old lyrics but leaves the shown text alone. The new lyrics appear on
        // the next start() or, while running, on the next time change.
        mLines.clear();
        mPlainText = "";
        mIsLrc = isLrc;
        mCurIndex = -1;
        List<String> rows = readLines(path);
        if (!isLrc) {
            mPlainText = TextUtils.join("\n", rows);
            return;
        }
        for (String row : rows) {
            Matcher m = TIME_TAG.matcher(row);
            List<Integer> times = new ArrayList<Integer>();
            int end = 0;
            // Only tags packed at the very start of a row count. "[00:10][00:40]Hello" yields two
            // Lines, both with the text "Hello". A row with no leading time tag adds nothing.
            while (m.find() && m.start() == end) {
                times.add(toMs(m.group(1), m.group(2), m.group(3)));
                end = m.end();
            }
            String text = row.substring(end).trim();
            for (Integer t : times) {
                mLines.add(new Line(t, text));
            }
        }
        // Collections.sort is stable, so lines that share a time keep their file order.
        Collections.sort(mLines, new Comparator<Line>() {
            @Override
            public int compare(Line a, Line b) {
                return a.timeMs - b.timeMs;
            }
        });
    }

    public void start() {
        mRunning = true;
        mPaused = false;
        mCurIndex = -1;
        if (mIsLrc) {
            // The first line is shown at once, even before its time is reached.
            setText(mLines.isEmpty() ? "" : mLines.get(0).text);
        } else {
            setText(mPlainText);
        }
    }

    public void stop() {
        mRunning = false;
        mPaused = false;
        mCurIndex = -1;
        setText("");
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    /**
     * 播放进度（毫秒）变化时换到对应的那一句
     */
    public void playTimeChange(int ms) {
        if (!mRunning || mPaused || !mIsLrc || mLines.isEmpty()) {
            return;
        }
        int index = -1;
        // Example: at ms 12000 with lines at 0, 10000 and 15000, index ends at 1.
        for (int i = 0; i < mLines.size() && mLines.get(i).timeMs <= ms; i++) {
            index = i;
        }
        // index stays -1 while ms is before the first line, and whatever start() showed is then
        // left on screen.
        if (index >= 0 && index != mCurIndex) {
            mCurIndex = index;
            setText(mLines.get(index).text);
        }
    }

    private static int toMs(String min, String sec, String frac) {
        // For "[01:23.45]" this gives (1*60+23)*1000 = 83000, and the fraction then adds 450.
        int ms = (Integer.parseInt(min) * 60 + Integer.parseInt(sec)) * 1000;
        if (frac != null) {
            // "5" is 500 ms, "45" is 450 ms, "456" is 456 ms.
            String f = (frac + "00").substring(0, 3);
            ms += Integer.parseInt(f);
        }
        return ms;
    }

    private static List<String> readLines(String path) {
        List<String> rows = new ArrayList<String>();
        if (TextUtils.isEmpty(path)) {
            return rows;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String row;
            while ((row = reader.readLine()) != null) {
                rows.add(row);
            }
        } catch (Exception e) {
            // On any read error the rows read so far are returned. A missing file therefore gives
            // empty lyrics instead of an exception.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rows;
    }
}
