// Stand-in for the YouTube player library's playback state type, named as the app's code names it; it carries nothing.
package c.b.a.i.a;

public class d_2 {
}
