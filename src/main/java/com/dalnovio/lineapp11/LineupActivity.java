/*
 * Reads the lineups stored under DrawActivity.DRAW_THEME once, while the screen is created, and
 * shows them through LineupAdapter. A tap then finishes with RESULT_OK and the row's id.
 */
package com.dalnovio.lineapp11;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.lineapp11.adapter.LineupAdapter;
import com.dalnovio.lineapp11.db.dao.impl.LineupDMDAOImpl;
import com.dalnovio.lineapp11.db.model.ModelDM;

/**
 * Lists the lineups saved from DrawActivity; a tap returns the lineup's "id". Deleting the last
 * one ends the screen with RESULT_CANCELED, as LineupAdapter does with no dialog.
 */
public class LineupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.list_dialog);
        ((TextView) findViewById(R.id.titleView)).setText(getString(R.string.select_lineup));

        ListView listView = (ListView) findViewById(R.id.listView);
        // The query runs on the main thread during onCreate and filters by the "theme" key, so
        // lineups saved under another theme never appear here.
        listView.setAdapter(new LineupAdapter(this, R.layout.lineup_list_item,
                new LineupDMDAOImpl().readForeignKey("theme", DrawActivity.DRAW_THEME)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // getItemAtPosition returns LineupAdapter's item, which must be a ModelDM for this
                // cast; its id field is what goes back under the "id" key.
                intent.putExtra("id", ((ModelDM) parent.getItemAtPosition(position)).id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
