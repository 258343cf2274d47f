/*
 * Exposes file name and path getters and releases its MediaRecorder from finalize, which runs only
 * when the garbage collector finalizes the object.
 */
package com.zalvidex.momo.recorder;

import android.media.MediaRecorder;
import android.os.Handler;

public class VoiceRecorder {

    private String fileName = null;
    private String filePath = null;
    MediaRecorder recorder ;


    public VoiceRecorder(Handler handler) {
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The null check skips release when no recorder exists.
        if (recorder != null) {
            recorder.release();
        }
    }

}
