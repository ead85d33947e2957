package testspeed.inter.meganmanagerspeed;

import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Reads the values that Main.SignalStrengthListener keeps from a signal-strength update.
 */
public class DeviceInfo {

    /** 0 (none or unknown) to 4 (great), from the GSM signal strength in ASU. */
    public static int getSignalLevel(SignalStrength signalStrength) {
        int asu = signalStrength.getGsmSignalStrength();
        if (asu <= 2 || asu == 99) return 0;
        if (asu >= 12) return 4;
        if (asu >= 8) return 3;
        if (asu >= 5) return 2;
        return 1;
    }

    /** The GSM bit error rate, 99 when unknown. */
    public static int getSignalQuality(SignalStrength signalStrength) {
        return signalStrength.getGsmBitErrorRate();
    }

    /** TelephonyManager.PHONE_TYPE_GSM or PHONE_TYPE_CDMA. */
    public static int getSignalType(SignalStrength signalStrength) {
        return signalStrength.isGsm() ? TelephonyManager.PHONE_TYPE_GSM : TelephonyManager.PHONE_TYPE_CDMA;
    }
}
