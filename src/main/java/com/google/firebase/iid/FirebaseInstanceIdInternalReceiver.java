/*
 * Relays wrapped intents from a broadcast to a service inside the app's own package. onReceive
 * takes the intent nested in an extra and passes it, with the outer action, to dispatchAction.
 * dispatchAction queues the intent in one of two static FIFO queues and then starts a service for
 * that action through resolveAndStart. That method points the intent at the resolved component and
 * returns a status code. pollPendingIntent hands queued intents out in arrival order, and
 * wrapIntent builds the outer broadcast.
 */
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import dmuwB.inotA;

import java.util.LinkedList;
import java.util.Queue;

public final class FirebaseInstanceIdInternalReceiver extends WakefulBroadcastReceiver {
    /**
     * Filled by dispatchAction for the first recognised action and drained by pollPendingIntent,
     * in FIFO order.
     */
    private static final Queue pendingIntents;
    private static final Queue pendingServiceIntents;

    public FirebaseInstanceIdInternalReceiver() {
    }

    static {
        pendingIntents = new LinkedList();
        pendingServiceIntents = new LinkedList();
    }

    public static Intent pollPendingIntent() {
        // Queue.poll returns null when nothing is queued.
        return (Intent) pendingIntents.poll();
    }

    private static int resolveAndStart(Context context, Intent intent) {
        // Flag 0 means no extra resolution flags; null means no installed service matches the
        // action and package.
        ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent, 0);
        if (resolveInfo != null && resolveInfo.serviceInfo != null) {
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            if (context.getPackageName().equals(serviceInfo.packageName) && serviceInfo.name != null) {
                String className = serviceInfo.name;
                if (className.startsWith(inotA.JMOUb(""))) {
                    // Relative class names are resolved against the application's package
                    String packageName = String.valueOf(context.getPackageName());
                    String suffix = String.valueOf(className);
                    if (suffix.length() != 0) {
                        className = packageName.concat(suffix);
                    } else {
                        className = new String(packageName);
                    }
                }
                if (Log.isLoggable(inotA.JMOUb(""), Log.DEBUG)) {
                    String tag = inotA.JMOUb("");
                    String prefix = inotA.JMOUb("");
                    String str = String.valueOf(className);
                    Log.d(tag, str.length() != 0 ? prefix.concat(str) : new String(prefix));
                }
                // Makes the intent explicit, naming the resolved component in the app's own
                // package.
                intent.setClassName(context.getPackageName(), className);
            } else {
                String tag = inotA.JMOUb("");
                String packageName = String.valueOf(serviceInfo.packageName);
                String className = String.valueOf(serviceInfo.name);
                Log.e(tag, new StringBuilder(String.valueOf(packageName).length() + 94 + String.valueOf(className).length())
                        .append(inotA.JMOUb(""))
                        .append(packageName).append(inotA.JMOUb("")).append(className).toString());
            }
        } else {
            // No service matched; the start below is still attempted, and a null component from it
            // yields 404.
            Log.e(inotA.JMOUb(""), inotA.JMOUb(""));
        }
        int ret;
        try {
            ComponentName componentName;
            // With the checked permission, startWakefulService holds a wake lock while the service
            // starts; without it, a plain startService is used.
            if (context.checkCallingOrSelfPermission(inotA.JMOUb("")) == PackageManager.PERMISSION_GRANTED) {
                componentName = startWakefulService(context, intent);
            } else {
                componentName = context.startService(intent);
                Log.d(inotA.JMOUb(""), inotA.JMOUb(""));
            }
            // startService returns null when no service could be found, which is reported as 404;
            // -1 means a service was started.
            if (componentName == null) {
                Log.e(inotA.JMOUb(""), inotA.JMOUb(""));
                ret = 404;
            } else {
                ret = -1;
            }
        } catch (SecurityException e) {
            Log.e(inotA.JMOUb(""), inotA.JMOUb(""), e);
            ret = 401;
        }
        return ret;
    }

    static int dispatchAction(Context context, String action, Intent intent) {
        int index = -1;
        // Matches on the hash first, then confirms with equals so that a colliding hash cannot
        // select a branch; index stays -1 for any other action.
        switch (action.hashCode()) {
            case -842411455:
                if (action.equals(inotA.JMOUb(""))) {
                    index = 0;
                }
                break;
            case 41532704:
                if (action.equals(inotA.JMOUb(""))) {
                    index = 1;
                }
                break;
            default:
                break;
        }
        switch (index) {
            case 0:
                pendingIntents.offer(intent);
                break;
            case 1:
                pendingServiceIntents.offer(intent);
                break;
            // Unrecognised actions are logged and return 500 without queuing or starting anything.
            default:
                String tag = inotA.JMOUb("");
                String prefix = inotA.JMOUb("");
                String str = String.valueOf(action);
                Log.w(tag, str.length() != 0 ? prefix.concat(str) : new String(prefix));
                return 500;
        }
        // The started intent carries only the action and package; the payload is queued before the
        // start, so it is already in the queue when the service begins.
        Intent serviceIntent = new Intent(action);
        serviceIntent.setPackage(context.getPackageName());
        return resolveAndStart(context, serviceIntent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null broadcast, or one without the nested intent, is dropped before dispatch, and the
        // status code from dispatchAction is discarded.
        if (intent == null) {
            return;
        }
        Intent wrappedIntent = intent.getParcelableExtra(inotA.JMOUb(""));
        if (wrappedIntent == null) {
            Log.w(inotA.JMOUb(""), inotA.JMOUb(""));
            return;
        }
        dispatchAction(context, intent.getAction(), wrappedIntent);
    }

    /**
     * Nests the given intent as an extra of an explicit broadcast to this receiver, with a fixed
     * action for onReceive to dispatch.
     */
    public static Intent wrapIntent(Context context, Intent intent) {
        String action = inotA.JMOUb("");
        Intent localIntent = new Intent(context, FirebaseInstanceIdInternalReceiver.class);
        localIntent.setAction(action);
        localIntent.putExtra(inotA.JMOUb(""), intent);
        return localIntent;
    }
}
