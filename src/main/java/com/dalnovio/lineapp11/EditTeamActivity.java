/*
 * Lets the user edit a team name: the TEAM_NAME extra fills a text field, and the button returns
 * the edited text under the same key with RESULT_OK.
 */
package com.dalnovio.lineapp11;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public class EditTeamActivity extends Activity {
    private EditText teamNameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_team);
        teamNameET = (EditText) findViewById(R.id.teamNameET);
        teamNameET.setText(getIntent().getStringExtra("TEAM_NAME"));
    }

    public void buttonClick(View v) {
        // Surrounding spaces are dropped, so "  Lions " comes back as "Lions", and a blank field
        // returns an empty string.
        String teamName = teamNameET.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("TEAM_NAME", teamName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
