/*
 * Receives broadcasts but takes no action on any intent it is given.
 */
package com.rey.hexa4096;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
