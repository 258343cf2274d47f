// Stand-in for the Agora RTC SDK's io.agora.rtc.Constants: only the constants momo reads.
package io.agora.rtc;

public class Constants {

    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTED = 3;

    public static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;

    public static final int REMOTE_VIDEO_STATE_STOPPED = 0;
    public static final int REMOTE_VIDEO_STATE_DECODING = 2;

    private Constants() {
    }
}
