// Stand-in for the camera plugin's error reporter: answers the pending call with an error.
package channels;

public final class ErrorReporter {
    public final ResultHandler result;

    public ErrorReporter(ResultHandler result) {
        this.result = result;
    }

    public void report(String code, String message) {
        result.error(code, message, null);
    }
}
