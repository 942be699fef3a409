// Stand-in for the Vosk speech model (its native library cannot be had here): opens a model folder,
// which must hold the model's am/ and conf/ folders.
package org.vosk;

import java.io.File;
import java.io.IOException;

public final class Model implements AutoCloseable {
    public final File dir;

    public Model(String path) throws IOException {
        dir = new File(path);
        if (!new File(dir, "am").isDirectory() || !new File(dir, "conf").isDirectory())
            throw new IOException("Failed to create a model");
    }

    @Override
    public void close() {
    }
}
