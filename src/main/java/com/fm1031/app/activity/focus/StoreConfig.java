/*
 * Integer store type codes, sent as the "storeType" extra.
 */
package com.fm1031.app.activity.focus;

public class StoreConfig {

	public static final int STORE_FOUR_S = 1;// 4s店
	public static final int STORE_INSURANCE = 2;// 保险

}
