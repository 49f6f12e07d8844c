/*
 * Shows a notification-sound switch. On creation its state is loaded from stored preferences, and
 * each change is written back to those preferences and to a static Config flag. A tap on the voice
 * row also flips the switch.
 */
package com.dalrirel.xqd.ui.more;

import android.os.Bundle;
import android.view.View;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.utils.Sp;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.zcw.togglebutton.ToggleButton;

public class SettingActivity extends BaseActivity {
    private ToggleButton mToggleButton;
    private ToggleButton.OnToggleChanged mToggleChanged = new ToggleButton.OnToggleChanged() {

        @Override
        public void onToggle(boolean on) {
            // Writes the preference that onCreate reads back next time, and also the static Config
            // flag that holds the value in memory.
            Sp.get(mAct).putBoolean("PLAY_NOTIFY_SOUND", on);
            Config.PLAY_NOTIFY_SOUND = on;
        }
    };
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Lets a tap anywhere on the voice row flip the switch, not only a tap on the
                // switch itself.
                case R.id.voice:
                    mToggleButton.toggle();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        setTitle("设置");
        setSupportBack(true);
        mToggleButton = (ToggleButton) findViewById(R.id.voice_toggle);
        mToggleButton.setOnToggleChanged(mToggleChanged);

        /**
         * 打开声音
         */
        boolean playSound = Sp.get(mAct).getBoolean("PLAY_NOTIFY_SOUND", true);

        // When nothing is stored, the default of true applies, so sound starts switched on.
        if (playSound) {
            mToggleButton.setToggleOn(false);
        } else {
            mToggleButton.setToggleOff(false);
        }
        setTargetIdsClickListener(mClick, R.id.voice);

    }
}
