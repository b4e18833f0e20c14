/*
 * Runs a video search against a remote JSON API and turns the result items into a static list of
 * maps. The constructor builds a CryptoHelper, decodes every URL part, parameter name and JSON key
 * from string resources, builds an OkHttp client, and starts the request at once. The static
 * queryParam must be set before constructing. The reply is parsed on OkHttp's background thread;
 * callers poll the static volatile finished and failed flags and read results only after finished
 * is true. Parsing also fills MainActivity.currentVideoTitle with the first title when that field
 * is empty.
 */
package app.data;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralrilix.stttoyt.R;
import com.ralrilix.stttoyt.activitys.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFetcher {
    private Context context;
    private String response = "";

    /**
     * Read when fetch builds the URL. If it is null there, string concatenation inserts the text
     * "null".
     */
    public static String queryParam;
    /**
     * Shared by every instance and reset by each constructor. Both are set on the same paths as in
     * parseList and the callbacks, and failed is never set on a network failure.
     */
    public static volatile boolean finished = false;
    public static volatile boolean failed = false;
    /**
     * A new list is assigned at the start of each parse, so a reader that kept the old reference
     * does not see it fill. A network failure leaves the previous value, which is null before any
     * parse. Each map holds three entries, keyed by the decoded track id, title and image URL
     * keys.
     */
    public static ArrayList<HashMap<String, Object>> results;

    private String baseUrl;
    private String maxResultsParam;
    private String separator;
    private String maxResultsValue;
    private String tokenParam;
    private String sourceParam;
    private String langParam;
    private String maxResults;
    private String keyParam;
    private String apiKey;
    private String regionParam;
    private String languageParam;
    private String countryParam;

    private String listKey;
    private String idKey;
    private String itemKey;
    private String titleKey;
    private String titleField;
    private String trackIdKey;
    private String trackIdField;
    private String thumbnailsKey;
    private String imageUrlKey;
    private String urlField;
    private String extraKey;

    private ConnectionSpec spec;
    private OkHttpClient client;
    private CryptoHelper helper;

    public VideoListFetcher(Context context) {
        this.context = context;
        finished = false;
        failed = false;

        // Must come before the decode calls below, since its constructor sets the charset, key and
        // IV that decode uses.
        helper = new CryptoHelper(context);

        separator = CryptoHelper.decode(context.getString(R.string.strCanner));
        sourceParam = CryptoHelper.decode(context.getString(R.string.strGvA));
        itemKey = CryptoHelper.decode(context.getString(R.string.strGvB));
        listKey = CryptoHelper.decode(context.getString(R.string.strGvC));
        idKey = CryptoHelper.decode(context.getString(R.string.strGvD));
        trackIdKey = CryptoHelper.decode(context.getString(R.string.strGvE));
        trackIdField = CryptoHelper.decode(context.getString(R.string.strGvF));
        titleKey = CryptoHelper.decode(context.getString(R.string.strGvG));
        titleField = CryptoHelper.decode(context.getString(R.string.strGvH));
        thumbnailsKey = CryptoHelper.decode(context.getString(R.string.strGvI));
        extraKey = CryptoHelper.decode(context.getString(R.string.strGvJ));
        imageUrlKey = CryptoHelper.decode(context.getString(R.string.strGvK));
        urlField = CryptoHelper.decode(context.getString(R.string.strGvL));
        maxResultsValue = CryptoHelper.decode(context.getString(R.string.strMaH));

        baseUrl = CryptoHelper.decode(context.getString(R.string.strYUUrl));
        maxResultsParam = CryptoHelper.decode(context.getString(R.string.strYUO));
        maxResults = CryptoHelper.decode(context.getString(R.string.maxResultsNumber));
        keyParam = CryptoHelper.decode(context.getString(R.string.strYUT));
        apiKey = CryptoHelper.decode(context.getString(R.string.strYK_A));
        tokenParam = CryptoHelper.decode(context.getString(R.string.strYUTh));
        regionParam = CryptoHelper.decode(context.getString(R.string.strYUN));
        languageParam = CryptoHelper.decode(context.getString(R.string.strYUTe));
        countryParam = CryptoHelper.decode(context.getString(R.string.strYUEl));
        langParam = CryptoHelper.decode(context.getString(R.string.strYUTl));

        spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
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
     * For each item: the track id comes from the id object's field; the title comes from the item
     * object's field; the image URL comes from the item object's thumbnails, then its "default"
     * entry, then the url field. Values are stored as the raw objects JSON returns, so a JSON
     * string stays a String. A missing key anywhere ends the parse with failed set, leaving only
     * the items added before it.
     */
    private void parseList(String str) {
        results = new ArrayList<HashMap<String, Object>>();
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonObjectItems = json.getJSONArray(listKey);

            // An empty list finishes without failed, and results is then an empty, non-null list.
            if (jsonObjectItems.length() <= 0) {
                finished = true;
                return;
            }
            for (int i = 0; i < jsonObjectItems.length(); i++) {
                HashMap<String, Object> hashMapObject = new HashMap<String, Object>();
                JSONObject entry = jsonObjectItems.getJSONObject(i);

                JSONObject idObj = entry.getJSONObject(idKey);
                Object valueObj = idObj.get(trackIdField);
                hashMapObject.put(trackIdKey, valueObj);

                JSONObject itemObj = entry.getJSONObject(itemKey);
                valueObj = itemObj.get(titleField);
                hashMapObject.put(titleKey, valueObj);

                JSONObject thumbnailsObj = itemObj.getJSONObject(thumbnailsKey);
                JSONObject defaultObj = thumbnailsObj.getJSONObject("default");
                valueObj = defaultObj.get(urlField);
                hashMapObject.put(imageUrlKey, valueObj);

                // Only the first item fills the title, and only if it was empty before parsing.
                // After that it is non-empty, so later items skip this.
                if (TextUtils.isEmpty(MainActivity.currentVideoTitle)) {
                    valueObj = itemObj.get(titleField);
                    MainActivity.currentVideoTitle = valueObj.toString();
                }
                results.add(hashMapObject);
            }
            finished = true;
        } catch (JSONException e) {
            e.printStackTrace();
            finished = true;
            failed = true;
        }
    }

    public void fetch() {
        response = "";
        // Pieces are joined as they are, with & between groups. No = is added between a name and
        // its value, and nothing is URL-encoded. regionParam and languageParam go in with no value
        // after them.
        String url = baseUrl + queryParam + "&" + maxResultsParam + maxResultsValue + "&" + keyParam + apiKey + "&" + tokenParam + separator + itemKey + "&" + regionParam + "&" + languageParam;
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finished = true;
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked, so an error body goes to parseList too. The body
                // can be read only once.
                VideoListFetcher.this.response = response.body().string();
                parseList(VideoListFetcher.this.response);
            }
        });
    }
}
