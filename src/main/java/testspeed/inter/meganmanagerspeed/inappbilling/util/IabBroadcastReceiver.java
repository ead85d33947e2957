/*
 * Forwards each received broadcast to a single Listener callback, ignoring the intent's contents;
 * with a null listener, broadcasts are dropped.
 */
package testspeed.inter.meganmanagerspeed.inappbilling.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface Listener {
        void onReceived();
    }

    private Listener listener;

    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceived();
        }
    }
}
