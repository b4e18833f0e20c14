/*
 * Loads one ad entry from a remote JSON list and exposes its fields as public strings. The
 * constructor decodes the endpoint, a separator and a list of form keys and values from string
 * resources, builds an OkHttp client, and starts the request at once. The reply is handled on
 * OkHttp's background thread. Callers poll the static volatile flags finished and failed, which
 * every instance shares and each constructor resets, and should read the ad fields only after
 * finished is true.
 */
package app.data;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Posts a form to the ads endpoint and picks a single ad entry according to
 * MainActivity.systemLanguage.
 */
public class AdFetcher {
    private Context context;
    public String videoId;
    public String keywords;
    public String videoName;
    public String adImageUrl;
    public String adLinkUrl;

    /**
     * Set true on every ending path: empty list, parsed list, JSON error or network failure.
     * failed is set only on a JSON error, so a network failure ends with failed false and the ad
     * fields null.
     */
    public static volatile boolean finished = false;
    public static volatile boolean failed = false;

    /**
     * Raw body text of the latest reply, cleared at the start of each fetch.
     */
    private String response = "";

    private String[] adsArray;
    private String adsLink;
    private String separator;
    private ConnectionSpec spec;
    private OkHttpClient client;
    private CryptoHelper helper;

    public AdFetcher(Context context) {
        this.context = context;
        // Being static, these flags are reset for any earlier instance too, so a poller cannot
        // tell two instances apart.
        finished = false;
        failed = false;

        // Must come before the decode calls: the constructor sets the static charset name, key and
        // IV that CryptoHelper.decode relies on.
        this.helper = new CryptoHelper(context);
        this.separator = CryptoHelper.decode(context.getString(R.string.strCanner));
        this.adsLink = CryptoHelper.decode(context.getString(R.string.strYoutubeAdsLink));
        // fetch reads indices 0 to 7 as four key/value pairs, so the decoded list must split into
        // at least eight parts or fetch throws ArrayIndexOutOfBoundsException.
        this.adsArray = CryptoHelper.decode(context.getString(R.string.strWcList_P)).split(separator);

        this.spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                .build();

        OkHttpClient.Builder builder;
        // On API 19 and below the default connection specs are kept. Above it, connections are
        // limited to TLS 1.2 with the three listed AES-GCM suites.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            builder = new OkHttpClient().newBuilder();
        } else {
            builder = new OkHttpClient().newBuilder().connectionSpecs(Collections.singletonList(spec));
        }

        // Connect and read each give up after 3 seconds, which ends in onFailure.
        client = builder
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .build();

        fetch();
    }

    /**
     * An entry whose lan equals MainActivity.systemLanguage always overwrites the fields, so the
     * last match wins. A non-matching entry is used only while videoId is still empty, so the
     * first entry serves as the fallback. Example with language zh-TW and entries [en, zh-TW,
     * zh-TW]: entry 0 fills the fields, entry 1 overwrites them, and entry 2 overwrites again.
     * With language de and entries [en, fr]: entry 0 fills the fields and entry 1 is skipped.
     */
    private void parseAds(String json)  {
        try {
            JSONArray jsonArray = new JSONArray(json);
            // An empty array finishes without setting failed, leaving every ad field null.
            if (jsonArray.length() <= 0) {
                finished = true;
                return;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                String lan = jsonArray.getJSONObject(i).getString("lan");
                if (MainActivity.systemLanguage.equals(lan)) {
                    videoId = jsonArray.getJSONObject(i).getString("video_id");
                    keywords = jsonArray.getJSONObject(i).getString("search_keywords");
                    videoName = jsonArray.getJSONObject(i).getString("video_name");
                    adImageUrl = jsonArray.getJSONObject(i).getString("image_ad_image_url");
                    adLinkUrl = jsonArray.getJSONObject(i).getString("image_ad_link_url");
                }
                else {
                    if (!TextUtils.isEmpty(videoId)) {
                        continue;
                    }
                    videoId = jsonArray.getJSONObject(i).getString("video_id");
                    keywords = jsonArray.getJSONObject(i).getString("search_keywords");
                    videoName = jsonArray.getJSONObject(i).getString("video_name");
                    adImageUrl = jsonArray.getJSONObject(i).getString("image_ad_image_url");
                    adLinkUrl = jsonArray.getJSONObject(i).getString("image_ad_link_url");
                }
            }
            finished = true;
        } catch (JSONException e) {
            e.printStackTrace();
            finished = true;
            failed = true;
        }
    }

    /**
     * Can be called again to refresh; it reuses the same client and form pairs. Both callbacks run
     * off the main thread.
     */
    public void fetch() {
        response = "";
        FormBody requestBody = new FormBody.Builder()
                .add(adsArray[0], adsArray[1])
                .add(adsArray[2], adsArray[3])
                .add(adsArray[4], adsArray[5])
                .add(adsArray[6], adsArray[7])
                .build();
        Request request = new Request.Builder().url(adsLink).post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finished = true;
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked, so an error body is parsed as well. The body can
                // be read only once.
                AdFetcher.this.response = response.body().string();
                parseAds(AdFetcher.this.response);
            }
        });
    }
}
