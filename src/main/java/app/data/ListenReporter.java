package app.data;

import android.content.Context;

import com.ralrilix.stttoyt.R;
import com.ralrilix.stttoyt.activitys.MainActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * Posts one button event to the report endpoint. token and sessionKey are static, so they must be
 * set before construction; the constructor sends them with MainActivity.deviceId.
 */
public class ListenReporter {
    public static String token;
    public static String sessionKey;
    private static String reportUri;
    private static OkHttpClient client;

    public ListenReporter(Context context) {
        post(context, new FormBody.Builder()
                .add("token", String.valueOf(token))
                .add("session_key", String.valueOf(sessionKey))
                .add("device_id", String.valueOf(MainActivity.deviceId))
                .build());
    }

    /**
     * Sends the form to the endpoint decoded from strMysqlConnectUri. Failures are ignored: a
     * report is never retried. The endpoint and the client are made on the first report and then
     * shared.
     */
    static synchronized void post(Context context, FormBody form) {
        if (client == null) {
            new CryptoHelper(context);
            reportUri = CryptoHelper.decode(context.getString(R.string.strMysqlConnectUri));
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();
            // minSdkVersion is 21, so the restricted spec always applies.
            client = new OkHttpClient().newBuilder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .connectTimeout(3000, TimeUnit.MILLISECONDS)
                    .readTimeout(3000, TimeUnit.MILLISECONDS)
                    .build();
        }
        Request request = new Request.Builder().url(reportUri).post(form).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }
}
