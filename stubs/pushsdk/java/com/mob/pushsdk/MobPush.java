/*
 * Stand-in for com.mob.pushsdk.MobPush of the MobPush SDK (not served by any registry here).
 * Only the static calls the app makes (app/NurseApp.kt, app/MainActivity.kt, monitor/MonitorFrgmt.kt,
 * setting/SettingFrgmt.kt), keeping the SDK state in memory: receivers, alias, tags, stopped, and the
 * notifications shown. addTags/cleanTags/setAlias answer through the receivers' callbacks, posted to the
 * main thread as the SDK's answer would arrive later.
 *
 * What the push service does is done by a run with:
 *   MobPush.deliver(new MobPushNotifyMessage("title", "content"))  -> onNotifyMessageReceive on every receiver
 *   MobPush.open(message)                                          -> onNotifyMessageOpenedReceive on every receiver
 *   MobPush.deliver(new MobPushCustomMessage("content"))           -> onCustomMessageReceive on every receiver
 * Callbacks run on the main thread (posted to its looper; under Robolectric idle the main looper).
 */
package com.mob.pushsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobPush {

    /** operation codes given to onTagsCallback / onAliasCallback by this stand-in. */
    public static final int TAG_ADD = 1;
    public static final int TAG_CLEAN = 3;
    public static final int ALIAS_SET = 1;

    private static final CopyOnWriteArrayList<MobPushReceiver> receivers = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<MobPushNotifyMessage> shown = new CopyOnWriteArrayList<>();
    private static final LinkedHashSet<String> tags = new LinkedHashSet<>();
    private static volatile String alias;
    private static volatile boolean initialized;
    private static volatile boolean stopped;
    private static volatile boolean foregroundHidden;

    private MobPush() {
    }

    public static void initMobPush() {
        initialized = true;
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null) receivers.addIfAbsent(receiver);
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }

    public static void setAlias(final String name) {
        alias = name;
        post(new Runnable() {
            @Override
            public void run() {
                for (MobPushReceiver r : receivers) r.onAliasCallback(null, name, ALIAS_SET, 0);
            }
        });
    }

    public static void addTags(String[] add) {
        synchronized (tags) {
            if (add != null) {
                for (String t : add) if (t != null) tags.add(t);
            }
        }
        answerTags(TAG_ADD);
    }

    public static void cleanTags() {
        synchronized (tags) {
            tags.clear();
        }
        answerTags(TAG_CLEAN);
    }

    public static void clearAllNotification() {
        shown.clear();
    }

    public static void clearLocalNotifications() {
        // This stand-in makes no local notifications; the shown ones are all it has.
        shown.clear();
    }

    public static void setAppForegroundHiddenNotification(boolean hidden) {
        foregroundHidden = hidden;
    }

    public static boolean isPushStopped() {
        return stopped;
    }

    public static void stopPush() {
        stopped = true;
    }

    public static void restartPush() {
        stopped = false;
    }

    // ---- what the push service does (for a run or a test) ----

    /** Shows a notification and hands it to the receivers; false (nothing done) while push is stopped. */
    public static boolean deliver(final MobPushNotifyMessage message) {
        if (stopped) return false;
        shown.add(message);
        post(new Runnable() {
            @Override
            public void run() {
                for (MobPushReceiver r : receivers) r.onNotifyMessageReceive(null, message);
            }
        });
        return true;
    }

    /** Hands a custom message to the receivers; false while push is stopped. */
    public static boolean deliver(final MobPushCustomMessage message) {
        if (stopped) return false;
        post(new Runnable() {
            @Override
            public void run() {
                for (MobPushReceiver r : receivers) r.onCustomMessageReceive(null, message);
            }
        });
        return true;
    }

    /** The user taps the notification: it leaves the shown list and the receivers are told. */
    public static void open(final MobPushNotifyMessage message) {
        shown.remove(message);
        post(new Runnable() {
            @Override
            public void run() {
                for (MobPushReceiver r : receivers) r.onNotifyMessageOpenedReceive(null, message);
            }
        });
    }

    // ---- state, for a run or a test to look at ----

    public static String getAlias() {
        return alias;
    }

    public static String[] getTags() {
        synchronized (tags) {
            return tags.toArray(new String[0]);
        }
    }

    public static List<MobPushNotifyMessage> getNotifications() {
        return new ArrayList<>(shown);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isForegroundHidden() {
        return foregroundHidden;
    }

    private static void answerTags(final int operation) {
        post(new Runnable() {
            @Override
            public void run() {
                String[] now = getTags();
                for (MobPushReceiver r : receivers) r.onTagsCallback(null, now, operation, 0);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
