package com.ralrilix.stttoyt.activitys;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.data.AdFetcher;
import app.data.ImageLoadTask;

/**
 * Waits for the AdFetcher, then shows its image in the activity's ad view and makes a tap open its
 * link. The view group holding the ad becomes the activity's adContainer.
 */
public class AdLoadTask extends AsyncTask<String, Void, Void> {
    private final MainActivity activity;
    private final AdFetcher fetcher;

    public AdLoadTask(MainActivity activity, AdFetcher fetcher) {
        this.activity = activity;
        this.fetcher = fetcher;
        activity.adContainer = (ViewGroup) activity.adImage.getParent();
    }

    @Override
    protected Void doInBackground(String... params) {
        while (!AdFetcher.finished) {
            if (isCancelled()) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (AdFetcher.failed || TextUtils.isEmpty(fetcher.adImageUrl)) {
            return;
        }
        new ImageLoadTask(activity.adImage).execute(fetcher.adImageUrl);
        activity.adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openUrl(fetcher.adLinkUrl);
            }
        });
    }
}
