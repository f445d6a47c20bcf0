/*
 * Runs queued instance-ID work from intents and keeps topic subscriptions in sync using retries.
 * Intents reach b(Intent), either through a() polling FirebaseInstanceIdInternalReceiver or
 * forwarded by a(Intent). One action and several extra values lead to processPendingTopics, which
 * drains a queue of packed operation/topic entries. An IOException there calls scheduleNextSync,
 * which sets an alarm whose intent carries twice the delay, so retries back off up to 28800
 * seconds. The static retryScheduled flag, guarded by lock, suppresses duplicate sync broadcasts
 * while one is pending.
 */
package com.google.firebase.iid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import dmuwB.inotA;

import java.io.IOException;

public class FirebaseInstanceIdService extends c {
    /**
     * Set when a sync broadcast or alarm has been issued and cleared at the start of
     * processPendingTopics; it is read and written only while holding lock.
     */
    private static boolean retryScheduled = false;
    /**
     * Created lazily once and shared by all later offline retries.
     */
    private static BroadcastReceiver retryReceiver;
    /**
     * Refreshed on each a(Intent) call, so logging follows the current log level.
     */
    boolean debugLogging = false;
    /**
     * Guards retryScheduled and alarm scheduling across instances and the static entry points.
     */
    private static final Object lock = new Object();

    /**
     * A null action passes null extras to g.a rather than an empty Bundle.
     */
    private g createRequest(String action) {
        if (action == null) {
            return g.a(this, null);
        } else {
            Bundle extras = new Bundle();
            extras.putString(inotA.JMOUb(""), action);
            return g.a(this, extras);
        }
    }

    /**
     * The check and the set happen under one lock, so concurrent callers send the delay-0 sync
     * intent only once until the flag is cleared.
     */
    static void sendSyncBroadcast(Context context) {
        synchronized (lock) {
            if (!retryScheduled) {
                context.sendBroadcast(createSyncIntent(0));
                retryScheduled = true;
            }
        }
    }

    /**
     * The lock is released before the conditions are evaluated, but sendSyncBroadcast rechecks the
     * flag under the lock, so a race still yields a single broadcast.
     */
    static void triggerSyncIfNeeded(Context context, FirebaseInstanceId instanceId) {
        synchronized (lock) {
            if (retryScheduled) {
                return;
            }
        }
        // A broadcast is sent when either condition holds.
        if (instanceId.c() == null ||
                FirebaseInstanceId.e().a() != null) {
            sendSyncBroadcast(context);
        }
    }

    private void scheduleNextSync(Intent intent, String reason) {
        int delay;
        int override;
        boolean connected = isNetworkConnected(this);
        if (intent == null) {
            override = 10;
        } else {
            // A missing extra gives 0, which is handled like any value below 10.
            override = intent.getIntExtra(inotA.JMOUb(""), 0);
        }
        // Delay in seconds: at least 10 (30 while offline), at most 28800
        if (override >= 10 || connected) {
            if (override < 10) {
                delay = 10;
            } else if (override > 28800) {
                delay = 28800;
            } else {
                delay = override;
            }
        } else {
            // Offline with an override below 10 gives 30. Offline with an override of 60 skips
            // this branch and uses 60, as does online with 60.
            delay = 30;
        }
        Log.d(inotA.JMOUb(""), new StringBuilder(String.valueOf(reason).length() + 47).append(inotA.JMOUb("")).append(reason).append(inotA.JMOUb("")).append(delay).append(inotA.JMOUb("")).toString());
        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier alarm intent. The new
        // intent carries delay*2, so repeated failures wait 10, 20, 40 seconds and so on, until
        // the clamp at 28800. ELAPSED_REALTIME ignores wall-clock changes and does not wake the
        // device.
        synchronized (lock) {
            ((AlarmManager) getSystemService(inotA.JMOUb("")))
                    .set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay * 1000, PendingIntent.getBroadcast(this, 0, createSyncIntent(delay * 2), PendingIntent.FLAG_CANCEL_CURRENT));
            retryScheduled = true;
        }
        if (!connected) {
            if (debugLogging) {
                Log.d(inotA.JMOUb(""), inotA.JMOUb(""));
            }
            // The receiver keeps the delay from its first creation, and later offline calls
            // register that same instance again.
            if (retryReceiver == null) {
                retryReceiver = new a(this, delay);
            }
            getApplicationContext().registerReceiver(retryReceiver, new IntentFilter(inotA.JMOUb("")));
        }
    }

    /**
     * The int extra written here is what scheduleNextSync reads back as its override. The context
     * comes from the default FirebaseApp, so that app must already exist.
     */
    static Intent createSyncIntent(int delay) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        Intent intent = new Intent(inotA.JMOUb(""));
        intent.putExtra(inotA.JMOUb(""), delay);
        return FirebaseInstanceIdInternalReceiver.wrapIntent(context, intent);
    }

    /**
     * Never returns null: a missing extra yields a fixed fallback string.
     */
    private static String getActionExtra(Intent intent) {
        String ret = intent.getStringExtra(inotA.JMOUb(""));
        return ret == null ? inotA.JMOUb("") : ret;
    }

    /**
     * A null NetworkInfo, meaning no active network, counts as disconnected.
     */
    static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(inotA.JMOUb("")))
                .getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The flag is cleared first so that any retry scheduled during this run can set it again.
     */
    private void processPendingTopics(Intent intent) {
        synchronized (lock) {
            retryScheduled = false;
        }
        FirebaseInstanceId instanceId = FirebaseInstanceId.a();
        h pendingTopics = FirebaseInstanceId.e();
        // When this is null the queue is not touched in this run. A non-null d() leads to a sync
        // broadcast, a null one to a delayed retry, and a SecurityException is logged with no
        // retry.
        if (instanceId.c() == null) {
            try {
                if (instanceId.d() != null) {
                    if (debugLogging) {
                        Log.d(inotA.JMOUb(""), inotA.JMOUb(""));
                    }
                    triggerSyncIfNeeded(this, instanceId);
                    return;
                }
                scheduleNextSync(intent, inotA.JMOUb(""));
                return;
            } catch (IOException e) {
                scheduleNextSync(intent, e.getMessage());
                return;
            } catch (SecurityException e) {
                Log.e(inotA.JMOUb(""), inotA.JMOUb(""), e);
                return;
            }
        }
        // Repeats until the queue returns null. Each entry is removed only after it has been
        // handled or skipped.
        while (true) {
            String topicPacked = pendingTopics.a();
            if (topicPacked != null) {
                String[] topicOperation = topicPacked.split(inotA.JMOUb(""));
                // Entries that do not split into exactly two parts perform no operation and are
                // still removed at the end of the loop.
                if (topicOperation.length == 2) {
                    String operation = topicOperation[0];
                    String topic = topicOperation[1];
                    int operationIndex = -1;
                    try {
                        // The hashCode switch narrows the candidates and equals confirms the
                        // match. Unmatched operations keep index -1, do nothing, and are then
                        // removed.
                        switch (operation.hashCode()) {
                            case 83:
                                if (operation.equals(inotA.JMOUb(""))) {
                                    operationIndex = 0;
                                    break;
                                }
                                break;
                            case 85:
                                if (operation.equals(inotA.JMOUb(""))) {
                                    operationIndex = 1;
                                    break;
                                }
                                break;
                        }
                        switch (operationIndex) {
                            case 0:
                                FirebaseInstanceId.a().a(topic);
                                if (debugLogging) {
                                    Log.d(inotA.JMOUb(""), inotA.JMOUb(""));
                                    break;
                                }
                                break;
                            case 1:
                                FirebaseInstanceId.a().b(topic);
                                if (debugLogging) {
                                    Log.d(inotA.JMOUb(""), inotA.JMOUb(""));
                                    break;
                                }
                                break;
                        }
                    } catch (IOException e) {
                        scheduleNextSync(intent, e.getMessage());
                        return;
                    }
                }
                pendingTopics.a(topicPacked);
            } else {
                Log.d(inotA.JMOUb(""), inotA.JMOUb(""));
                return;
            }
        }
    }

    @Override
    protected final int a(Intent intent) {
        this.debugLogging = Log.isLoggable(inotA.JMOUb(""), Log.DEBUG);
        // The superclass handles the intent only when neither extra is present.
        if (intent.getStringExtra(inotA.JMOUb("")) == null &&
                intent.getStringExtra(inotA.JMOUb("")) == null) {
            return super.a(intent);
        }
        String originalAction = getActionExtra(intent);
        if (this.debugLogging) {
            String actionText = String.valueOf(originalAction);
            Log.d(inotA.JMOUb(""), actionText.length() != 0 ? inotA.JMOUb("").concat(actionText) : new String(inotA.JMOUb("")));
        }
        // The request is built for its effect. Its return value is not kept.
        createRequest(originalAction);
        g.d().b(intent);
        b();
        // Non-sticky: the service is not restarted with a null intent after the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    protected final Intent a() {
        // Supplies the next intent queued by the internal receiver, which then goes to b(Intent).
        return FirebaseInstanceIdInternalReceiver.pollPendingIntent();
    }

    @Override
    public final void b(Intent intent) {
        int actionIndex = -1;
        String action = intent.getAction();
        // The fallback keeps the hashCode call below from failing on a missing action.
        if (action == null) {
            action = inotA.JMOUb("");
        }
        switch (action.hashCode()) {
            case -1737547627:
                if (action.equals(inotA.JMOUb(""))) {
                    actionIndex = 0;
                    break;
                }
                break;
        }
        switch (actionIndex) {
            case 0:
                processPendingTopics(intent);
                return;
            default:
                // The branches below are tested in order, and the first matching extra decides the
                // path.
                String originalAction = getActionExtra(intent);
                g request = createRequest(originalAction);
                String typeStr = intent.getStringExtra(inotA.JMOUb(""));
                if (this.debugLogging) {
                    String extrasText = String.valueOf(intent.getExtras());
                    Log.d(inotA.JMOUb(""), new StringBuilder(((String.valueOf(originalAction).length() + 18) + String.valueOf(typeStr).length()) + String.valueOf(extrasText).length()).append(inotA.JMOUb("")).append(originalAction).append(inotA.JMOUb("")).append(typeStr).append(inotA.JMOUb("")).append(extrasText).toString());
                }
                if (intent.getStringExtra(inotA.JMOUb("")) != null) {
                    g.c().c(originalAction == null ? inotA.JMOUb("") : originalAction);
                    g.d().b(intent);
                    return;
                } else if (inotA.JMOUb("").equals(intent.getStringExtra(inotA.JMOUb("")))) {
                    g.c().c(originalAction);
                    processPendingTopics(intent);
                    return;
                } else if (inotA.JMOUb("").equals(typeStr)) {
                    request.b();
                    processPendingTopics(intent);
                    return;
                } else if (inotA.JMOUb("").equals(typeStr)) {
                    // The request is only processed when g.c().a() is false. Otherwise the intent
                    // is dropped.
                    if (!g.c().a()) {
                        g.c().b();
                        processPendingTopics(intent);
                        return;
                    }
                    return;
                } else if (inotA.JMOUb("").equals(typeStr)) {
                    g.c().c(originalAction);
                    processPendingTopics(intent);
                    return;
                } else if (inotA.JMOUb("").equals(typeStr)) {
                    return;
                } else {
                    return;
                }
        }
    }
}
