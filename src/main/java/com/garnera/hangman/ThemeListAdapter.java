/*
 * Binds the list of themes to rows. Each row shows a shortened name, a coloured percent badge, an
 * arrow, and a level container that opens and closes. Four parallel lists give each position its
 * name, percent, theme id and expanded state. expandedStates is the caller's list, and row clicks
 * change it in place so the state survives when rows are rebound. Sizing, fonts, sounds, the badge
 * colour and database access come from the hosting BaseGameActivity, so the activity must be one
 * of those with its storage started.
 */
package com.garnera.hangman;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.constants.GameConstants;
import com.garnera.share.RoomView;

import java.util.ArrayList;

/**
 * Parallel lists below must be the same length and in the same order, since getView indexes all of
 * them by position.
 */
public class ThemeListAdapter extends BaseAdapter { 	 	
    Activity activity = null;
	Context context = null;
    
    ArrayList<String> themeNames = new ArrayList<String>();
    ArrayList<Integer> percents = new ArrayList<Integer>();    
    ArrayList<Integer> themeIds = new ArrayList<Integer>();
    
    /**
     * Entry 0 means collapsed and 1 means expanded; getView and the click listener handle only
     * these two values.
     */
    ArrayList<Integer> expandedStates = new ArrayList<Integer>();
    
    BaseGameActivity baseActivity = null;
    /**
     * Static, so the inflater from the most recently built adapter is shared by all instances.
     */
    private static LayoutInflater inflater=null; 

    public Resources resources;    
    
    public static boolean needsRefresh = false;

    /**
     * Lists are kept by reference, not copied, so changes made by the caller or by clicks are seen
     * on the next bind.
     */
    public ThemeListAdapter(Activity activity, Context context, ArrayList<String> names,ArrayList<Integer> percents, Resources res, ArrayList<Integer> themeIds, ArrayList<Integer> expandedStates) { 
    	this.activity = activity;  	    
        this.context = context;
        themeNames = names;
        this.percents = percents;        
        
        // The cast fails unless the activity passed in is a BaseGameActivity.
        baseActivity = (BaseGameActivity) activity;
        this.resources = res;        
        this.themeIds = themeIds;
        
        this.expandedStates = expandedStates;        
        
        inflater = (LayoutInflater)activity. getSystemService(Context.LAYOUT_INFLATER_SERVICE);         
    } 
        
    /**
     * An empty theme list still reports one row; getView then returns the inflated row without
     * binding any theme data.
     */
    @Override
    public int getCount() { 
    	if(this.themeNames.size()>0) {
    		return this.themeNames.size();
    	}else {
    		return 1;
    	}
    } 

    @Override
    public Object getItem(int position) { 
    	return themeNames.get(position);
    } 

    @Override
    public long getItemId(int position) { 
    	return position;
    } 
    
    /**
     * Shared across all binds and click listeners, so each use sets it from themeIds just before
     * reading it.
     */
    private int currentId = 0;
    
    public static class ViewHolder{ 
        public RelativeLayout mainLayout;
        public RelativeLayout themeNameLayout;
        public TextView title;
        public ImageView arrow;        
        
        private TextView percentageText = null;
        private RelativeLayout imageLayout = null;	
        private RelativeLayout levelLayout = null;
    } 

    /**
     * Recycles rows through ViewHolder, then sets every styled property on each bind so no
     * recycled row keeps state from another position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) { 
        View vi = convertView; 
        final ViewHolder holder;         
        
        // A new row is inflated once and its child views looked up once; the holder stored in the
        // tag saves repeating findViewById.
        if(convertView==null) {         
            vi = inflater.inflate(R.layout.puzzle_room, parent, false); 
            holder = new ViewHolder(); 
            
            holder.mainLayout = (RelativeLayout) vi.findViewById(R.id.rlmain);
            holder.themeNameLayout = (RelativeLayout) vi.findViewById(R.id.rlThemeName); 
            holder.title=(TextView)vi.findViewById(R.id.themeName);
            holder.arrow=(ImageView)vi.findViewById(R.id.ivArrow);
            holder.imageLayout = (RelativeLayout) vi.findViewById(R.id.rlImage);
            holder.percentageText = (TextView) vi.findViewById(R.id.playedGamePercentage);
            holder.levelLayout = (RelativeLayout) vi.findViewById(R.id.rlLevelContainer);
            
            vi.setTag( holder );             
        } else {
            holder=(ViewHolder)vi.getTag();
        }         
                
        if(this.themeNames.size()>0) {
        	// Layout params for the title and the percentage image
            final RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Fresh LayoutParams objects per bind, captured by this row's click listener so it can
            // change margins later.
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textParams.setMargins(baseActivity.scaleWidth(10), 0, baseActivity.scaleWidth(15), 0);
            
            final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Places the percent badge just left of the arrow.
            imageParams.addRule(RelativeLayout.LEFT_OF, holder.arrow.getId());
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            // Check whether to show the puzzles layout for the Theme
            int expandedState = expandedStates.get(position);
            currentId = themeIds.get(position);
        	// Tags the header with the theme id, e.g. "t-7" for id 7.
        	holder.themeNameLayout.setTag("t-"+currentId);
            
            // Set the theme name
            final String name = themeNames.get(position);            
            // Names longer than 26 characters are cut to their first 26 plus "...", so a
            // 30-character name shows 29 characters.
            if (name.length()>26) {
            	holder.title.setText(name.substring(0, 26)+"...");
            } else {
            	holder.title.setText(name);
            }
            // Header height is scaled from width, like the other row sizes, so proportions follow
            // screen width.
            holder.themeNameLayout.getLayoutParams().height = baseActivity.scaleWidth(23);
            
            holder.title.setLayoutParams(textParams);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,baseActivity.scaleTextSize(12));
            // Fonts may not be loaded yet; the default typeface is kept then.
            if (baseActivity.appStorage.getFonts()!=null) holder.title.setTypeface(baseActivity.appStorage.getFonts().roundedFont);
            
            final RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            arrowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                  
            // Set the percentages
            int percentage = percents.get(position);
            holder.percentageText.setText(""+percentage);
            
            // Set the percentage background
            baseActivity.setPercentBackground(percentage,holder.imageLayout);
            
            // Set the percentage text style
            holder.percentageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,baseActivity.scaleTextSize(8));            
            // Overwrites the text set above, adding the percent sign.
            holder.percentageText.setText(String.valueOf(percentage)+"%");
            holder.percentageText.setTextColor(Color.rgb(225,225,225));
            if (baseActivity.appStorage.getFonts()!=null) holder.percentageText.setTypeface(baseActivity.appStorage.getFonts().roundedFont);
                       
            // Check whether the theme is expanded or not
            if(expandedState==0) {
            	// Collapsed style: lighter title, right-pointing arrow 9x14 scaled units, badge 15
            	// units from the arrow, levels hidden.
            	holder.title.setTextColor(Color.rgb(119,119,119));
            	
            	// Set the arrow icon and margins
            	holder.arrow.setBackgroundResource(R.drawable.arrow_right);
            	arrowParams.setMargins(0, baseActivity.scaleWidth(0), baseActivity.scaleWidth(15), 0);
            	holder.arrow.setLayoutParams(arrowParams);
            	holder.arrow.getLayoutParams().width = baseActivity.scaleWidth(9);
            	holder.arrow.getLayoutParams().height = baseActivity.scaleWidth(14);
            	
            	// Set the percentage icon and margins
            	imageParams.setMargins(0, 0, baseActivity.scaleWidth(15), 0);
            	holder.imageLayout.setLayoutParams(imageParams);
            	
            	holder.levelLayout.setVisibility(View.GONE);
            } else if(expandedState==1) {
            	// Expanded rows build their level view again on every bind.
            	currentId = themeIds.get(position);            	
            	RoomView roomView = new RoomView(baseActivity,currentId);
            	// A rebound or recycled row drops the levels it showed before.
            	holder.levelLayout.removeAllViews();
            	holder.levelLayout.addView(roomView.createView());            	
            	
            	holder.title.setTextColor(Color.rgb(68,68,68));
            	
            	// Set the arrow icon and margins
            	holder.arrow.setBackgroundResource(R.drawable.arrow_down);            	
            	arrowParams.setMargins(0, baseActivity.scaleWidth(0), baseActivity.scaleWidth(15), 0);
            	holder.arrow.setLayoutParams(arrowParams);
            	// Expanded arrow points down, so its width and height swap to 14x9, and the badge
            	// margin drops to 10.
            	holder.arrow.getLayoutParams().width = baseActivity.scaleWidth(14);
            	holder.arrow.getLayoutParams().height = baseActivity.scaleWidth(9);            	
                
            	// Set the percentage icon and margins
            	imageParams.setMargins(0, 0, baseActivity.scaleWidth(10), 0);
            	holder.imageLayout.setLayoutParams(imageParams);
                        
                holder.levelLayout.setVisibility(View.VISIBLE);
            }
            
            // Scale the layout widths and heights
            holder.imageLayout.getLayoutParams().width = baseActivity.scaleWidth(28);
        	// Badge size is set after the branch because both branches replace its layout params.
        	holder.imageLayout.getLayoutParams().height = baseActivity.scaleWidth(13);
        	
            // A new listener each bind captures this position and holder, so it replaces any
            // listener left by a recycled row.
            holder.themeNameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Check whether the theme is shown or not
					int expandedState = expandedStates.get(position);
					// The click sound plays before the state is toggled, in both directions.
					baseActivity.gameSettings.playSound(GameConstants.clickSound);
					
					// Reads the stored state rather than the bind-time value, so repeated clicks
					// alternate correctly.
					if(expandedState==1) {
						// Hide the levels and set the expanded state
						holder.levelLayout.setVisibility(View.GONE);
						
						holder.title.setTextColor(Color.rgb(119,119,119));
						
						// Set the arrow icon and margins
		            	holder.arrow.setBackgroundResource(R.drawable.arrow_right);
		            	arrowParams.setMargins(0, baseActivity.scaleWidth(0), baseActivity.scaleWidth(15), 0);
		            	holder.arrow.setLayoutParams(arrowParams);
		            	holder.arrow.getLayoutParams().width = baseActivity.scaleWidth(9);
		            	holder.arrow.getLayoutParams().height = baseActivity.scaleWidth(14);
		            	
		            	// Set the percentage icon and margins
		            	imageParams.setMargins(0, 0, baseActivity.scaleWidth(15), 0);
		            	holder.imageLayout.setLayoutParams(imageParams);
		            	
		            	// remove(int) drops the entry at position, and add puts the new state back
		            	// at the same index; list size and order stay the same.
		            	expandedStates.remove(position);
						expandedStates.add(position, 0);
					} else {						
		            	// Show the levels
						currentId = themeIds.get(position);
						
						// Expanding first stores progress through the theme found by currentId.
						// getThemes() must hold an entry for currentId.
						baseActivity.appStorage.getDatabase().loadLevels(baseActivity.appStorage.getThemes().get(currentId).themeId, currentId);
						
						// Built after loadLevels so the new view reflects the progress just
						// stored.
						RoomView roomView = new RoomView(baseActivity,currentId);
						// Collapsing only hid the levels, so the old ones go before the new ones are added.
						holder.levelLayout.removeAllViews();
						holder.levelLayout.addView(roomView.createView());						
						holder.levelLayout.setVisibility(View.VISIBLE);
						
						holder.title.setTextColor(Color.rgb(68,68,68));
	            		
	            		// Set the arrow icon and margins
						holder.arrow.setBackgroundResource(R.drawable.arrow_down);
						arrowParams.setMargins(0, baseActivity.scaleWidth(0), baseActivity.scaleWidth(15), 0);
		            	holder.arrow.getLayoutParams().width = baseActivity.scaleWidth(14);
		            	holder.arrow.getLayoutParams().height = baseActivity.scaleWidth(9);		            	
		                
		            	// Set the percentage icon and margins		            	
		            	imageParams.setMargins(0, 0, baseActivity.scaleWidth(10), 0);
		            	holder.imageLayout.setLayoutParams(imageParams);
	            		
	            		// The row is marked expanded so later binds rebuild its level view.
	            		expandedStates.remove(position);
						expandedStates.add(position, 1);
					}
					
					// Set the width and height for the percentage image again.
					holder.imageLayout.getLayoutParams().width = baseActivity.scaleWidth(28);
                	// Restores the badge size, since setLayoutParams above installed params sized
                	// to wrap content.
                	holder.imageLayout.getLayoutParams().height = baseActivity.scaleWidth(13);
				}
            });
        }
        
        return vi; 
    } 
}
