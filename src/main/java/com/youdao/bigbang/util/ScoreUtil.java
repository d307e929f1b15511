/*
 * Maps between the level strings returned by JNI, integer scores from 0 to 10, and the
 * InfoFlowScore grades A to E, including each grade's drawable. Level strings and grades share the
 * same ladder of 10, 8, 6, 4 and 0, so convert(String) followed by getInfoFlowScoreAsScore turns
 * "not bad" into 6 and then into C, and convert(int) counts 4 and above as correct.
 */
package com.youdao.bigbang.util;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.InfoFlowData;

public class ScoreUtil {

    /**
     * Ordered from worst to best, so that index plus one is the 1 to 5 metric score read by
     * score2Level.
     */
    private static String[] LEVELS = {
            "terrible",
            "just passable",
            "not bad",
            "well done",
            "excellent"
    };
    
    /**
     * 将JNI返回level转换为数值
     * @param jniLevel
     */
    public static int convert(String jniLevel) {
        // A null or unknown level matches no branch and keeps 0, the same score as "terrible".
        int score = 0;
        if ("excellent".equals(jniLevel)) {
            score = 10;
        } else if ("well done".equals(jniLevel)) {
            score = 8;
        } else if ("not bad".equals(jniLevel)) {
            score = 6;
        } else if ("just passable".equals(jniLevel)) {
            score = 4;
        } else if ("terrible".equals(jniLevel)) {
            score = 0;
        }

        return score;
    }
    
  //metrix 返回等级
    public static String score2Level(int jniScore) {
        // Scores outside 1 to 5, including 0 and negatives, fall back to "terrible"; for example,
        // 3 gives LEVELS[2], which is "not bad".
        return (jniScore >=1 && jniScore <=5) ? LEVELS[jniScore-1] : LEVELS[0]; 
    }
    
    /**
     * 将JNI返回level转换为数值
     * @param jniLevel
     * @param status
     * @param type
     * @return 适用于MKST：status为true时为10分，否则为0分
     */
    public static int convert(String jniLevel, Object status, String type) {
        int score = 0;
        // Only a non-null status with type MKST (in any letter case) uses the pass/fail rule;
        // every other call is scored from the level alone.
        if (status != null && "MKST".equalsIgnoreCase(type)) {
            // A status that is neither a String nor a Boolean keeps this default and counts as
            // passed.
            boolean bScore = true;
            if (status instanceof String) {
                bScore = Boolean.parseBoolean((String) status);
            } else if (status instanceof Boolean) {
                bScore = (Boolean) status;
            }
            if (bScore) {
                score = convert(jniLevel);
                // convert never returns more than 10, so a passed MKST item always scores 10
                // whatever its level; for example, "terrible" gives 10.
                if (score <= 10) {
                    score = 10;
                }
            } else {
                score = 0;
            }
        } else {
            score = convert(jniLevel);
        }
        
        return score;
    }
    
    /**
     * 根据数值数据判别是否对的
     * @param score
     */
    public static boolean convert(int score) {
        // With a threshold of 4, "just passable" (4) counts as right and "terrible" (0) does not.
        return score >= 4;
    }

    /**
     * 将信息流评分转换为数值
     * @param score
     */
    public static int convert(InfoFlowData.InfoFlowScore score) {
        int result = 0;
        if (score == InfoFlowData.InfoFlowScore.A) {
            result = 10;
        } else if (score == InfoFlowData.InfoFlowScore.B) {
            result = 8;
        } else if (score == InfoFlowData.InfoFlowScore.C) {
            result = 6;
        } else if (score == InfoFlowData.InfoFlowScore.D) {
            result = 4;
        } else if (score == InfoFlowData.InfoFlowScore.E) {
            result = 0;
        }

        return result;
    }

    public static int getResIdAsScore(InfoFlowData.InfoFlowScore score) {
        // A null or unlisted grade keeps the E drawable.
        int resId = R.drawable.info_flow_score_e;
        if (score == InfoFlowData.InfoFlowScore.A) {
            resId = R.drawable.info_flow_score_a;
        } else if (score == InfoFlowData.InfoFlowScore.B) {
            resId = R.drawable.info_flow_score_b;
        } else if (score == InfoFlowData.InfoFlowScore.C) {
            resId = R.drawable.info_flow_score_c;
        } else if (score == InfoFlowData.InfoFlowScore.D) {
            resId = R.drawable.info_flow_score_d;
        } else if (score == InfoFlowData.InfoFlowScore.E) {
            resId = R.drawable.info_flow_score_e;
        }
        return resId;
    }

    public static InfoFlowData.InfoFlowScore getInfoFlowScoreAsScore(int score) {
        // Only the exact values 10, 8, 6 and 4 get a grade above E; any other value, such as 7 or
        // 12, stays E.
        InfoFlowData.InfoFlowScore result = InfoFlowData.InfoFlowScore.E;
        if (score == 10) {
            result = InfoFlowData.InfoFlowScore.A;
        } else if (score == 8) {
            result = InfoFlowData.InfoFlowScore.B;
        } else if (score == 6) {
            result = InfoFlowData.InfoFlowScore.C;
        } else if (score == 4) {
            result = InfoFlowData.InfoFlowScore.D;
        } else if (score < 4) {
            result = InfoFlowData.InfoFlowScore.E;
        }
        return result;
    }
}
