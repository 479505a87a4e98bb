/*
 * Keeps the logged-in user as one lazily created singleton behind a synchronized getter.
 * convertToThis overwrites that instance in place with every field User declares, so anyone
 * holding the instance sees the new values.
 */
package com.fm1031.app.model;

/**
 * 当前登录用户
 */
public class MobileUser extends User {

    private static MobileUser instance;

    public static synchronized MobileUser getInstance() {
        if (instance == null) {
            instance = new MobileUser();
        }
        return instance;
    }

    public void convertToThis(User user) {
        id = user.id;
        userName = user.userName;
        sex = user.sex;
        cityCode = user.cityCode;
        token = user.token;
        shortDevNum = user.shortDevNum;
        Brand_Series = user.Brand_Series;
        Brand_Series_code = user.Brand_Series_code;
    }
}
