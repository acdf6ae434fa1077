/*
 * Weak reference tagged with a key and a name. Every argument is checked non-null, and the queue
 * receives this reference once the collector clears its referent.
 */
package app.alarm;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * 带名称的weak reference。
 */
 final class NamedWeakReference extends WeakReference<Object> {
    public final String key;
    public final String name;

    NamedWeakReference(Object referent, String key, String name, ReferenceQueue<Object> q) {
        super(Preconditions.checkNotNull(referent, "referent"), Preconditions.checkNotNull(q, "referenceQueue"));
        this.key = Preconditions.checkNotNull(key, "key");
        this.name = Preconditions.checkNotNull(name, "name");
    }
}
