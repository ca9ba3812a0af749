/*
 * Receives an install referrer broadcast. When the referrer carries a gclid marker, it saves a
 * TrafficCPC flag and the campaign id in the "common" saves. Any exception is swallowed, so a bad
 * intent saves nothing more.
 */
package com.obbevel.common.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbevel.common.saves.SavesHandler;

public class TrafficTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing extra gives null, which skips all saving.
            String referrerString = intent.getStringExtra("referrer");
            System.err.println("ADD: BROAD rawReferrerString="+referrerString);
            if (referrerString != null && referrerString.contains("gclid")) {
                System.err.println("ADD: BROAD DONE!!!");
                SavesHandler handle = new SavesHandler(
                        context, "common");

                // The flag is saved before parsing, so it stays even if the campaign id cannot be
                // read.
                handle.setBooleanParam("TrafficCPC", true);

                // 11 is the length of "campaignid=": "campaignid=123&x=1" stores "123". If no "&"
                // follows, substring throws and only the boolean is kept, as it is without a
                // campaign id.
                if (referrerString.contains("campaignid=")) {
                    handle.setStringParam("TrafficCPC",
                            referrerString.substring(
                                    referrerString.indexOf("campaignid=") + 11,
                                    referrerString.indexOf("&", referrerString.indexOf("campaignid=") + 11)
                            ));
                }


            }
        } catch (Exception ex) {
        }
    }
}
