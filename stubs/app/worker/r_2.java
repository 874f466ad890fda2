// Replacement for an R8-outlined string helper of Tink: appends the class's canonical name and returns the text.
package app.worker;

public final class r_2 {
    public static String a(StringBuilder builder, Class cls) {
        return builder.append(cls.getCanonicalName()).toString();
    }
}
