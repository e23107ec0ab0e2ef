// Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control), which no registry serves: a PUT to the device.
package com.jieli.lib.dv.control.json.bean;

public class SettingCmd extends CmdInfo {
}
