/*
 * Shows every image of Constants.backgrounds as a grid cell and finishes at the first tap, handing
 * the tapped cell's index back under Constants.BACKGROUND with RESULT_OK.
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
 * A grid of the pitch backgrounds of DrawActivity; a tap returns the background's index.
 */
public class EditBackgroundActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The kit grid layout is shared with EditKitActivity; only its title text changes here.
        setContentView(R.layout.kit_indicator_dialog);
        ((TextView) findViewById(R.id.titleView)).setText("Select Background");

        GridView gridView = (GridView) findViewById(R.id.kitIndicatorGridView);
        gridView.setAdapter(new ImageAdapter(this, R.layout.kit_grid_item, Constants.backgrounds));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position equals the index in Constants.backgrounds, since the adapter holds
                // that array in order; for example the third cell sends 2.
                intent.putExtra(Constants.BACKGROUND, position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
