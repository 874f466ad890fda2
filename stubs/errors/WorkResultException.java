// Replacement for R8's merged when-branch exception: thrown for a result kind no branch handles.
package errors;

import kotlin.NoWhenBranchMatchedException;

public final class WorkResultException extends NoWhenBranchMatchedException {
    public final int kind;

    public WorkResultException(int kind) {
        this.kind = kind;
    }
}
