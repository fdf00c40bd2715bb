/*
 * Stand-in for the Baidu speech SDK service com.baidu.speech.VoiceRecognitionService (the SDK is
 * not served by any registry). The app binds it through android.speech.SpeechRecognizer. There
 * is no recognition engine here: a session is accepted (onReadyForSpeech, and onEndOfSpeech when
 * the caller stops), and then ends with SpeechRecognizer.ERROR_NO_MATCH, so no text is ever
 * recognised. A second session while one runs gets ERROR_RECOGNIZER_BUSY.
 */
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

public class VoiceRecognitionService extends RecognitionService {

    private Callback current;

    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
        try {
            if (current != null) {
                listener.error(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
                return;
            }
            current = listener;
            Bundle params = new Bundle();
            if (recognizerIntent != null) {
                params.putString("language", recognizerIntent.getStringExtra("language"));
            }
            listener.readyForSpeech(params);
        } catch (RemoteException e) {
            current = null;
        }
    }

    @Override
    protected void onStopListening(Callback listener) {
        Callback callback = current;
        current = null;
        if (callback == null) {
            return;
        }
        try {
            callback.endOfSpeech();
            callback.error(SpeechRecognizer.ERROR_NO_MATCH);
        } catch (RemoteException ignored) {
        }
    }

    @Override
    protected void onCancel(Callback listener) {
        current = null;
    }
}
