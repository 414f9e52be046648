/*
 * Builds the friends ListView inside a given container and fills it with the logged-in user
 * followed by the stored friends. The constructor runs setupListView and then refresh on the UI
 * thread. setupListView creates and attaches the list. refresh rebuilds the shared friends vector
 * and calls populateList, which binds a new FriendAdapter over that same vector. load is the other
 * path: it builds the ListView on a background thread and posts attaching and binding to the UI
 * thread, in that order. The list's scroll callback hides the loading container.
 */
package com.garnera.share;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnera.constants.GameConstants;
import com.garnera.data.FacebookManager;
import com.garnera.data.FriendEntry;
import com.garnera.hangman.BaseGameActivity;
import com.garnera.hangman.R;

import java.util.Vector;

public class FriendsList
{
    public BaseGameActivity		activity			= null;
    private LinearLayout			listContainer	= null;
    private LinearLayout			loadingContainer = null;
    private FacebookManager session = null;
    public FriendAdapter adapter=null;
    FriendEntry currentUser = null;
    /**
     * The same vector instance goes to each FriendAdapter, so when refresh clears and refills it,
     * the adapter's data changes directly.
     */
    private Vector<FriendEntry> friends = new Vector<FriendEntry>();
    public ListView listView = null;
    
    public FriendsList(BaseGameActivity act, LinearLayout listLayout, LinearLayout loadingLayout, FacebookManager session)
    {
        activity = act;
        listContainer = listLayout;
        loadingContainer = loadingLayout;
        // runOnUiThread runs these at once when the constructor is on the UI thread, and queues
        // them in order otherwise; either way the list exists before refresh looks for it. session
        // is assigned only after both calls.
        setupListView();
        refresh();
        this.session=session;
    }

    
    
    
    
    private void populateList()
    {
        // A null listView means no list has been built yet, so nothing is bound; any exception
        // inside is swallowed.
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {           
                    try
                    {
                        if (listView != null)
                        {
                             // Each call creates a fresh adapter rather than notifying the old
                             // one.
                             adapter = new FriendAdapter(activity, R.layout.friendelement, friends);
                            listView.setAdapter(adapter);                      
                            
                            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState)
        
                                {
        
                                }
        
        
                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                                {

                                    // Every scroll callback, including repeated ones, hides the
                                    // loading area and clears the global loadingActive flag.
                                    hideLoading();
                                    
        
                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                    }
                   
                }
            });
        
    }

    private void hideLoading()
    {
        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                loadingContainer.setVisibility(View.GONE);
                GameConstants.loadingActive = false;
            };
        });
        
    }




    private void refresh()
    {
        
        // The whole body runs on the UI thread, so the nested populateList post runs at once and
        // the list is bound before the loading dialog is hidden.
        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                activity.showLoadingDialog();
                // Emptying first keeps entries from doubling when refresh runs again; if the user
                // is not logged in, the vector stays empty.
                friends.removeAllElements();
                if (activity.gameSettings.isLoggedIn()) {
                    addCurrentUser();
                }
                populateList();
                activity.hideLoadingDialog();
            };
        });

    }

    
    public void load() {
        // Any exception from prepareListView on this thread is swallowed.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                        prepareListView();
                    } catch (Exception e) {
                    }
                    
                }
            });
                thread.start();
            }
        
        private void addCurrentUser()
        {

            // The current user's entry always comes first, with true as its third argument and a
            // picture URL made by appending the user id and a picture path to a fixed graph
            // address.
            friends.add(new FriendEntry(activity.gameSettings.getUserId(), activity.gameSettings.getUserName(),true, "https://graph.facebook.com/" + activity.gameSettings.getUserId() + "/picture"));
            
            // Stored friends are added after the current user, in the order storage holds them.
            if(activity.gameSettings.isLoggedIn() && activity.appStorage.getFriends().size()>0)
            {
                friends.addAll(activity.appStorage.getFriends());
            }
        }

        /**
         * Empties the vector, which also empties the adapter's data since both share it, then
         * drops this object's reference to it.
         */
        public void clearFriends()
        {
            if (friends != null)
            {
                friends.removeAllElements();
                friends = null;
            }
        }

        private void setupListView(){
            
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                        
                    try
                    {
                        listView = new ListView(activity);
                        listView.setVerticalFadingEdgeEnabled(false);
                        listView.setKeepScreenOn(true);
                        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        listView.setDivider(activity.getResources().getDrawable(R.xml.friend_devider));
                        listView.setDividerHeight(activity.scaleHeight(1));
                        listContainer.removeAllViews();
                        listContainer.addView(listView);
                        
                        // When storage holds no friends, a grey notice is added below the list in
                        // the same container; the list still shows the current user if one is
                        // logged in.
                        if (activity.appStorage.getFriends().size() == 0)
                        {
                           
                            TextView emptyMsg = new TextView(activity);
                            emptyMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleTextSize(14));
                            emptyMsg.setPadding(activity.scaleWidth(2), activity.scaleHeight(2), activity.scaleWidth(2), activity.scaleHeight(2));
                            emptyMsg.setTextColor(Color.rgb(158, 158, 158));
                            emptyMsg.setTypeface(activity.appStorage.getFonts().lightFont);
                            emptyMsg.setText(R.string.no_frnds);
                            listContainer.addView(emptyMsg);
                        }
                        
                    }
                    catch (Exception e)
                    {
                    }   
                    

                }
            });
            

        }
        
        private void prepareListView()
                {
                    
                    // The ListView is built on the calling background thread here and is attached
                    // to the container only inside the posted runnable.
                    listView = new ListView(activity);
                    listView.setVerticalFadingEdgeEnabled(false);
                    listView.setKeepScreenOn(true);
                    listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    listView.setDivider(activity.getResources().getDrawable(R.xml.friend_devider));
                    listView.setDividerHeight(activity.scaleHeight(1));

                    
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                                
                            try
                            {
                                    // Removing all views first also drops an earlier list and any
                                    // earlier no-friends notice.
                                    listContainer.removeAllViews();
                                    listContainer.addView(listView);
                                    if (activity.appStorage.getFriends().size() == 0)
                                    {
                                       
                                        TextView emptyMsg = new TextView(activity);
                                        emptyMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleTextSize(14));
                                        emptyMsg.setPadding(activity.scaleWidth(2), activity.scaleHeight(2), activity.scaleWidth(2), activity.scaleHeight(2));
                                        emptyMsg.setTextColor(Color.rgb(0x9e, 0x9e, 0x9e));
                                        emptyMsg.setTypeface(activity.appStorage.getFonts().lightFont);
                                        emptyMsg.setText(R.string.no_frnds);
                                        listContainer.addView(emptyMsg);
                                    }
                                

                            }
                            catch (Exception e)
                            {
                            }   
                            

                        }
                    });
                   
                    // Called from the background thread, populateList queues its binding after the
                    // attach runnable above, so the adapter is set on a list that is already in
                    // the container.
                    populateList();
        }
        
       
}
