/*
 * Turns an InteractActionString broadcast into an AskAction broadcast, mapping pair_key 32 to
 * loveshow and 33 to lovecall. localAction broadcasts are accepted and ignored.
 */
package com.belmetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmetro.ble.CmdKeyValue;

public class LocalBroadCastListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("sma", Context.MODE_PRIVATE);
        String intentString = intent.getAction();
        if (intentString.equals("InteractActionString")) {
            Intent newIntent = new Intent("AskAction");
            // A missing extra gives 0, which matches neither case, so AskAction is still sent but
            // without an action_key.
            int code_key = intent.getIntExtra("pair_key", 0);
            if (code_key == 32) {
                newIntent.putExtra("action_key", CmdKeyValue.AskAction.loveshow);
            } else if (code_key == 33) {
                newIntent.putExtra("action_key", CmdKeyValue.AskAction.lovecall);
            }
            context.sendBroadcast(newIntent);
        } else if (intentString.equals("localAction")) {
        }
    }
}
