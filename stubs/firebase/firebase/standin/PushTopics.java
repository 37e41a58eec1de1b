/*
 * Stand-in (not the real push client): FirebaseMessaging's topic and token calls need Google's push
 * servers and Google Play services, which this build and its tests don't have. SessionRefresher
 * sends those calls here on a device without Google Play services, where the real client's Tasks
 * never finish. Here each call completes its Task at once and the subscribed topics are kept in
 * memory.
 */
package firebase.standin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class PushTopics {

    private static final Set<String> TOPICS = Collections.synchronizedSet(new LinkedHashSet<>());
    private static String token;

    private PushTopics() {
    }

    public static Task<Void> subscribeToTopic(String topic) {
        TOPICS.add(topic);
        return Tasks.forResult(null);
    }

    public static Task<Void> unsubscribeFromTopic(String topic) {
        TOPICS.remove(topic);
        return Tasks.forResult(null);
    }

    /** A token made up once per process (the real one comes from Google's servers). */
    public static synchronized Task<String> getToken() {
        if (token == null) {
            token = "standin-" + UUID.randomUUID();
        }
        return Tasks.forResult(token);
    }

    public static Set<String> topics() {
        synchronized (TOPICS) {
            return new LinkedHashSet<>(TOPICS);
        }
    }
}
