/*
 * Startup screen that sets the status bar colour and light-status flag before the base onCreate,
 * then opens LoginActivity and finishes itself so it leaves the back stack.
 */
package net.meldarix.app.shop.activity;

import android.content.Intent;
import android.os.Bundle;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.logintask.LoginActivity;

public class LoadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLightStatus(false);
        setStatusColor(R.color.color_FF9800);
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
