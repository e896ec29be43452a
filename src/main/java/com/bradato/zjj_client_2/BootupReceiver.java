/*
 * Starts MainActivity in a new task two seconds after a boot-completed or media-mounted broadcast,
 * and does so only once per receiver instance.
 */
package com.bradato.zjj_client_2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootupReceiver extends BroadcastReceiver {
    static final String ACTION = "android.intent.action.BOOT_COMPLETED";
    boolean flag = true;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // flag is cleared after the first launch, so this instance ignores later broadcasts.
        if(flag){
            if(action.equals(ACTION)||action.equals("android.intent.action.MEDIA_MOUNTED")){
                try {

                    // Sleeps inside onReceive, which blocks the thread delivering the broadcast
                    // for two seconds.
                    Thread.sleep(2*1000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                flag=false;
                Intent i=new Intent(context, MainActivity.class);
                // NEW_TASK is required because the activity is started from a non-Activity
                // Context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }

    }
}
