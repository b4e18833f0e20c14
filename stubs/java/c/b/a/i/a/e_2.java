// Stand-in for the YouTube player library's player, named as the app's code names it. Nothing is rendered:
// it records the video it was told to cue or load and whether it plays, so a run can see it.
package c.b.a.i.a;

public class e_2 {
    public String videoId;
    public boolean playing;

    /** Cues a video without playing it. */
    public void h(String videoId, float startSeconds) {
        this.videoId = videoId;
        playing = false;
    }

    /** Loads a video and plays it. */
    public void f(String videoId, float startSeconds) {
        this.videoId = videoId;
        playing = true;
    }

    /** Plays. */
    public void c() {
        playing = true;
    }

    /** Pauses. */
    public void e() {
        playing = false;
    }
}
