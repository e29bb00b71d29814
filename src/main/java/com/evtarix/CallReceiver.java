/*
 * Registers a call-state listener with the telephony service each time this receiver gets a
 * broadcast.
 */
package com.evtarix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver {

    TelephonyManager telephonyManager;
    Context context;

    /**
     * One listener per receiver instance, built with a reference to this receiver.
     */
    private final PhoneStateListener phoneListener = new CallStateListener(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
