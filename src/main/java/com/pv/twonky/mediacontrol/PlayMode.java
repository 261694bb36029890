package com.pv.twonky.mediacontrol;

import java.util.EnumSet;
import java.util.Set;

/** Defines the playback modes. Multiple values can be joined in a set. */
public enum PlayMode {
    /** Default playback mode. */
    NORMAL(0x0000), 
    /** Shuffled playback. */
    SHUFFLE(0x0001), 
    /** Random playback. */
    RANDOM(0x0002),  
    
    /** Each track is removed from the queue after being played. */
    CONSUME(0x0100), 
    /** Repeats the whole queue. */
    REPEAT_ALL(0x0200),  
    /** Repeats the current track. */
    REPEAT_ONE(0x0400),  
    /** Keeps the mode settings. */
    KEEP_SETUP(0x0800),

    ;
    
    final int mFlag;

    private PlayMode(final int flag) {
        mFlag = flag;
    }


    /**
     * An empty set, or NORMAL alone, gives 0; a null set or a null element throws
     * NullPointerException.
     */
    static int getFlags(Set<PlayMode> modes) {
        int result = 0;
        for (PlayMode mode : modes) {     
            result |= mode.mFlag;
        }
        return result;
    }    
    

    static int getFlags(PlayMode... modes) {
        int result = 0;       
        for (PlayMode mode : modes) {
            result |= mode.mFlag;
        }
        return result;
    }
    
    static EnumSet<PlayMode> getModes(int flags) {
        EnumSet<PlayMode> result = EnumSet.noneOf(PlayMode.class);
        for (PlayMode mode : PlayMode.values()) {
            // NORMAL has flag 0, so this test always passes for it; hence the 0x03 check below.
            // 0x0200 gives {NORMAL, REPEAT_ALL}, while 0x0201 gives {SHUFFLE, REPEAT_ALL}.
            if ((flags & mode.mFlag) == mode.mFlag) {
                //NORMAL only when neither SHUFFLE nor RANDOM is set
                if (mode == PlayMode.NORMAL) {
                    if ((flags & 0x03) == 0) {
                        result.add(mode);
                    }
                } else {
                    result.add(mode);
                }
            }
        }
        return result;
    }
}
