/*
 * Builds the view for one room: four level tiles side by side, each with an icon above a row of
 * five progress dots. createView inflates the layout and works out spacing so the four tiles and
 * five gaps fill the screen width. It sizes every tile with shared layout params and wires each
 * icon's click to check that level's lock state in app storage. It then calls renderLevel to pick
 * each icon image and fill its dots. roomIndex picks the theme in storage and is passed back to
 * the activity when an unlocked level is tapped.
 */
package com.garnera.share;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnera.constants.GameConstants;
import com.garnera.hangman.BaseGameActivity;
import com.garnera.hangman.R;

public class RoomView
{
    private BaseGameActivity		activity		= null;
    private int						roomIndex		= 0;
    /**
     * Replaced on every createView call; each call returns a newly inflated view.
     */
    private View					rootView		= null;
    /**
     * Must be set before renderLevel runs, since every dot it creates uses these params.
     */
    private LinearLayout.LayoutParams dotParams = null;

    public RoomView(BaseGameActivity act, int index)
    {
        activity = act;
        roomIndex = index;
    }

    public View createView()
    {
        rootView = View.inflate(activity, R.layout.child_room, null);
                
         int levelWidth = activity.scaleWidth(58);
         int levelHeight = activity.scaleWidth(64);

        // The leftover width is split into five equal gaps, one before each tile plus one
        // trailing. Example: screenWidth 1080 and levelWidth 116 leave 1080 - 464 = 616, so
        // levelSpacing is 123 after integer division.
        int levelSpacing = (GameConstants.screenWidth - (levelWidth * 4)) / 5;
        
        int dotSpacing = activity.scaleHeight(5);

        int dotHeight = activity.scaleHeight(2);

        // Five dots share the tile width minus 8 pixels. With levelWidth 116 each dot is 108 / 5 =
        // 21 wide, and with a 2-pixel right margin the row takes 115.
        int dotWidth = (levelWidth - 8) / 5;
        
        ImageView quickImage, easyImage, toughImage, champImage;
        LinearLayout level1Layout, level2Layout, level3Layout, level4Layout;
        LinearLayout level1Puzzle, level2Puzzle, level3Puzzle, level4Puzzle;

        LinearLayout llContainer = (LinearLayout)rootView.findViewById(R.id.llChildRoomContainer); 
    
        // The trailing gap is applied as right padding; top and bottom each get a quarter of a
        // gap.
        llContainer.setPadding(0, levelSpacing/4, levelSpacing, levelSpacing/4);
        
        
        // Tile height covers the icon plus the dot row and its top margin; all four tiles share
        // this one params object.
        LinearLayout.LayoutParams levelParams =  new LinearLayout.LayoutParams(levelWidth, levelHeight + dotSpacing + dotHeight);
        
        levelParams.setMargins(levelSpacing, 0, 0, 0);

        level1Layout = (LinearLayout) rootView.findViewById(R.id.llLevel1Container);
        level1Layout.setLayoutParams(levelParams);

        // level icon
        LinearLayout.LayoutParams levelIconParams = new LinearLayout.LayoutParams(levelWidth, levelHeight);

         quickImage = (ImageView) rootView.findViewById(R.id.ivQuick);
        quickImage.setLayoutParams(levelIconParams);
        quickImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                try
                {
                    // Lock state is read at click time, so a level unlocked after the view was
                    // built responds without a rebuild, and a tap on a locked level does nothing.
                    // Any lookup failure, such as a room index outside the theme list, is
                    // swallowed.
                    if (!activity.appStorage.getThemes().get(roomIndex).levels[0].locked)
                    {
                        activity.gameSettings.playSound(GameConstants.clickSound);
                        // The activity receives the room index and the level index, from 0 to 3.
                        activity.onValueChanged(roomIndex, 0);
                    }
                }
                catch (Exception e)
                {
                }
            }
        });

        
        
        level1Puzzle = (LinearLayout) rootView.findViewById(R.id.llLevel1Puzzle);

        dotParams =  new LinearLayout.LayoutParams(dotWidth, dotHeight);
        dotParams.setMargins(0, dotSpacing, 2, 0);

        renderLevel(level1Puzzle, roomIndex, 0, quickImage);

        //second Level

        level2Layout = (LinearLayout) rootView.findViewById(R.id.llLevel2Container);
        level2Layout.setLayoutParams(levelParams);

         easyImage = (ImageView) rootView.findViewById(R.id.ivEasy);
        easyImage.setLayoutParams(levelIconParams);
        easyImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!activity.appStorage.getThemes().get(roomIndex).levels[1].locked)
                    {
                        activity.gameSettings.playSound(GameConstants.clickSound);
                        activity.onValueChanged(roomIndex, 1);
                    }
                }
                catch (Exception e)
                {
                }
            }
        });
        level2Puzzle = (LinearLayout)rootView.findViewById(R.id.llLevel2Puzzle);
        renderLevel(level2Puzzle, roomIndex, 1, easyImage);

        //Third Level

        level3Layout = (LinearLayout)rootView.findViewById(R.id.llLevel3Container);
        level3Layout.setLayoutParams(levelParams);

         toughImage = (ImageView) rootView.findViewById(R.id.ivTough);
        toughImage.setLayoutParams(levelIconParams);
        toughImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!activity.appStorage.getThemes().get(roomIndex).levels[2].locked)
                    {
                        activity.gameSettings.playSound(GameConstants.clickSound);
                        activity.onValueChanged(roomIndex, 2);
                    }
                }
                catch (Exception e)
                {
                }
            }
        });
        level3Puzzle = (LinearLayout) rootView.findViewById(R.id.llLevel3Puzzle);
        renderLevel(level3Puzzle, roomIndex, 2, toughImage);

        //Fourth Level
        level4Layout = (LinearLayout) rootView.findViewById(R.id.llLevel4Container);
        level4Layout.setLayoutParams(levelParams);
         champImage = (ImageView)  rootView.findViewById(R.id.ivChanp);
        champImage.setLayoutParams(levelIconParams);
        champImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!activity.appStorage.getThemes().get(roomIndex).levels[3].locked)
                    {
                        activity.gameSettings.playSound(GameConstants.clickSound);
                        activity.onValueChanged(roomIndex, 3);
                    }
                }
                catch (Exception e)
                {
                }
            }
        });

        level4Puzzle = (LinearLayout)rootView.findViewById(R.id.llLevel4Puzzle);
        renderLevel(level4Puzzle, roomIndex, 3, champImage);

        return rootView;
    }

    private void renderLevel(LinearLayout dotRow, int roomId, int levelId, ImageView levelImage)
    {
        try
        {
            boolean unlocked = true;

            // A locked level gets the lock image and skips scoring, so filledDots stays 0 and all
            // five dots are light.
            if (activity.appStorage.getThemes().get(roomId).levels[levelId].locked)
            {
                levelImage.setImageResource(R.drawable.lock);
                unlocked = false;
            }

            int score = 0;

            int solvedCount = 0;

            int filledDots = 0;

            if (unlocked)
            {
                // Score and solved count are summed over the first 60 puzzles. If the level has
                // fewer, the array access throws, the catch ends the method and no dots are added.
                for (int i = 0; i < 60; i++)
                {
                    score += activity.appStorage.getThemes().get(roomId).levels[levelId].puzzles[i].score;

                    if (activity.appStorage.getThemes().get(roomId).levels[levelId].puzzles[i].solved)
                    {
                        solvedCount++;
                    }
                }

                // Star bands: below 150000 is zero stars, 150000 to 279999 one, 280000 to 359999
                // two, and 360000 and above three. For example, a total of 300000 picks the
                // two-star image.
                if (score >= 150000 && score < 280000)
                {
                    levelImage.setImageResource(R.drawable.level_one_star_top);
                }
                else if (score >= 280000 && score < 360000)
                {
                    levelImage.setImageResource(R.drawable.level_two_star_top);
                }
                else if (score >= 360000)
                {
                    levelImage.setImageResource(R.drawable.level_three_star_top);
                }
                else
                {
                    levelImage.setImageResource(R.drawable.level_zero_star_top);
                }

                // One dot for each 12 solved puzzles, up to five: under 12 gives none, 30 gives 2,
                // 59 gives 4 and 60 gives 5.
                if (solvedCount >= 12 && solvedCount < 24)
                {
                    filledDots = 1;
                }
                else if (solvedCount >= 24 && solvedCount < 36)
                {
                    filledDots = 2;
                }
                else if (solvedCount >= 36 && solvedCount < 48)
                {
                    filledDots = 3;
                }
                else if (solvedCount >= 48 && solvedCount < 60)
                {
                    filledDots = 4;
                }
                else if (solvedCount >= 60)
                {
                    filledDots = 5;
                }
            }

            // Dots are added only after scoring, so an earlier exception leaves the row empty; the
            // first filledDots dots are dark grey and the rest light grey.
            for (int i = 0; i < 5; i++)
            {
                LinearLayout dot = new LinearLayout(activity);

                dot.setLayoutParams(dotParams);

                if (i < filledDots)
                {
                    dot.setBackgroundColor(Color.rgb(0x88, 0x88, 0x88));
                }
                else
                {
                    dot.setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));
                }

                dotRow.addView(dot);
            }
        }
        catch (Exception e)
        {
        }

    }
}
