/*
 * Stand-in for com.mob.pushsdk.MobPushReceiver of the MobPush SDK (not served by any registry here).
 * Only the callbacks the app implements (monitor/MonitorFrgmt.kt). MobPush calls them on the main thread;
 * the Context argument is null in this stand-in.
 */
package com.mob.pushsdk;

import android.content.Context;

public interface MobPushReceiver {

    /** A custom (pass-through) message arrived. */
    void onCustomMessageReceive(Context context, MobPushCustomMessage message);

    /** A notification arrived (MobPush.deliver). */
    void onNotifyMessageReceive(Context context, MobPushNotifyMessage message);

    /** The user opened a notification (MobPush.open). */
    void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message);

    /**
     * Answer to a tag operation: tags after the operation, operation (MobPush.TAG_ADD, TAG_CLEAN),
     * errorCode 0 for success.
     */
    void onTagsCallback(Context context, String[] tags, int operation, int errorCode);

    /** Answer to an alias operation: alias, operation (MobPush.ALIAS_SET), errorCode 0 for success. */
    void onAliasCallback(Context context, String alias, int operation, int errorCode);
}
