/*
 * Shows the name and number it was started with in two fields and finishes with RESULT_OK either
 * way; a result that carries data means Done, and one without data means pick.
 */
package com.dalnovio.lineapp11;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalnovio.lineapp11.util.Constants;

/**
 * Names a player or sub of DrawActivity. Done returns the trimmed name and number; the pick button
 * returns RESULT_OK with no data, which asks DrawActivity to pick the player from the squad.
 */
public class EditPlayerActivity extends Activity {
    private EditText playerNameET;
    private EditText playerSquadNoET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player_edit_dialog);
        playerNameET = (EditText) findViewById(R.id.playerNameET);
        playerSquadNoET = (EditText) findViewById(R.id.playerSquadNoET);
        // An absent extra yields null, which TextView shows as empty text, so a player with no
        // name opens with blank fields.
        playerNameET.setText(getIntent().getStringExtra(Constants.PLAYER_NAME));
        playerSquadNoET.setText(getIntent().getStringExtra(Constants.PLAYER_NO));

        findViewById(R.id.doneBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Both values are trimmed, so "  Kane " and " 9 " come back as "Kane" and "9"; a
                // blank entry comes back as an empty string.
                intent.putExtra(Constants.PLAYER_NAME, playerNameET.getText().toString().trim());
                intent.putExtra(Constants.PLAYER_NO, playerSquadNoET.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.pickPlayerBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent is set, so the result data is null; that absence is the only thing
                // that separates this reply from Done.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
