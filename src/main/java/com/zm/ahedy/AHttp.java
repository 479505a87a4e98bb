/*
 * Holds one RequestQueue for the whole process, created on the first call; synchronization stops
 * two concurrent first calls from creating two queues.
 */
package com.zm.ahedy;

import com.zm.ahedy.http.RequestQueue;

public class AHttp {

    private static RequestQueue sQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (sQueue == null) {
            sQueue = new RequestQueue();
        }
        return sQueue;
    }
}
