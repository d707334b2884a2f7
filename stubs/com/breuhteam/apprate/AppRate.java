// Replacement for the AppRate library, which no registry here serves: only the member this app
// calls, written from its call.
package com.breuhteam.apprate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/** Asks the user to rate the app once it has been used for long enough. */
public class AppRate {
    private static final String PREFS = "apprate";
    private static final String LAUNCHES = "launch_count";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String DONT_ASK = "dont_ask";

    private AppRate() {
    }

    /**
     * Counts this launch and remembers the first one; once the app was launched at least
     * minLaunches times and the first launch is at least minDays days old, asks for a rating,
     * unless the user already rated or refused.
     */
    public static void app_launched(final Context context, final String packageName, int minDays, int minLaunches) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_ASK, false))
            return;
        long launches = prefs.getLong(LAUNCHES, 0) + 1;
        long now = System.currentTimeMillis();
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, now);
        prefs.edit().putLong(LAUNCHES, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();
        if (launches < minLaunches || now - firstLaunch < minDays * 24L * 60 * 60 * 1000)
            return;
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_ASK, true).apply();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_ASK, true).apply();
                    }
                })
                .setNeutralButton("Later", null)
                .show();
    }
}
