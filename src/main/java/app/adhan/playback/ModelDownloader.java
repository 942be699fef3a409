package app.adhan.playback;

import engine.plugins.EngineConnectionRegistry;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * Fetches the Arabic speech model and unzips it into the model root. The setting
 * vosk.model.url points the download elsewhere, such as a server on this machine.
 */
public final class ModelDownloader implements Runnable {
    public static final String MODEL_URL = "https://alphacephei.com/vosk/models/vosk-model-ar-mgb2-0.4.zip";
    public final EngineConnectionRegistry registry;

    public ModelDownloader(EngineConnectionRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void run() {
        File root = registry.getModelRoot();
        File zip = new File(root, "vosk-model-ar-mgb2-0.4.zip");
        try {
            root.mkdirs();
            try (InputStream in = new URL(System.getProperty("vosk.model.url", MODEL_URL)).openStream()) {
                Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            EngineConnectionRegistry.unzip(zip, root);
            registry.reattaching = false;
            registry.sendEvent("model", Collections.singletonMap("ready", registry.isModelInstalled()));
        } catch (Exception e) {
            registry.reattaching = false;
            registry.sendEvent("error", Collections.singletonMap("error", String.valueOf(e.getMessage())));
        } finally {
            zip.delete();
        }
    }
}
