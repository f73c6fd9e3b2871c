// Stands in for AndroidX's ArrayMap (its jar is left out of the build): play-services-tasks makes one, as a Map,
// to keep the listeners it ties to an Activity.
package androidx.collection;

import java.util.HashMap;

public class ArrayMap<K, V> extends HashMap<K, V> {
}
