/*
 * Carries an updated User object as an event payload, returned by getUserData.
 */
package com.fm1031.app.event;

import com.fm1031.app.model.User;

/**
 * 用户信息更新
 */
public class UserUpdateEvent {
    private User userData;

    public UserUpdateEvent(User userData) {
        this.userData = userData;
    }

    public User getUserData() {
        return userData;
    }
}
