// Stand-in for the YouTube player library's fullscreen listener, named as the app's code names it.
package c.b.a.i.a.g;

public interface c_2 {
    /** Entered fullscreen. */
    void i();

    /** Left fullscreen. */
    void c();
}
