// Stand-in for the YouTube player library's player. Nothing is rendered: it records the video it was
// told to cue or load and whether it plays, so a run can see it.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public class YouTubePlayer {
    public String videoId;
    public boolean playing;

    /** Cues a video without playing it. */
    public void cueVideo(String videoId, float startSeconds) {
        this.videoId = videoId;
        playing = false;
    }

    /** Loads a video and plays it. */
    public void loadVideo(String videoId, float startSeconds) {
        this.videoId = videoId;
        playing = true;
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }
}
