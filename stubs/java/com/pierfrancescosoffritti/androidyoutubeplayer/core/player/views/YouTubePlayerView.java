// Stand-in for the YouTube player library's view (a renderer is not rebuilt): a black box that reports its
// player ready at once and toggles fullscreen when clicked.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleObserver;

import c.b.a.i.a.e_2;
import c.b.a.i.a.g.a_2;
import c.b.a.i.a.g.c_2;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    public final e_2 player = new e_2();
    private c_2 fullscreenListener;
    private boolean fullscreen;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreen) {
                    l();
                } else {
                    fullscreen = true;
                    fullscreenListener.i();
                }
            }
        });
    }

    /** Adds a player listener; the stand-in player is ready at once. */
    public void k(a_2 listener) {
        listener.j(player);
    }

    /** Sets the fullscreen listener. */
    public void j(c_2 listener) {
        fullscreenListener = listener;
    }

    /** Whether the player is fullscreen. */
    public boolean m() {
        return fullscreen;
    }

    /** Leaves fullscreen. */
    public void l() {
        if (fullscreen) {
            fullscreen = false;
            fullscreenListener.c();
        }
    }

    public void release() {
        player.e();
    }
}
