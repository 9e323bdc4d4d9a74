// Stand-in for the emulator engine's command numbers, passed to JNIUtil.sendCMD.
package com.jj.arcade.retroactivity;

public final class CmdType {
    public static final int CMD_EVENT_RESET = 1;
    public static final int CMD_EVENT_SAVE_STATE = 2;
    public static final int CMD_EVENT_LOAD_STATE = 3;

    private CmdType() {
    }
}
