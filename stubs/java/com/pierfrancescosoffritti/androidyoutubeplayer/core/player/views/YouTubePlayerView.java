// Stand-in for the YouTube player library's view (a renderer is not rebuilt): a black box that reports its
// player ready at once and toggles fullscreen when clicked.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleObserver;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    public final YouTubePlayer player = new YouTubePlayer();
    private YouTubePlayerFullScreenListener fullscreenListener;
    private boolean fullscreen;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // Any click toggles fullscreen in this stub; the library's view changes fullscreen only
        // through its fullscreen control or its enter and exit calls.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreen) {
                    exitFullScreen();
                } else {
                    fullscreen = true;
                    fullscreenListener.onYouTubePlayerEnterFullScreen();
                }
            }
        });
    }

    /** Adds a player listener; the stand-in player is ready at once. */
    public void addYouTubePlayerListener(YouTubePlayerListener listener) {
        listener.onReady(player);
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        fullscreenListener = listener;
    }

    public boolean isFullScreen() {
        return fullscreen;
    }

    public void exitFullScreen() {
        if (fullscreen) {
            fullscreen = false;
            fullscreenListener.onYouTubePlayerExitFullScreen();
        }
    }

    /**
     * Only pauses the recorded player; the library's release also frees the player's web view.
     */
    public void release() {
        player.pause();
    }
}
