// Stand-in for the Dart engine's reply to a method call: keeps what Dart got back. As in the
// engine, a call is answered once; a second answer throws.
package reply;

import channels.ResultHandler;

import java.util.Arrays;

public class MethodResult implements ResultHandler {
    /** The result a wrapping result hands its answer on to. */
    public Object delegate;
    /** Null until answered, then "success", "error" or "notImplemented". */
    public volatile String outcome;
    /** The success value, or the error as [code, message, details]. */
    public Object value;

    @Override
    public void success(Object result) {
        answer("success", result);
    }

    @Override
    public void error(String code, String message, Object details) {
        answer("error", Arrays.asList(code, message, details));
    }

    @Override
    public void notImplemented() {
        answer("notImplemented", null);
    }

    private synchronized void answer(String kind, Object result) {
        if (outcome != null) throw new IllegalStateException("Reply already submitted");
        value = result;
        outcome = kind;
    }
}
