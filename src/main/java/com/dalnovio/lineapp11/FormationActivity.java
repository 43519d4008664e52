/*
 * Lists every name in Formation.formations and finishes at the first tap with RESULT_OK, returning
 * both the tapped name and its position.
 */
package com.dalnovio.lineapp11;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.lineapp11.tactic.Formation;
import com.dalnovio.lineapp11.util.Constants;

/**
 * Lists the formations of DrawActivity; a tap returns the formation's name and its index.
 */
public class FormationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.list_dialog);
        ((TextView) findViewById(R.id.titleView)).setText(getString(R.string.select_formation));

        ListView listView = (ListView) findViewById(R.id.listView);
        // ArrayAdapter shows each String through toString, one row per formation, in array order.
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.dialog_list_item, Formation.formations));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The adapter's item at a position is the same String as Formation.formations at
                // that index, so the cast holds.
                intent.putExtra(Constants.FORMATION, (String) parent.getItemAtPosition(position));
                // The index goes back too; tapping the tenth row sends 9, the index
                // DrawActivityTest passes to Formation.getFormation.
                intent.putExtra(Constants.POSITION, position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
