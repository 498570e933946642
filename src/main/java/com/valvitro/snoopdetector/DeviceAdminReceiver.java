package com.valvitro.snoopdetector;

import android.content.Context;
import android.content.Intent;

/**
 * The app's device admin: it lets the detection service watch failed unlock attempts while
 * detection is powered on.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        if (!context.getSharedPreferences("com.snoopdetector", Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.prefs_poweredOn), false)) return;
        Intent serviceIntent = new Intent(context, ServiceForeground.class);
        serviceIntent.putExtra(ServiceForeground.EXTRA_PASSWORD_FAILED, true);
        context.startService(serviceIntent);
    }
}
