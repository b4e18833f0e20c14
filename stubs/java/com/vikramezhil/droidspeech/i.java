// Stand-in for the speech recognizer library's dialog listener, named as the app's code names it.
package com.vikramezhil.droidspeech;

public interface i {
    void k();

    void m(boolean started, String statusInformation);
}
