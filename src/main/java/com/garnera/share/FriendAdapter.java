/*
 * Shows friends as list rows, each with a shortened name, an avatar loaded by Glide and up to four
 * stat cells. The constructor works out every size and layout param once from the activity's scale
 * helpers, and all rows share them. getView inflates a row only when no recycled view is passed in
 * and caches its child views in a ViewHolder tag. On every call it rebinds the name, stats and
 * avatar for the position. getFriend and getItem read straight from the Vector the caller passed
 * in.
 */
package com.garnera.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garnera.constants.GameConstants;
import com.garnera.data.FriendEntry;
import com.garnera.data.PlayerStats;
import com.garnera.hangman.BaseGameActivity;
import com.garnera.hangman.R;

import java.util.Vector;

public class FriendAdapter extends ArrayAdapter
{
    private BaseGameActivity					activity				= null;
    private Activity							parentActivity			= null;

    private FriendEntry							user					= null;

    private PlayerStats							userStats				= null;

    private int									nameHeight				= 0;

    private float								textSize				= 0;
    private float								headerTextSize			= 0;

    private LinearLayout.LayoutParams			statParams				= null;
    private RelativeLayout.LayoutParams			bodyParams				= null;
    private RelativeLayout.LayoutParams			statContainerParams		= null;
    /**
     * These point at the views of the most recently inflated row only; each row's views are
     * reached through its ViewHolder.
     */
    private RelativeLayout						statContainer			= null;
    private RelativeLayout						nameContainer			= null;
    private RelativeLayout						bodyContainer			= null;

    private int									padding					= 0;

    /**
     * Scratch value that getView writes, along with userStats, statCell and statView; none of them
     * carries meaning from one call to the next.
     */
    private String								displayName				= null;

    private TextView							statView				= null;
    private LinearLayout						statCell				= null;
    private int nameWidth;

    
    
    /**
     * Holds the three views that change per position so recycled rows skip findViewById; it is
     * stored as the row's tag.
     */
    private static class ViewHolder
    {
        public TextView		nameView;
        public ImageView	avatarView;
        public LinearLayout	statsView;
    }
    /**
     * The field holds the caller's own Vector instance.
     */
    Vector<FriendEntry> friends;
    /**
     * Routed through getFriend, so it returns the FriendEntry at that position; a position out of
     * range throws from Vector.get.
     */
    @Override
    public Object getItem(int position)
    {
        return getFriend( position);
    }
    
    
    
    public FriendAdapter(BaseGameActivity actLocal, int textViewResourceId, Vector<FriendEntry> objects)
    {
        super(actLocal, textViewResourceId, objects);
        activity = actLocal;
        parentActivity = (Activity) getContext();
        friends=objects;
        padding = activity.scaleWidth(5);
        bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.scaleHeight(60));
        nameWidth = activity.scaleWidth(50);
        // The stats area takes the width left after the name column and padding on both sides, and
        // is shifted right by the name column plus one padding. Example: screenWidth 1080,
        // nameWidth 100 and padding 10 give a width of 960 and a left margin of 110.
        statContainerParams = new RelativeLayout.LayoutParams((GameConstants.screenWidth - nameWidth) - (padding * 2), ViewGroup.LayoutParams.MATCH_PARENT);
        statContainerParams.setMargins(nameWidth + padding, 0, 0, 0);
        // Every stat cell in every row uses GameConstants.columnWidth for its width.
        statParams = new LinearLayout.LayoutParams(GameConstants.columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        nameHeight = activity.scaleHeight(12);
        textSize = activity.scaleTextSize(10);
        headerTextSize = activity.scaleTextSize(16);

    }

    public FriendEntry getFriend(int position)
    {
        return friends.get(position);
    }

    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // Sizing, fonts and params are set only on newly inflated rows; recycled rows already
        // carry them.
        if (convertView == null)
        {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.friendelement, null);

            holder = new ViewHolder();

            bodyContainer = (RelativeLayout) convertView.findViewById(R.id.rlBody);
            bodyContainer.setLayoutParams(bodyParams);
            bodyContainer.setPadding(padding, padding, padding, padding);

            nameContainer = (RelativeLayout) convertView.findViewById(R.id.rlName);

            nameContainer.getLayoutParams().width = nameWidth;
            nameContainer.getLayoutParams().height = nameHeight;

            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.nameView.setTypeface(activity.appStorage.getFonts().regularFont);

            statContainer = (RelativeLayout) convertView.findViewById(R.id.rlStat);
            statContainer.setLayoutParams(statContainerParams);

            View v = convertView.findViewById(R.id.vView);
            // The separator view is forced to exactly one pixel tall, whatever the scaling.
            v.getLayoutParams().height = 1;

            holder.avatarView = (ImageView) convertView.findViewById(R.id.ivFacebookImageContainer);
            holder.avatarView.getLayoutParams().width = nameWidth;
            holder.avatarView.getLayoutParams().height = nameWidth;

            holder.statsView = (LinearLayout) convertView.findViewById(R.id.llStat);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // bind data to the view elements
        displayName = getFriend(position).getName();
        // Names longer than seven characters are cut to seven and then trimmed; for example "Jo
        // Ann Smith" becomes "Jo Ann " and then "Jo Ann".
        displayName = (displayName.length() > 7 ? displayName.substring(0, 7) : displayName).trim();
        holder.nameView.setText(displayName);

        // A recycled row still holds the stat cells of its previous position, so they are cleared
        // before new ones are added.
        holder.statsView.removeAllViews();

        // Stats are shown for friends with an entry in the stats map, and the logged-in user is
        // let through as well; the null check below then skips any row whose lookup finds nothing.
        if (activity.appStorage.getPlayerStats().containsKey(friends.get(position).getId()) || activity.gameSettings.getUserId().equalsIgnoreCase(friends.get(position).getId()))
        {
            userStats = activity.appStorage.getPlayerStats().get(friends.get(position).getId());

            if (userStats != null)
            {
                // Four cells in a fixed order, first stat to fourth. Each is a centered
                // LinearLayout wrapping one dark grey TextView, and a null stat shows "0".
                for (int i = 0; i < 4; i++)
                {
                    statCell = new LinearLayout(activity);
                    statCell.setGravity(Gravity.CENTER);
                    statCell.setLayoutParams(statParams);

                    statView = new TextView(activity);

                    switch (i)
                    {
                        case 0:
                        {
                            statView.setText(userStats.firstStat != null ? userStats.firstStat : "0");
                            break;
                        }
                        case 1:
                        {
                            statView.setText(userStats.secondStat != null ? userStats.secondStat : "0");
                            break;
                        }
                        case 2:
                        {
                            statView.setText(userStats.thirdStat != null ? userStats.thirdStat : "0");
                            break;
                        }
                        case 3:
                        {
                            statView.setText(userStats.fourthStat != null ? userStats.fourthStat : "0");
                            break;
                        }
                    }

                    statView.setTextColor(Color.rgb(68, 68, 68));
                    statView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    statView.setTypeface(activity.appStorage.getFonts().regularFont);
                    statCell.addView(statView);

                    holder.statsView.addView(statCell);
                }
            }
        }

        // The avatar is requested on every bind, so a recycled ImageView is pointed at the current
        // position's picture.
        Glide.with(activity).load(friends.get(position).getPictureUrl()).into(holder.avatarView);

        return convertView;
    }
}
