/*
 * Displays one image page of the intro. newInstance stores the drawable resource id in the
 * arguments Bundle under image_res, and onCreateView reads it back into the show_iv image view.
 */
package com.belbefen.kb.skin.bpl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ShowFragment extends Fragment {
    public static ShowFragment newInstance(int resId) {
        Bundle bundle = new Bundle();
        ShowFragment fragment = new ShowFragment();
        bundle.putInt("image_res", resId);
        // Arguments survive when the system re-creates the fragment, unlike a constructor field,
        // so the image stays the same after a restore.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show, container, false);
        // Relies on newInstance having set the arguments; a fragment created any other way has
        // none to read.
        int imageRes = getArguments().getInt("image_res");
        ((ImageView) view.findViewById(R.id.show_iv)).setImageResource(imageRes);
        return view;
    }
}
