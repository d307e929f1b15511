/*
 * Hosts three ranking tabs, each running a separate activity inside a TabHost. Each tab gets its
 * own inflated indicator with a label and an Intent whose "tab" extra names the board type that
 * the child activity requests and displays. After all three tabs are added, every indicator is
 * given the same height and the first tab is selected.
 */
package com.youdao.bigbang.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.DisplayUtils;

public class RankListTabActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registers this screen with the app-wide ActivityManager before building the tabs.
        ActivityManager.getInstance().pushActivity(this);

        setContentView(R.layout.activity_rank_list);
        
        init();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    private void init() {
    	initView();
    }
    
    private void initView() {
    	TabHost tabHost = getTabHost();
    	// Setup with the local activity manager is needed before addTab, because the tab contents
    	// here are Intents that start child activities.
    	tabHost.setup(this.getLocalActivityManager());
        
        LayoutInflater inflater = LayoutInflater.from(this);
        
        // Each tab inflates its own indicator view, since a single view cannot have two parents.
        View tabIndicator1 = inflater.inflate(R.layout.rank_list_tab_indicator, null);
        TextView scoreBoardText = (TextView)tabIndicator1.findViewById(R.id.tab_notes_text);
        scoreBoardText.setText("积分榜");
        Intent scoreBoard = new Intent(this, RankScoreBoardActivity.class);
        // The extra must match a board name that the child's getView recognizes: scoreBoard,
        // hardWorking or greatProgress, as checked in RankScoreBoardActivity and
        // ProgressBoardActivity.
        scoreBoard.putExtra("tab", "scoreBoard");
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(tabIndicator1).setContent(scoreBoard));

        View tabIndicator2 = inflater.inflate(R.layout.rank_list_tab_indicator, null);
        TextView hardWorking = (TextView)tabIndicator2.findViewById(R.id.tab_notes_text);
        hardWorking.setText("勤奋榜");
        Intent hardworking = new Intent(this, HardworkingBoardActivity.class);
        hardworking.putExtra("tab", "hardWorking");
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(tabIndicator2).setContent(hardworking));

        View tabIndicator3 = inflater.inflate(R.layout.rank_list_tab_indicator, null);
        TextView progressBoardText = (TextView)tabIndicator3.findViewById(R.id.tab_notes_text);
        progressBoardText.setText("进步榜");
        Intent progressBoard = new Intent(this, ProgressBoardActivity.class);
        progressBoard.putExtra("tab", "greatProgress");
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(tabIndicator3).setContent(progressBoard));
        
        // Runs after all three tabs exist, so the loop sets every indicator's height to the pixel
        // value that DisplayUtils.dip2px returns for 58.
        int count = tabHost.getTabWidget().getChildCount();
        int height = DisplayUtils.dip2px(this, 58.0F);
        for (int i = 0; i < count; i++) {
        	tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = height;
        }
        
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            
            @Override
            public void onTabChanged(final String tabId) {
                if ("tab1".equals(tabId)) {
                	
                }
            }
        });
        
        // Opens on the score board tab.
        tabHost.setCurrentTab(0);
    }
    
}
