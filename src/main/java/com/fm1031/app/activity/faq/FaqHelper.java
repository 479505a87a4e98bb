/*
 * Post-status check, where null counts as not forbidden, and an answer-deletion callback for the
 * Q&A screens.
 */
package com.fm1031.app.activity.faq;

public class FaqHelper {

	/**
	 * 帖子已删除("2")或被屏蔽("3")
	 */
	public static boolean isForbited(String status) {
		return "2".equals(status) || "3".equals(status);
	}

	public interface OnDelAnswerSuccessListener {
		void delSuccess(int index);
	}
}
