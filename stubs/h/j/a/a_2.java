// Stand-in for an unidentified library call, h.j.a.a_2.a(activity), that SplashActivity and IntroActivity make
// once in onCreate. Nothing in the code reads an effect of it, so it does nothing.
package h.j.a;

import android.app.Activity;

public class a_2 {
    public static void a(Activity activity) {
    }
}
