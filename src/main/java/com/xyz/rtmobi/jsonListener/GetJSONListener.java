/*
 * Single-method callback that delivers a JSON string to its registered listener.
 */
package com.xyz.rtmobi.jsonListener;

public interface GetJSONListener {

    void onRemoteCallComplete(String jsonFromNet);
}
