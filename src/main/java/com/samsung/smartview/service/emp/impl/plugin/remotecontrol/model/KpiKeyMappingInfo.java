/*
 * Maps remote-control key-code strings to the KPI event category that a key press is counted
 * under. A static block fills one map when the class is loaded. After that, getKeyById only reads
 * it. Many codes fold into a single category: the KEY_ and REMOCON_ forms of a key, and keys such
 * as volume up and down, share one event.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model;

import com.samsung.smartview.kpi.SmartViewConstants.KPI_EVENT;

import java.util.HashMap;
import java.util.logging.Logger;

public class KpiKeyMappingInfo
{
    /**
     * Keyed by the exact key-code text. The static block is the only place in this class that
     * writes it, so after class initialisation lookups only read it.
     */
    private final static HashMap<String, KPI_EVENT> kpiMap;
    private static final Logger logger = Logger.getLogger(CommandInfo.class.getName());
    private static final String CLASS_NAME = CommandInfo.class.getSimpleName();

    /**
     * Runs once, when the class is initialised, so the map is complete before any call to
     * getKeyById can read it.
     */
    static
    {
        kpiMap = new HashMap<String, KPI_EVENT>();
        // All four power codes, including the BD_KEY_POWER variant, collapse onto one event, so
        // the reported KPI cannot tell which of them was sent.
        kpiMap.put("KEY_POWER", KPI_EVENT.EVENT_RC_POWER);
        kpiMap.put("KEY_POWEROFF", KPI_EVENT.EVENT_RC_POWER);
        kpiMap.put("BD_KEY_POWER", KPI_EVENT.EVENT_RC_POWER);
        kpiMap.put("REMOCON_POWER", KPI_EVENT.EVENT_RC_POWER);
        kpiMap.put("KEY_ENTER", KPI_EVENT.EVENT_RC_ENTER);
        kpiMap.put("REMOCON_ENTER", KPI_EVENT.EVENT_RC_ENTER);
        kpiMap.put("KEY_PLAY", KPI_EVENT.EVENT_RC_PLAY);
        kpiMap.put("REMOCON_PLAY", KPI_EVENT.EVENT_RC_PLAY);
        kpiMap.put("KEY_PAUSE", KPI_EVENT.EVENT_RC_PAUSE);
        kpiMap.put("REMOCON_PAUSE", KPI_EVENT.EVENT_RC_PAUSE);
        kpiMap.put("KEY_VOLUP", KPI_EVENT.EVENT_RC_VOLUME);
        kpiMap.put("REMOCON_VOLUP", KPI_EVENT.EVENT_RC_VOLUME);
        kpiMap.put("KEY_VOLDOWN", KPI_EVENT.EVENT_RC_VOLUME);
        kpiMap.put("REMOCON_VOLDOWN", KPI_EVENT.EVENT_RC_VOLUME);
        kpiMap.put("KEY_MUTE", KPI_EVENT.EVENT_RC_MUTE);
        kpiMap.put("REMOCON_MUTE", KPI_EVENT.EVENT_RC_MUTE);
        kpiMap.put("KEY_CHDOWN", KPI_EVENT.EVENT_RC_CHANNEL);
        kpiMap.put("REMOCON_CHDOWN", KPI_EVENT.EVENT_RC_CHANNEL);
        kpiMap.put("KEY_CHUP", KPI_EVENT.EVENT_RC_CHANNEL);
        kpiMap.put("REMOCON_CHUP", KPI_EVENT.EVENT_RC_CHANNEL);
        // Twenty digit codes (KEY_0 to KEY_9 and REMOCON_0 to REMOCON_9), plus KEY_PLUS100 and
        // REMOCON_DASH below, all report EVENT_RC_NUM without the digit itself.
        kpiMap.put("KEY_0", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("KEY_1", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("KEY_2", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("KEY_3", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("KEY_4", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("KEY_5", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("KEY_6", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("KEY_7", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("KEY_8", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("KEY_9", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("REMOCON_0", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("REMOCON_1", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("REMOCON_2", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("REMOCON_3", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("REMOCON_4", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("REMOCON_5", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("REMOCON_6", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("REMOCON_7", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("REMOCON_8", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("REMOCON_9", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("KEY_PLUS100", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("REMOCON_DASH", KPI_EVENT.EVENT_RC_NUM);
        kpiMap.put("KEY_UP", KPI_EVENT.EVENT_RC_DIRECTION_PAD);
        kpiMap.put("KEY_DOWN", KPI_EVENT.EVENT_RC_DIRECTION_PAD);
        kpiMap.put("KEY_LEFT", KPI_EVENT.EVENT_RC_DIRECTION_PAD);
        kpiMap.put("KEY_RIGHT", KPI_EVENT.EVENT_RC_DIRECTION_PAD);
        kpiMap.put("REMOCON_UP", KPI_EVENT.EVENT_RC_DIRECTION_PAD);
        kpiMap.put("REMOCON_DOWN", KPI_EVENT.EVENT_RC_DIRECTION_PAD);
        kpiMap.put("REMOCON_LEFT", KPI_EVENT.EVENT_RC_DIRECTION_PAD);
        kpiMap.put("REMOCON_RIGHT", KPI_EVENT.EVENT_RC_DIRECTION_PAD);
        kpiMap.put("KEY_RETURN", KPI_EVENT.EVENT_RC_RETURN);
        kpiMap.put("REMOCON_RETURN", KPI_EVENT.EVENT_RC_RETURN);
        kpiMap.put("KEY_HOME", KPI_EVENT.EVENT_RC_SMART_HUB);
        kpiMap.put("KEY_CONTENTS", KPI_EVENT.EVENT_RC_SMART_HUB);
        kpiMap.put("REMOCON_CONTENTS", KPI_EVENT.EVENT_RC_SMART_HUB);
        kpiMap.put("KEY_MENU", KPI_EVENT.EVENT_RC_MENU_SETTINGS);
        kpiMap.put("REMOCON_MENU", KPI_EVENT.EVENT_RC_MENU_SETTINGS);
        kpiMap.put("KEY_CH_LIST", KPI_EVENT.EVENT_RC_MENU_CH_LIST);
        kpiMap.put("REMOCON_CHLIST", KPI_EVENT.EVENT_RC_MENU_CH_LIST);
        kpiMap.put("KEY_REWIND", KPI_EVENT.EVENT_RC_REWIND);
        // Keys are matched as exact strings, so "KEY_REWIND_" with its trailing underscore is an
        // entry separate from "KEY_REWIND"; both give EVENT_RC_REWIND.
        kpiMap.put("KEY_REWIND_", KPI_EVENT.EVENT_RC_REWIND);
        kpiMap.put("REMOCON_REWIND_RE", KPI_EVENT.EVENT_RC_REWIND);
        kpiMap.put("REMOCON_REW", KPI_EVENT.EVENT_RC_REWIND);
        kpiMap.put("KEY_FF", KPI_EVENT.EVENT_RC_FF);
        kpiMap.put("REMOCON_FF", KPI_EVENT.EVENT_RC_FF);
        kpiMap.put("REMOCON_FORWARD_RE", KPI_EVENT.EVENT_RC_FF);
        kpiMap.put("KEY_GUIDE", KPI_EVENT.EVENT_RC_MENU_GUIDE);
        kpiMap.put("REMOCON_GUIDE", KPI_EVENT.EVENT_RC_MENU_GUIDE);
        kpiMap.put("KEY_TOOLS", KPI_EVENT.EVENT_RC_EXTRA);
        kpiMap.put("REMOCON_TOOLS", KPI_EVENT.EVENT_RC_EXTRA);
        kpiMap.put("KEY_PRECH", KPI_EVENT.EVENT_RC_PRE_CH);
        kpiMap.put("REMOCON_PRECH", KPI_EVENT.EVENT_RC_PRE_CH);
        kpiMap.put("KEY_SOURCE", KPI_EVENT.EVENT_RC_MENU_SOURCE);
        kpiMap.put("REMOCON_SOURCE", KPI_EVENT.EVENT_RC_MENU_SOURCE);
        kpiMap.put("KEY_EXTRA", KPI_EVENT.EVENT_RC_EXTRA);
        // The literal "253" is matched as text, not as a number. It shares EVENT_RC_EXTRA with
        // KEY_EXTRA and KEY_TOOLS.
        kpiMap.put("253", KPI_EVENT.EVENT_RC_EXTRA);
        kpiMap.put("KEY_BT_VOICE", KPI_EVENT.EVENT_RC_VOICE);
    }

    /**
     * Exact, case-sensitive HashMap lookup with no trimming. For example, "KEY_3" gives
     * EVENT_RC_NUM, "key_3" gives null, and a null id also gives null because the map holds no
     * null key.
     */
    public static KPI_EVENT getKeyById(String id)
    {
        // The entering and exiting calls log at FINER level, so they appear only when that level
        // is enabled for this logger.
        logger.entering(CLASS_NAME, "getKeyById");
        KPI_EVENT key = kpiMap.get(id);
        logger.exiting(CLASS_NAME, "getKeyById", key);
        // The conditional yields the looked-up value in both branches, so callers receive null for
        // any unmapped code and must check for it.
        return key != null ? key : null;
    }
}
