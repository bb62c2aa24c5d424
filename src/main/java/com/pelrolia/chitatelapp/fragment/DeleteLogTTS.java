/*
 * Deletes the speech log text file at a fixed path under external storage and does nothing when
 * the file is absent; the delete result is ignored.
 */
package com.pelrolia.chitatelapp.fragment;

import android.os.Environment;

import java.io.File;

public class DeleteLogTTS {
    void deleteIfExists(File file) {
        if (file.exists()) {
            file.delete();
        } else
            return;
    }

    void deleteLog() {
        String textdoc;
        textdoc = Environment.getExternalStorageDirectory() + "/Android/data/com.pelrolia.chitatelapp/files/voices/logTTS.txt";
        deleteIfExists(new File(textdoc));
    }
}
