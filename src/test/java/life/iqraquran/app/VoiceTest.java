/*
 * Tests the "voice" channel through Host against a local HTTP server that serves a zipped model
 * built in memory. The first test covers a start before any model exists, a failed download, a
 * successful download, recognition against a grammar, stop, cancel, a leftover loading marker and
 * delete. It checks the "vosk" events the app sends to Dart after a recorded index. The second
 * test calls EngineConnectionRegistry's static helpers directly to check unzip's handling of
 * entries outside the target, directory sizes and lenient JSON reads.
 */
package life.iqraquran.app;

import static org.junit.Assert.*;

import channels.MethodCall;

import com.sun.net.httpserver.HttpServer;

import engine.plugins.EngineConnectionRegistry;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.vosk.android.SpeechService;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private MainActivity activity;
    private HttpServer server;

    /**
     * Stops the server and clears the model URL so that neither one carries over into another
     * test.
     */
    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        System.clearProperty("vosk.model.url");
    }

    private MethodChannel.Result voice(String method, Object args) {
        return Host.call(activity, "voice", method, args);
    }

    /** The "vosk" events sent to Dart since index from. */
    private List<Map<?, ?>> events(int from) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<Object[]> sent = activity.engine.dartExecutor.sent;
        for (Object[] m : sent.subList(from, sent.size()))
            if (m[0].equals("voice") && ((MethodCall) m[1]).method.equals("vosk")) out.add((Map<?, ?>) ((MethodCall) m[1]).arguments);
        return out;
    }

    /**
     * Each file entry holds its own name as content, so its size equals its name's length; a name
     * ending in "/" becomes a directory with no data.
     */
    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String e : entries) {
                zip.putNextEntry(new ZipEntry(e));
                if (!e.endsWith("/")) zip.write(e.getBytes());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void modelDownloadsThenRecognizesAgainstTheGrammar() throws Exception {
        activity = Host.launch(true);
        byte[] model = zip("vosk-model-ar-mgb2-0.4/am/final.mdl", "vosk-model-ar-mgb2-0.4/conf/model.conf");
        // Port 0 takes a free port; the URLs below read the one that was actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /model.zip has a handler; the JDK server answers any other path, such as
        // /missing.zip, with 404.
        server.createContext("/model.zip", ex -> {
            ex.sendResponseHeaders(200, model.length);
            ex.getResponseBody().write(model);
            ex.close();
        });
        server.start();
        Map<?, ?> status = (Map<?, ?>) voice("status", null).value;
        assertEquals(false, status.get("installed"));
        // 64 follows from the ABI list Host.launch sets.
        assertEquals(64, status.get("bits"));
        int from = activity.engine.dartExecutor.sent.size();
        // Starting with no model installed produces the first event, the "noModel" error.
        voice("start", null);
        System.setProperty("vosk.model.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.zip");
        // This download hits the 404 path and produces the second event, an error; only the next
        // download brings the model event.
        voice("download", null);
        System.setProperty("vosk.model.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/model.zip");
        voice("download", null);
        assertEquals("noModel", events(from).get(0).get("error"));
        assertEquals("error", events(from).get(1).get("event"));
        assertEquals(Map.of("event", "model", "ready", true), events(from).get(2));
        status = (Map<?, ?>) voice("status", null).value;
        assertEquals(true, status.get("ready"));
        assertEquals(false, status.get("downloading"));
        // The installed size is the sum of the two entry names' lengths: 35 + 38 = 73.
        assertEquals((long) ("vosk-model-ar-mgb2-0.4/am/final.mdl".length() + "vosk-model-ar-mgb2-0.4/conf/model.conf".length()),
                status.get("bytes"));

        Map<String, Object> args = new HashMap<>();
        args.put("grammar", List.of("bismillah", "alhamdulillah lillah"));
        from = activity.engine.dartExecutor.sent.size();
        voice("start", args);
        // "subhan" is outside the grammar, so it comes back as [unk]; hear returns true while a
        // session is listening.
        assertTrue(SpeechService.hear("bismillah subhan"));
        voice("stop", null);
        // After stop the microphone no longer listens; the stop produces the "final" event with
        // empty text.
        assertFalse(SpeechService.hear("lillah"));
        assertEquals(List.of(Map.of("event", "partial", "text", "bismillah [unk]"), Map.of("event", "result", "text", "bismillah [unk]"),
                Map.of("event", "final", "text", "")), events(from));

        voice("start", null);
        voice("cancel", null);
        // Cancel ends listening as stop does; no events are checked here.
        assertFalse(SpeechService.hear("lillah"));
        // A leftover vosk/.loading file makes the next start report "tooBig" and the status report
        // "blocked".
        new File(activity.getFilesDir(), "vosk/.loading").createNewFile();
        from = activity.engine.dartExecutor.sent.size();
        voice("start", null);
        assertEquals("tooBig", events(from).get(0).get("error"));
        assertEquals(true, ((Map<?, ?>) voice("status", null).value).get("blocked"));
        voice("delete", null);
        assertEquals(false, ((Map<?, ?>) voice("status", null).value).get("installed"));
    }

    @Test
    public void unzipRefusesEntriesOutsideTheTargetAndJsonAndSizesAreRead() throws Exception {
        File dir = Files.createTempDirectory("vosk").toFile();
        File zip = new File(dir, "m.zip");
        // a/b.txt comes first, so it is extracted before the entry that climbs out through ".." is
        // met.
        Files.write(zip.toPath(), zip("a/b.txt", "../evil.txt"));
        File out = new File(dir, "out");
        // The ".." entry throws SecurityException, and nothing is written to the parent directory.
        assertThrows(SecurityException.class, () -> EngineConnectionRegistry.unzip(zip, out));
        assertFalse(new File(dir, "evil.txt").exists());
        // Only a/b.txt remains, so the directory's size is its 7 content bytes.
        assertEquals("a/b.txt".length(), EngineConnectionRegistry.directorySize(out));
        assertEquals("hi", EngineConnectionRegistry.optJsonString(null, "{\"text\":\"hi\"}", "text"));
        // Malformed JSON and a null string both give "" instead of throwing.
        assertEquals("", EngineConnectionRegistry.optJsonString(null, "{bad", "text"));
        assertEquals("", EngineConnectionRegistry.optJsonString(null, null, "text"));
    }
}
