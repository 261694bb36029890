/*
 * Translates between remote-control button view ids and the RCKey values they send, using one
 * lookup table filled once when the class loads. getKeyById answers clicks on a view, while
 * getIdByKey goes the other way and is used by RemoteControlEventHelper to turn a key name into
 * the id packed into a send-key event. Several ids share a key, so the reverse lookup picks just
 * one of them.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import android.util.SparseArray;

import com.samsung.multiscreen.msf20.R;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.RCKey;

public final class CommandInfo {

    /**
     * Keyed by view resource id. SparseArray keeps its int keys sorted in ascending order, and
     * that order decides which id the reverse lookup finds when several ids hold the same RCKey.
     */
    private static final SparseArray<RCKey> rcKeySparseArray;

    static {
        rcKeySparseArray = new SparseArray<RCKey>();
        // Both power button ids send the same key, as do the guide, channel list, extra and arrow
        // ids below. Calling put again with an id already in the table would replace the earlier
        // entry rather than add a second one.
        rcKeySparseArray.put(R.id.rc_power_button_1, RCKey.BD_KEY_POWER);
        rcKeySparseArray.put(R.id.rc_frame_power_button_1, RCKey.BD_KEY_POWER);

        rcKeySparseArray.put(R.id.rc_power_button_2, RCKey.KEY_POWER);
        rcKeySparseArray.put(R.id.rc_volume_plus, RCKey.KEY_VOLUP);
        rcKeySparseArray.put(R.id.rc_volume_minus, RCKey.KEY_VOLDOWN);
        rcKeySparseArray.put(R.id.rc_channel_up, RCKey.KEY_CHUP);
        rcKeySparseArray.put(R.id.rc_channel_down, RCKey.KEY_CHDOWN);
        rcKeySparseArray.put(R.id.rc_mute, RCKey.KEY_MUTE);
        rcKeySparseArray.put(R.id.rc_color, RCKey.KEY_COLOR);

        rcKeySparseArray.put(R.id.rc_color_red, RCKey.KEY_RED);
        rcKeySparseArray.put(R.id.rc_color_green, RCKey.KEY_GREEN);
        rcKeySparseArray.put(R.id.rc_color_yellow, RCKey.KEY_YELLOW);
        rcKeySparseArray.put(R.id.rc_color_cyan, RCKey.KEY_CYAN);

        rcKeySparseArray.put(R.id.rc_record, RCKey.KEY_REC);
        rcKeySparseArray.put(R.id.rc_pause, RCKey.KEY_PAUSE);

        rcKeySparseArray.put(R.id.rc_play, RCKey.KEY_PLAY);
        rcKeySparseArray.put(R.id.rc_stop, RCKey.KEY_STOP);

        rcKeySparseArray.put(R.id.rc_rewind, RCKey.KEY_REWIND);
        rcKeySparseArray.put(R.id.rc_forward, RCKey.KEY_FF);

        rcKeySparseArray.put(R.id.rc_prev, RCKey.KEY_REWIND_);
        rcKeySparseArray.put(R.id.rc_ff, RCKey.KEY_FF_);

        rcKeySparseArray.put(R.id.rc_smart_hub, RCKey.KEY_CONTENTS);
        rcKeySparseArray.put(R.id.rc_menu, RCKey.KEY_MENU);
        rcKeySparseArray.put(R.id.rc_search, RCKey.KEY_DTV_SIGNAL);
        rcKeySparseArray.put(R.id.rc_bd_home, RCKey.KEY_PIP_CHDOWN);
        rcKeySparseArray.put(R.id.rc_hts_disc_menu, RCKey.KEY_TTX_MIX);
        rcKeySparseArray.put(R.id.rc_tools, RCKey.KEY_TOOLS);
        rcKeySparseArray.put(R.id.rc_extra, RCKey.KEY_EXTRA);
        rcKeySparseArray.put(R.id.rc_sub_title, RCKey.KEY_SUB_TITLE);
        rcKeySparseArray.put(R.id.rc_channel_list, RCKey.KEY_CH_LIST);
        rcKeySparseArray.put(R.id.rc_stb_channel_list, RCKey.KEY_CH_LIST);
        rcKeySparseArray.put(R.id.rc_guide, RCKey.KEY_GUIDE);
        rcKeySparseArray.put(R.id.rc_guide_button, RCKey.KEY_GUIDE);
        rcKeySparseArray.put(R.id.rc_guide_text_view, RCKey.KEY_GUIDE);
        rcKeySparseArray.put(R.id.rc_smart_hub_extra, RCKey.KEY_EXTRA);
        rcKeySparseArray.put(R.id.rc_info, RCKey.KEY_INFO);

        rcKeySparseArray.put(R.id.rc_stb_menu, RCKey.STB_MENU);
        rcKeySparseArray.put(R.id.rc_enter, RCKey.KEY_ENTER);
        rcKeySparseArray.put(R.id.rc_up, RCKey.KEY_UP);
        rcKeySparseArray.put(R.id.rc_down, RCKey.KEY_DOWN);
        rcKeySparseArray.put(R.id.rc_left, RCKey.KEY_LEFT);
        rcKeySparseArray.put(R.id.rc_right, RCKey.KEY_RIGHT);
        rcKeySparseArray.put(R.id.rc_return, RCKey.KEY_RETURN);
        rcKeySparseArray.put(R.id.rc_exit, RCKey.KEY_EXIT);

        rcKeySparseArray.put(R.id.rc_1, RCKey.KEY_1);
        rcKeySparseArray.put(R.id.rc_2, RCKey.KEY_2);
        rcKeySparseArray.put(R.id.rc_3, RCKey.KEY_3);

        rcKeySparseArray.put(R.id.rc_4, RCKey.KEY_4);
        rcKeySparseArray.put(R.id.rc_5, RCKey.KEY_5);
        rcKeySparseArray.put(R.id.rc_6, RCKey.KEY_6);

        rcKeySparseArray.put(R.id.rc_7, RCKey.KEY_7);
        rcKeySparseArray.put(R.id.rc_8, RCKey.KEY_8);
        rcKeySparseArray.put(R.id.rc_9, RCKey.KEY_9);

        rcKeySparseArray.put(R.id.rc_0, RCKey.KEY_0);
        rcKeySparseArray.put(R.id.rc_minus, RCKey.KEY_PLUS100);
        rcKeySparseArray.put(R.id.rc_pre_ch, RCKey.KEY_PRECH);

        rcKeySparseArray.put(R.id.rc_source, RCKey.KEY_SOURCE);
        rcKeySparseArray.put(R.id.rc_voice, RCKey.KEY_BT_VOICE);
        rcKeySparseArray.put(R.id.rc_play_back, RCKey.KEY_PLAY_BACK);

        // The touchpad arrow ids reuse the plain arrow keys, so KEY_LEFT, KEY_UP, KEY_RIGHT and
        // KEY_DOWN each have two ids.
        rcKeySparseArray.put(R.id.rc_tpad_left, RCKey.KEY_LEFT);
        rcKeySparseArray.put(R.id.rc_tpad_up, RCKey.KEY_UP);
        rcKeySparseArray.put(R.id.rc_tpad_right, RCKey.KEY_RIGHT);
        rcKeySparseArray.put(R.id.rc_tpad_down, RCKey.KEY_DOWN);
    }

    /**
     * Looks the view id up directly. An id that is not in the table, such as a view that is not a
     * remote button, yields null, and callers must check for it.
     */
    public static RCKey getKeyById(final int id) {
        final RCKey rcKey = rcKeySparseArray.get(id);
        return (rcKey == null) ? null : rcKey;
    }

    /**
     * Converts the key name with RCKey.valueOf, then searches the table for that value. Returns -1
     * when the key is not mapped to any id.
     */
    public static int getIdByKey(final String key) {
        if (RCKey.valueOf(key) != null) {
            // indexOfValue scans from the smallest id upward. KEY_GUIDE is mapped from rc_guide,
            // rc_guide_button and rc_guide_text_view, so the result is whichever of those three
            // has the lowest numeric id, not necessarily rc_guide.
            final int idx = rcKeySparseArray.indexOfValue(RCKey.valueOf(key));
            return (idx < 0) ? -1 : rcKeySparseArray.keyAt(idx);
        }

        return -1;
    }
}
