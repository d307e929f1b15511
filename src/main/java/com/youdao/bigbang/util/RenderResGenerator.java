/*
 * Picks drawables and ARGB colors for list items by reducing an index modulo the size of a fixed
 * table, so the same inputs always get the same resource. Dependency keys map to full and small
 * lock icons through two lookup tables filled when the class loads.
 */
package com.youdao.bigbang.util;

import com.youdao.bigbang.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RenderResGenerator {
    private static Random rand = new Random(25);

    private static final int[] LABEL_DOT_ARRAY = new int[] {
        R.drawable.label_tifnyblue,
        R.drawable.label_grassgreen,
        R.drawable.label_orange,
        R.drawable.label_gray, 
        R.drawable.label_grayishblue,
        R.drawable.label_green,
        R.drawable.label_lavendar,
        R.drawable.label_purple
    };

    private static final int[] LESSON_CIRCLE_COLOR = new int[] { 
        0xFF3CCCCD, 
        0xFFD2D85E, 
        0xFFFFBE60, 
        0xFFF97F6A, 
        0xFF86E6CA,
        0xFF7ED050,
    };

    private static final int[] ACTIVITY_TEXT_COLOR = new int[] { 
        0xFF826BBB, 
        0xFFF65F4A,
        0xFF00ADEC,
    };
    /**
     * Each row holds three shades used together for one card; the three layer methods pick the
     * same row for a given cardPos and differ only in the column.
     */
    private static int[][] INFO_FLOW_CARD_BG_COLOR = new int[][]{
        {0xFF66CD0E, 0xFF73DB25, 0xFF7AE22E},    //黄绿
        {0xFF789DFF, 0xFF86AAFF, 0xFF95B7FF},    //蓝色
        {0xFF02CE99, 0xFF5BD5AB, 0xFF86E6CA},    //绿色
        {0xFFF8725E, 0xFFF97F6A, 0xFFFF8D77},    //红色   
    };

    /**
     * Both maps receive the same keys, so each key has a full and a small icon.
     */
    public static Map<String, Integer> DEPONDS_ON_ICON_RES_MAP = new HashMap<String, Integer>();
    public static Map<String, Integer> DEPONDS_ON_SMALL_ICON_RES_MAP = new HashMap<String, Integer>();
    static {
    	DEPONDS_ON_ICON_RES_MAP.put("L1A1", R.drawable.l1a1);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L1A1", R.drawable.l1a1_small);
    	
    	DEPONDS_ON_ICON_RES_MAP.put("L1B1", R.drawable.l1b1);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L1B1", R.drawable.l1b1_small);
    	
    	DEPONDS_ON_ICON_RES_MAP.put("L1C1", R.drawable.l1c1);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L1C1", R.drawable.l1c1_small);
    	
    	DEPONDS_ON_ICON_RES_MAP.put("L1C2", R.drawable.l1c2);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L1C2", R.drawable.l1c2_small);
    	
    	DEPONDS_ON_ICON_RES_MAP.put("L1D1", R.drawable.l1d1);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L1D1", R.drawable.l1d1_small);
    	
    	DEPONDS_ON_ICON_RES_MAP.put("L1E1", R.drawable.l1e1);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L1E1", R.drawable.l1e1_small);
    	
    	DEPONDS_ON_ICON_RES_MAP.put("L1E2", R.drawable.l1e2);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L1E2", R.drawable.l1e2_small);
    	
    	DEPONDS_ON_ICON_RES_MAP.put("L2A", R.drawable.l2a);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L2A", R.drawable.l2a_small);
    	
    	DEPONDS_ON_ICON_RES_MAP.put("L2B", R.drawable.l2b);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L2B", R.drawable.l2b_small);
    	
    	DEPONDS_ON_ICON_RES_MAP.put("L2C", R.drawable.l2c);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L2C", R.drawable.l2c_small);
    	
    	DEPONDS_ON_ICON_RES_MAP.put("L2D", R.drawable.l2d);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L2D", R.drawable.l2d_small);
    	
    	DEPONDS_ON_ICON_RES_MAP.put("L2E", R.drawable.l2e);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L2E", R.drawable.l2e_small);
    	
    	DEPONDS_ON_ICON_RES_MAP.put("L2F", R.drawable.l2f);
    	DEPONDS_ON_SMALL_ICON_RES_MAP.put("L2F", R.drawable.l2f_small);
    }

    public static int generateLabelDotRes(int tagLen, int lastTagIdx) {
        // Example: tagLen 3 and lastTagIdx 5 give 15 % 8 = 7, the purple dot. The product must
        // stay non-negative, because Java's % keeps the sign of a negative operand and the index
        // would fall outside the array.
        return LABEL_DOT_ARRAY[(tagLen * lastTagIdx) % LABEL_DOT_ARRAY.length];
    }

    public static int generateCircleColor(int lessonLabel, int lessonGroup) {
        // Example: label 2 and group 4 give 8 % 6 = 2, the third color; a negative product fails
        // as in generateLabelDotRes.
        return LESSON_CIRCLE_COLOR[(lessonLabel * lessonGroup) % LESSON_CIRCLE_COLOR.length];
    }

    public static int generateActivityTextColor(int lessonId) {
        // Example: lessonId 7 gives 7 % 3 = 1, the second color.
        return ACTIVITY_TEXT_COLOR[lessonId % ACTIVITY_TEXT_COLOR.length];
    }
    
    public static int generateFirstLayer(int cardPos){
        // Example: cardPos 5 selects row 5 % 4 = 1, the row commented as blue.
        return INFO_FLOW_CARD_BG_COLOR[cardPos % INFO_FLOW_CARD_BG_COLOR.length][0];
    }
    
    public static int generateSecondLayer(int cardPos){
        return INFO_FLOW_CARD_BG_COLOR[cardPos % INFO_FLOW_CARD_BG_COLOR.length][1];
    }
    
    public static int generateThirdLayer(int cardPos){
        return INFO_FLOW_CARD_BG_COLOR[cardPos % INFO_FLOW_CARD_BG_COLOR.length][2];
    }
    
    public static int generateLockTagResId(String dependentOn){
    	if(DEPONDS_ON_ICON_RES_MAP.containsKey(dependentOn)){
    		return DEPONDS_ON_ICON_RES_MAP.get(dependentOn);
    	}
        // -1 is the sentinel for keys absent from the table, null included, and callers must check
        // for it before using the value as a resource.
        return -1;
    }
    
    public static int generateLockTagSmallResId(String dependentOn){
    	if(DEPONDS_ON_SMALL_ICON_RES_MAP.containsKey(dependentOn)){
    		return DEPONDS_ON_SMALL_ICON_RES_MAP.get(dependentOn);
    	}
        return -1;
    }
}
