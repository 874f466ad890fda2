// Stand-in for the Pigeon-generated deepEquals of the firebase_analytics Flutter plug-in (not served):
// lists and maps compare element by element, arrays by content.
package a;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class a_2 {
    public static boolean h(Object a, Object b) {
        if (a instanceof List && b instanceof List) {
            List left = (List) a;
            List right = (List) b;
            if (left.size() != right.size()) {
                return false;
            }
            for (int i = 0; i < left.size(); i++) {
                if (!h(left.get(i), right.get(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Map && b instanceof Map) {
            Map left = (Map) a;
            Map right = (Map) b;
            if (left.size() != right.size()) {
                return false;
            }
            for (Object key : left.keySet()) {
                if (!right.containsKey(key) || !h(left.get(key), right.get(key))) {
                    return false;
                }
            }
            return true;
        }
        return Objects.deepEquals(a, b);
    }
}
