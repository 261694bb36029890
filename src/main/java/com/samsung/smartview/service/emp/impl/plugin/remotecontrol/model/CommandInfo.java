/*
 * Maps Android view resource ids of remote control buttons to the command each button sends, using
 * two static lookup tables filled once when the class loads. getKeyById reads the RCKey table and
 * get reads the REMOCONCODE table. The second table covers only some of the ids in the first; for
 * example rc_power_button_2, rc_voice and rc_color have no REMOCONCODE entry. Both lookups return
 * null for an id that is not in their table.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model;

import android.util.SparseArray;

import com.samsung.smartviewshare.R;
import com.sec.android.app.qwertyremocon.rccore.REMOCONCODE;

import java.util.logging.Logger;

public final class CommandInfo {

	/**
	 * Passed as the source class name to the logger's entering and exiting calls in getKeyById.
	 */
	private static final String CLASS_NAME = CommandInfo.class.getSimpleName();
	private static final Logger logger = Logger.getLogger(CommandInfo.class.getName());

	/**
	 * Keyed by view resource id; SparseArray stores the int ids without boxing them. Several ids
	 * may share one key, so a key does not identify a single button.
	 */
	private static final SparseArray<RCKey> rcKeySparseArray = new SparseArray<RCKey>();

	/**
	 * Keyed by the same resource ids as the RCKey table, but holds fewer entries. Ids such as
	 * rc_search, rc_stb_menu and rc_play_back appear only in the RCKey table, so get returns null
	 * for them.
	 */
	private static SparseArray<REMOCONCODE> remoconcodeHashMap = new SparseArray<REMOCONCODE>();

	static {
		// Map resource Id to remote control key
		rcKeySparseArray.put(R.id.rc_power_button_1, RCKey.BD_KEY_POWER);
		// The two power buttons map to different keys, BD_KEY_POWER and KEY_POWER. Only
		// rc_power_button_1 has a REMOCONCODE entry.
		rcKeySparseArray.put(R.id.rc_power_button_2, RCKey.KEY_POWER);
		rcKeySparseArray.put(R.id.rc_volume_plus, RCKey.KEY_VOLUP);
		rcKeySparseArray.put(R.id.rc_volume_minus, RCKey.KEY_VOLDOWN);
		rcKeySparseArray.put(R.id.rc_channel_up, RCKey.KEY_CHUP);
		rcKeySparseArray.put(R.id.rc_channel_down, RCKey.KEY_CHDOWN);
		rcKeySparseArray.put(R.id.rc_mute, RCKey.KEY_MUTE);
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
		// Both channel list buttons send KEY_CH_LIST. Only rc_channel_list has a REMOCONCODE
		// entry.
		rcKeySparseArray.put(R.id.rc_stb_channel_list, RCKey.KEY_CH_LIST);
		rcKeySparseArray.put(R.id.rc_guide, RCKey.KEY_GUIDE);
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
		// The same button maps to KEY_PLUS100 here and to REMOCON_DASH below, so the two tables do
		// not share names for a button.
		rcKeySparseArray.put(R.id.rc_minus, RCKey.KEY_PLUS100);
		rcKeySparseArray.put(R.id.rc_pre_ch, RCKey.KEY_PRECH);
		rcKeySparseArray.put(R.id.rc_source, RCKey.KEY_SOURCE);
		rcKeySparseArray.put(R.id.rc_voice, RCKey.KEY_BT_VOICE);
        rcKeySparseArray.put(R.id.rc_play_back, RCKey.KEY_PLAY_BACK);
        rcKeySparseArray.put(R.id.rc_color, RCKey.KEY_COLOR);

		// REMOCONCODE
		remoconcodeHashMap.put(R.id.rc_source, REMOCONCODE.REMOCON_SOURCE);
		// Insertion order does not matter, because SparseArray keeps its keys sorted. rc_source
		// going in first has no effect on lookups.
		remoconcodeHashMap.put(R.id.rc_power_button_1, REMOCONCODE.REMOCON_POWER);
		remoconcodeHashMap.put(R.id.rc_volume_plus, REMOCONCODE.REMOCON_VOLUP);
		remoconcodeHashMap.put(R.id.rc_volume_minus, REMOCONCODE.REMOCON_VOLDOWN);
		remoconcodeHashMap.put(R.id.rc_channel_up, REMOCONCODE.REMOCON_CHUP);
		remoconcodeHashMap.put(R.id.rc_channel_down, REMOCONCODE.REMOCON_CHDOWN);
		remoconcodeHashMap.put(R.id.rc_mute, REMOCONCODE.REMOCON_MUTE);
		remoconcodeHashMap.put(R.id.rc_smart_hub, REMOCONCODE.REMOCON_CONTENTS);
		remoconcodeHashMap.put(R.id.rc_menu, REMOCONCODE.REMOCON_MENU);
		remoconcodeHashMap.put(R.id.rc_info, REMOCONCODE.REMOCON_INFO);
		remoconcodeHashMap.put(R.id.rc_guide, REMOCONCODE.REMOCON_GUIDE);
		remoconcodeHashMap.put(R.id.rc_channel_list, REMOCONCODE.REMOCON_CHLIST);
		remoconcodeHashMap.put(R.id.rc_tools, REMOCONCODE.REMOCON_TOOLS);
		remoconcodeHashMap.put(R.id.rc_enter, REMOCONCODE.REMOCON_ENTER);
		remoconcodeHashMap.put(R.id.rc_return, REMOCONCODE.REMOCON_RETURN);
		remoconcodeHashMap.put(R.id.rc_exit, REMOCONCODE.REMOCON_EXIT);
		remoconcodeHashMap.put(R.id.rc_color_red, REMOCONCODE.REMOCON_RED);
		remoconcodeHashMap.put(R.id.rc_color_green, REMOCONCODE.REMOCON_GREEN);
		remoconcodeHashMap.put(R.id.rc_color_yellow, REMOCONCODE.REMOCON_YELLOW);
		// The cyan button is paired with REMOCON_BLUE in this table, while the RCKey table uses
		// KEY_CYAN for it.
		remoconcodeHashMap.put(R.id.rc_color_cyan, REMOCONCODE.REMOCON_BLUE);
		remoconcodeHashMap.put(R.id.rc_record, REMOCONCODE.REMOCON_REC);
		remoconcodeHashMap.put(R.id.rc_play, REMOCONCODE.REMOCON_PLAY);
		remoconcodeHashMap.put(R.id.rc_stop, REMOCONCODE.REMOCON_STOP);
		remoconcodeHashMap.put(R.id.rc_pause, REMOCONCODE.REMOCON_PAUSE);
		remoconcodeHashMap.put(R.id.rc_rewind, REMOCONCODE.REMOCON_REW);
		remoconcodeHashMap.put(R.id.rc_forward, REMOCONCODE.REMOCON_FF);
		remoconcodeHashMap.put(R.id.rc_prev, REMOCONCODE.REMOCON_REWIND_RE);
		remoconcodeHashMap.put(R.id.rc_ff, REMOCONCODE.REMOCON_FORWARD_RE);
		remoconcodeHashMap.put(R.id.rc_up, REMOCONCODE.REMOCON_UP);
		remoconcodeHashMap.put(R.id.rc_down, REMOCONCODE.REMOCON_DOWN);
		remoconcodeHashMap.put(R.id.rc_left, REMOCONCODE.REMOCON_LEFT);
		remoconcodeHashMap.put(R.id.rc_right, REMOCONCODE.REMOCON_RIGHT);
		remoconcodeHashMap.put(R.id.rc_1, REMOCONCODE.REMOCON_1);
		remoconcodeHashMap.put(R.id.rc_2, REMOCONCODE.REMOCON_2);
		remoconcodeHashMap.put(R.id.rc_3, REMOCONCODE.REMOCON_3);
		remoconcodeHashMap.put(R.id.rc_4, REMOCONCODE.REMOCON_4);
		remoconcodeHashMap.put(R.id.rc_5, REMOCONCODE.REMOCON_5);
		remoconcodeHashMap.put(R.id.rc_6, REMOCONCODE.REMOCON_6);
		remoconcodeHashMap.put(R.id.rc_7, REMOCONCODE.REMOCON_7);
		remoconcodeHashMap.put(R.id.rc_8, REMOCONCODE.REMOCON_8);
		remoconcodeHashMap.put(R.id.rc_9, REMOCONCODE.REMOCON_9);
		remoconcodeHashMap.put(R.id.rc_0, REMOCONCODE.REMOCON_0);
		remoconcodeHashMap.put(R.id.rc_minus, REMOCONCODE.REMOCON_DASH);
		remoconcodeHashMap.put(R.id.rc_pre_ch, REMOCONCODE.REMOCON_PRECH);
	}

	/**
	 * Returns the RCKey for a button's resource id, or null when the id has no entry. Entry and
	 * exit are logged through Logger.entering and Logger.exiting, which log at FINER level, so
	 * they appear only when that level is enabled.
	 */
	public static RCKey getKeyById(final int id) {
		logger.entering(CLASS_NAME, "getKeyById");

		RCKey result = rcKeySparseArray.get(id);

		logger.exiting(CLASS_NAME, "getKeyById", result);

		// Both branches yield result, so a null from an unmapped id reaches the caller unchanged.
		return result == null ? null : result;
	}

	/**
	 * Looks up only resId in the REMOCONCODE table and returns the REMOCONCODE typed as Object, so
	 * callers must cast it. The result is null for ids with no entry, e.g. rc_voice.
	 */
	public static Object get(int resId, int textId) {
		return remoconcodeHashMap.get(resId);
	}
}
