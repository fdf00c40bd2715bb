/*
 * Lets the user choose one of three voice options and stores the choice as int "voice_type" (0, 1
 * or 2) in the private "lizhimi" preferences. initViews opens the preferences, keeps an editor,
 * gives all three rows the shared click listener and then shows the saved choice. Each set method
 * checks one radio button, makes it visible and unchecks and hides the other two, so only the
 * selected option's button is visible. Clicking a row applies that option and commits its value at
 * once.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.v1.common.log.StarLog;

/**
 * 声音设置
 * 
 */
public class FragmentVoiceSetting extends FragmentBase {
    protected View v;
    private RadioButton rb_voice_mandarin, rb_voice_english, rb_voice_cantonese;
    /**
     * Created in initViews; the click listener writes through it, which works because rows only
     * get the listener after the editor exists.
     */
    private SharedPreferences.Editor editor;

    public static FragmentVoiceSetting newInstance() {
        FragmentVoiceSetting fragment = new FragmentVoiceSetting();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflation and preference reading happen once per fragment instance; later calls reuse
        // the view.
        if (v == null) {
            v = inflater.inflate(R.layout.layout_user_voice_setting, container,
                    false);
            initViews(v);
        }

        // Detaches the cached view from an earlier container since a view can have only one
        // parent.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts at 0, the same value the first row stores, so a click from an unmatched id
            // also saves 0.
            int voiceType = 0;
            switch (v.getId()) {
            case R.id.rl_voice_mandarin:
                setMandarin();
                voiceType = 0;
                break;
            case R.id.rl_voice_english:
                setEnglish();
                voiceType = 1;
                break;
            // This row maps to the cantonese radio button and stored value 2.
            case R.id.rl_voice_antonese:
                setAntonese();
                voiceType = 2;
                break;

            default:
                break;
            }
            // 将值存起来
            editor.putInt("voice_type", voiceType);
            // commit writes synchronously, so the choice is on disk before the click handler
            // returns.
            editor.commit();
        }
    };

    private void initViews(View root) {

        SharedPreferences sp = mContext.getApplicationContext()
                .getSharedPreferences("lizhimi", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Falls back to 0 when nothing has been saved yet.
        int voiceType = sp.getInt("voice_type", 0); // 默认0，读取保存的语音类型
       
        RelativeLayout rl_voice_mandarin = (RelativeLayout) root
                .findViewById(R.id.rl_voice_mandarin);
        rl_voice_mandarin.setOnClickListener(listener);
        rb_voice_mandarin = (RadioButton) root
                .findViewById(R.id.rb_voice_mandarin);

        RelativeLayout rl_voice_english = (RelativeLayout) root
                .findViewById(R.id.rl_voice_english);
        rl_voice_english.setOnClickListener(listener);
        rb_voice_english = (RadioButton) root
                .findViewById(R.id.rb_voice_english);

        RelativeLayout rl_voice_antonese = (RelativeLayout) root
                .findViewById(R.id.rl_voice_antonese);
        rl_voice_antonese.setOnClickListener(listener);
        rb_voice_cantonese = (RadioButton) root
                .findViewById(R.id.rb_voice_cantonese);
        
        // Values outside 0 to 2 hit the default case and leave the radio buttons as the layout
        // defines them.
        switch (voiceType) {
        case 0:
            setMandarin();
            break;
        case 1:
            setEnglish();
            break;
        case 2:
            setAntonese();
            break;

        default:
            break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StarLog.e("onDestroyView执行");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        StarLog.e("onDestroy执行");
    }

    private void setMandarin() {
        rb_voice_mandarin.setChecked(true);
        rb_voice_mandarin.setVisibility(View.VISIBLE);
        rb_voice_english.setChecked(false);
        rb_voice_english.setVisibility(View.GONE);
        rb_voice_cantonese.setChecked(false);
        rb_voice_cantonese.setVisibility(View.GONE);
    }

    private void setEnglish() {
        rb_voice_mandarin.setChecked(false);
        rb_voice_mandarin.setVisibility(View.GONE);
        rb_voice_english.setChecked(true);
        rb_voice_english.setVisibility(View.VISIBLE);
        rb_voice_cantonese.setChecked(false);
        rb_voice_cantonese.setVisibility(View.GONE);
    }

    private void setAntonese() {
        rb_voice_mandarin.setChecked(false);
        rb_voice_mandarin.setVisibility(View.GONE);
        rb_voice_english.setChecked(false);
        rb_voice_english.setVisibility(View.GONE);
        rb_voice_cantonese.setChecked(true);
        rb_voice_cantonese.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
