// Stand-in for firebase_core's FlutterFirebaseCorePlugin (Flutter plug-in, not served): its custom
// auth domains by app name.
package J3;

import java.util.HashMap;

public final class c_2 {
    public static final HashMap r = new HashMap();
}
