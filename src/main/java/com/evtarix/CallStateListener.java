package com.evtarix;

import android.telephony.PhoneStateListener;

final class CallStateListener extends PhoneStateListener {
    final CallReceiver receiver;
    CallStateListener(CallReceiver callReceiver) {
        super();
        receiver = callReceiver;
    }

	/**
	 * State 0 is idle and state 1 is ringing: playback pauses on an incoming call and resumes once
	 * the call ends. Errors are ignored.
	 */
	public final void onCallStateChanged(int state, String incomingNumber) {
        switch(state) {
        case 0: 
            try {
                if(Main.radioFitratOn)
                    Main.mediaPlayer.start();
            }
            catch(Exception exception) { }
            break;
        case 1:
            try {
                if(Main.radioFitratOn)
                    Main.mediaPlayer.pause();
            }
            catch(Exception exception1) { }
            break;
        }
    }
}
