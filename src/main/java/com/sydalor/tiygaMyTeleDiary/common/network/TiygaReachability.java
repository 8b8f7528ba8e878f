/*
 * Singleton that diagnoses connectivity in stages: first the active network, then a public host,
 * then the service's own domain. The checks run in that order and stop at the first failure, whose
 * code becomes the last error. Two parallel lists pair each check with its error code, so their
 * order must match.
 */
package com.sydalor.tiygaMyTeleDiary.common.network;

import com.sydalor.tiygaMyTeleDiary.common.TiygaConstantsBase;

import java.util.ArrayList;

public class TiygaReachability {

    static public final int ERROR_STATE_NONE   = 0;

    /**
     * Codes step down from zero: GOOGLE is -1, TIYGA is -2 and WIFI is -3.
     */
    static public final int ERROR_STATE_GOOGLE = ERROR_STATE_NONE - 1;
    static public final int ERROR_STATE_TIYGA  = ERROR_STATE_GOOGLE - 1;
    static public final int ERROR_STATE_WIFI   = ERROR_STATE_TIYGA - 1;

    private static TiygaReachability sInstance;

    private ArrayList<Reachability> mReachableArray       = new ArrayList<Reachability>();
    private ArrayList<Integer>      mReachableErrorArray = new ArrayList<Integer>();

    private int mLastError = ERROR_STATE_NONE;

    private TiygaReachability() {
        mReachableArray.add(Reachability.reachabilityWithNetwork());
        mReachableArray.add(Reachability.reachabilityWithHostname("www.google.com"));
        mReachableArray.add(Reachability.reachabilityWithHostname(TiygaConstantsBase.BASE_DOMAIN));

        mReachableErrorArray.add(ERROR_STATE_WIFI);
        mReachableErrorArray.add(ERROR_STATE_GOOGLE);
        mReachableErrorArray.add(ERROR_STATE_TIYGA);
    }

    static public TiygaReachability getInstance() {
        if (sInstance == null) {
            sInstance = new TiygaReachability();
        }
        return sInstance;
    }

    private void updateReachable() {
        mLastError = ERROR_STATE_NONE;
        // Example: the network is up but the public host fails its ping. The loop breaks at i=1
        // and mLastError becomes -1, and the service domain is never pinged.
        for (int i = 0; i < mReachableArray.size(); i++) {
            boolean reachable = mReachableArray.get(i).isReachable();
            if (!reachable) {
                mLastError = mReachableErrorArray.get(i);
                break;
            }
        }
    }

    public int getNetworkConnectionError() {
        // Update internal mLastError
        updateReachable();
        // Return the generated error code
        return getLastNetworkConnectionError();
    }

    /**
     * Returns the cached result from the last update without running the checks again.
     */
    public int getLastNetworkConnectionError()  {
        return mLastError;
    }

}
