package channel;

import callresult.Result;
import common.MethodCall;

/** Stand-in for Flutter's MethodChannel.MethodCallHandler. */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
}
