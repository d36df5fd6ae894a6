package market;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class MarketHelper {
    public static int launchAction(Context context, boolean isMarketEnable, String defaultPack, String defaultAction) {
        // Stays 0 whenever no activity matched, including when the store page was opened instead.
        int resolvedCount = 0;

        String action = getActionValue(context, defaultAction);
        final Intent intent = new Intent(action);
        // queryActivities adds the same extra, so both methods build identical intents.
        intent.putExtra("EXTRA_PACKAGE", context.getPackageName());
        final List<ResolveInfo> resolveList = context.getPackageManager().queryIntentActivities(
                intent, 0);
        // Nothing handles the action: open the store page of the main package instead
        if (resolveList != null && resolveList.isEmpty()) {
            if (isMarketEnable) {
                // The store page opens only when the caller's package name is non-empty. The page
                // shown is for the configured main_pack value.
                if (!TextUtils.isEmpty(context.getPackageName())) {
                    String pack = getPackValue(context, defaultPack);
                    final Intent marketIntent = buildMarketIntent(context, pack);
                    // Null means offline or that no app can show market links, and then nothing is
                    // started.
                    if (marketIntent != null) {
                        context.startActivity(marketIntent);
                    }
                }
            }
        } else {
            // With isMarketEnable false, the method only counts handlers and starts nothing. For
            // example, two matching activities return 2.
            if (isMarketEnable) {
                context.startActivity(intent);
            }
            // A null list also reaches this branch: the intent is still started, but the count
            // stays 0.
            if (resolveList != null) {
                resolvedCount = resolveList.size();
            }
        }

        return resolvedCount;
    }

    public static Intent buildMarketIntent(Context context, String pack) {
        // Always checks connectivity first, so callers get null when offline, or when no app opens
        // the store page, and must handle it.
        return buildMarketIntentChecked(context, pack, true);
    }

    private static Intent buildMarketIntentChecked(Context context, String pack, boolean check) {
        if (check && !isNetworkConnected(context)) {
            return null;
        }

        // A null pack falls back to the caller's own package, so the store page shows this app.
        if (pack == null) {
            pack = context.getPackageName();
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack));
        // NEW_TASK is required when startActivity is called on a non-activity Context, which
        // launchAction may be given.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final List<ResolveInfo> marketList = context.getPackageManager().queryIntentActivities(intent, 0);
        // Returning null keeps callers from starting an intent that nothing can handle, which
        // would throw ActivityNotFoundException.
        if (marketList.isEmpty()) {
            return null;
        }
        // Prefer the Play Store app when it can handle the intent
        for (ResolveInfo info : marketList) {
            final ActivityInfo activityInfo = info.activityInfo;
            if (TextUtils.equals(activityInfo.applicationInfo.packageName, "com.android.vending")) {
                // Setting the component makes the intent explicit; the first matching entry wins
                // and the loop stops.
                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                break;
            }
        }

        return intent;
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getAllNetworks and getNetworkInfo(Network) need API 21, hence the split; older releases
        // use getAllNetworkInfo.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = manager.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network network : networks) {
                networkInfo = manager.getNetworkInfo(network);
                // A network without info is skipped; a later network may be connected.
                if (networkInfo == null) {
                    continue;
                }
                // Any one connected network is enough; whether it actually reaches the internet is
                // not checked.
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            if (manager == null) {
                return false;
            }
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info == null) {
                return false;
            }
            for (NetworkInfo anInfo : info) {
                if (anInfo.isConnected()) {
                    return true;
                }
            }
        }
        // Reached when no network reports connected, including when the network list is empty.
        return false;
    }

    public static List<ResolveInfo> queryActivities(Context context, String defaultAction) {
        String action = getActionValue(context, defaultAction);

        final Intent intent = new Intent(action);
        intent.putExtra("EXTRA_PACKAGE", context.getPackageName());
        // Returns the raw list; RecommendFragment reads null or non-empty as installed and empty
        // as not installed.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    private static String getPackValue(Context context, String defaultPack) {
        // Target package from PromptHelper's configuration under main_pack, with the caller's
        // default handed over.
        return PromptHelper.getConfigValue(context, "main_pack", defaultPack);
    }

    private static String getActionValue(Context context, String defaultAction) {
        // Same lookup under main_action, used by both launchAction and queryActivities.
        return PromptHelper.getConfigValue(context, "main_action", defaultAction);
    }

}
