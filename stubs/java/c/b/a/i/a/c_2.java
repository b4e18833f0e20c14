// Stand-in for the YouTube player library's playback rate type, named as the app's code names it; it carries nothing.
package c.b.a.i.a;

public class c_2 {
}
