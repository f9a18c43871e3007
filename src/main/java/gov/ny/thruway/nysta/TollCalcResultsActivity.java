/*
 * Shows toll-calculation results in three titled tabs fed by the extras that the calculator screen
 * passes in. The whole extras bundle goes to TabsAdapter, and a TabLayoutMediator names each tab
 * by its position. Both the back button and the up arrow return to TollCalculatorActivity with
 * clear-top flags instead of simply finishing. A plaza chosen in the list tab opens its detail
 * screen.
 */
package gov.ny.thruway.nysta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.adapters.TabsAdapter;
import app.toll.results.PlazaListFragment;

public class TollCalcResultsActivity extends AppCompatActivity
        implements PlazaListFragment.PlazaSelectedListener {

    /**
     * Set only when the intent has extras; otherwise it stays null and no tabs are built.
     */
    public ViewPager2 viewPager;

    @Override
    public void onPlazaSelected(String plazaId){
        // The chosen plaza id is passed to the detail screen under the "plazaId" extra.
        Intent intent = new Intent(this, PlazaDetailActivity.class);
        intent.putExtra("plazaId", plazaId);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is handled without calling super: it launches the calculator with CLEAR_TOP, so the
        // activities above an existing calculator in the task, including this one, are cleared.
        Intent intent = new Intent(this, TollCalculatorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toll_calc_results);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The up arrow does the same thing as onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity context = TollCalcResultsActivity.this;
                Intent intent = new Intent(context, TollCalculatorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

        Bundle args = getIntent().getExtras();

        if (args != null){
            this.viewPager = findViewById(R.id.view_pager);
            // The extras are passed through unchanged, so the tab fragments read the trip data
            // directly from them.
            TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager(), getLifecycle(), args);
            viewPager.setAdapter(adapter);

            TabLayout tabs = findViewById(R.id.sliding_tabs);
            TabLayoutMediator mediator = new TabLayoutMediator( tabs, this.viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    // Assign a title to the tab according to its position (0, 1, 2)
                    switch (position) {
                        case 0:
                            tab.setText("Summary");
                            break;
                        case 1:
                            tab.setText("Tolls");
                            break;
                        case 2:
                            tab.setText("Plazas");
                            break;
                        // Any position beyond 2 gets this generic label, so adding a tab to the
                        // adapter also needs a new case here.
                        default:
                            tab.setText("Category");
                            break;
                    }
                }
            });
            mediator.attach();
        }

    }
}
