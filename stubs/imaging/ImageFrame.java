// Stand-in for the camera plugin's preview frame: its size.
package imaging;

import android.util.Size;

public final class ImageFrame {
    public final Size image;

    public ImageFrame(Size image) {
        this.image = image;
    }
}
