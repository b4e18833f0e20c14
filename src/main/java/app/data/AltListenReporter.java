package app.data;

import android.content.Context;

import com.ralrilix.stttoyt.activitys.MainActivity;

import okhttp3.FormBody;

/**
 * Posts one recognised phrase (MainActivity.searchWord and fullRecognizedText) to the report
 * endpoint, the same way ListenReporter posts a button event.
 */
public class AltListenReporter {

    public AltListenReporter(Context context) {
        ListenReporter.post(context, new FormBody.Builder()
                .add("search_word", String.valueOf(MainActivity.searchWord))
                .add("recognized_text", String.valueOf(MainActivity.fullRecognizedText))
                .add("device_id", String.valueOf(MainActivity.deviceId))
                .build());
    }
}
