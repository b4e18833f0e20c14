/*
 * Maps each result of VideoListFetcher into a SongItem, reading title, thumbnail and id under keys
 * decoded from string resources. Construct one instance before any loadSongs call, since the keys
 * live in static fields.
 */
package app.data;

import android.content.Context;

import com.ralrilix.stttoyt.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns VideoListFetcher.results into SongItems. The map keys are decoded once, by the constructor,
 * and loadSongs reads them from the static fields.
 */
public class SongRepository {
    private static String trackIdKey;
    private static String titleKey;
    private static String imageUrlKey;

    public SongRepository(Context context) {
        new CryptoHelper(context);
        trackIdKey = CryptoHelper.decode(context.getString(R.string.strGvE));
        titleKey = CryptoHelper.decode(context.getString(R.string.strGvG));
        imageUrlKey = CryptoHelper.decode(context.getString(R.string.strGvK));
    }

    public static ArrayList<SongItem> loadSongs() {
        ArrayList<SongItem> songs = new ArrayList<>();
        // With no results yet the list comes back empty, not null.
        if (VideoListFetcher.results == null) {
            return songs;
        }
        for (HashMap<String, Object> result : VideoListFetcher.results) {
            // A missing key, or keys still null because no instance was made, yields the text
            // "null", which is what String.valueOf gives for null.
            songs.add(new SongItem(String.valueOf(result.get(titleKey)), String.valueOf(result.get(imageUrlKey)),
                    String.valueOf(result.get(trackIdKey))));
        }
        return songs;
    }
}
