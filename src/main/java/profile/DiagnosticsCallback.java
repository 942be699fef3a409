package profile;

/** Hears how the profile writer fares. */
public interface DiagnosticsCallback {
    /** The profile asset is compressed in the APK and cannot be read through a file descriptor. */
    void onCompressedAsset();

    /** A result code of the profile write, with its data. */
    void onResultReceived(int code, Object data);
}
