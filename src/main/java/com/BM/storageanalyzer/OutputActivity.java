/*
 * Hosts the two-tab analysis screen (files and chart) and a navigation drawer that lists each
 * device from EnvironmentSDCardCheck plus a cache entry. onCreate fills the drawer and
 * stringDeviceHashMap from menu titles to devices, and makes the primary device
 * FileSystemStructure.currentRoot before creating PageAdapter for it. Picking an entry sets
 * currentRoot and InCacheMode and clears both fragments. A background loop then polls
 * FileSystemStructure.Roots until a DataModel for that path appears, and hands it to both
 * fragments on the UI thread. On Android O and later, the cache entry first needs usage access,
 * requested through the settings screen and completed in onActivityResult.
 */
package com.BM.storageanalyzer;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.breuhteam.apprate.AppRate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.philjay.circledisplay.CircleDisplay;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class OutputActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    ViewPager2 viewpager;
    DrawerLayout mDrawerLayout;
    NavigationView navigationView;
    ImageButton toggleDrawerBtn;
    PageAdapter pageAdapter = null;

    /**
     * Keyed by the exact drawer titles, because onNavigationItemSelected looks up the tapped
     * item's title here. Two devices with the same title share one key, and the later put replaces
     * the earlier device.
     */
    HashMap<String, EnvironmentSDCardCheck.Device> stringDeviceHashMap = new HashMap<>();
    CircleDisplay circleDisplay;
    TextView navVolumeName,navVolumePath;

    public InterstitialAd mInterstitialAd;
    ProgressBar loading_fragments;
    /**
     * Lets the background runnables below reach this activity as a Context.
     */
    final Context context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_output);

        TabLayout tabLayout = findViewById(R.id.tablayout);

        // initialize viewpager instance
        viewpager = findViewById(R.id.viewPager);
        navigationView = findViewById(R.id.nav_view);
        loading_fragments = findViewById(R.id.loading_fragments);
        toggleDrawerBtn = findViewById(R.id.toggle_drawer_button);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        mDrawerLayout.openDrawer(GravityCompat.START);

        View headerView = navigationView.getHeaderView(0);
        circleDisplay = headerView.findViewById(R.id.circleDisplay);

        // The header ring animates over 3000 ms and shows the used share as a whole-number
        // percentage.
        circleDisplay.setAnimDuration(3000);
        circleDisplay.setValueWidthPercent(55);
        circleDisplay.setTextSize(17);
        circleDisplay.setDrawText(true);
        circleDisplay.setDrawInnerCircle(true);
        circleDisplay.setFormatDigits(0);
        circleDisplay.setTouchEnabled(false);
        circleDisplay.setUnit("%");
        circleDisplay.setStepSize(0.5f);


        ArrayList<EnvironmentSDCardCheck.Device> devices=EnvironmentSDCardCheck.getDevices(this);
        String displayText;
        Menu menu = navigationView.getMenu();
        final SubMenu subMenuInternal = menu.addSubMenu(R.string.internal_storage);
        SubMenu subMenuExternal = menu.addSubMenu(R.string.external_storages);

        navVolumeName = headerView.findViewById(R.id.nav_VolumeName);
        navVolumePath = headerView.findViewById(R.id.nav_VolumePath);

        for(EnvironmentSDCardCheck.Device device:devices){
            if(device.isPrimary())
            {
                // currentRoot must be set before PageAdapter is built, because its constructor
                // reads currentRoot's path for both fragments.
                FileSystemStructure.currentRoot = device;
                pageAdapter=new PageAdapter(this);
                displayText = getString(R.string.device_storage);
                navVolumeName.setText(displayText);
                navVolumePath.setText(FileSystemStructure.currentRoot.getPath());

                // The float cast makes the division floating-point. For example, 24 GB used of 64
                // GB gives 37.5, shown against a maximum of 100. A totalsize of zero gives NaN or
                // infinity instead of throwing.
                circleDisplay.showValue((float) FileSystemStructure.currentRoot.usedSize / FileSystemStructure.currentRoot.totalsize * 100, 100f, true);
                subMenuInternal.add(displayText);
                subMenuInternal.getItem(subMenuInternal.size()-1).setIcon(R.drawable.ic_baseline_phone_android_24);
            }
            else if(device.mType.equals("system")) {
                displayText = getString(R.string.system);
                subMenuInternal.add(displayText);
                subMenuInternal.getItem(subMenuInternal.size() - 1).setIcon(R.drawable.ic_baseline_android_24);
            }
            else{
                displayText = device.getName();
                subMenuExternal.add(displayText);
                MenuItem menuItem = subMenuExternal.getItem(subMenuExternal.size()-1);
                // A MicroSD or unknown volume is retitled "memory card", followed by its name
                // when a memory card is already listed. The map key below uses that new title,
                // which must match what onNavigationItemSelected reads back from getTitle.
                if(device.getType().equals("MicroSD") || device.getType().equals("unknown")) {
                    menuItem.setIcon(R.drawable.ic_baseline_sd_card_24);
                    displayText = getString(R.string.memory_card);
                    if (stringDeviceHashMap.containsKey(displayText))
                        displayText += " " + device.getName();
                    menuItem.setTitle(displayText);
                }
                else if(device.getType().equals("USB")){
                    menuItem.setIcon(R.drawable.ic_baseline_usb_24);
                }
                else{
                    menuItem.setIcon(R.drawable.ic_folder_black_24dp);
                }
            }
            stringDeviceHashMap.put(displayText,device);
        }
        subMenuInternal.add(R.string.cache);
        // The cache entry maps to a Device at "/data", under the same string title that
        // onNavigationItemSelected compares against.
        stringDeviceHashMap.put(getString(R.string.cache),new EnvironmentSDCardCheck.Device("/data",false));
        subMenuInternal.getItem(subMenuInternal.size()-1).setIcon(R.drawable.ic_baseline_apps_24);
        navigationView.invalidate();

        viewpager.setAdapter(pageAdapter);

        // setting up the tab layout with viewpager
        new TabLayoutMediator(tabLayout, viewpager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(
                            @NonNull TabLayout.Tab tab, int position)
                    {
                        // this method is called for every tab after attach method is called
                        if (position == 0)
                            tab.setText(getString(R.string.files));
                        if (position == 1)
                            tab.setText(getString(R.string.chart));
                    }
                })
                .attach();

        navigationView.setNavigationItemSelectedListener(this);
        toggleDrawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        final AdView mAdView = findViewById(R.id.adView);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The banner becomes visible only after an ad loads and is hidden again on failure.
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mAdView.setVisibility(View.INVISIBLE);
                // Failure codes are only logged under the tag "ads"; nothing is retried.
                if(i == AdRequest.ERROR_CODE_NO_FILL)
                    Log.e("ads","fill");
                if(i == AdRequest.ERROR_CODE_NETWORK_ERROR)
                    Log.e("ads","net");
                if(i == 8)
                    Log.e("ads","id");
                if(i == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                    Log.e("ads","internal");
                if(i == AdRequest.ERROR_CODE_INVALID_REQUEST)
                    Log.e("ads","invalid");
            }
        });
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Reloads each time the interstitial is closed, so another ad is loading for its next
        // showing.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        AppRate.app_launched(this,getPackageName(),7,7);
    }
    @Override
    public void onBackPressed() {
        // Back closes the drawer first. Otherwise it clicks the back view of the tab on screen.
        // Any exception, such as a null from findViewById, is swallowed, and the activity is never
        // finished from here.
        if(mDrawerLayout.isDrawerOpen(navigationView)){
            mDrawerLayout.closeDrawers();
        }
        else{
            TabLayout tabLayout = findViewById(R.id.tablayout);
            if(tabLayout.getSelectedTabPosition() == 0){
                ImageView back = findViewById(R.id.back);
                try{
                    back.callOnClick();
                }
                catch (Exception e){}

            }
            else{
                ImageView back = findViewById(R.id.back_chart);
                try{
                    back.callOnClick();
                }
                catch (Exception e){}
            }
        }
    }

    /**
     * Request code passed when opening the usage access settings screen.
     */
    final private static int USAGE_STATS_PERMISSION_REQ_CODE = 1;
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        mDrawerLayout.closeDrawers();
        // The title is the key into stringDeviceHashMap, including the renamed memory card
        // entries.
        final String name = (String)menuItem.getTitle();

        if(name.equals(getString(R.string.cache))) {
            DataModel temp = new DataModel(context, new File("/data"));
            // Cache analysis starts only when Roots does not already contain a DataModel matching
            // "/data".
            if(!FileSystemStructure.Roots.contains(temp)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Without usage access, the user gets a toast and the settings screen opens
                    // 3.5 s later from a background thread. onActivityResult then starts the
                    // analysis.
                    if (!hasUsageStatsPermission(OutputActivity.this)) {
                        Toast.makeText(OutputActivity.this, R.string.give_appusage_permission, Toast.LENGTH_LONG).show();
                        final Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3500);
                                    startActivityForResult(intent,USAGE_STATS_PERMISSION_REQ_CODE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        new Thread(new Runnable() {
                            public void run() {
                                // Analysis runs off the UI thread. Its result is appended to
                                // Roots, where the polling loop below finds it.
                                DataModel dataModel = UtilityClass.AnalyzeCache(context);
                                FileSystemStructure.Roots.add(dataModel);
                            }
                        }).start();
                    }
                } else {
                    new Thread(new Runnable() {
                        public void run() {
                            DataModel dataModel = UtilityClass.AnalyzeCache(context);
                            FileSystemStructure.Roots.add(dataModel);
                        }
                    }).start();
                }
            }
            // MyAdapter reads this flag on every bind to show app icons in place of file-type
            // thumbnails.
            FileSystemStructure.InCacheMode=true;
        }
        else{
            FileSystemStructure.InCacheMode=false;
        }
        loading_fragments.setVisibility(View.VISIBLE);
        // The two fragments are the fixed instances PageAdapter built once, so they are cleared
        // and reinitialized here rather than replaced.
        final FilesFragment filesFragment = (FilesFragment)pageAdapter.getFilesFragment();
        final ChartFragment chartFragment = (ChartFragment)pageAdapter.getChartFragment();
        filesFragment.clear();
        chartFragment.clear();

        // currentRoot changes before the new wait starts, so any earlier wait that is still
        // running sees a different path and returns.
        FileSystemStructure.currentRoot=stringDeviceHashMap.get(name);
        final String path = FileSystemStructure.currentRoot.getPath();
        final DataModel temp = new DataModel(OutputActivity.this,new File(path));

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The wait ends early once another entry has been picked, since the root it waits
                // for may never come, as for the cache without usage access.
                while(!FileSystemStructure.Roots.contains(temp)) {
                    if (!path.equals(FileSystemStructure.currentRoot.getPath()))
                        return;
                    SystemClock.sleep(50);
                }
                // Roots is searched by path here rather than by equality, and only the first match
                // initializes both fragments before the header is updated.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_fragments.setVisibility(View.INVISIBLE);
                        for(DataModel dataModel:FileSystemStructure.Roots){
                            if(dataModel.getFile().getPath().equals(path)){
                                filesFragment.initialize(dataModel);
                                chartFragment.initialize(dataModel);
                                break;
                            }
                        }
                        navVolumeName.setText(name);
                        navVolumePath.setText(FileSystemStructure.currentRoot.getPath());

                        // Same used-share calculation as in onCreate, now for the chosen root.
                        circleDisplay.showValue((float) FileSystemStructure.currentRoot.usedSize/FileSystemStructure.currentRoot.totalsize * 100, 100f, true);
                    }
                });
            }
        });
        // Returning false leaves the tapped item unmarked as selected in the drawer.
        return false;
    }
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        // MODE_DEFAULT defers to the ordinary permission check, so PACKAGE_USAGE_STATS decides.
        // Any other mode grants access only when it is MODE_ALLOWED.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        }
        else {
            return (mode == AppOpsManager.MODE_ALLOWED);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any returning result, whatever its request code, and checks the permission
        // directly instead of reading resultCode. On denial the spinner is hidden, while the wait
        // for "/data" keeps polling until another entry is picked.
        if (hasUsageStatsPermission(this)){
            new Thread(new Runnable() {
                public void run() {
                    DataModel dataModel = UtilityClass.AnalyzeCache(context);
                    FileSystemStructure.Roots.add(dataModel);
                }
            }).start();
        }
        else{
            Toast.makeText(OutputActivity.this, R.string.cannot_access_without_permission, Toast.LENGTH_LONG).show();
            loading_fragments.setVisibility(View.INVISIBLE);
        }
    }
}
