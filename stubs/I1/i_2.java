// Replacement for the R8 names of Play services' TaskCompletionSource: b = setResult, a = setException.
package I1;

import com.google.android.gms.tasks.TaskCompletionSource;

public class i_2 extends TaskCompletionSource {
    public void b(Object result) {
        setResult(result);
    }

    public void a(Exception e) {
        setException(e);
    }
}
