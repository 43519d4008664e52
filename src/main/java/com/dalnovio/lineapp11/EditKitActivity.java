/*
 * Fills the shared grid layout with Constants.kit_shirt_indicators and titles it for keepers or
 * outfield players. It finishes at the first tap with RESULT_OK, sending the tapped index and the
 * change type it was started with.
 */
package com.dalnovio.lineapp11;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnovio.lineapp11.adapter.ImageAdapter;
import com.dalnovio.lineapp11.util.Constants;

/**
 * A grid of the kits for DrawActivity's keeper or outfield players, as CHANGE_TYPE says; a tap
 * returns the kit's index with the same CHANGE_TYPE.
 */
public class EditKitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.kit_indicator_dialog);
        // With no CHANGE_TYPE extra the screen acts for outfield players; the value is final so
        // the click listener can read it.
        final int changeType = getIntent().getIntExtra(Constants.CHANGE_TYPE, Constants.CHANGE_TYPE_OUTFIELD);
        ((TextView) findViewById(R.id.titleView)).setText(getString(changeType == Constants.CHANGE_TYPE_KEEPER
                ? R.string.select_keeper_indicator : R.string.select_outfield_indicator));

        GridView gridView = (GridView) findViewById(R.id.kitIndicatorGridView);
        // Grid positions follow the array order, so the returned position indexes
        // Constants.kit_shirt_indicators.
        gridView.setAdapter(new ImageAdapter(this, R.layout.kit_grid_item, Constants.kit_shirt_indicators));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(Constants.POSITION, position);
                // Echoing the change type back means the result alone says whether the keeper or
                // the outfield kit was picked.
                intent.putExtra(Constants.CHANGE_TYPE, changeType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
