/*
 * Phone-state listener that pauses or resumes the static media player held in Main, gated by
 * Main's radioFitratOn flag.
 */
package com.evtarix;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
    final CallReceiver receiver;
    CallStateListener(CallReceiver callReceiver) {
        receiver = callReceiver;
    }

	/**
	 * Playback pauses on an incoming call and resumes once the call ends. Errors are ignored.
	 */
	public final void onCallStateChanged(int state, String incomingNumber) {
        // Only IDLE and RINGING are handled. OFFHOOK changes nothing, so an answered call stays
        // paused until the line is idle again.
        switch(state) {
        case TelephonyManager.CALL_STATE_IDLE:
            try {
                if(Main.radioFitratOn)
                    Main.mediaPlayer.start();
            }
            catch(Exception exception) { }
            break;
        case TelephonyManager.CALL_STATE_RINGING:
            try {
                if(Main.radioFitratOn)
                    Main.mediaPlayer.pause();
            }
            catch(Exception exception) { }
            break;
        }
    }
}
