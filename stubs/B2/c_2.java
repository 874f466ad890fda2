// Replacement for FirebaseCommonRegistrar's merged version extractor: p picks the value extracted.
package B2;

public final class c_2 {
    public final int p;

    public c_2(int p) {
        this.p = p;
    }
}
