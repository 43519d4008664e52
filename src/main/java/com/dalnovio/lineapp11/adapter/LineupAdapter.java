/*
 * Shows each saved lineup as a list row and lets the user delete it from that row. getView builds
 * a fresh row for each position and fills it with the team name, a comma-separated list of the
 * non-empty player names and the modified date. The delete icon removes the record through the DAO
 * and from the backing list. When that list becomes empty, it either finishes the hosting Activity
 * with RESULT_CANCELED or dismisses the dialog given through setLineupDialog. The context must be
 * an Activity, because it is cast to one for inflating and finishing.
 */
package com.dalnovio.lineapp11.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovio.lineapp11.R;
import com.dalnovio.lineapp11.db.dao.LineupDMDAO;
import com.dalnovio.lineapp11.db.dao.impl.LineupDMDAOImpl;
import com.dalnovio.lineapp11.db.model.LineupDM;
import com.dalnovio.lineapp11.db.model.ModelDM;
import com.dalnovio.lineapp11.util.StringUtils;

import java.util.List;

public class LineupAdapter extends ArrayAdapter<ModelDM> {

    private Context context;
    private Dialog dialog;

    private List<ModelDM> data = null;
    /**
     * One DAO instance serves the delete action of every row.
     */
    private LineupDMDAO dao = new LineupDMDAOImpl();
    private int layoutResourceId;

    public LineupAdapter(Context context, int layoutResourceId, List<ModelDM> data) {
        super(context, layoutResourceId, data);
        this.data = data;
        this.layoutResourceId = layoutResourceId;
        this.context = context;
    }

    /**
     * When a dialog is set, emptying the list dismisses that dialog instead of finishing the
     * Activity.
     */
    public void setLineupDialog(Dialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every item must be a LineupDM, or this cast throws ClassCastException.
        final LineupDM lineup = (LineupDM) this.getItem(position);

        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        // convertView is not reused, so each call inflates a new row.
        View row = inflater.inflate(layoutResourceId, parent, false);

        TextView nameTV = (TextView)row.findViewById(R.id.nameTV);
        TextView teamTV = (TextView)row.findViewById(R.id.teamTV);
        TextView modifiedTV = (TextView)row.findViewById(R.id.modifiedTV);
        ImageView deleteIV = (ImageView)row.findViewById(R.id.deleteIV);

        deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The record is deleted from the database first and then removed from data, which
                // is the same list handed to the ArrayAdapter constructor, so the visible rows
                // shrink with it.
                dao.delete(lineup.id);

                data.remove(lineup);

                if(data.isEmpty()){

                    // With no dialog set, the adapter is assumed to run directly inside the
                    // Activity, which is closed as cancelled.
                    if(dialog == null) {

                        ((Activity)context).setResult(Activity.RESULT_CANCELED);
                        ((Activity)context).finish();
                    }
                    else{


                        dialog.dismiss();

                    }

                }

                else{
                    //notify change
                    notifyDataSetChanged();
                }
            }
        });

        nameTV.setText(lineup.teamName);

        // playerNames stores the names joined by "__,__".
        String[] players = StringUtils.convertStringToArray(lineup.playerNames, "__,__", 0);

        StringBuilder sb = new StringBuilder();

        // Empty slots are skipped and separators are added only between names, so ["Ann", "",
        // "Bo"] becomes "Ann, Bo".
        for(String s:players) {

            if(s.length() > 0){
                if (sb.length() > 0) {
                    sb.append(",");
                    sb.append(" ");
                }
                sb.append(s);
            }
        }

        // The players line is hidden when every name slot is empty.
        if(sb.length() > 0) {
            teamTV.setVisibility(View.VISIBLE);
            teamTV.setText(sb.toString());
        }
        else{
            teamTV.setVisibility(View.GONE);
        }

        modifiedTV.setText("modified: " + lineup.getLastModifiedDate());

        return row;
    }
}
