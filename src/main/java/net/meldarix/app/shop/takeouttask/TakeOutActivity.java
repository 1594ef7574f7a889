/*
 * Hosts the takeout screen: it sets the layout, wires the title bar's back arrow to onBackPressed
 * and places one TakeOutFragment into the ll_take_out container.
 */
package net.meldarix.app.shop.takeouttask;

import android.os.Bundle;
import android.widget.LinearLayout;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.TitleView;
import net.meldarix.app.shop.base.BaseActivity;

public class TakeOutActivity extends BaseActivity {
    private TitleView titleView;
    private LinearLayout llTakeOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_out);
        initView();
    }

    private void initView() {
        titleView = findViewById(R.id.title_view);
        // The back arrow acts like the system back key.
        titleView.getToolbarBack().setOnClickListener(v -> TakeOutActivity.this.onBackPressed());
        llTakeOut = findViewById(R.id.ll_take_out);
        // Added only when no fragment was restored, so a recreated activity holds one.
        if (getSupportFragmentManager().findFragmentById(R.id.ll_take_out) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ll_take_out, new TakeOutFragment()).commit();
        }
    }
}
