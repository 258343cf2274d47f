// Stand-in for the Agora RTC SDK's io.agora.rtc.video.BeautyOptions: only what momo calls.
package io.agora.rtc.video;

/**
 * The constructor is private here, unlike the Agora SDK, whose BeautyOptions constructors are
 * public.
 */
public class BeautyOptions {

    public static final BeautyOptions DEFAULT_OPTIONS = new BeautyOptions();

    private BeautyOptions() {
    }
}
