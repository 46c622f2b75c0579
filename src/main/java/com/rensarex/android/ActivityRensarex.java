/*
 * Runs the main screen: a tab host with five tabs kept in step with a ViewPager, a header with
 * sport images and a day label, buttons that move a shared Calendar one day at a time, and a
 * repeating alarm broadcast used for refreshing. Views, the calendar, the list fragments and the
 * adapter sit in static fields so the static helpers setTextToView, onScoreUpdate, showError,
 * hideError and showObavjest can be called without an instance, which only works once onCreate has
 * filled them. The current sport and tab type live in ApplicationMain; onPause copies them to its
 * "last" values and onResume restores them. Tab switches, date moves and the refresh menu item all
 * end in onScoreUpdate, which asks the visible list fragment to refreshScore.
 */
package com.rensarex.android;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.rensarex.android.helpers.CalculateDate;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActivityRensarex extends FragmentActivity implements View.OnClickListener {
    private static final boolean DEBUG = false;
    /**
     * Static reference to the latest instance, set in onCreate; the static helpers use it for
     * resources, strings and the content resolver.
     */
    private static Context context;
    private boolean autoUpdate;
    private int updateFreq;
    private String sportSelect;
    /**
     * Home tab index read from preferences, where 0 is live, 1 scheduled and 2 My Games, matching
     * the tab order built in initialiseTabHost.
     */
    private int tabSelect;
    public static final int SHOW_PREFERENCES = 1;
    private SharedPreferences preferences;
    static ImageView sportLabel;
    public static TextView errorCode;
    static TextView dateText;
    static ImageView image;
    /**
     * Drawable id looked up by name with getIdentifier, which returns 0 when no drawable of that
     * name exists.
     */
    static int resImg;
    static LinearLayout iritantniView;
    static TextView iritantniText;
    static Button previousButton;
    static Button nextButton;
    static Button calendarPicker;
    static Button clearButton;
    Button iritantniButton;
    Resources res;
    public static ProgressBar progress;
    /**
     * Broadcast for the refresh action; the same PendingIntent is used to schedule the repeating
     * alarm and to cancel it.
     */
    static PendingIntent alarmIntent;
    static AlertDialog.Builder builder;
    public static int eventID;
    static AlarmManager alarms;
    /**
     * Moment captured in onCreate and used as "today" when the shown day in cal is compared for
     * the header label.
     */
    static Date date;
    /**
     * Day shown by the scheduled tab; previous, next and the date picker change it, and
     * setTextColor renders it.
     */
    public static Calendar cal;
    /**
     * Instances for tab positions 0 to 2; TabsAdapter.getItem returns these same objects, so
     * refresh calls and the clear action reach the fragments that are shown.
     */
    static FragmentList live;
    static FragmentList scheduled;
    static FragmentList myGames;
    static FragmentList test;
    /**
     * Menu ids offset from Menu.FIRST so each item gets a distinct id that onOptionsItemSelected
     * switches on.
     */
    private static final int MENU_PREFERENCES = Menu.FIRST + 0;
    private static final int MENU_test = Menu.FIRST + 1;
    private static final int MENU_EXIT = Menu.FIRST + 2;
    private static final int MENU_REFRESH = Menu.FIRST + 3;
    private static final int MENU_SUPPORT = Menu.FIRST + 4;
    private static final int MENU_SEARCH = Menu.FIRST + 5;
    private final int DATE_DIALOG_ID = 726;
    /**
     * Set true just before another screen is opened from the options menu and cleared again in
     * onResume and updateFromPreferences.
     */
    public static boolean menu = true;
    public static TabsAdapter mTabsAdapter = null;
    TabHost mTabHost;
    static ViewPager mViewPager;
    static ViewPager mPager;
    private AdView adView;
    /**
     * Address opened by the obavjest button; showObavjest stores it.
     */
    static String link;

    /**
     * Builds the screen in a fixed order: shows start-up screens, binds views, reads preferences,
     * picks the start tab and sport, builds the tabs, sets the header, then fires one refresh
     * broadcast. Later steps rely on fields that earlier steps fill.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
        C2DMRegistration.checkUserIDexist(getApplicationContext());

        MyGameDB.checkVersion();
        // The hello screen is shown only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) startActivity(new Intent(this, ActivityHelloScreen.class));
        // When appStartCount returns true, the rate screen is started on top of this one.
        if( AppRateIt.appStartCount(this) ) {
            startActivity(new Intent(this, AppRateIt.class));
        }
        // Must be set before setTextToView runs below, because that method reads resources through
        // this static field.
        context = this;
        C2DMRegistration.checkUserIDexist(getApplicationContext());
        setContentView(R.layout.main);
        // buttons and listeners
        sportLabel = (ImageView) findViewById(R.id.sport_lable);
        sportLabel.setOnClickListener(this);

        previousButton = (Button) findViewById(R.id.previous_button);
        nextButton = (Button) findViewById(R.id.next_button);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        clearButton = (Button) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this);

        iritantniButton = (Button) findViewById(R.id.obavjestbutton);
        iritantniButton.setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.date);
        image = (ImageView) findViewById(R.id.sport_icon);
        image.setOnClickListener(this);
        calendarPicker = (Button) findViewById(R.id.calendar);
        calendarPicker.setOnClickListener(this);
        // end buttons and listeners
        date = Calendar.getInstance().getTime();

        progress = (ProgressBar) findViewById(R.id.progress_small);
        setProgressBarVisibility(true);

        // update preferences
        alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        ApplicationMain.setLiveNow(-1);
        // Fills autoUpdate, updateFreq, sportSelect and tabSelect, which the tab choice below
        // reads.
        updateFromPreferences();

        // The my_game extra overrides the home-tab preference when it equals 2; the default -1
        // means the extra is absent.
        int myGameTab = getIntent().getIntExtra("my_game", -1);
        // Tab 1 gets no header set here; its header is set when the tab is selected below, through
        // TabsAdapter.onTabChanged.
        if ((tabSelect == 2) || (myGameTab == 2)) {
            setTextToView("2");
            ApplicationMain.setTypeSport(ApplicationMain.MY_GAMES);
            ApplicationMain.setLastType(ApplicationMain.MY_GAMES);
        } else if (tabSelect == 0) {
            setTextToView("0");
            ApplicationMain.setTypeSport(ApplicationMain.LIVE);
            ApplicationMain.setLastType(ApplicationMain.LIVE);
        } else if (tabSelect == 1) {
            ApplicationMain.setTypeSport(ApplicationMain.SCHEDULED);
            ApplicationMain.setLastType(ApplicationMain.SCHEDULED);
        }

        res = getResources();
        // Stored as both current and last sport so the first onResume restores the same value.
        ApplicationMain.setSportName(sportSelect);
        ApplicationMain.setLastSport(sportSelect);

        // initialise
        initialiseTabHost();

        try {
            // The drawable name is the sport name in lower case up to the first hyphen, so
            // "Ice-Hockey" becomes "ice". On any exception resImg keeps its previous value.
            resImg = getResources().getIdentifier(ApplicationMain.getSportName().toLowerCase().split("-")[0], "drawable",
                    "com.rensarex.android");
        } catch (Exception e) {
        }

        sportLabel.setImageResource(resImg);

        // cal starts at the current moment, and mYear, mMonth and mDay seed the first date picker
        // from it.
        cal = Calendar.getInstance();
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);

        if (mTabHost.getCurrentTab() == 1) {
            // Days are compared as the strings CalculateDate.getDate gives, so two times on the
            // same day count as equal.
            if (CalculateDate.getDate(cal.getTime()).equals(CalculateDate.getDate(date))) {
                dateText.setText("Today ");
                dateText.setTextColor(getResources().getColor(R.color.item_list_background));
            } else {
                dateText.setText(CalculateDate.getDate(cal.getTime()) + " ");
                dateText.setTextColor(getResources().getColor(R.color.red));
            }
        }
        // With no extra the preferred tab is opened; otherwise the My Games tab is.
        if (myGameTab == -1)
            mTabHost.setCurrentTab(tabSelect);
        else
            mTabHost.setCurrentTab(2);

        Intent intentToFire = new Intent("com.rensarex.android.ACTION_REFRESH_ALARM");
        // Request code 0 and flags 0; the intent is also sent once at once so a refresh broadcast
        // goes out at start-up without waiting for the first alarm.
        alarmIntent = PendingIntent.getBroadcast(this, 0, intentToFire, 0);
        try {
            alarmIntent.send();
        } catch (PendingIntent.CanceledException e) {
        }

        // These views are looked up last, so showError, hideError and showObavjest cannot be used
        // until onCreate has finished.
        errorCode = (TextView) findViewById(R.id.errorcode);
        iritantniView = (LinearLayout) findViewById(R.id.obavjest);
        iritantniText = (TextView) findViewById(R.id.obavjest_tekst);

    }

    /**
     * Adds five tabs in a fixed order; positions 0 to 4 are hard-coded in getItem, onTabChanged,
     * onScoreUpdate and setTextToView, so adding or reordering tabs means changing all of them. It
     * reads res, which onCreate assigns before calling this.
     */
    private void initialiseTabHost() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        // The adapter records only the class; getItem hands back this stored instance for position
        // 0, and likewise for positions 1 and 2.
        live = FragmentList.newInstance(0);
        TabHost.TabSpec spec = mTabHost.newTabSpec( "Live").setIndicator("", res.getDrawable(R.drawable.tab_selector_live));
        mTabsAdapter.addTab(spec, live.getClass(), null);

        scheduled = FragmentList.newInstance(1);
        spec = mTabHost.newTabSpec("Scheduled").setIndicator("", res.getDrawable(R.drawable.tab_selector_scheduled));
        mTabsAdapter.addTab(spec, scheduled.getClass(), null);

        myGames = FragmentList.newInstance(2);
        spec = mTabHost.newTabSpec("My Games").setIndicator("", res.getDrawable(R.drawable.tab_selector_favorites));
        mTabsAdapter.addTab(spec, myGames.getClass(), null);

        // The sport select and countries tabs have no stored instance; getItem creates them from
        // the class.
        spec = mTabHost.newTabSpec("Sport select").setIndicator("", res.getDrawable(R.drawable.tab_selector_sport_select));
        mTabsAdapter.addTab(spec, FragmentButton.class, null);

        spec = mTabHost.newTabSpec("Countries").setIndicator(res.getString(R.string.country));
        mTabsAdapter.addTab(spec, CountryMenu.class, null);


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Tells the pager its data may have changed after coming back from another screen; any
     * exception is ignored.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            mTabsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Destroys the ad view when one exists and cancels the repeating refresh alarm through
     * stopService, so refreshes stop with the activity. Throwables from these steps are ignored.
     */
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
        try {
            this.finalize();
            stopService();
        } catch (Throwable e) {
        }
    }

    /**
     * Saves the current type and sport as the last values, which onResume restores.
     */
    public void onPause() {
        super.onPause();
        ApplicationMain.setLastType(ApplicationMain.getTypeSport());
        ApplicationMain.setLastSport(ApplicationMain.getSportName());

    }

    /**
     * Rereads preferences, which the preferences screen may have changed, restores the last sport
     * and type, then forces the type to match the current tab for tabs 0 to 2; tabs 3 and 4 keep
     * the restored type. Finishes with a refresh.
     */
    public void onResume() {
        super.onResume();
        updateFromPreferences();

        if (mTabsAdapter == null)
            mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        ApplicationMain.setSportName(ApplicationMain.getLastSport());
        ApplicationMain.setTypeSport(ApplicationMain.getLastType());
        try {
            if (mTabHost.getCurrentTab() == 0)
                ApplicationMain.setTypeSport(ApplicationMain.LIVE);
            else if (mTabHost.getCurrentTab() == 1)
                ApplicationMain.setTypeSport(ApplicationMain.SCHEDULED);
            else if (mTabHost.getCurrentTab() == 2)
                ApplicationMain.setTypeSport(ApplicationMain.MY_GAMES);
        } catch (Exception e) {
        }

        if (menu == true) {
            menu = false;
        }

        onScoreUpdate();

    }

    /**
     * Stores the current tab tag, the sport name and the three list fragments.
     * FragmentManager.putFragment throws when a fragment is not attached to the manager, and that
     * exception is ignored, so some fragments may be missing from the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", mTabHost.getCurrentTabTag());
        outState.putString("sport", ApplicationMain.getSportName());

        try {
            getSupportFragmentManager().putFragment(outState, "live", live);
            getSupportFragmentManager().putFragment(outState, "scheduled", scheduled);
            getSupportFragmentManager().putFragment(outState, "myGames", myGames);
        } catch (Exception e) {
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * All items use order 0, so they appear in the order they are added.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_EXIT, 0, R.string.menu_exit);
        menu.add(0, MENU_PREFERENCES, 0, R.string.menu_preferences);
        menu.add(0, MENU_SEARCH, 0, R.string.menu_search);
        menu.add(0, MENU_SUPPORT, 0, R.string.menu_support);
        menu.add(0, MENU_REFRESH, 0, R.string.menu_update);

        return (true);
    }

    /**
     * Reads the four preferences with their defaults, runs one-time setup, then schedules or
     * cancels the repeating refresh alarm and registers with the server. Any exception, for
     * example a frequency string that is not a number, skips every step after it.
     */
    private void updateFromPreferences() {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            autoUpdate = preferences.getBoolean("PREF_AUTO_UPDATE", true);
            // Frequency is stored as a string of seconds; the default "60" gives a refresh every
            // 60 seconds.
            updateFreq = Integer.parseInt(preferences.getString("PREF_UPDATE_FREQ", "60"));
            sportSelect = preferences.getString("PREF_HOME_SPORT", "Football");
            tabSelect = Integer.parseInt(preferences.getString("PREF_HOME_TAB", "0"));

            String first = preferences.getString("first4", null);

            // One-time setup that runs only while the "first4" key is absent. It writes that key,
            // the default football filter and the default notification flag string in one commit,
            // so it never runs again for the same preferences, and shows the "what's new" screen.
            if (first == null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("first4", "prekinuto");
                GetDefaultLeagues.setDefaultFilter("football", context);
                editor.putString(
                        "PREF_NOTIFICATION_DETAILD",
                        "false,true,true,false,true,false,false,true,false,true,false,false,true,true,false,true,true,false,true,true,false,true,false,true,false,true,true,false,true,true,false,true,true,");
                editor.commit();
                startActivity(new Intent(this, FirstRun.class));

            }
            menu = false;
            // anti bug
            if (updateFreq < 0) {
                updateFreq = 10;
            }
            // With a frequency of 60, the first alarm fires 60 * 1000 = 60000 ms after now and
            // repeats every 60000 ms; a negative value has already been replaced by 10. Setting an
            // alarm with the same PendingIntent replaces the earlier one.
            if (autoUpdate == true) {

                // Counts from device boot and wakes the device when the alarm fires.
                int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
                long timeToRefresh = SystemClock.elapsedRealtime() + updateFreq * 1000;
                alarms.setRepeating(alarmType, timeToRefresh, updateFreq * 1000, alarmIntent);

            } else {

                // Turning auto update off cancels any repeating refresh scheduled earlier.
                alarms.cancel(alarmIntent);
            }
            // Runs on every call, including each onResume.
            C2DMRegistration.registerToServer(context);
        } catch (Exception e) {
        }
    }

    /**
     * Intercepts the back key: it shows an exit confirmation unless the user turned it off, and
     * otherwise finishes at once. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final SharedPreferences.Editor edit = pref.edit();

            // A stored true, the default, means the dialog is shown; ticking the box stores false.
            final boolean show = pref.getBoolean("PREF_DONT_SHOW_EXIT", true);
            // check if show dialog

            if (show) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.exit_dialog);
                dialog.setTitle(R.string.exit_text);

                final TextView comment = (TextView) dialog.findViewById(R.id.comment);
                comment.setVisibility(TextView.GONE);
                final TextView text = (TextView) dialog.findViewById(R.id.title);
                text.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
                final CheckBox check = (CheckBox) dialog.findViewById(R.id.dont_show_check);
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each click writes and commits the preference at once, so the choice
                        // holds even if the dialog is then cancelled.
                        if (((CheckBox) v).isChecked()) {
                            edit.putBoolean("PREF_DONT_SHOW_EXIT", false);
                            edit.commit();
                        } else {
                            edit.putBoolean("PREF_DONT_SHOW_EXIT", true);
                            edit.commit();
                        }
                    }
                });
                final TextView text1 = (TextView) dialog.findViewById(R.id.dont_show_text);
                text1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the label toggles the box first, then stores the value that
                        // matches its new state.
                        check.toggle();
                        if (check.isChecked()) {
                            edit.putBoolean("PREF_DONT_SHOW_EXIT", false);
                            edit.commit();
                        } else {
                            edit.putBoolean("PREF_DONT_SHOW_EXIT", true);
                            edit.commit();
                        }
                    }
                });
                final Button button = (Button) dialog.findViewById(R.id.positive_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this button closes the activity; the negative button just dismisses
                        // the dialog.
                        dialog.dismiss();
                        finish();
                    }
                });
                final Button button1 = (Button) dialog.findViewById(R.id.negative_button);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Width is set to fill the screen; the attributes are applied after show() on the
                // dialog's window.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.FILL_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            } else {
                finish();
            }

            // Returning true consumes the back key, so the activity finishes only through the
            // dialog or the opt-out path.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Items that open another screen set menu to true and return true; refresh and support fall
     * through to return false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
        case (MENU_PREFERENCES): {
            menu = true;
            Intent i = new Intent(this, Preferences.class);
            startActivity(i);
            return true;
        }
        case (MENU_EXIT): {
            // The repeating refresh alarm is cancelled before finishing, so no refresh broadcasts
            // go on after exit.
            stopService();
            finish();
            return true;
        }
        case (MENU_REFRESH): {
            onScoreUpdate();
            break;
        }
        case (MENU_SEARCH): {
            menu = true;
            Intent search = new Intent(this, ActivitySearch.class);
            startActivity(search);

            return true;
        }
        case (MENU_SUPPORT): {
            menu = true;
            break;
        }
        case (MENU_test): {
            menu = true;
            Intent intent = new Intent(this, Test.class);
            startActivity(intent);
            return true;
        }

        }
        return false;

    }

    /**
     * Header label for the scheduled tab: "Today" when cal is on the same day as date, otherwise
     * cal formatted as day, month and four-digit year, each followed by a dot. Any exception, such
     * as views not yet bound, is ignored.
     */
    private static void setTextColor() {
        try {
            dateText.setText("Today");

            if (CalculateDate.getDate(cal.getTime()).equals(CalculateDate.getDate(date))) {
                dateText.setText("Today");
                dateText.setTextColor(context.getResources().getColor(R.color.item_list_background));
            } else {

                SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy.");
                dateText.setText("" + df.format(cal.getTime()));
                dateText.setTextColor(context.getResources().getColor(R.color.inprogress));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the header for a tab position given as a string, "0" to "4". Each branch sets resImg
     * and the visibility of the clear, previous, next and calendar buttons; "4" matches no branch
     * and reuses the earlier resImg. For "0" and "1" the header image follows the sport name in
     * lower case, and a sport not listed keeps the previous image.
     */
    public static void setTextToView(String text) {
        try {
            if (text.equals("0")) {
                // As in onCreate, only the part before the first hyphen names the drawable.
                resImg = context.getResources().getIdentifier(ApplicationMain.getSportName().toLowerCase().split("-")[0], "drawable",
                        "com.rensarex.android");

                clearButton.setVisibility(View.INVISIBLE);
                previousButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                calendarPicker.setVisibility(View.INVISIBLE);
                dateText.setText(context.getString(R.string.live_now));
                dateText.setTextColor(context.getResources().getColor(R.color.item_list_background));
            } else if (text.equals("1")) {
                resImg = context.getResources().getIdentifier(ApplicationMain.getSportName().toLowerCase().split("-")[0], "drawable",
                        "com.rensarex.android");
                clearButton.setVisibility(View.INVISIBLE);
                // Only the scheduled tab shows day navigation and the date picker button; its
                // label comes from setTextColor.
                previousButton.setVisibility(View.VISIBLE);
                calendarPicker.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                setTextColor();

            } else if (text.equals("2")) {
                resImg = context.getResources().getIdentifier("my_game", "drawable", "com.rensarex.android");
                // Only the My Games tab shows the clear button, and it uses a fixed icon instead
                // of a sport image.
                clearButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                calendarPicker.setVisibility(View.INVISIBLE);
                dateText.setText("");
                image.setImageResource(R.drawable.mygame);
                dateText.setTextColor(context.getResources().getColor(R.color.item_list_background));
            } else if (text.equals("3")) {
                resImg = context.getResources().getIdentifier("sport", "drawable", "com.rensarex.android");
                clearButton.setVisibility(View.INVISIBLE);
                previousButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                calendarPicker.setVisibility(View.INVISIBLE);
                image.setImageResource(R.drawable.mygame);
                dateText.setText("");
            }

            sportLabel.setImageResource(resImg);
            if (text.equals("0") || text.equals("1")) {
                // Names are compared in lower case, so "Ice-Hockey" matches "ice-hockey" here,
                // while the sport label above uses "ice".
                if (ApplicationMain.getSportName().toLowerCase().equals("football")) {
                    image.setImageResource(R.drawable.football_header);
                } else if (ApplicationMain.getSportName().toLowerCase().equals("basketball")) {
                    image.setImageResource(R.drawable.basketball_header);
                } else if (ApplicationMain.getSportName().toLowerCase().equals("tennis")) {
                    image.setImageResource(R.drawable.tennis_header);
                } else if (ApplicationMain.getSportName().toLowerCase().equals("handball")) {
                    image.setImageResource(R.drawable.handball_header);
                } else if (ApplicationMain.getSportName().toLowerCase().equals("ice-hockey")) {
                    image.setImageResource(R.drawable.hockey_header);
                } else if (ApplicationMain.getSportName().toLowerCase().equals("baseball")) {
                    image.setImageResource(R.drawable.baseball_header);
                } else if (ApplicationMain.getSportName().toLowerCase().equals("am-football")) {
                    image.setImageResource(R.drawable.amfootball_header);
                } else if (ApplicationMain.getSportName().toLowerCase().equals("volleyball")) {
                    image.setImageResource(R.drawable.volleyball_header);
                } else if (ApplicationMain.getSportName().toLowerCase().equals("formula1")) {
                    image.setImageResource(R.drawable.formula_header);
                } else if (ApplicationMain.getSportName().toLowerCase().equals("rugby")) {
                    image.setImageResource(R.drawable.rugby_header);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the repeating refresh alarm; alarms is null until onCreate has run, hence the check.
     */
    void stopService() {
        if (alarms != null) {
            alarms.cancel(alarmIntent);
        }
    }

    /**
     * Dispatches clicks for every view that registered this activity as its listener in onCreate.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case (R.id.previous_button): {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // Calendar.add rolls across month and year boundaries, so stepping back from the first
            // of a month lands on the last day of the previous one. The header and list are then
            // refreshed for the new day.
            cal.add(Calendar.DATE, -1);
            setTextColor();
            onScoreUpdate();
            break;
        }
        case (R.id.next_button): {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            cal.add(Calendar.DATE, 1);
            setTextColor();
            onScoreUpdate();
            break;
        }
        case (R.id.clear_button): {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    // BUTTON1 and BUTTON2 are the positive and negative dialog buttons.
                    case DialogInterface.BUTTON1:
                        CharSequence text = "All \"My Games\" list deleted.";
                        int duration = Toast.LENGTH_SHORT;

                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                        ContentResolver cr = getContentResolver();
                        // Reads every My Games row and deletes by the event id in column 0, one
                        // delete per row; with an empty table moveToFirst is false and nothing is
                        // deleted.
                        Cursor cursor = cr.query(MyGameDB.CONTENT_URI1, null, null, null, null);

                        if (cursor.moveToFirst()) {

                            do {

                                int gameEventId = cursor.getInt(0);
                                cr.delete(MyGameDB.CONTENT_URI1, "event_id = " + gameEventId, null);
                            } while (cursor.moveToNext());
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }

                        }
                        try {
                            cursor.close();
                        } catch (Exception e) {
                        }
                        // getItem(2) returns the stored myGames instance, so clearing its list
                        // updates the visible tab; failures, such as the adapter not yet existing,
                        // are ignored.
                        FragmentList list = (FragmentList) mTabsAdapter.getItem(2);
                        try {
                            list.gameList.clear();
                            list.myAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                        // Registration is sent again after the My Games list changes, then the
                        // view is refreshed.
                        C2DMRegistration.registerToServer(context);
                        onScoreUpdate();
                        break;

                    case DialogInterface.BUTTON2:
                        break;
                    }
                }
            };

            new AlertDialog.Builder(context).setMessage(R.string.delete_mygames)
                    .setPositiveButton(R.string.delete_mygames_positive, dialogClickListener).setNegativeButton(R.string.delete_mygames_negative, dialogClickListener)
                    .show();
            break;
        }
        case (R.id.calendar): {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // The dialog comes from onCreateDialog the first time and is prepared by
            // onPrepareDialog each time it is shown.
            showDialog(DATE_DIALOG_ID);
            break;
        }
        case (R.id.sport_icon): {
            // Both sport images jump to tab 3, the sport select tab.
            mTabHost.setCurrentTab(3);

            break;
        }
        case (R.id.sport_lable): {
            mTabHost.setCurrentTab(3);
            break;
        }
        case (R.id.obavjestbutton): {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            startActivity(intent);
            break;
        }
        }
    }

    /**
     * Year, zero-based month and day used to build the date picker and to set cal when a date is
     * chosen.
     */
    static int mYear;
    static int mMonth;
    static int mDay;

    /**
     * Stores the picked date, then applies it through updateDisplay.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            // Created once and then cached by the activity. onPrepareDialog resets it to the day
            // cal shows each time it is shown. mMonth is zero-based, as in Calendar and
            // DatePicker.
            return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);

        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            break;

        }
    }

    /**
     * cal.set changes only year, month and day, keeping the time of day, so the day comparison
     * with date still works. The header and list are then refreshed; exceptions are ignored.
     */
    private void updateDisplay() {
        try {
            cal.set(mYear, mMonth, mDay);
            setTextColor();

            onScoreUpdate();

        } catch (Exception e) {
        }

    }

    /**
     * Links the TabHost and the ViewPager both ways: a tab change moves the pager in onTabChanged,
     * and a swipe selects the tab in onPageSelected. The tab list order is the pager order.
     */
    public static class TabsAdapter extends FragmentStatePagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final TabHost mTabHost;
        private final ViewPager mViewPager;
        /**
         * Index in this list equals both tab index and pager position.
         */
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        /**
         * Holds the tag, fragment class and arguments recorded for one tab.
         */
        static final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * TabHost needs content for every tab; an empty zero-sized view is supplied because the
         * pager shows the real content.
         */
        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        /**
         * Registers itself as the tab listener, pager adapter and page listener, so
         * TabHost.setup() must already have been called on the host passed in.
         */
        public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        /**
         * Appends the tab to both the record list and the host, then tells the pager the count has
         * grown.
         */
        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new DummyTabFactory(mContext));

            String tag = tabSpec.getTag();
            TabInfo info = new TabInfo(tag, clss, args);

            mTabs.add(info);
            mTabHost.addTab(tabSpec);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        /**
         * Positions 0 to 2 return the stored fragment instances, positions 3 and 4 a new instance
         * of the recorded class with its arguments, and any other position null. Callers besides
         * the pager also use this to reach the current fragment.
         */
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            return (position == 3) ? Fragment.instantiate(mContext, info.clss.getName(), info.args) : (position == 0) ? live : (position == 1) ? scheduled : (position == 2) ? myGames
                    : (position == 4) ? Fragment.instantiate(mContext, info.clss.getName(), info.args) : null;
        }

        /**
         * Moves the pager to the selected tab, updates the header, sets the sport type for tabs 0
         * to 2, then refreshes. If the host is null, position 0 is used.
         */
        @Override
        public void onTabChanged(String tabId) {
            int position = 0;
            if (mTabHost != null) {
                position = mTabHost.getCurrentTab();

            }
            if (mViewPager != null) {

                mViewPager.setCurrentItem(position);

            }

            // Position 3 is the sport select tab and position 4 the countries tab, so for those
            // setTextToView gets "3" or "4" and the sport type keeps its last value.
            setTextToView("" + position);// sport icon
            if (position == 0)
                ApplicationMain.setTypeSport(ApplicationMain.LIVE);
            else if (position == 1)

                ApplicationMain.setTypeSport(ApplicationMain.SCHEDULED);
            else if (position == 2)
                ApplicationMain.setTypeSport(ApplicationMain.MY_GAMES);

            onScoreUpdate();
            return;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Descendant focus is blocked while the tab is switched so that selecting it does not
            // move focus into the tab widget; the old setting is restored afterwards.
            TabWidget widget = mTabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (mTabHost != null) {
                mTabHost.setCurrentTab(position);
            }
            widget.setDescendantFocusability(oldFocusability);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            super.destroyItem(container, position, object);
        }
    }

    /**
     * Shows the progress bar unless the pager is on tab 3, then asks the fragment at the current
     * position to refresh. Before the pager exists the position is taken as 0.
     */
    public static void onScoreUpdate() {
        try {

            try {
                if (mViewPager.getCurrentItem() != 3) {
                    if (!(progress == null))
                        progress.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            int id = 0;
            if (mViewPager != null) {
                id = mViewPager.getCurrentItem();
            }

            // the sport select tab is not a FragmentList; failures here are ignored silently
            try {
                FragmentList list = (FragmentList) mTabsAdapter.getItem(id);
                if (list != null) {

                    // For positions 0 to 2 this is one of the stored list instances.
                    list.refreshScore();

                }
            } catch (Exception e) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the error line with a message chosen by code: 300 and up are status codes in ranges,
     * negatives -1 to -5 are local failures, and anything else, such as 200 or -6, shows the
     * unknown-error text. For example 503 gives we_have_error, 404 server_error and 301
     * server_moved. Must not be called before onCreate has bound errorCode.
     */
    public static void showError(int error) {
        errorCode.setVisibility(View.VISIBLE);
        if (error >= 500) {

            errorCode.setText(R.string.we_have_error);
            if (context != null) {
                ContentResolver cr = context.getContentResolver();
                Cursor cursor = cr.query(MyGameDB.CONTENT_URI1, null, null, null, null);

                // Counts My Games rows one by one; with more than 20 rows, for example 21, the
                // second server-error text is shown instead.
                int countFile = 0;
                if (cursor.moveToFirst()) {
                    do {
                        countFile = countFile + 1;
                    } while (cursor.moveToNext());
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }

                }
                try {
                    cursor.close();
                } catch (Exception e) {
                }

                if (countFile > 20)
                    errorCode.setText(R.string.we_have_error2);
            }

        } else if (error >= 400) {

            errorCode.setText(R.string.server_error);
        } else if (error >= 300) {

            errorCode.setText(R.string.server_moved);
        } else if (error == -1) {

            errorCode.setText(R.string.no_internet);
        } else if (error == -2) {

            errorCode.setText(R.string.connection_timeout);
        } else if (error == -3) {

            errorCode.setText(R.string.socket_timeout);
        } else if (error == -4) {

            errorCode.setText(R.string.client_exception);
        } else if (error == -5) {

            errorCode.setText(R.string.io_exception);
        } else {

            errorCode.setText(R.string.unknown_error);
        }

    }

    /**
     * Hides the error line and frees its space in the layout.
     */
    public static void hideError() {
        errorCode.setVisibility(View.GONE);
    }

    /**
     * Shows the obavjest banner with the given text and stores the address that its button opens.
     */
    public static void showObavjest(String forUprint, String links) {
        iritantniView.setVisibility(View.VISIBLE);
        iritantniText.setText(forUprint);
        link = links;

    }


}
