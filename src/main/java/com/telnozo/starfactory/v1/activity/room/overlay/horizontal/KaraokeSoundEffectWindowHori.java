/*
 * Shows a landscape karaoke panel that turns user input into calls on an IPlaySongListener. Two
 * seek bars set music and microphone volume, plus and minus buttons step a tone offset, a
 * three-column grid picks a sound-effect scene, and a restore button resets all of them. The
 * constructor builds the views before filling the scene list, and this panel keeps only the tone
 * offset as its own state.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.horizontal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.v1.activity.room.adapter.EffectAdapter;
import com.telnozo.starfactory.v1.activity.room.model.EffectModel;
import com.telnozo.starfactory.v1.callback.IPlaySongListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 横屏下卡拉OK音效
 *
 */
public class KaraokeSoundEffectWindowHori extends PlayerCtrlPopWnd implements View.OnClickListener {
    SeekBar seekbar_music;
    SeekBar seekbar_microphone;
    /**
     * Tone offset shown in mTvTone. It starts at 0 and changes only when seekTone accepts the new
     * value.
     */
    private int mCurrTone = 0;
    /**
     * Default music volume that the seek bar gets at start and on restore.
     */
    private int initVoice = 50;
    /**
     * Default microphone level that the seek bar gets at start and on restore.
     */
    private int microphone = 100;
    private TextView mTvTone;
    private ImageButton mIbKalaokJia;
    private ImageButton mIbKalaokJian;
    private RecyclerView mRvEffect;
    private EffectAdapter mEffectAdapter;
    private List<EffectModel> mList;
    private GridLayoutManager mLayoutManager;
    private Context mContext;
    private IPlaySongListener iPlaySongListener;
    //音乐和话筒调节SeekBar回调
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Both bars share this listener, so the view id picks the target. fromUser is ignored,
            // so programmatic setProgress calls that change the value are forwarded too.
            switch (seekBar.getId()) {
                case R.id.seekbar_music:
                    iPlaySongListener.seekMusicVolume(progress);
                    break;
                case R.id.seekbar_microphone:
                    iPlaySongListener.seekMicrophone(progress);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public KaraokeSoundEffectWindowHori(View showParent, Context context, IPlaySongListener songController) {
        // The width comes from a dimension resource and the height is the shorter screen side. For
        // example, on a 1920x1080 display the height is 1080.
        super(showParent, R.layout.layout_pop_room_karaoke_sound_effrct_hori, R.style.baseplayer_anim_right
                , Gravity.RIGHT | Gravity.CENTER,
                showParent.getResources().getDimensionPixelSize(R.dimen.liveroom_camera_list_width), Math.min(showParent.getResources().getDisplayMetrics().heightPixels, showParent.getResources().getDisplayMetrics().widthPixels));
        this.mContext = context;
        this.iPlaySongListener = songController;
        // The background is fully transparent, and touches both outside and inside the window are
        // enabled.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setTouchable(true);
        initViews();
        initData();
    }

    private void initViews() {
        View view = getContentView();
        TextView tv_restore_init = view.findViewById(R.id.tv_restore_init);
        tv_restore_init.setOnClickListener(this);
        seekbar_music = view.findViewById(R.id.seekbar_music);
        seekbar_music.setOnSeekBarChangeListener(onSeekBarChangeListener);
        seekbar_microphone = view.findViewById(R.id.seekbar_microphone);
        seekbar_microphone.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // The listener is already attached here, so setting the initial progress can push these
        // defaults through seekMusicVolume and seekMicrophone.
        seekbar_music.setProgress(initVoice);
        seekbar_microphone.setProgress(microphone);

        mIbKalaokJia = view.findViewById(R.id.ib_kalaok_jia);
        mIbKalaokJia.setOnClickListener(this);
        mIbKalaokJian = view.findViewById(R.id.ib_kalaok_jian);
        mIbKalaokJian.setOnClickListener(this);
        mTvTone = view.findViewById(R.id.tv_tone);
        // String concatenation turns the int into text. Passing a bare int to setText would be
        // read as a resource id.
        mTvTone.setText("" + mCurrTone);

        mRvEffect = view.findViewById(R.id.rv_effect);
        //设置item之间的间距
        int space = mContext.getResources().getDimensionPixelSize(R.dimen.d_visitor_item_space);
        mRvEffect.addItemDecoration(new SpaceItemDecoration(space));

        // Three columns, which SpaceItemDecoration's modulo 3 relies on.
        mLayoutManager = new GridLayoutManager(mContext, 3);
        mRvEffect.setLayoutManager(mLayoutManager);
        mRvEffect.setHasFixedSize(true);
        mEffectAdapter = new EffectAdapter(mList, EffectAdapter.SCREEN_H);
        mRvEffect.setAdapter(mEffectAdapter);
        // Resets the player to the no-effect scene when the panel is built, so it matches the
        // adapter's starting state.
        iPlaySongListener.changeScenes(IPlaySongListener.SongScenes.NO);

        mEffectAdapter.setOnItemClickListener(new EffectAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, EffectModel effectModel) {
                if (iPlaySongListener != null && effectModel != null) {
                    // Only the chosen model's scene is forwarded, and null models are ignored.
                    iPlaySongListener.changeScenes(effectModel.mSongScenes);
                }
            }
        });
    }

    private void initData() {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        // Order matters, because the NO entry must stay at index 0 for restoreSongTone's
        // setCurrentEffectPosition(0).
        mList.add(new EffectModel(IPlaySongListener.SongScenes.NO, mContext.getString(R.string.st_hmm_text5040)));//---无
        mList.add(new EffectModel(IPlaySongListener.SongScenes.POPULAR, mContext.getString(R.string.st_hmm_text5041)));//---流行
        mList.add(new EffectModel(IPlaySongListener.SongScenes.DANCE, mContext.getString(R.string.st_hmm_text5042)));//---舞曲
        mList.add(new EffectModel(IPlaySongListener.SongScenes.BLUES, mContext.getString(R.string.st_hmm_text5043)));//---布鲁斯
        mList.add(new EffectModel(IPlaySongListener.SongScenes.CLASSICAL, mContext.getString(R.string.st_hmm_text5044)));//---古典
        mList.add(new EffectModel(IPlaySongListener.SongScenes.JAZZ, mContext.getString(R.string.st_hmm_text5045)));//---爵士
        mList.add(new EffectModel(IPlaySongListener.SongScenes.SLOW, mContext.getString(R.string.st_hmm_text5046)));//---慢摇
        mList.add(new EffectModel(IPlaySongListener.SongScenes.ELECTRONIC, mContext.getString(R.string.st_hmm_text5047)));//---电音
        mList.add(new EffectModel(IPlaySongListener.SongScenes.ROCK, mContext.getString(R.string.st_hmm_text5048)));//---摇滚
        mList.add(new EffectModel(IPlaySongListener.SongScenes.COUNTRY, mContext.getString(R.string.st_hmm_text5049)));//---民谣
        // Hands the filled list to the adapter so the grid shows it.
        mEffectAdapter.notifyDataSetChanged(mList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_restore_init:
                // Resetting progress fires the seek bar listener when the value changes, and
                // restoreKaraokeVolume then runs as well.
                seekbar_music.setProgress(initVoice);
                seekbar_microphone.setProgress(microphone);
                iPlaySongListener.restoreKaraokeVolume();
                restoreSongTone();
                break;
            case R.id.ib_kalaok_jia:
                if (iPlaySongListener != null) {
                    mCurrTone++;
                    // Optimistic step that is undone if rejected. For example, at tone 2, pressing
                    // plus tries 3, and if seekTone returns false the value goes back to 2, which
                    // is then shown.
                    if (!iPlaySongListener.seekTone(mCurrTone)) {
                        //设置失败,tone还原
                        mCurrTone--;
                    }
                    mTvTone.setText("" + mCurrTone);
                }
                break;
            case R.id.ib_kalaok_jian:
                if (iPlaySongListener != null) {
                    mCurrTone--;
                    // Same rollback as plus, but in the other direction.
                    if (!iPlaySongListener.seekTone(mCurrTone)) {
                        //还原
                        mCurrTone++;
                    }
                    mTvTone.setText("" + mCurrTone);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 复位调音
     */
    private void restoreSongTone() {
        // The result of seekTone is not checked here, so the display shows 0 even if the player
        // refuses it.
        mCurrTone = 0;
        mTvTone.setText("" + mCurrTone);
        iPlaySongListener.seekTone(mCurrTone);
        iPlaySongListener.changeScenes(IPlaySongListener.SongScenes.NO);
        // Highlights index 0, which initData fills with the NO scene, matching the changeScenes
        // call above.
        mEffectAdapter.setCurrentEffectPosition(0);
    }

    /**
     * Adds spacing to the left and bottom of each grid cell, except the left edge of the first
     * column.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.bottom = space;

            // Positions 0, 3, 6 and 9 start a row in the three-column grid and get no left gap.
            // Position 4 gives 4 % 3 = 1, so it keeps the left space.
            if (parent.getChildLayoutPosition(view) % 3 == 0) {
                outRect.left = 0;
            }
        }
    }
}
