/*
 * Lets the user pick one of four chart styles (Pie, Donut, Bar or Summary), each shown as a
 * tappable LinearLayout. On creation it reads the saved choice from the "userrecord" preferences,
 * defaulting to Pie, styles every option in the normal colour, then colours the saved one in the
 * active colour. A tap stores the new choice under "chart", sets "userlogin" to true, calls
 * MainActivity.menuSelection and replaces the R.id.container fragment with a WebViewFragment.
 * onCreateView must run before any click, since it sets sp, activity and the click listeners.
 */
package com.ixnorex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnorex.MainActivity;
import com.ixnorex.R;

/**
 * Lint's ValidFragment check is suppressed because the class has a constructor that takes an
 * argument. The no-argument constructor is still present.
 */
@SuppressLint("ValidFragment")
public class ChartTypeSelection extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Set only by the one-argument constructor. It stays null when the no-argument constructor is
     * used.
     */
    Fragment prevFragment;
    View chartSelectionPage;
    LinearLayout pie, donut, bar, summary;
    Typeface font_face;
    /**
     * sp and activity are assigned in onCreateView and read later by onClick and callNextFragment.
     */
    SharedPreferences sp;
    MainActivity activity;

    public ChartTypeSelection(Fragment fragment) {
        prevFragment = fragment;
    }

    public ChartTypeSelection() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);

        // A stored value other than the four option names falls through to the default case in
        // selectActive, leaving no option highlighted.
        String chart = sp.getString("chart", "Pie");
        activity = (MainActivity) getActivity();
        // Passes MainActivity a new instance, not this fragment.
        activity.menuTypeSelection(new ChartTypeSelection());
            // The font must be loaded first, because each setChartAlignment call applies it to the
            // option's first TextView.
            font_face = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
                chartSelectionPage = inflater.inflate(R.layout.chart_selection, container, false);
                pie = (LinearLayout) chartSelectionPage.findViewById(R.id.pie_chart);
                donut = (LinearLayout) chartSelectionPage.findViewById(R.id.donut_chart);
                bar = (LinearLayout) chartSelectionPage.findViewById(R.id.bar_chart);
                summary = (LinearLayout) chartSelectionPage.findViewById(R.id.summary_chart);
                // All four options are reset to the normal colour before selectActive runs. If
                // selectActive ran first, this step would overwrite its highlight.
                setChartAlignment(pie);
                setChartAlignment(donut);
                setChartAlignment(bar);
                setChartAlignment(summary);
                selectActive(chart);

        return chartSelectionPage;
    }

    /**
     * Colours both TextViews of the matching option in the active colour. It does not reset the
     * other options, so the normal colour must already have been applied to them.
     */
    private void selectActive(String chart) {
        switch (chart) {
            case "Pie":
                ((TextView) pie.getChildAt(0)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                ((TextView) pie.getChildAt(1)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                break;
            case "Donut":
                ((TextView) donut.getChildAt(0)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                ((TextView) donut.getChildAt(1)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                break;
            case "Bar":
                ((TextView) bar.getChildAt(0)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                ((TextView) bar.getChildAt(1)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                break;
            case "Summary":
                ((TextView) summary.getChildAt(0)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                ((TextView) summary.getChildAt(1)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                break;
            default:
                break;
        }
    }

    /**
     * Expects child 0 and child 1 of each layout to be TextViews; any other child type makes the
     * casts throw ClassCastException. Child 0 gets the font loaded from assets at text size 80,
     * and both children get the normal text colour.
     */
    private void setChartAlignment(LinearLayout layout) {


        layout.setPadding(10, 50, 10, 50);
        // Registers this fragment as the click listener, so taps on any option reach onClick.
        layout.setOnClickListener(this);
        TextView tv = (TextView) layout.getChildAt(0);
        tv.setTypeface(font_face);
        tv.setTextSize(80);
        tv.setTextColor(getResources().getColor(R.color.nav_text_color));
        ((TextView) layout.getChildAt(1)).setTextColor(getResources().getColor(R.color.nav_text_color));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public void onClick(View v) {
        // The tapped view's id tells which of the four layouts was pressed, and each id maps to
        // the name that callNextFragment saves.
        int id = v.getId();
        switch (id) {
            case R.id.pie_chart:
                callNextFragment("Pie");
                activity.menuSelection();
                break;
            case R.id.donut_chart:
                callNextFragment("Donut");
                activity.menuSelection();
                break;
            case R.id.bar_chart:
                callNextFragment("Bar");
                activity.menuSelection();
                break;
            case R.id.summary_chart:
                callNextFragment("Summary");
                activity.menuSelection();
                break;
            default:
                break;
        }
    }

    /**
     * Saves the chosen name. For example, a tap on bar_chart stores "Bar" under "chart", so the
     * next onCreateView reads "Bar" and highlights the bar option. "userlogin" is written as true
     * on every call, whatever the choice.
     */
    private void callNextFragment(String code) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("userlogin", true);
        selectActive(code);
        switch (code) {
            case "Pie":
                edit.putString("chart", "Pie");
                break;
            case "Donut":
                edit.putString("chart", "Donut");
                break;
            case "Bar":
                edit.putString("chart", "Bar");
                break;
            case "Summary":
                edit.putString("chart", "Summary");
                break;
            default:
                break;
        }
        // commit writes the preferences synchronously and returns whether the write succeeded.
        // apply then queues the same editor's changes for a background write.
        edit.commit();
        edit.apply();
        // The transaction is not added to the back stack, so pressing Back does not return to this
        // screen through it.
        Fragment fragment = new WebViewFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).replace(R.id.container, fragment).commit();

    }
}
