/*
 * Builds a fixed table of 104 emotion codes, [f_001] to [f_104], each paired with the drawable of
 * the same name without brackets, and answers lookups by index or by code. getInstance creates the
 * single instance on the first call, and the constructor fills the table.
 */
package com.obrinex.lib_eco_im.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionManager {
    private static EmotionManager sInstance;  //单例
    private Context mContext;
    private List<String> mEmotionList = new ArrayList<>();    //表情列表  key=[f_001]
    private Map<String, Integer> mEmotionIdMap = new HashMap<String, Integer>();    //表情id  key=[f_001]

    //构造函数
    private EmotionManager(Context context) {
        super();
        this.mContext = context;
        initEmoticon();
    }

    private void initEmoticon() {
        // Codes are zero-padded to three digits, e.g. i=7 gives [f_007], i=42 gives [f_042], i=104
        // gives [f_104].
        for (int i = 1; i <= 104; i++) {
            String emoticonsName = null;
            int emoticonsId = 0;
            String packageName = mContext.getPackageName();
            //表情名称
            if (i < 10) {
                emoticonsName = "[f_00" + i + "]";
            } else if (i < 100) {
                emoticonsName = "[f_0" + i + "]";
            } else if (i < 1000) {
                emoticonsName = "[f_" + i + "]";
            }
            //表情id
            if (i < 10) {
                // getIdentifier returns 0 when the app package has no drawable of that name, and
                // that 0 is stored.
                emoticonsId = mContext.getResources().getIdentifier("f_00" + i, "drawable", packageName);
            } else if (i < 100) {
                emoticonsId = mContext.getResources().getIdentifier("f_0" + i, "drawable", packageName);
            } else if (i < 1000) {
                emoticonsId = mContext.getResources().getIdentifier("f_" + i, "drawable", packageName);
            }

            mEmotionList.add(emoticonsName);
            mEmotionIdMap.put(emoticonsName, emoticonsId);
        }
    }

    /**
     * 获取EmotionManager实例  懒汉式单例模式
     *
     * @param context
     * @return
     */
    public static synchronized EmotionManager getInstance(Context context) {
        // The first caller's context is kept; contexts passed to later calls are ignored.
        if (null == sInstance) {
            sInstance = new EmotionManager(context);
        }
        return sInstance;
    }

    /**
     * 获取表情数量
     *
     * @return
     */
    public int getEmotionCount() {
        return this.mEmotionList.size();
    }

    /**
     * 获取表情
     *
     * @param index 索引
     * @return
     */
    public String getEmotionString(int index) {
        // Valid indexes are 0 to getEmotionCount()-1, in code order.
        return this.mEmotionList.get(index);
    }

    /**
     * 获取表情资源ID
     *
     * @param key [f_001]
     * @return
     */
    public int getEmotionResId(String key) {
        // For an unknown key the map returns null and unboxing it throws NullPointerException;
        // isContainEmotion tests for the key first.
        return this.mEmotionIdMap.get(key);
    }

    /**
     * 是否是表情
     *
     * @param key
     * @return
     */
    public boolean isContainEmotion(String key) {
        return this.mEmotionIdMap.containsKey(key);
    }
}
