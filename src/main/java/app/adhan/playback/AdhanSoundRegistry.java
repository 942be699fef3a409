/*
 * Holds a fixed map from sound names to bundled raw audio resource ids, so a name can be turned
 * into a resource for playback.
 */
package app.adhan.playback;

import java.util.Map;

import pairs.KeyValue;

import maps.LookupUtil;

import life.iqraquran.app.R;

// Which named sounds have a bundled file.
public abstract class AdhanSoundRegistry {
    /**
     * Eleven entries: three adhan recordings and eight announcements with the ann_ prefix. A name
     * not listed here has no resource id.
     */
    public static final Map<String, Integer> sounds = LookupUtil.mapOf(new KeyValue[] {new KeyValue("adhan_1", Integer.valueOf(R.raw.adhan_1)), new KeyValue("adhan_2", Integer.valueOf(R.raw.adhan_2)), new KeyValue("adhan_fajr", Integer.valueOf(R.raw.adhan_fajr)), new KeyValue("ann_fajr", Integer.valueOf(R.raw.ann_fajr)), new KeyValue("ann_duhr", Integer.valueOf(R.raw.ann_duhr)), new KeyValue("ann_asr", Integer.valueOf(R.raw.ann_asr)), new KeyValue("ann_maghrib", Integer.valueOf(R.raw.ann_maghrib)), new KeyValue("ann_esha", Integer.valueOf(R.raw.ann_esha)), new KeyValue("ann_sehri", Integer.valueOf(R.raw.ann_sehri)), new KeyValue("ann_iftar", Integer.valueOf(R.raw.ann_iftar)), new KeyValue("ann_tahajjud", Integer.valueOf(R.raw.ann_tahajjud))});
}
