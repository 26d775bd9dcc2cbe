/*
 * Shows a static support page: it inflates the support layout and applies the Montserrat font to
 * the first three children of its support container.
 */
package com.ixnorex.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnorex.MainActivity;
import com.ixnorex.R;

public class SupportFragment extends Fragment {
    /**
     * The caller's fragment is kept in prevFragment. Framework recreation uses the no-argument
     * constructor and leaves prevFragment null.
     */
    @SuppressLint("ValidFragment")
    public SupportFragment(Fragment prevFragment){
        this.prevFragment = prevFragment;

    }
    public SupportFragment(){ }
    View support;
    Fragment prevFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater
                                     inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity activity=((MainActivity)getActivity());
        // This runs on every view creation, including restores.
        activity.menuTypeSelection(new SupportFragment());
            Typeface font_face = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Regular.ttf");
            TextView text;
                support = inflater.inflate(R.layout.support_frgment, container, false);
                LinearLayout supports = (LinearLayout) support.findViewById(R.id.support);
                // The first three children of R.id.support must be TextViews. With fewer children,
                // getChildAt returns null and setTypeface throws.
                text = (TextView) supports.getChildAt(0);
                text.setTypeface(font_face);
                text = (TextView) supports.getChildAt(1);
                text.setTypeface(font_face);
                text = (TextView) supports.getChildAt(2);
                text.setTypeface(font_face);
        return support;
    }

}
