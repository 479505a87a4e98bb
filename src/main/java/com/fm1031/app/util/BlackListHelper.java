package com.fm1031.app.util;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.Answer;
import com.fm1031.app.model.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 黑名单: kv "black_list" 中以逗号分隔的用户id, 过滤掉这些用户的问题和回答
 */
public class BlackListHelper {

    private static List<String> getBlackList() {
        return Arrays.asList(BaseApp.mApp.kv.getString("black_list", "").split(","));
    }

    public static Collection<Question> questionFilter(ArrayList<Question> questions) {
        List<String> black = getBlackList();
        ArrayList<Question> result = new ArrayList<Question>();
        for (Question q : questions) {
            if (!black.contains(String.valueOf(q.userId))) {
                result.add(q);
            }
        }
        return result;
    }

    public static Collection<Answer> answerFilter(LinkedList<Answer> answers) {
        List<String> black = getBlackList();
        LinkedList<Answer> result = new LinkedList<Answer>();
        for (Answer a : answers) {
            if (!black.contains(String.valueOf(a.userId))) {
                result.add(a);
            }
        }
        return result;
    }
}
