package collections;

import java.util.ArrayDeque;

/** Sound ids waiting to play, first in first out. */
public final class PlaybackQueue extends ArrayDeque<String> {
}
