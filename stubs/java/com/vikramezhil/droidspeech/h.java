// Stand-in for the speech recognizer library's result listener, named as the app's code names it.
package com.vikramezhil.droidspeech;

import java.util.ArrayList;

public interface h {
    void c(String language);

    void f(float rmsLevel);

    void h(ArrayList<String> results);

    void l(String errorMessage);

    void n(String partialResult);
}
