/*
 * Main logged-in screen: a navigation drawer, a toolbar with three radio buttons, and one fragment
 * container whose content every method here swaps. onCreate checks the "userlogin" flag in the
 * "userrecord" preferences and either builds the drawer and opens the first fragment or sends the
 * user to LoginActivity. Drawer clicks, toolbar clicks and Back all route through getFragment(),
 * which reads whatever fragment is in R.id.container, so the toolbar and drawer highlight follow
 * the current screen. Selection ids are passed to fragments through argument bundles and, in
 * filtersWindow, are also saved to the shared preferences. logout() clears the stored session data
 * and the local tables.
 */
package com.ixnorex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.ixnorex.Helper.CircularImageView;
import com.ixnorex.Helper.Utilities;
import com.ixnorex.custom.Constants;
import com.ixnorex.custom.ServerUrls;
import com.ixnorex.custom.TinyDB;
import com.ixnorex.database.CustomerTable;
import com.ixnorex.database.MerchantTable;
import com.ixnorex.database.StoresTable;
import com.ixnorex.database.SurveyAnswersTable;
import com.ixnorex.database.SurveyQuestionsTable;
import com.ixnorex.database.SurveysTable;
import com.ixnorex.fragments.ChartTypeSelection;
import com.ixnorex.fragments.CompareFragment;
import com.ixnorex.fragments.ComplaintProfileFragment;
import com.ixnorex.fragments.ComplaintsFragment;
import com.ixnorex.fragments.SupportFragment;
import com.ixnorex.fragments.SurveyFilterFragment;
import com.ixnorex.fragments.SurveysViewFragment;
import com.ixnorex.fragments.WebViewFragment;

/**
 * Handles drawer menu items through onNavigationItemSelected and handles header rows and toolbar
 * buttons through onClick.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener {
    NavigationView navigationView;
    public static final String TAG = MainActivity.class
            .getSimpleName();
    private RequestQueue mRequestQueue;
    /**
     * Set to the most recently created instance in onCreate, before the login check.
     */
    private static MainActivity mInstance;
    /**
     * Copied into every argument bundle built by callFragment and filtersWindow, and also written
     * to the preferences by filtersWindow.
     */
    int user_id, store_id, survey_id, filter_type;
    TextView merchant_email;
    CircularImageView merchant_pic;
    String merchantName, merchantEmail, merchantPic;
    RadioButton img_chart_menu, img_comments_menu, img_complaint_menu;
    LinearLayout surveys_filter_layout, store_filter_layout, logout_layout, support_layout, complaints_layout, survey_layout;
    /**
     * The "userrecord" preferences, which hold the login flag, merchant profile, chart and layout
     * choices, and the selection ids.
     */
    SharedPreferences sp;
    Fragment f;
    DrawerLayout drawer;
    public Toolbar toolbar;
    private Menu menu;
    String surveyed_time;
    /**
     * Loaded from an asset in onCreate and applied to the second child of each drawer row.
     */
    Typeface face;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mInstance = this;
        // Assigned before the branch so that login() and later preference reads have a value on
        // either path.
        sp = getSharedPreferences("userrecord", MODE_PRIVATE);

        face = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        // Only a stored true flag builds the screen; a missing key counts as logged out and goes
        // to login().
        if (sp.getBoolean("userlogin", false)) {

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setPadding(5, 16, 5, 16);

            img_chart_menu = (RadioButton) toolbar.findViewById(R.id.img_chart);
            img_chart_menu.setOnClickListener(this);

            img_comments_menu = (RadioButton) toolbar.findViewById(R.id.img_comment);
            img_comments_menu.setOnClickListener(this);

            img_complaint_menu = (RadioButton) toolbar.findViewById(R.id.img_complaint);
            img_complaint_menu.setOnClickListener(this);

            // Hides the radio group until a WebViewFragment asks for it through getWebViewMenu or
            // menuTypeSelection.
            hideToolbarMenu();
            setSupportActionBar(toolbar);

            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // The toggle links the toolbar's home icon to the drawer, and syncState draws the icon
            // in its current open or closed state.
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            View headerView = navigationView.getHeaderView(0);

            // Each value has a fallback, so a merchant with no stored profile still gets a name, a
            // single-space e-mail and no picture.
            merchantName = Utilities.firstLetterUppercase(sp.getString("merchant_name", "Merchant"));
            merchantEmail = sp.getString("merchant_email", " ");
            merchantPic = sp.getString("profile_pic", "");
            merchant_email = (TextView) headerView.findViewById(R.id.merchant_email);
            // The header shows the merchant's name above the e-mail.
            if (merchantEmail != null && merchant_email != null)
                merchant_email.setText(merchantEmail);
            ((TextView) headerView.findViewById(R.id.merchant_name)).setText(merchantName);

            merchant_pic = (CircularImageView) headerView.findViewById(R.id.merchant_pic);
            merchant_pic.setBorderColor(Color.parseColor("#484848"));
            merchant_pic.setBorderWidth(10);
            if (merchantPic != null && !merchantPic.equals("")) {
                // Keeps only the last path segment of the stored picture path, so "a/b/pic.jpg"
                // becomes "pic.jpg". That file name is then looked up under external storage plus
                // ServerUrls.imagesUri.
                merchantPic = merchantPic.split("/")[(merchantPic.split("/").length) - 1];
                merchant_pic.setImageURI(Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + ServerUrls.imagesUri + merchantPic));
            }

            survey_layout = (LinearLayout) headerView.findViewById(R.id.survey_nav_layout);
            survey_layout.setOnClickListener(this);


            complaints_layout = (LinearLayout) headerView.findViewById(R.id.complaint_nav_layout);
            complaints_layout.setOnClickListener(this);

            support_layout = (LinearLayout) headerView.findViewById(R.id.support_nav_layout);
            support_layout.setOnClickListener(this);

            logout_layout = (LinearLayout) headerView.findViewById(R.id.logout_nav_layout);
            logout_layout.setOnClickListener(this);

            // Each row of the header menu is expected to be a LinearLayout with at least three
            // TextView children, or the casts below throw. Index 0 of the parent is skipped, both
            // here and in the other highlight loops.
            LinearLayout parent = (LinearLayout) survey_layout.getParent();
            LinearLayout child;
            for (int i = 1; i < parent.getChildCount(); i++) {
                // The row at index 1 is drawn as active at start. Every later row only gets the
                // dark indicator strip; its background and text colour are left as they are.
                if (i == 1) {
                    child = (LinearLayout) parent.getChildAt(1);
                    child.setBackgroundResource(R.drawable.nav_menu_item_active_bg);
                    ((TextView) child.getChildAt(0)).setBackgroundColor(getResources().getColor(R.color.nav_active_text_color));
                    ((TextView) child.getChildAt(1)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                    ((TextView) child.getChildAt(2)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                    ((TextView) child.getChildAt(1)).setTypeface(face);
                    ((TextView) child.getChildAt(1)).setTextSize(20);
                } else {
                    child = (LinearLayout) parent.getChildAt(i);
                    ((TextView) child.getChildAt(0)).setBackgroundColor(Color.parseColor("#333333"));
                    ((TextView) child.getChildAt(1)).setTypeface(face);
                    ((TextView) child.getChildAt(1)).setTextSize(20);
                }

            }

            Intent intent = getIntent();
            System.out.println("data: " + intent);
            // A launch intent whose COMPLAINT_PROFILE extra equals that same constant opens one
            // complaint directly. Any other intent opens the surveys list.
            if (intent.getStringExtra(Constants.COMPLAINT_PROFILE) != null && intent.getStringExtra(Constants.COMPLAINT_PROFILE).equals(Constants.COMPLAINT_PROFILE)) {
                callComplaintProfileFragment(intent.getIntExtra(Constants.COMPLAINT_ID, 0)); // Call Complaint Profile Fragment
            } else {
                callFragment(new SurveysViewFragment());
            }

        } else {
            login();
        }
    }

    /**
     * Sets the whole RadioGroup holding the three toolbar buttons to INVISIBLE, so it still takes
     * up its space. If img_chart_menu was never looked up, the NullPointerException is printed and
     * ignored.
     */
    public void hideToolbarMenu() {
        try {
            ((RadioGroup) img_chart_menu.getParent()).setVisibility(View.INVISIBLE);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Replaces the container without adding to the back stack, so Back cannot return to the
     * replaced screen. The bundle carries the activity's current id fields and surveyed_time.
     */
    public void callFragment(Fragment fragment) {
        Bundle args = new Bundle();
        args.putInt("store_id", store_id);
        args.putInt("survey_id", survey_id);
        args.putInt("filter_type", filter_type);
        args.putInt("user_id", user_id);
        args.putString("surveyed_time", surveyed_time);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).replace(R.id.container, fragment).commit();
    }

    public void chartSelcetion() {
        // Blocks the chart picker in one case: the saved chart is "Line", the current screen is a
        // WebViewFragment, and the saved layout is "WEB VIEW". The preference defaults are "Pie"
        // and "WEB VIEW", so with no saved chart this check never matches.
        if (sp.getString("chart", "Pie").equalsIgnoreCase("Line") && getFragment() instanceof WebViewFragment && sp.getString("layout_type", "WEB VIEW").equalsIgnoreCase("WEB VIEW")) {
            Toast.makeText(getBaseContext(), "No more charts available for Store Comparision.", Toast.LENGTH_SHORT).show();
        } else if (getFragment() instanceof ChartTypeSelection) {
            Toast.makeText(getBaseContext(), "Already in Chart Selection Page", Toast.LENGTH_SHORT).show();
        } else {
            callChartSelectionFragment();
        }
        menuSelection();
    }

    /**
     * Uses the back stack, so Back returns to the screen shown before the comparison.
     */
    public void compareStorefragment() {
        Fragment fragment = new CompareFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).addToBackStack(null).replace(R.id.container, fragment).commit();
    }

    private void callChartSelectionFragment() {
        // Receives the fragment in the container at this moment, which is read before the replace
        // runs.
        Fragment fragment = new ChartTypeSelection(getFragment());
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).addToBackStack(null).replace(R.id.container, fragment).commit();
    }

    public void closeFloatingMenu() {
    }


    /**
     * Writes the ids to the preferences and also puts them in the bundle, and sets "userlogin"
     * true again. The filter screen is pushed onto the back stack.
     */
    public void filtersWindow(int flag) {
        Bundle args = new Bundle();
        // filter_type is the drawer item's flag: 1 for the user filters, 2 for store comparison.
        args.putInt("filter_type", flag);
        args.putInt("store_id", store_id);
        args.putInt("survey_id", survey_id);
        args.putInt("user_id", user_id);
        args.putString("surveyed_time", surveyed_time);
        sp = getSharedPreferences("userrecord", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("userlogin", true);
        edit.putInt("store_id", store_id);
        edit.putInt("survey_id", survey_id);
        edit.putInt("user_id", user_id);
        edit.putString("surveyed_time", surveyed_time);
        edit.apply();
        Fragment fragment = new SurveyFilterFragment();
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).addToBackStack(null).replace(R.id.container, fragment).commit();

    }

    /**
     * finish() takes this activity off the task, so Back from the login screen does not return
     * here.
     */
    private void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back is checked in this order: an open drawer is closed first, then a complaint profile
     * returns to the complaints list, and only otherwise is the back stack popped.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getFragment() instanceof ComplaintProfileFragment) {
            // The profile screen is not on the back stack, so the complaints row is highlighted
            // and the list is opened again instead of popped.
            updateComplaintClick();
            callComplaintsFragment();
        } else {
            super.onBackPressed();
            // The support FragmentActivity pops the back stack immediately, so getFragment here
            // returns the restored screen and the toolbar is set to match it.
            menuTypeSelection(getFragment());
        }
    }

    private void drawerClose() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown; the toolbar uses its own radio buttons
        // instead.
        return false;
    }

    public void showToolbarOptionMenu(boolean b) {
        ((RadioGroup) img_chart_menu.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer menu ids map to screens: the survey list, user filters (flag 1) or store comparison
     * (flag 2). The drawer closes after any item, and true marks the item as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.surveyList) {
            callFragment(new SurveysViewFragment());
        } else if (id == R.id.userFilter) {
            filtersWindow(1);
        } else if (id == R.id.storeComparision) {
            filtersWindow(2);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        menuSelection();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.img_chart:
                // The chart switch is posted to the view's queue, so the fragment lookup and load
                // run after the current click has been handled. The comments button below runs at
                // once.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = getFragment();
                        if (fragment instanceof WebViewFragment)
                            ((WebViewFragment) fragment).loadWebOrComments("WEB VIEW");
                    }
                });

                break;
            case R.id.img_comment:
                Fragment fragment = getFragment();
                if (fragment instanceof WebViewFragment)
                    ((WebViewFragment) fragment).loadWebOrComments("COMMENTS VIEW");
                break;
            case R.id.img_complaint:
                updateComplaintClick();
                callComplaintsFragment();
                break;
            // Each header row highlights itself through updateMenuBg. The survey row closes the
            // drawer before replacing the fragment, while the complaints and support rows open
            // their screen first and close the drawer afterwards.
            case R.id.survey_nav_layout:

                updateMenuBg(v, 0);
                drawerClose();
                callFragment(new SurveysViewFragment());
                menuSelection();
                break;

            case R.id.complaint_nav_layout:
                updateMenuBg(v, 0);
                callComplaintsFragment();
                drawerClose();
                break;

            case R.id.support_nav_layout:
                updateMenuBg(v, 0);
                callSupportFragment();
                drawerClose();
                break;

            case R.id.logout_nav_layout:
                updateMenuBg(v, 0);
                // logout() finishes the activity, so the drawerClose call after it only acts on a
                // closing activity.
                logout();
                drawerClose();
                break;
        }
    }

    /**
     * Resets the saved store_id to 0 and sets "userlogin" true before the complaints list is
     * pushed onto the back stack.
     */
    private void callComplaintsFragment() {
        sp = getSharedPreferences("userrecord", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("userlogin", true);
        edit.putInt("store_id", 0);
        edit.apply();
        edit.commit();

        Fragment fragment = new ComplaintsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).addToBackStack(null).replace(R.id.container, fragment).commit();
    }

    private void callSupportFragment() {

        Fragment fragment = new SupportFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).addToBackStack(null).replace(R.id.container, fragment).commit();
    }

    /**
     * Highlights the row whose id matches the clicked view and resets every other row from index 1
     * on to normal colours. The altId parameter is not read.
     */
    private void updateMenuBg(View v, int altId) {
        LinearLayout parent = (LinearLayout) v.getParent();
        LinearLayout child;

        for (int i = 1; i < parent.getChildCount(); i++) {
            child = (LinearLayout) parent.getChildAt(i);

            if (v.getId() == child.getId()) {
                child.setBackgroundResource(R.drawable.nav_menu_item_active_bg);
                ((TextView) child.getChildAt(0)).setBackgroundColor(getResources().getColor(R.color.nav_active_text_color));
                ((TextView) child.getChildAt(1)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                ((TextView) child.getChildAt(2)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
            } else {
                child.setBackgroundResource(R.drawable.nav_menu_item_normal_bg);
                ((TextView) child.getChildAt(0)).setBackgroundColor(Color.parseColor("#333333"));
                ((TextView) child.getChildAt(1)).setTextColor(getResources().getColor(R.color.nav_text_color));
                ((TextView) child.getChildAt(2)).setTextColor(getResources().getColor(R.color.nav_text_color));
            }
        }
    }

    /**
     * Same styling as updateMenuBg, but picks the row by position: index 2 is marked active
     * whatever view was clicked. This is used when complaints open from the toolbar or from Back.
     */
    private void updateComplaintClick() {
        LinearLayout parent = (LinearLayout) survey_layout.getParent();
        LinearLayout child;

        for (int i = 1; i < parent.getChildCount(); i++) {
            child = (LinearLayout) parent.getChildAt(i);


            if (i == 2) {
                child.setBackgroundResource(R.drawable.nav_menu_item_active_bg);
                ((TextView) child.getChildAt(0)).setBackgroundColor(getResources().getColor(R.color.nav_active_text_color));
                ((TextView) child.getChildAt(1)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                ((TextView) child.getChildAt(2)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
            } else {
                child.setBackgroundResource(R.drawable.nav_menu_item_normal_bg);
                ((TextView) child.getChildAt(0)).setBackgroundColor(Color.parseColor("#333333"));
                ((TextView) child.getChildAt(1)).setTextColor(getResources().getColor(R.color.nav_text_color));
                ((TextView) child.getChildAt(2)).setTextColor(getResources().getColor(R.color.nav_text_color));
            }
        }
    }

    /**
     * The login flag is set to false in the editor but only saved by the commit after TinyDB and
     * all six tables are cleared.
     */
    public void logout() {
        SharedPreferences prefs = getSharedPreferences("userrecord", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putBoolean("userlogin", false);

        TinyDB tinyDB = new TinyDB(this);
        tinyDB.clear();

        SurveysTable surveysTable = new SurveysTable(this);
        MerchantTable merchantTable = new MerchantTable(this);
        StoresTable storesTable = new StoresTable(this);
        SurveyAnswersTable surveyAnswers = new SurveyAnswersTable(this);
        SurveyQuestionsTable sqTable = new SurveyQuestionsTable(this);
        CustomerTable customerTable = new CustomerTable(this);
        surveysTable.clearTable();
        merchantTable.clearTable();
        storesTable.clearStores();
        surveyAnswers.clearTable();
        sqTable.clearTable();
        customerTable.clearTable();
        // commit writes synchronously, so the flag is stored before LoginActivity starts.
        edit.commit();

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Returns null when the container is empty, and null fails each instanceof check made on it.
     */
    public Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Only when the saved layout is "WEB VIEW": a "Line" chart forces landscape and hides the
     * toolbar, and any other chart forces portrait with the toolbar shown. The toolbar radio group
     * is made visible in every case.
     */
    public void getWebViewMenu(String chart) {
        if (sp.getString("layout_type", "WEB VIEW").equalsIgnoreCase("WEB VIEW")) {
            if (chart.equalsIgnoreCase("Line")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                toolbar.setVisibility(View.GONE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                toolbar.setVisibility(View.VISIBLE);
            }
        }
        showToolbarOptionMenu(true);
    }

    public void hideMenu() {

    }

    public void getSplitMenu(boolean check) {

    }

    /**
     * Called after Back. It shows the toolbar and shows the radio group only for a
     * WebViewFragment; any other screen is locked to portrait with the group hidden. A null
     * toolbar is caught and printed.
     */
    public void menuTypeSelection(Fragment f) {
        try {
            closeOptionsMenu();
            closeContextMenu();
            closeFloatingMenu();
            toolbar.setVisibility(View.VISIBLE);
            if (f instanceof WebViewFragment) {
                showToolbarOptionMenu(true);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                hideToolbarMenu();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void menuSelection() {
    }

    public void redirectNoInternetConnection() {
        // When Utilities.getConnectivityStatus returns 0, the surveys list is pushed onto the back
        // stack; otherwise nothing changes.
        if (Utilities.getConnectivityStatus(this) == 0) {
            Fragment fragment = new SurveysViewFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).addToBackStack(null).replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        boolean consumed;
        // Down, up, move, cancel and outside touches that reach the activity are marked consumed.
        // Any other action goes to the default handling.
        switch (action) {
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                consumed = true;
                break;
            default:
                consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    /**
     * Only "comments" (any case) checks the comments button, and every other value checks the
     * chart button. Both are in one RadioGroup, so the other button is unchecked. The null checks
     * cover calls made when onCreate took the login branch.
     */
    public void setAppBarMenu(String str) {
        if (str.equalsIgnoreCase("comments")) {
            if (null != img_comments_menu)
                img_comments_menu.setChecked(true);
        } else {
            if (img_chart_menu != null)
                img_chart_menu.setChecked(true);
        }
    }

    /**
     * Replaced without the back stack. onBackPressed sends Back from this screen to the complaints
     * list, and a missing COMPLAINT_ID extra arrives here as 0.
     */
    private void callComplaintProfileFragment(int complaint_id) {
        Fragment f = new ComplaintProfileFragment();
        Bundle args = new Bundle();
        args.putInt("complaint_id", complaint_id);
        f.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).replace(R.id.container, f).commit();
    }
}
