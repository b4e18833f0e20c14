// Stand-in for the speech recognizer library's recognizer, named as the app's code names it. It hands on
// to android.speech.SpeechRecognizer: results go to h(list), sound levels to f(rms), errors to l(message),
// partial results to n(text).
package com.vikramezhil.droidspeech;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

public class d_2 implements RecognitionListener {
    private final Context context;
    private h listener;
    private SpeechRecognizer recognizer;

    public d_2(Context context, FragmentManager fragmentManager) {
        this.context = context;
    }

    public void m(h listener) {
        this.listener = listener;
    }

    // p, o and l set the library's own dialog and language options; the platform recognizer has none of them.
    public void p(boolean value) {
    }

    public void o(int value) {
    }

    public void l(boolean value) {
    }

    /** Starts listening. */
    public void q() {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizer.startListening(intent);
    }

    /** Stops listening. */
    public void f() {
        if (recognizer != null) {
            recognizer.cancel();
        }
    }

    @Override
    public void onResults(Bundle results) {
        listener.h(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> partial = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (partial != null && !partial.isEmpty()) {
            listener.n(partial.get(0));
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        listener.f(rmsdB);
    }

    @Override
    public void onError(int error) {
        listener.l(String.valueOf(error));
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
