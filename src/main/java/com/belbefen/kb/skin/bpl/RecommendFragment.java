/*
 * Shows the final intro page, whose button, hint text and header image reflect whether any
 * installed activity handles the configured action. updateButtonState queries MarketHelper and
 * switches between an active look and a download look. It runs once when the view is created, and
 * again from a broadcast receiver on every package install or removal. The receiver is registered
 * on the host activity in onCreateView and unregistered in onDestroyView, so the two calls must
 * stay paired. The button hands off to MarketHelper.launchAction with the store fallback enabled.
 */
package com.belbefen.kb.skin.bpl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import market.MarketHelper;

public class RecommendFragment extends Fragment {
    private TextView hintView;
    private Button actionButton;
    private ImageView displayImage;
    private PackageChangeReceiver packageReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);

        actionButton = view.findViewById(R.id.action_btn);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true lets launchAction either start the matching activity or, when none
                // matches, open the store page for the configured package.
                MarketHelper.launchAction(getActivity(), true, getString(R.string.ek_pack), getString(R.string.ek_action));
            }
        });
        hintView = view.findViewById(R.id.hint_tv);
        displayImage = view.findViewById(R.id.display_iv);

        // Sets the initial state before the receiver exists, so the page is right even if no
        // package broadcast ever arrives.
        updateButtonState(actionButton, hintView, displayImage);

        // Refresh the button when packages are installed or removed
        packageReceiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The field is cleared after unregistering so a repeated call skips this step;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        if (packageReceiver != null) {
            getActivity().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        super.onDestroyView();
    }

    private void updateButtonState(Button button, TextView textView, ImageView imageView) {
        List<ResolveInfo> list = MarketHelper.queryActivities(getActivity(), getString(R.string.ek_action));
        // A null result is treated like a non-empty list and picks the active state; only an empty
        // list gives the download state. For example, one matching activity gives size 1 and the
        // active text.
        if (list == null || list.size() != 0) {
            button.setText(R.string.active);
            textView.setVisibility(View.INVISIBLE);
            imageView.setImageResource(R.drawable.active_top);
        } else {
            button.setText(R.string.download);
            textView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.download_top);
        }
    }

    class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores which package changed and re-queries the whole state, writing to the views
            // stored in onCreateView.
            updateButtonState(actionButton, hintView, displayImage);
        }
    }
}
