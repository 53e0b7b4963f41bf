package collection;

import java.util.HashMap;

/**
 * Replacement for the collection library's SimpleMap that VersionedParcel's caches use: a plain
 * map.
 */
public class SimpleMap<K, V> extends HashMap<K, V> {
}
