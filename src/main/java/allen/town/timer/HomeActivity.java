/*
 * Runs the app's main screen: five tabs, each a TabRootFragment that wraps one screen class,
 * switched from buttons in a side drawer. onCreate binds the drawer and buttons, copies saved
 * settings and the first three color presets into static fields of TtsLanguageUtil, then builds
 * the tabs and shows the first one. Switching goes through onTabChanged, which detaches the
 * current root fragment and attaches or creates the new one, so each tab keeps its own fragment
 * and inner back stack. currentFragmentTag names the chosen button ("frag1" to "frag5") and drives
 * which button updateTabHighlight shows pressed. Back pops the current tab's inner stack, then
 * opens the drawer, and from the open drawer asks to exit.
 */
package allen.town.timer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.storage.TtsLanguageUtil;
import app.storage.ColorProgressBarItem;
import app.storage.Settings;
import db.AssetDatabaseHelper;
import services.AdManager;
import services.AnalyticsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeActivity  extends FragmentActivity implements TabHost.OnTabChangeListener {
    private TabHost tabHost;

    /**
     * Maps each tab tag ("tab1" to "tab5") to its TabInfo; filled by addTab and read by
     * onTabChanged.
     */
    private Map<String, TabInfo>  tabsByTag;
    /**
     * The TabInfo whose fragment is attached; null only until the first onTabChanged, and compared
     * by identity so reselecting the same tab does nothing.
     */
    private TabInfo currentTab;
    /**
     * Static so other screens can open the drawer through HomeActivity.drawerLayout without an
     * activity reference; reassigned on every onCreate.
     */
    public static DrawerLayout drawerLayout;
    Settings settings;
    /**
     * Used only to call loadSettings; the loaded values end up in settings.
     */
    Settings settingsLoader;
    /**
     * After onCreate, index 0 feeds the tabata colors, 1 the rounds colors and 2 the stopwatch
     * colors.
     */
    ArrayList<ColorProgressBarItem> presets;
    ColorProgressBarItem presetLoader;
    /**
     * Drawer entries; each click selects its matching tab, and updateTabHighlight shows the
     * current one pressed.
     */
    RelativeLayout tab1Button,tab2Button,tab3Button,tab4Button,tab5Button;

    /**
     * Starts at "frag1" because setupTabs opens tab1 first; each value pairs with the tab of the
     * same number.
     */
    public String currentFragmentTag = "frag1";
    /**
     * Public and static, so it is reachable without an activity reference; set in onCreate.
     */
    public static RelativeLayout bannerContainer;

    /**
     * fragment stays null until the tab is first selected, unless the manager restored it; after
     * that the same instance is detached and reattached rather than recreated.
     */
    private class TabInfo {
        /**
         * Used both as the TabHost spec tag and as the fragment tag, which lets addTab find a
         * fragment the manager restored.
         */
        public String tag;
        public String label;

        /**
         * Class name handed to TabRootFragment, which builds the tab's first screen from it.
         */
        public String fragmentClass;
        public Fragment fragment;

        TabInfo(String tag, String label, String fragClass) {
            this.tag = tag;
            this.label = label;
            fragmentClass = fragClass;
        }
    }

    /**
     * TabHost needs content for every tab, but the real screens live in R.id.realtabcontent, so
     * each tab gets an empty placeholder view.
     */
    private static class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        EmptyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            return new View(context);
        }
    }

    /**
     * Passes the screen class through the "root" argument, so each tab owns a separate child
     * fragment manager and back stack.
     */
    private Fragment createTabFragment(TabInfo tabInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("root", tabInfo.fragmentClass);

        Fragment fragment = new TabRootFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Tabs 1 to 3 name the same screen class, yet each gets its own TabRootFragment under its own
     * tag, so their states stay apart.
     */
    private void setupTabs() {
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();

        tabsByTag = new HashMap<String, TabInfo>();
        addTab(new TabInfo("tab1", "TAB1",TabataRoundsStopWatch_Fragment.class.getName()));
        addTab(new TabInfo("tab2", "TAB2",TabataRoundsStopWatch_Fragment.class.getName()));
        addTab(new TabInfo("tab3", "TAB3",TabataRoundsStopWatch_Fragment.class.getName()));

        addTab(new TabInfo("tab4", "TAB4",More_new.class.getName()));
        addTab(new TabInfo("tab5", "TAB5",My_Settings.class.getName()));


        // The listener is attached after all tabs exist, and onTabChanged is then called directly
        // to show tab1, because TabHost selects the first added tab on its own before any listener
        // is set.
        tabHost.setOnTabChangedListener(this);
        onTabChanged("tab1");
    }

    private void addTab(TabInfo tab) {
        tabsByTag.put(tab.tag, tab);
        // A recreated activity gets its tab fragments back from the manager; the restored one that
        // is still shown is detached, so onTabChanged attaches only the tab it opens.
        tab.fragment = getSupportFragmentManager().findFragmentByTag(tab.tag);
        if (tab.fragment != null && !tab.fragment.isDetached()) {
            getSupportFragmentManager().beginTransaction().detach(tab.fragment).commit();
        }

        // The indicator carries the label; switching in this class comes from the drawer buttons
        // calling onTabChanged.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tab.tag)
                .setIndicator(tab.label)
                .setContent(new EmptyTabContentFactory(HomeActivity.this));
        tabHost.addTab(tabSpec);
    }


    /**
     * The dialog ignores back and outside touches, so only its two buttons close it; OK also
     * finishes the activity, Cancel reapplies the current button highlight.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(
                getDialogContext(),
                R.style.ActivityDialog);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.exit_app);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The font is read from assets on every call and applied to the title and both buttons.
        Typeface typeface  =  Typeface.createFromAsset(getAssets(), "fonts/BebasNeueBold.ttf");
        TextView title =   dialog.findViewById(R.id.footer_txt);

        title.setTypeface(typeface);

        Button ok =   dialog.findViewById(R.id.ok_exit);
        ok.setTypeface(typeface);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        Button cancel =   dialog.findViewById(R.id.cancel_exit);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateTabHighlight(currentFragmentTag);
            }
        });

        dialog.show();
    }
    /**
     * Uses the parent activity when this one is embedded in another, else this activity.
     */
    public Context getDialogContext() {
        Context context;
        if (getParent() != null) {
            context = getParent();
        } else {
            context = this;
        }
        return context;
    }

    /**
     * Sets pressed on the one button matching fragName and clears it on the other four; an unknown
     * name clears all five. Example: "frag3" leaves b3 pressed and b1, b2, b4, b5 released. Each
     * change is posted to this thread's message queue, so it takes effect after the event being
     * handled now, such as a click or a drawer slide, is done.
     */
    public void updateTabHighlight(final String fragName){

        if(fragName.equals("frag1")){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    tab1Button.setPressed(true);

                }
            });

        }
        else{
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    tab1Button.setPressed(false);

                }
            });


        }

        if(fragName.equals("frag2")){

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    tab2Button.setPressed(true);

                }
            });

        }
        else{
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    tab2Button.setPressed(false);

                }
            });


        }
        if(fragName.equals("frag3")){

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    tab3Button.setPressed(true);

                }
            });


        }
        else{

            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    tab3Button.setPressed(false);
                }
            });


        }

        if(fragName.equals("frag4")){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    tab4Button.setPressed(true);

                }
            });


        }
        else{


            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    tab4Button.setPressed(false);

                }
            });


        }
        if(fragName.equals("frag5")){

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    tab5Button.setPressed(true);

                }
            });

        }
        else{
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    tab5Button.setPressed(false);

                }
            });

        }
    }

    /**
     * With the drawer open, back asks to exit; otherwise it pops the current tab's inner stack,
     * and only when that stack is empty does it open the drawer.
     */
    @Override
    public void onBackPressed() {



        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            showExitDialog();

        } else {
            // Relies on a TabRootFragment being attached in R.id.realtabcontent, which holds once
            // setupTabs has shown tab1.
            TabRootFragment tabRootFragment = getCurrentRootFragment();

            if (!tabRootFragment.popBackStack()) {
                // back shows the drawer, pausing a running workout first as MENU does
                Fragment screen = tabRootFragment.getChildFragmentManager().findFragmentById(R.id.fragment);
                // R.id.fragment is the container inside TabRootFragment's layout that holds the
                // tab's current screen.
                if (screen instanceof TabataRoundsStopWatch_Fragment && ((TabataRoundsStopWatch_Fragment) screen).state.equals("PAUSE")) {
                    ((TabataRoundsStopWatch_Fragment) screen).pauseWorkout();
                }
                drawerLayout.openDrawer(Gravity.LEFT);
            }


        }

    }

    /**
     * Views are bound first, the asset database is prepared, settings and presets are copied into
     * TtsLanguageUtil, and only then does setupTabs commit the first tab, so its screen starts
     * with those values in place.
     */
    @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main2);
        drawerLayout = findViewById(R.id.drawer_layout);

        // A transparent scrim leaves the content behind the open drawer undimmed.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        TtsLanguageUtil.initSupportedLanguages();

        tab1Button = findViewById(R.id.b1);
        tab2Button = findViewById(R.id.b2);
        tab3Button = findViewById(R.id.b3);
        tab4Button = findViewById(R.id.b4);
        tab5Button = findViewById(R.id.b5);

        TextView tab1txt,tab2txt,tab3txt,tab4txt,tab5txt;
        tab1txt = findViewById(R.id.ic1);
        tab2txt = findViewById(R.id.ic2);
        tab3txt = findViewById(R.id.ic3);
        tab4txt = findViewById(R.id.ic4);
        tab5txt = findViewById(R.id.ic5);

        // Only sliding is handled: every slide step reapplies the highlight, so the pressed button
        // follows currentFragmentTag while the drawer moves.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {


                updateTabHighlight(currentFragmentTag);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        // Each button sets the current tag and themeIndex (0 for tab1 up to 4 for tab5) before
        // onTabChanged, then closes the drawer and highlights itself; clicking the current tab
        // keeps its fragment, since onTabChanged skips an unchanged tab.
        tab1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFragmentTag ="frag1";
                TtsLanguageUtil.themeIndex = 0;
                onTabChanged("tab1");
                drawerLayout.closeDrawers();
                updateTabHighlight("frag1");
            }
        });

        tab2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFragmentTag = "frag2";
                TtsLanguageUtil.themeIndex = 1;
                onTabChanged("tab2");
                drawerLayout.closeDrawers();
                updateTabHighlight("frag2");
            }
        });

        tab3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFragmentTag = "frag3";
                TtsLanguageUtil.themeIndex = 2;
                onTabChanged("tab3");
                drawerLayout.closeDrawers();
                updateTabHighlight("frag3");
            }
        });

        tab4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFragmentTag = "frag4";
                TtsLanguageUtil.themeIndex = 3;
                onTabChanged("tab4");
                drawerLayout.closeDrawers();
                updateTabHighlight("frag4");

            }
        });

        tab5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFragmentTag = "frag5";
                TtsLanguageUtil.themeIndex = 4;
                onTabChanged("tab5");
                drawerLayout.closeDrawers();
                updateTabHighlight("frag5");
            }
        });
        settingsLoader =  new Settings();
        bannerContainer = findViewById(R.id.relativeLayout12);
        // Prepares the bundled database from assets; an IOException is only printed and startup
        // goes on either way, and the helper is closed right after.
        AssetDatabaseHelper databaseHelper = new AssetDatabaseHelper(this);
        try {
            boolean mDataBaseExist = databaseHelper.createDataBase();

            if (!mDataBaseExist) {
                System.out.println("database exists");

            }
        } catch (IOException mIOException) {
            mIOException.printStackTrace();

        }
        databaseHelper.close();
        // Settings are read with the application context and copied into static TtsLanguageUtil
        // fields, so they are reachable without the Settings object.
        settings = settingsLoader.loadSettings(getApplicationContext());
        // speechRate must hold an integer string; anything else throws NumberFormatException and
        // aborts onCreate.
        TtsLanguageUtil.speechRate =   Integer.parseInt(settings.speechRate);

        TtsLanguageUtil.flashLight = settings.flashLight;
        TtsLanguageUtil.soundEnable = settings.soundEnable;

        TtsLanguageUtil.ttsEnable = settings.tts;

        TtsLanguageUtil.vibration = settings.vibration;
        TtsLanguageUtil.screenFlash = settings.screenFlash;
        TtsLanguageUtil.ducking = settings.ducking;
        TtsLanguageUtil.rotation = settings.rotation;
        TtsLanguageUtil.ttsVoice = settings.ttsVoice;
        TtsLanguageUtil.soundScheme = settings.soundScheme;
        TtsLanguageUtil.timeFormat = settings.timeFormat;


        // The empty list is replaced by loadAll's result, which must hold at least three presets
        // or the get calls throw. Each value is parsed as a decimal int, so a non-numeric one
        // throws NumberFormatException and aborts onCreate.
        presetLoader = new ColorProgressBarItem();
        presets = new ArrayList<ColorProgressBarItem>();
        presets = presetLoader.loadAll(getApplicationContext());
        TtsLanguageUtil.tabataWorkColor = Integer.parseInt(presets.get(0).workValue);
        TtsLanguageUtil.tabataPrepareColor = Integer.parseInt(presets.get(0).prepareValue);
        TtsLanguageUtil.tabataRestColor = Integer.parseInt(presets.get(0).restValue);
        TtsLanguageUtil.tabataRoundsColor = Integer.parseInt(presets.get(0).roundsValue);
        TtsLanguageUtil.tabataCyclesColor =  Integer.parseInt(presets.get(0).cyclesValue);
        TtsLanguageUtil.tabataRbcColor = Integer.parseInt(presets.get(0).restCyclesValue);

        TtsLanguageUtil.roundsWorkColor = Integer.parseInt(presets.get(1).workValue);
        TtsLanguageUtil.roundsPrepareColor = Integer.parseInt(presets.get(1).prepareValue);
        TtsLanguageUtil.roundsRestColor = Integer.parseInt(presets.get(1).restValue);
        TtsLanguageUtil.roundsRoundsColor =  Integer.parseInt(presets.get(1).roundsValue);

        TtsLanguageUtil.stopwatchWorkColor =  Integer.parseInt(presets.get(2).workValue);
        TtsLanguageUtil.stopwatchPrepareColor =  Integer.parseInt(presets.get(2).prepareValue);
        // The first tab shown is tab1, whose mode is 0, also when the process outlived a run that
        // ended on another tab.
        TtsLanguageUtil.themeIndex = 0;
        setupTabs();

        // Ad and analytics services start after the tabs are set up, with this activity as
        // context.
        AdManager.init(this);
        AnalyticsManager.init(this);
    }

    /**
     * The tag must be one of the five added in setupTabs, since an unknown tag gives a null
     * TabInfo. In one transaction the old root is detached, keeping its state in the manager, and
     * the new one is attached or, the first time, created and added under its tag. Example: tab1
     * to tab4 the first time detaches tab1's root and adds a new root for More_new; going back to
     * tab1 reattaches the old root.
     */
    @Override
    public void onTabChanged(String tag) {
        TabInfo newTab =  tabsByTag.get(tag);

        if (currentTab != newTab) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            if (currentTab != null) {
                transaction.detach(currentTab.fragment);
            }

            if (newTab.fragment == null) {
                newTab.fragment = createTabFragment(newTab);
                transaction.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
            } else {
                transaction.attach(newTab.fragment);
            }

            currentTab = newTab;
            transaction.commit();
        }
    }

    /**
     * The cast holds because onTabChanged adds only TabRootFragment instances to this container.
     */
    private TabRootFragment getCurrentRootFragment() {
        FragmentManager manager = getSupportFragmentManager();
        return (TabRootFragment) manager.findFragmentById(R.id.realtabcontent);
    }
}
