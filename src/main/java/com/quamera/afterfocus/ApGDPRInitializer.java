/*
 * Shows the consent box on every call and sets up the ApGdpr consent library at most once per
 * process through one shared instance. The first call initializes ApGdpr with the application
 * context, registers the SDK agreement through reflection, and starts a background fetch of remote
 * statuses; every call then shows a ConsentBox.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ap.gdpr.ApGdpr;
import com.ap.gdpr.android.ConsentBox;
import com.ap.gdpr.internal.ISdkAgreement;

import dmuwB.inotA;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class ApGDPRInitializer {


    private static ApGDPRInitializer ourInstance = new ApGDPRInitializer();

    /**
     * Starts false and is never set back, so the setup below can happen only once per process.
     */
    private AtomicBoolean gdprInited = new AtomicBoolean(false);

    public static ApGDPRInitializer getInstance() {
        return ourInstance;
    }


    private ApGDPRInitializer() {

    }

    public void initAndShowApGdpr(Activity activity) {
        // compareAndSet lets only one caller win, even when several threads call at the same
        // moment.
        if (gdprInited.compareAndSet(false, true)) {
            ApGdpr.init(activity.getApplicationContext());
            registerAgreement(activity);
            // The fetch runs on its own thread, so the caller does not wait on it; the box is
            // shown without waiting for it to finish.
            Thread fetchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ApGdpr.fetchRemoteStatuses();
                }
            });
            fetchThread.setPriority(Thread.MIN_PRIORITY);
            fetchThread.start();
        }
        // Runs on every call, including the ones that skip setup.
        ConsentBox consentBox = new ConsentBox(activity);
        consentBox.show();
    }

    private static void registerAgreement(Activity activity) {
        Context ctx = activity.getApplicationContext();
        ISdkAgreement agreement = SdkAgreement.getAgreement(ctx);
        try {
            // Looks up a static ApGdpr method that takes one ISdkAgreement, under the name
            // inotA.JMOUb returns.
            Method registerAgreementMethod = ApGdpr.class.getDeclaredMethod(inotA.JMOUb(""), ISdkAgreement.class);
            // The receiver is null because the method is static; any thrown failure is logged and
            // not rethrown, so setup still goes on to the fetch.
            registerAgreementMethod.invoke(null , agreement);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            Log.e(inotA.JMOUb(""), inotA.JMOUb(""), e);
        }

    }
}
