/*
 * Renders Player rows in one of two styles, chosen by whether the context is a
 * DrawButtonsActivity. In that case it shows a nationality flag loaded through Picasso. Otherwise
 * it shows a shirt badge whose background is chosen for goalkeepers or outfield players. Each row
 * also shows a category header when its position differs from the previous item's position, so the
 * list is expected to arrive grouped by position.
 */
package com.dalnovio.lineapp11.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovio.lineapp11.DrawButtonsActivity;
import com.dalnovio.lineapp11.R;
import com.dalnovio.lineapp11.model.Player;
import com.dalnovio.lineapp11.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlayerListAdapter extends ArrayAdapter<Player>{



    public static final String TAG = PlayerListAdapter.class.getSimpleName();

    Context context;

    public PlayerListAdapter(Context context, int resource, Player[] objects) {
        super(context, resource, objects);
        this.context = context;
    }

    public PlayerListAdapter(Context context, int resource, List<Player> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored.
        View row = inflater.inflate(R.layout.player_list_item,null, false);

        TextView shirtTV = (TextView)row.findViewById(R.id.shirtTV);
        TextView nameTV = (TextView)row.findViewById(R.id.nameTV);
        TextView positionTV = (TextView)row.findViewById(R.id.positionTV);
        TextView squadNoTV = (TextView)row.findViewById(R.id.squadNoTV);
        ImageView shirtIV = (ImageView)row.findViewById(R.id.shirtIV);

        Player p = super.getItem(position);

        // The flag mode is used only when the adapter is hosted by DrawButtonsActivity.
        if (this.context instanceof DrawButtonsActivity){

            // hide player shirt indicator
            shirtTV.setVisibility(View.GONE);

            // player list is launched by DrawButtonsActivity. Hence we have to display the flag.
            final Resources res = context.getResources();

            float wDp = 42f;

            final float scale = res.getDisplayMetrics().density;

            // Converts the 42dp flag size to pixels, for example 42 × 2.0 density rounds to 84, so
            // the image is resized to 84×84.
            int wPx = Math.round(wDp * scale);

            // The nationality is lowercased to build the flag URL, so getNationality must not
            // return null.
            String flagUrl = "http://flags.example/api/flag/"
                    + p.getNationality().toLowerCase();

            // The blank drawable is shown both while loading and if the download fails.
            Picasso.with(context)
                    .load(flagUrl)
                    .resize(wPx, wPx)
                    .placeholder(R.drawable.blank)
                    .error(R.drawable.blank)
                    .into(shirtIV);
        }

        else{

            // hide player flag
            shirtIV.setVisibility(View.GONE);

            // Any position starting with "G" counts as a goalkeeper.
            if(p.getPosition().startsWith("G")){
                shirtTV.setBackgroundResource(Constants.keeperIndicator);
            }
            else{
                shirtTV.setBackgroundResource(Constants.outfieldIndicator);
            }
        }

        squadNoTV.setText(p.getSquadNo());
        nameTV.setText(p.getName());
        positionTV.setText(p.getPosition());

        // A header appears only on the first row of each run of equal positions, so "Defender"
        // rows after another "Defender" hide it.
        if(position > 0 && super.getItem(position-1).getPosition().equals(p.getPosition())){
            row.findViewById(R.id.separatorView).setVisibility(View.GONE);
        }

        else {

            TextView categoryTV = (TextView) row.findViewById(R.id.separatorView);
            categoryTV.setVisibility(View.VISIBLE);
            // For example, the position "Defender" gives the header "DEFENDERS".
            categoryTV.setText((p.getPosition() + "s").toUpperCase());

        }

        return row;
    }
}
