// Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control), which no registry serves: the answer to one command.
package com.jieli.lib.dv.control.connect.response;

public interface SendResponse {
    /** 1 when the command was sent to the device, 0 when it could not be. */
    void onResponse(Integer status);
}
