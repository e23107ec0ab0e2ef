// Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control), which no registry serves: a message the device sent.
package com.jieli.lib.dv.control.json.bean;

public class NotifyInfo extends CmdInfo {
}
