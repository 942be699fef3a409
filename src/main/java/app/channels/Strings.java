package app.channels;

public final class Strings {
    public static String concat(String text, Object value) {
        return text + value;
    }

    /** Geolocation error codes: 2 is an error while acquiring the position, 3 disabled services. */
    public static String errorCode(int code) {
        switch (code) {
            case 2:
                return "ERROR_WHILE_ACQUIRING_POSITION";
            case 3:
                return "LOCATION_SERVICES_DISABLED";
            default:
                throw new IllegalArgumentException("Unknown error code " + code);
        }
    }

    public static String errorDescription(int code) {
        switch (code) {
            case 2:
                return "An unexpected error occurred while trying to acquire the device's position.";
            case 3:
                return "Location services are disabled. To receive location updates the location services should be enabled.";
            default:
                throw new IllegalArgumentException("Unknown error code " + code);
        }
    }
}
