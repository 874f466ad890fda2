// Replacement for Tink's KeyTypeManager.PrimitiveFactory under the name the code uses (package-private in the library):
// it names the primitive class a key manager makes.
package R1;

public class f_2 {
    public final Class a;

    public f_2(Class a, int kind) {
        this.a = a;
    }
}
