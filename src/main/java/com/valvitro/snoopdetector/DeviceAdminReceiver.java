package com.valvitro.snoopdetector;

import android.content.Context;
import android.content.Intent;

/**
 * The app's device admin: it lets the detection service watch failed unlock attempts.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, ServiceForeground.class);
        serviceIntent.putExtra(ServiceForeground.EXTRA_PASSWORD_FAILED, true);
        context.startService(serviceIntent);
    }
}
