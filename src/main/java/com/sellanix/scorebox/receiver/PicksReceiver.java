/*
 * Broadcast receiver that starts BackGroundService with its foreground action for every broadcast
 * it gets, without reading the incoming intent.
 */
package com.sellanix.scorebox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellanix.scorebox.service.BackGroundService;

public class PicksReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // setClass makes this intent explicit, so Android delivers it to BackGroundService
        // directly instead of matching the action against intent filters. startService starts the
        // service if it is not already running.
        Intent startServiceIntent = new Intent(BackGroundService.ACTION_FOREGROUND);
        startServiceIntent.setClass(context, BackGroundService.class);
        context.startService(startServiceIntent);

    }
}
