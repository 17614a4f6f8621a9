/*
 * Entry activity that passes incoming intents to RuStoreGodotPay.proceedIntent and then sends the
 * user to the game activity. On first creation it forwards the launch intent. It finishes at once
 * if other activities sit under it in the task; otherwise it starts the declared activity whose
 * name matches, then finishes.
 */
package com.syvora.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import ru.rustore.godot.pay.RuStoreGodotPay;

public class RuStoreIntentFilterActivity extends Activity {
    /**
     * Matched as suffixes of the fully qualified activity names declared in the manifest, checked
     * in declaration order.
     */
    private String[] ACTIVITY_SIMPLE_NAMES = {"com.syvora.game.GodotApp"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped when recreated from saved state, so the same launch intent is not forwarded a
        // second time.
        if (savedInstanceState == null) {
            RuStoreGodotPay.proceedIntent(getIntent());
        }

        // When not the task root, an existing task lies beneath, and finishing alone brings the
        // user back to it.
        if (!isTaskRoot())  {
            finish();
            return;
        }

        startGameActivity(ACTIVITY_SIMPLE_NAMES);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RuStoreGodotPay.proceedIntent(intent);
    }

    private void startGameActivity(String[] names) {
        String className = findActivityClassName(names);
        Class<?> clazz = getActivityClass(className);

        if (clazz != null) {
            Intent intent = new Intent(this, clazz);
            // If the target already runs in this task, the activities above it are cleared and it
            // is reused, not stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Returns the first declared activity whose name ends with any given suffix, or null when none
     * matches or the package lookup fails.
     */
    private String findActivityClassName(String[] names) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activity : packageInfo.activities) {
                String name = activity.name;
                for (String s : names) {
                    if (name.endsWith(s)) {
                        return name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private Class<?> getActivityClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }
}
