/*
 * Hosts the app's fragments in one container and adds the search menu, showing the article list
 * once the options menu is created. Every fragment change goes through showFragment onto the back
 * stack, so the list fragment is always the bottom entry. Back either pops to the previous
 * fragment or closes the activity.
 */
package lanlero.pixnet_travel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private Toolbar toolbar;
    private SearchView searchView;

    private FirebaseAnalytics analytics;


    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Treats any active network as available, without checking whether it is actually
        // connected.
        boolean isConnected = activeNetwork != null;
        return isConnected;
    }

    protected void showFragment(Fragment fragment) {
        showFragment(fragment, null);
    }

    protected void showFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The tag is the class's simple name, which onCreateOptionsMenu uses to find an existing
        // MainFragment.
        transaction.replace(R.id.mainFragment_container, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {

        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // More than one entry means an article sits above the list, so it is popped and the action
        // bar it hid is shown. With one entry left, finishing avoids popping to an empty
        // container.
        if(backStackEntryCount > 1) {
            getSupportFragmentManager().popBackStack();
            getSupportActionBar().show();
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        analytics = FirebaseAnalytics.getInstance(this);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_menu, menu);

        MainFragment existingFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
        // Reusing the tagged fragment keeps a menu rebuild from adding a second list, and wires
        // the search box to the fragment on screen.
        MainFragment mainFragment = existingFragment != null ? existingFragment : new MainFragment();

        MenuItem searchMenuItem = menu.findItem(R.id.search_item);
        this.searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(mainFragment);

        if(existingFragment == null) {
            showFragment(mainFragment);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only warns; the list fetch still runs and, if it fails, leaves the list empty.
        if(!isNetworkAvailable()) {
            Toast.makeText(this, "請確認網路連線", Toast.LENGTH_SHORT).show();
        }

    }
}
