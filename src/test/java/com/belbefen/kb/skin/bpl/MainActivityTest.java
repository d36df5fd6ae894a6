/*
 * Drives MainActivity under Robolectric by building it, moving its ViewPager and clicking views,
 * then checks drawables, texts, visibilities, registered receivers and started intents. Helper
 * methods hold the shared steps. answer makes the shadow package manager resolve an intent to a
 * package, which is how a test decides whether the keyboard or a store is installed. show and the
 * main-looper idles let queued pager and broadcast work run before the asserts. Answers that the
 * start prompt must see are registered before start(), because the prompt is built while the
 * activity is set up.
 */
package com.belbefen.kb.skin.bpl;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import market.MarketHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric's application, which holds the shadow package manager, the queue of started
     * activities and the broadcasts used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyboard package and action as configured in resources; storedPackAndActionOverrideResources
     * checks that stored values replace them.
     */
    private final String pack = app.getString(R.string.ek_pack);
    private final String action = app.getString(R.string.ek_action);
    private final String marketPage = "market://details?id=" + pack;
    /**
     * Set by start() so that a test can recreate the same activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Adds a ResolveInfo so the shadow package manager resolves intent to packageName; answers
     * accumulate, so a second call for the same intent leaves two matches, as in the store test.
     */
    private void answer(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Idling the main looper runs the fragment transactions and posted work that the page change
     * queued, so asserts see the new page.
     */
    private void show(MainActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(page);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Only pages the pager has already created can be found; for any other page the lookup yields
     * null and getView() throws.
     */
    private View pageView(MainActivity activity, int page) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page).getView();
    }

    /**
     * Resource id the ImageView's drawable was loaded from, as recorded by Robolectric's shadow
     * drawable.
     */
    private int shownRes(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Page 3 is the recommend page; returns the next intent the click started, or null when it
     * started nothing.
     */
    private Intent clickRecommend(MainActivity activity) {
        show(activity, 3);
        activity.findViewById(R.id.action_btn).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Positive button of the newest dialog, whose text reads either active or download.
     */
    private Button promptButton() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * True while a RecommendFragment.PackageChangeReceiver is among the application's registered
     * receivers.
     */
    private boolean packageReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof RecommendFragment.PackageChangeReceiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launcherIntentStartsPagerOfFourPages() {
        // Resolving the launcher entry checks that the manifest points at MainActivity instead of
        // building the activity by class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.indicator)).getChildCount());
    }

    @Test
    public void closeSkipsToLastPageAndIsHiddenOnlyThere() {
        MainActivity activity = start();
        View close = activity.findViewById(R.id.close_iv);
        close.performClick();
        // Close jumps straight to the last of the four pages (index 3) and is hidden there; going
        // back to an earlier page shows it again.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.GONE, close.getVisibility());
        show(activity, 1);
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void imagePagesShowTheirDrawableAlsoAfterRecreate() {
        MainActivity activity = start();
        int[] images = {R.drawable.p_1, R.drawable.p_2, R.drawable.p_3};
        for (int page = 0; page < 3; page++) {
            show(activity, page);
            assertEquals(images[page], shownRes(pageView(activity, page)));
        }
        // After recreate, page 2 is read directly without calling show(), so it must come back
        // with its drawable.
        activity = controller.recreate().get();
        assertEquals(R.drawable.p_3, shownRes(pageView(activity, 2)));
    }

    @Test
    public void imageHeightFollowsDrawableRoundedUp() {
        View view = pageView(start(), 0);
        // A height spec of 0 means UNSPECIFIED with size 0, so only the drawable's aspect ratio
        // sets the height.
        view.measure(View.MeasureSpec.makeMeasureSpec(101, View.MeasureSpec.EXACTLY), 0);
        // p_1 is 90x120: 101 * 120 / 90 = 134.67
        assertEquals(135, view.getMeasuredHeight());
    }

    @Test
    public void recommendPageFollowsKeyboardAddedAndRemoved() {
        MainActivity activity = start();
        show(activity, 3);
        assertEquals(activity.getString(R.string.download), text(activity, R.id.action_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint_tv).getVisibility());
        assertEquals(R.drawable.download_top, shownRes(activity.findViewById(R.id.display_iv)));

        // The keyboard is made resolvable first and then announced; the page is expected to switch
        // from download to active.
        answer(new Intent(action), pack);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pack)));
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.active), text(activity, R.id.action_btn));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.hint_tv).getVisibility());
        assertEquals(R.drawable.active_top, shownRes(activity.findViewById(R.id.display_iv)));

        // Removing the resolve info before PACKAGE_REMOVED returns the page to the
        // missing-keyboard state.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(action), pack);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pack)));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint_tv).getVisibility());
    }

    @Test
    public void recommendPageUnregistersReceiverWithItsView() {
        MainActivity activity = start();
        show(activity, 3);
        assertTrue(packageReceiverRegistered());
        // With page 0 current, the pager releases page 3's view, and the receiver has to be
        // unregistered along with it.
        show(activity, 0);
        assertFalse(packageReceiverRegistered());
    }

    @Test
    public void recommendButtonStartsKeyboardWithThisPackage() {
        answer(new Intent(action), pack);
        Intent started = clickRecommend(start());
        assertEquals(action, started.getAction());
        // The started intent carries this skin's own package name in EXTRA_PACKAGE.
        assertEquals(app.getPackageName(), started.getStringExtra("EXTRA_PACKAGE"));
    }

    @Test
    public void recommendButtonOpensMarketPinnedToStoreOnlyWhenStoreAnswers() {
        MainActivity activity = start();
        // With neither the keyboard nor a store installed, the click starts nothing.
        assertNull(clickRecommend(activity));
        answer(new Intent(Intent.ACTION_VIEW, Uri.parse(marketPage)), "com.example.store");
        Intent plain = clickRecommend(activity);
        assertEquals(marketPage, plain.getDataString());
        // When any store answers, the result is a plain ACTION_VIEW with no component, which the
        // system resolves.
        assertNull(plain.getComponent());

        // Once com.android.vending also answers the market URI, the intent is pinned to that
        // package.
        answer(new Intent(Intent.ACTION_VIEW, Uri.parse(marketPage)), "com.android.vending");
        assertEquals("com.android.vending", clickRecommend(activity).getComponent().getPackageName());
    }

    @Test
    public void recommendButtonStartsNothingOffline() {
        // Removing every network leaves the device offline before the activity starts.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).clearAllNetworks();
        assertNull(clickRecommend(start()));
    }

    @Test
    public void storedPackAndActionOverrideResources() {
        answer(new Intent(action), pack);
        answer(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.other")), "com.example.store");
        // Mode 0 is MODE_PRIVATE, and this is the same market file that
        // PromptHelper.getConfigValue reads; commit writes synchronously, so the activity built
        // next sees the values.
        app.getSharedPreferences("market", 0).edit()
                .putString("main_pack", "com.example.other").putString("main_action", "com.example.OTHER").commit();
        // The keyboard answers only the resource action, not the stored one, so the button opens
        // the store page of the stored package instead.
        assertEquals("market://details?id=com.example.other", clickRecommend(start()).getDataString());
    }

    @Test
    public void launchActionWithoutMarketOnlyCounts() {
        MainActivity activity = start();
        // With the market flag false, launchAction returns 0, then 1 once the keyboard answers,
        // and starts no activity.
        assertEquals(0, MarketHelper.launchAction(activity, false, pack, action));
        answer(new Intent(action), pack);
        assertEquals(1, MarketHelper.launchAction(activity, false, pack, action));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startPromptOffersDownloadWhenKeyboardMissing() {
        // Only the store answers, so the prompt built during start() finds no keyboard and offers
        // download.
        answer(new Intent(Intent.ACTION_VIEW, Uri.parse(marketPage)), "com.example.store");
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.download), promptButton().getText().toString());
        promptButton().performClick();
        // Idling after the click lets any work posted by the handler finish before the started
        // intent is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(marketPage, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void startPromptOpensKeyboardWhenFound() {
        // Registered before start() because the prompt queries the keyboard's action when it is
        // built.
        answer(new Intent(action), pack);
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.active), promptButton().getText().toString());
        promptButton().performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(action, shadowOf(app).getNextStartedActivity().getAction());
    }
}
