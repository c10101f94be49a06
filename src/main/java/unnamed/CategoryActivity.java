/*
 * Shows, in a four-column grid, the apps whose category matches the "category" extra, taken from
 * ExitUtils.featureCategories and ExitUtils.topCategories. showApps rebuilds the filtered list and
 * a new AppAdAdapter each time it runs: once in onCreate and again after either list is reloaded.
 * When online, onNetworkChanged asks ExitDataLoader for both lists. Each callback with a non-null
 * result replaces the shared static list and redraws.
 */
package unnamed;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import renvomex.safeapplock.R;
import renvomex.safeapplock.splashexit.parser.NetworkChangeReceiver;

/**
 * The apps of one category (extra "category"), from the feature and top category lists. When the
 * network changes, both lists are fetched again and the grid is redrawn.
 */
public class CategoryActivity extends AppCompatActivity implements NetworkAwareActivity,
        ExitDataLoader.FeatureCategoryCallback, ExitDataLoader.TopCategoryCallback {
    private String category;
    private RecyclerView appGrid;
    private NetworkChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_layout);
        ExitUtils.init(this);
        // The extra serves as both the title and the match key. If it is missing,
        // equalsIgnoreCase(null) returns false and no app matches.
        category = getIntent().getStringExtra("category");
        ((TextView) findViewById(R.id.categoryTitle)).setText(category);
        appGrid = findViewById(R.id.categoryApps);
        appGrid.setLayoutManager(new GridLayoutManager(this, 4));
        showApps();
    }

    private void showApps() {
        ArrayList<CategoryApp> apps = new ArrayList<>();
        // Feature apps come before top apps. An app present in both lists appears twice.
        for (List<CategoryApp> list : Arrays.asList(ExitUtils.featureCategories, ExitUtils.topCategories)) {
            for (CategoryApp app : list) {
                // Case is ignored, so an extra of "Games" matches an app whose category is
                // "games".
                if (app.getCategory().equalsIgnoreCase(category)) {
                    apps.add(app);
                }
            }
        }
        // A new adapter is set each time because the list itself is rebuilt, not updated in place.
        appGrid.setAdapter(new AppAdAdapter(this, apps));
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onNetworkChanged() {
        if (ExitUtils.isNetworkAvailable(this)) {
            // The two loads are started together and report separately, so the grid may be redrawn
            // twice.
            ExitDataLoader loader = new ExitDataLoader();
            loader.loadFeatureCategories(this, ExitUtils.featureCategoryUrl);
            loader.loadTopCategories(this, ExitUtils.topCategoryUrl);
        }
    }

    @Override
    public void onFeatureCategoriesLoaded(ArrayList<CategoryApp> apps) {
        // A null result leaves the previous list and grid unchanged.
        if (apps != null) {
            ExitUtils.featureCategories = apps;
            showApps();
        }
    }

    @Override
    public void onTopCategoriesLoaded(ArrayList<CategoryApp> apps) {
        if (apps != null) {
            ExitUtils.topCategories = apps;
            showApps();
        }
    }
}
