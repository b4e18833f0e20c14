// Stand-in for the YouTube player library's player listener, named as the app's code names it.
package c.b.a.i.a.g;

import c.b.a.i.a.e_2;

public interface a_2 {
    /** The player is ready. */
    void j(e_2 youTubePlayer);
}
