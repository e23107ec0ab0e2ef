// Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control), which no registry serves: names of the connection states.
package com.jieli.lib.dv.control.utils;

public class Constants {
    public static String getConnectDescription(int state) {
        switch (state) {
            case 0: return "connected";
            case 1: return "connect failed";
            case 2: return "connecting";
            default: return "connection lost";
        }
    }
}
