/*
 * Tests reachability in one of two modes, chosen by the factory method used. With a hostname, it
 * runs a single system ping. Otherwise it checks the active network through ConnectivityManager. A
 * hostname takes precedence, and an instance built with neither mode reports unreachable.
 */
package com.sydalor.tiygaMyTeleDiary.common.network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sydalor.tiygaMyTeleDiary.common.TiygaApplication;

import java.io.IOException;

public class Reachability {

    private String  mHostname = null;
    private boolean mNetwork  = false;

    public static Reachability reachabilityWithHostname(String hostname) {
        Reachability reachability = new Reachability();
        reachability.mHostname = hostname;
        return reachability;
    }

    public static Reachability reachabilityWithNetwork() {
        Reachability reachability = new Reachability();
        reachability.mNetwork = true;
        return reachability;
    }

    public boolean isReachable() {
        boolean isReachable = false;
        if (mHostname != null) {
            isReachable = ping();
        } else if (mNetwork) {
            isReachable = isOnline();
        }
        return isReachable;
    }

    private boolean ping() {
        boolean isReachable = false;
        Process process;
        try {
            // waitFor blocks the calling thread until ping exits; exit status 0 means at least one
            // reply came back.
            process = Runtime.getRuntime().exec("ping -c 1 " + mHostname);
            int result = process.waitFor();
            process.destroy();
            if (result == 0) {
                isReachable = true;
            }
        } catch (IOException e) {
            // Any exception leaves isReachable false, so a failure to launch ping reads as
            // unreachable.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isReachable;
    }

    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) TiygaApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null means there is no active network at all; a network that is still connecting also
        // counts as online.
        if (connMgr.getActiveNetworkInfo() == null) {
            return false;
        }
        return connMgr.getActiveNetworkInfo().isConnectedOrConnecting();
    }

}
