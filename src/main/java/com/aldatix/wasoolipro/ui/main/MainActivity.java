/*
 * Hosts five tabs in a pager driven by a bottom navigation bar, keeping the bar, the pager, the
 * toolbar title and the analytics screen name in step. `onCreate` wires things in order: layout,
 * toolbar, analytics, navigation items, Remote Config settings and pager. It then opens the
 * dashboard tab and starts an update check. Views are looked up through a per-activity id cache. A
 * Remote Config value can raise a non-cancelable dialog that ends the activity when it is
 * dismissed.
 */
package com.aldatix.wasoolipro.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.ktx.RemoteConfigKt;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.adapter.MainPagerAdapter;
import com.aldatix.wasoolipro.utils.NoSwipePager;

import org.jetbrains.anko.IntentsKt;

import java.util.HashMap;

public final class MainActivity extends AppCompatActivity {
   private FirebaseAnalytics analytics;
   /**
    * Set by the first Back press and cleared by a delayed runnable; while true, the next Back
    * press goes to the default handling.
    */
   private boolean exitPending;
   private MainPagerAdapter pagerAdapter;
   private FirebaseRemoteConfig remoteConfig;
   /**
    * Created lazily by `findCachedView` and maps boxed view ids to their `View`s for the life of
    * the activity.
    */
   private HashMap viewCache;

   /**
    * The adapter is built at construction so it already exists when `onCreate` attaches it to the
    * pager.
    */
   public MainActivity() {
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      this.pagerAdapter = new MainPagerAdapter(fragmentManager);
   }

   /**
    * Shows the update dialog when the task succeeds, whether or not it activated new values, and
    * "latest_version" is a non-empty number above 22. For example, "23" shows it, while "22" or an
    * empty value does not.
    */
   private final void checkForUpdate() {
      // Passing the activity scopes the listener to it, so Play Services drops the callback once
      // the activity stops.
      this.remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
         @Override
         public final void onComplete(Task<Boolean> task) {
            if (task.isSuccessful()) {
               String latestVersion = MainActivity.this.remoteConfig.getString("latest_version");
               boolean hasVersion = true;
               if (latestVersion.length() <= 0) {
                  hasVersion = false;
               }

               if (hasVersion && Integer.parseInt(latestVersion) > 22) {
                  MainActivity.this.showUpdateDialog();
               }
            }

         }
      });
   }

   /**
    * Reached from the tab listener and from `onCreate`. It smooth-scrolls the pager, takes the
    * toolbar title from the adapter for the same position, and reports the screen. The pager's
    * page listener then moves the bottom bar to match.
    */
   private final void selectTab(int position) {
      ((NoSwipePager)this.findCachedView(R.id.viewPager)).setCurrentItem(position, true);
      if (this.getSupportActionBar() != null) {
         ActionBar actionBar = this.getSupportActionBar();
         actionBar.setTitle(this.pagerAdapter.getPageTitle(position));
      }

      this.logScreen(position);
   }

   /**
    * Positions follow the order of the items added in `setupBottomNavigation`. Any position
    * outside 0–4 is reported with an empty name.
    */
   private final void logScreen(int position) {
      String screenName;
      switch (position) {
         case 0:
            screenName = "ProfileFragment";
            break;
         case 1:
            screenName = "BorrowersFragment";
            break;
         case 2:
            screenName = "DashboardFragment";
            break;
         case 3:
            screenName = "TransactionFragment";
            break;
         case 4:
            screenName = "ReportsFragment";
            break;
         default:
            screenName = "";
            break;
      }

      // The same string is passed as both the screen name and the screen class override.
      this.analytics.setCurrentScreen(this, screenName, screenName);
   }

   /**
    * The item order fixes tab indices: profile is 0, borrowers 1, dashboard 2, transactions 3 and
    * reports 4. These indices must match the pager pages and `logScreen`.
    */
   private final void setupBottomNavigation() {
      AHBottomNavigationItem profileItem = new AHBottomNavigationItem(this.getString(R.string.tb_profile), R.drawable.ic_user_profile);
      AHBottomNavigationItem borrowersItem = new AHBottomNavigationItem(this.getString(R.string.tb_borrowers), R.drawable.ic_borrowers);
      AHBottomNavigationItem dashboardItem = new AHBottomNavigationItem(this.getString(R.string.tb_dashboard), R.drawable.ic_dashboard_dotring);
      AHBottomNavigationItem transactionsItem = new AHBottomNavigationItem(this.getString(R.string.tb_transactions), R.drawable.ic_transactions_history);
      AHBottomNavigationItem reportsItem = new AHBottomNavigationItem(this.getString(R.string.tb_reports), R.drawable.ic_reports);
      int navigationId = R.id.bottomNavigation;
      ((AHBottomNavigation)this.findCachedView(navigationId)).addItem(profileItem);
      ((AHBottomNavigation)this.findCachedView(navigationId)).addItem(borrowersItem);
      ((AHBottomNavigation)this.findCachedView(navigationId)).addItem(dashboardItem);
      ((AHBottomNavigation)this.findCachedView(navigationId)).addItem(transactionsItem);
      ((AHBottomNavigation)this.findCachedView(navigationId)).addItem(reportsItem);
      AHBottomNavigation navigation = (AHBottomNavigation)this.findCachedView(navigationId);
      navigation.setDefaultBackgroundColor(Color.WHITE);
      navigation = (AHBottomNavigation)this.findCachedView(navigationId);
      navigation.setAccentColor(ContextCompat.getColor(this, R.color.colorAccent));
      ((AHBottomNavigation)this.findCachedView(navigationId)).setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
         @Override
         public final boolean onTabSelected(int position, boolean wasSelected) {
            // Tapping the tab that is already selected does not move the pager again; the listener
            // returns true either way.
            if (!wasSelected) {
               MainActivity.this.selectTab(position);
            }

            return true;
         }
      });
      AHBottomNavigation bottomNavigation = (AHBottomNavigation)this.findCachedView(navigationId);
      bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
      bottomNavigation = (AHBottomNavigation)this.findCachedView(navigationId);
      bottomNavigation.setBehaviorTranslationEnabled(true);
   }

   private final void showToast(String message) {
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
   }

   /**
    * The dialog cannot be closed with Back or an outside touch. Its one button opens the browser,
    * and any dismissal finishes the activity, so the user cannot stay on the main screen.
    */
   private final void showUpdateDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("New Update");
      builder.setMessage("Update is available. Download to continue");
      builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialogInterface, int which) {
            // The final `false` tells Anko not to add a new-task flag to the browse intent.
            IntentsKt.browse(MainActivity.this, "https://links.example/app-update", false);
         }
      });
      Dialog dialog = builder.create();
      dialog.setCancelable(false);
      dialog.show();
      // Attaching the listener after `show()` still works, because dismissal can only happen on a
      // later user action.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public final void onDismiss(DialogInterface dialogInterface) {
            MainActivity.this.finish();
         }
      });
   }

   /**
    * On a miss it calls `findViewById` and stores the result. A stored null reads back as a miss,
    * so an id not yet in the layout is looked up again on the next call.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cachedView = (View)this.viewCache.get(id);
      View view = cachedView;
      if (cachedView == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void onBackPressed() {
      // Both the flag and the delayed reset run on the thread that created the `Handler`, which is
      // the main thread for this callback.
      if (this.exitPending) {
         super.onBackPressed();
      } else {
         // a second press within two seconds exits
         this.exitPending = true;
         Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
         (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
               MainActivity.this.exitPending = false;
            }
         }, 2000L);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // `setContentView` must come before any lookup so the cache holds real views, and the
      // toolbar must be installed before `selectTab` sets a title.
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_main);
      this.setSupportActionBar((Toolbar)this.findCachedView(R.id.toolbar));
      new FirebaseJobDispatcher(new GooglePlayDriver(this));
      FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
      // Assigned before `selectTab(2)` runs, because `logScreen` uses it.
      this.analytics = firebaseAnalytics;
      this.getSupportFragmentManager();
      // Items must exist before `onCreate` selects index 2 on the bar.
      this.setupBottomNavigation();
      FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
      this.remoteConfig = firebaseRemoteConfig;
      // Builds settings through `FetchSettings`, giving a two-hour minimum fetch interval, and
      // applies them before `checkForUpdate` fetches.
      FirebaseRemoteConfigSettings settings = RemoteConfigKt.remoteConfigSettings(FetchSettings.instance);
      this.remoteConfig.setConfigSettingsAsync(settings);
      int viewPagerId = R.id.viewPager;
      NoSwipePager viewPager = (NoSwipePager)this.findCachedView(viewPagerId);
      viewPager.setAdapter(this.pagerAdapter);
      ((NoSwipePager)this.findCachedView(viewPagerId)).setPagingEnabled(true);
      viewPager = (NoSwipePager)this.findCachedView(viewPagerId);
      // With a limit of 3, starting at position 2 keeps pages 0 to 4 within range, so all five tab
      // pages stay alive.
      viewPager.setOffscreenPageLimit(3);
      ((NoSwipePager)this.findCachedView(viewPagerId)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageScrollStateChanged(int state) {
         }

         @Override
         public void onPageSelected(int position) {
            // Keeps the bottom bar in step when the pager changes page.
            AHBottomNavigation navigation = (AHBottomNavigation)MainActivity.this.findCachedView(R.id.bottomNavigation);
            navigation.setCurrentItem(position);
         }
      });

      try {
         // Index 2 is the dashboard tab, so the app opens on it. The bar is then set to the same
         // index.
         this.selectTab(2);
         AHBottomNavigation navigation = (AHBottomNavigation)this.findCachedView(R.id.bottomNavigation);
         navigation.setCurrentItem(2);
      } catch (Exception e) {
         // failures while selecting the start tab are ignored
      }

      // Runs last, after `remoteConfig` has been assigned and its settings applied.
      this.checkForUpdate();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Returning false means no options menu is shown for this activity.
      return false;
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Only request code 101 produces a toast; results for other codes get only the superclass
      // handling.
      if (requestCode == 101) {
         String message;
         // An empty result array counts as refused.
         if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            message = "Permission granted!!!";
         } else {
            message = "Permission required for Generating Reports";
         }

         this.showToast(message);
      }

   }
}
