package com.fm1031.app.model;

/**
 * 公告
 */
public class Notice {
}
