/*
 * Produces a lasting device identifier and keeps it in two places, an external file and the SDK
 * preferences, so either copy can restore the other. Any outer exception is printed and the value
 * reached so far is returned, which may be null.
 */
package com.melvilia.gamesdk.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.melvilia.gamesdk.app.context.ApplicationHolder;

import java.util.UUID;

public class UtdidManager {

    // Tries the external file first, then the preferences, and otherwise derives a new id from the device id.
    public static String getUtdid() {
        String utdid = null;
        try {
            Context appContext = ApplicationHolder.getApplication().getApplicationContext();
            // utdid is always null at this point, so the external file is always read first.
            if (TextUtils.isEmpty(utdid)) {
                utdid = CommonUtils.readExternalFile("dy_utdid_key");
            }
            if (TextUtils.isEmpty(utdid)) {
                utdid = PrefsHelper.getString(appContext, "dy_utdid_key", "");
                // An id found only in the preferences is copied back to the external file; write
                // failures are ignored.
                if (!TextUtils.isEmpty(utdid)) {
                    try {
                        CommonUtils.writeExternalFile("dy_utdid_key", utdid);
                    } catch (Exception e) {
                    }
                }
            }
            if (TextUtils.isEmpty(utdid)) {
                String device = "";
                try {
                    device = DeviceInfoUtils.getDeviceId(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A device id gives a name-based UUID, so the same device yields the same id
                    // again; without a device id the id is random. Removing the dashes leaves 32
                    // hex characters.
                    UUID uuid = TextUtils.isEmpty(device) ? UUID.randomUUID()
                            : UUID.nameUUIDFromBytes(device.getBytes());
                    utdid = uuid.toString().replace("-", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building the UUID fails, the current nanosecond clock in decimal digits
                    // becomes the id.
                    utdid = "" + System.nanoTime();
                }
                try {
                    PrefsHelper.putString(appContext, "dy_utdid_key", utdid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    CommonUtils.writeExternalFile("dy_utdid_key", utdid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return utdid;
    }

}
