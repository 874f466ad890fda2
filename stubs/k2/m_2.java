// Replacement for Firebase components' package-private LazySet: providers (a) waiting until the set
// of their values (b) is built.
package k2;

import java.util.Set;

public final class m_2 {
    public final Set a;
    public Set b;

    public m_2(Set providers) {
        this.a = providers;
    }
}
