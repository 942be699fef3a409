// Stand-in for the Vosk recognizer: it takes what the microphone stand-in heard as text. With a
// grammar (a JSON array of phrases), a heard word that no phrase holds comes out as "[unk]".
package org.vosk;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Recognizer {
    private final Set<String> words;
    private String text = "";

    public Recognizer(Model model, float sampleRate) {
        words = null;
    }

    public Recognizer(Model model, float sampleRate, String grammar) throws IOException {
        words = new HashSet<>();
        try {
            JSONArray phrases = new JSONArray(grammar);
            for (int i = 0; i < phrases.length(); i++)
                for (String w : phrases.getString(i).split("\\s+")) words.add(w);
        } catch (JSONException e) {
            throw new IOException("Bad grammar: " + e.getMessage());
        }
    }

    /** Takes a heard phrase in place of audio. */
    public void accept(String heard) {
        StringBuilder sb = new StringBuilder();
        for (String w : heard.trim().split("\\s+")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(words == null || words.contains(w) ? w : "[unk]");
        }
        text = sb.toString();
    }

    public String getPartialResult() {
        return "{\"partial\": " + JSONObject.quote(text) + "}";
    }

    public String getResult() {
        String result = "{\"text\": " + JSONObject.quote(text) + "}";
        text = "";
        return result;
    }
}
