/*
 * Hosts a single RunFragment under a title bar whose back button finishes the activity.
 */
package com.brivevel.waimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivevel.waimai.BaseFragmentActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.fragment.RunFragment;

/**
 * The run tab's screen, the errand home, which the main pager's page 1 shows as well.
 */
public class RunMapActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_map);
        ((TextView) findViewById(R.id.title_name)).setText("跑腿");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only on a fresh start: after recreation, the fragment manager restores the RunFragment
        // itself, and adding one here would stack a second copy in run_map_content.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.run_map_content, new RunFragment()).commit();
        }
    }
}
