// Stand-in for the YouTube player library's constants: the types its listener names, carrying nothing.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public class PlayerConstants {
    public enum PlayerState {
    }

    public enum PlaybackQuality {
    }

    public enum PlaybackRate {
    }

    public enum PlayerError {
    }
}
