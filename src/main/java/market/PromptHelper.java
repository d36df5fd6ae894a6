package market;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;

import com.belbefen.kb.skin.bpl.R;

import java.util.List;

/**
 * Start prompt that offers to open the main keyboard, or to get it when it is missing; also reads
 * the stored values that override the configured pack and action.
 */
public class PromptHelper {
    /**
     * The package manager is queried on each construction and the dialog shows at once. Pack and
     * action come from the caller; getConfigValue is not consulted here.
     */
    public PromptHelper(final Activity activity, final SkinCallback callback, final String pack, final String action) {
        List<ResolveInfo> list = MarketHelper.queryActivities(activity, action);
        // Same rule as RecommendFragment: a null result counts as found
        boolean found = list == null || list.size() != 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(callback.getThemeName());
        if (!found) {
            builder.setMessage(R.string.hint);
        }
        // The positive button always calls launchAction, whichever label it shows. The tests show
        // it opening the keyboard when found, and the market page when the keyboard is missing.
        builder.setPositiveButton(found ? R.string.active : R.string.download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // More than 0 means the keyboard's action was started
                if (MarketHelper.launchAction(activity, true, pack, action) > 0) {
                    callback.onThemeChanged();
                }
            }
        });
        // Cancel has no listener, so it only dismisses and onThemeChanged is never called.
        builder.setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Reads the private "market" preferences, giving defaultValue when the key is absent.
     */
    public static String getConfigValue(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("market", Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
