/*
 * Bottom pop-up for karaoke sound settings: accompaniment and microphone volume sliders, a key
 * (tone) stepper and a horizontal strip of effect scenes. Every control forwards its value to the
 * IPlaySongListener passed in, which must not be null because the constructor calls it
 * unconditionally. The constructor builds the views before the effect list exists, then fills the
 * list and hands it to the adapter. The restore button resets volumes, key and scene together.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.vertical;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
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

public class KaraokeSoundEffectWindowVertical extends PlayerCtrlPopWnd implements View.OnClickListener {
    private Context mContext;
    private IPlaySongListener iPlaySongListener;
    SeekBar seekbar_music, seekbar_microphone;
    private TextView mTvTone;
    private ImageButton mIbKalaokJia;
    private ImageButton mIbKalaokJian;
    /**
     * Key offset currently shown. It moves in steps of one and keeps a new value only when
     * seekTone accepts it.
     */
    private int mCurrTone = 0;

    /**
     * Default slider positions, used at construction and restored by the reset button: 50 for
     * music and 100 for the microphone.
     */
    private int initVoice = 50;
    private int microphone = 100;
    private RecyclerView mRvEffect;
    private LinearLayoutManager mLayoutManager;
    private EffectAdapter mEffectAdapter;
    private List<EffectModel> mList;

    public KaraokeSoundEffectWindowVertical(View showParent, Context context, IPlaySongListener iPlaySongListener) {
        // Width is the shorter screen side; height is a third of the screen height plus 80 pixels,
        // for example 1920 / 3 + 80 = 720 on a 1920-pixel-tall screen.
        super(showParent, R.layout.layout_pop_room_karaoke_sound_effrct_vertical, R.style.baseplayer_anim_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Math.min(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels),
                showParent.getContext().getResources().getDisplayMetrics().heightPixels / 3 + 80);
        this.mContext = context;
        this.iPlaySongListener = iPlaySongListener;

        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        initViews();
        initData();
    }

    private void initViews() {
        View view = getContentView();

        TextView tv_restore_init = (TextView) view.findViewById(R.id.tv_restore_init);
        tv_restore_init.setOnClickListener(this);

        seekbar_music = (SeekBar) view.findViewById(R.id.seekbar_music);
        seekbar_music.setOnSeekBarChangeListener(onSeekBarChangeListener);

        seekbar_microphone = (SeekBar) view.findViewById(R.id.seekbar_microphone);
        seekbar_microphone.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // The listener is attached before these calls, so if the layout's starting progress
        // differs, the new values are pushed to the player at once.
        seekbar_music.setProgress(initVoice);
        seekbar_microphone.setProgress(microphone);

        mIbKalaokJia = (ImageButton) view.findViewById(R.id.ib_kalaok_jia);
        mIbKalaokJia.setOnClickListener(this);

        mIbKalaokJian = (ImageButton) view.findViewById(R.id.ib_kalaok_jian);
        mIbKalaokJian.setOnClickListener(this);

        mTvTone = (TextView) view.findViewById(R.id.tv_tone);
        mTvTone.setText(mCurrTone + "");

        mRvEffect = (RecyclerView) view.findViewById(R.id.rv_effect);
        int spacingInPixels = mContext.getResources().getDimensionPixelSize(R.dimen.d_visitor_item_space);
        // Spacing read from resources and applied between strip items by SpaceItemDecoration.
        mRvEffect.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvEffect.setLayoutManager(mLayoutManager);
        mRvEffect.setHasFixedSize(true);

        // mList is still null here because initData runs after initViews; the adapter receives the
        // filled list through notifyDataSetChanged(mList).
        mEffectAdapter = new EffectAdapter(mList, EffectAdapter.SCREEN_V);
        mRvEffect.setAdapter(mEffectAdapter);

        // Starts the player with no effect scene, matching the first entry in the strip.
        iPlaySongListener.changeScenes(IPlaySongListener.SongScenes.NO);

        // Tapping an effect applies its scene; a call with a null model or listener is skipped.
        mEffectAdapter.setOnItemClickListener(new EffectAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, EffectModel effectModel) {
                if (iPlaySongListener != null && effectModel != null) {
                    iPlaySongListener.changeScenes(effectModel.mSongScenes);
                }
            }
        });
    }

    private void initData() {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        // Order matters: index 0 is the no-effect scene, which restoreSongTone reselects by
        // position.
        mList.add(new EffectModel(IPlaySongListener.SongScenes.NO, mContext.getString(R.string.st_hmm_text5040)));
        mList.add(new EffectModel(IPlaySongListener.SongScenes.POPULAR, mContext.getString(R.string.st_hmm_text5041)));
        mList.add(new EffectModel(IPlaySongListener.SongScenes.DANCE, mContext.getString(R.string.st_hmm_text5042)));
        mList.add(new EffectModel(IPlaySongListener.SongScenes.BLUES, mContext.getString(R.string.st_hmm_text5043)));
        mList.add(new EffectModel(IPlaySongListener.SongScenes.CLASSICAL, mContext.getString(R.string.st_hmm_text5044)));
        mList.add(new EffectModel(IPlaySongListener.SongScenes.JAZZ, mContext.getString(R.string.st_hmm_text5045)));
        mList.add(new EffectModel(IPlaySongListener.SongScenes.SLOW, mContext.getString(R.string.st_hmm_text5046)));
        mList.add(new EffectModel(IPlaySongListener.SongScenes.ELECTRONIC, mContext.getString(R.string.st_hmm_text5047)));
        mList.add(new EffectModel(IPlaySongListener.SongScenes.ROCK, mContext.getString(R.string.st_hmm_text5048)));
        mList.add(new EffectModel(IPlaySongListener.SongScenes.COUNTRY, mContext.getString(R.string.st_hmm_text5049)));

        mEffectAdapter.notifyDataSetChanged(mList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_restore_init:
                seekbar_music.setProgress(initVoice);
                seekbar_microphone.setProgress(microphone);
                // Resetting the sliders fires onProgressChanged for any slider that moves, and
                // restoreKaraokeVolume is called as well; key and scene are reset afterwards.
                iPlaySongListener.restoreKaraokeVolume();
                restoreSongTone();
                break;
            case R.id.ib_kalaok_jia:
                if (iPlaySongListener != null) {
                    // The key is raised first and rolled back if seekTone rejects it. For example,
                    // at 3, a rejected seekTone(4) leaves both value and display at 3.
                    mCurrTone++;
                    if (!iPlaySongListener.seekTone(mCurrTone)) {
                        mCurrTone--;
                    }
                    mTvTone.setText(mCurrTone + "");
                }
                break;
            case R.id.ib_kalaok_jian:
                if (iPlaySongListener != null) {
                    // Lowering uses the same rollback: a rejected seekTone(-1) from 0 puts the
                    // value back to 0.
                    mCurrTone--;
                    if (!iPlaySongListener.seekTone(mCurrTone)) {
                        mCurrTone++;
                    }
                    mTvTone.setText(mCurrTone + "");
                }
                break;
        }
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // One listener serves both sliders, told apart by view id. Progress is forwarded as
            // is, whether it came from the user or from setProgress.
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

    /**
     * Resets the key to 0 and the scene to none, and highlights the first strip entry, which is
     * the no-effect scene.
     */
    private void restoreSongTone() {
        mCurrTone = 0;
        mTvTone.setText(mCurrTone + "");
        iPlaySongListener.seekTone(mCurrTone);
        iPlaySongListener.changeScenes(IPlaySongListener.SongScenes.NO);
        mEffectAdapter.setCurrentEffectPosition(0);
    }

    /**
     * Gives every item except the first space on both sides. The first and second items end up
     * space apart, and later neighbours are 2 * space apart.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildPosition(view) != 0) {
                outRect.left = space;
                outRect.right = space;
            }
        }
    }
}
