package profile;

/** The version bytes of the ART profile format each platform reads. */
public final class ProfileVersions {
    public static final byte[] FOR_SDK_27 = {'0', '0', '9', '\0'};
    public static final byte[] FOR_SDK_28 = {'0', '1', '0', '\0'};
    public static final byte[] FOR_SDK_31 = {'0', '1', '5', '\0'};
}
