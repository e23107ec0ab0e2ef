// Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control), which no registry serves: one message (topic, operation, params).
package com.jieli.lib.dv.control.json.bean;

import androidx.collection.ArrayMap;

public class CmdInfo {
    private String topic;
    private String operation;
    private ArrayMap<String, String> params = new ArrayMap<>();

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public ArrayMap<String, String> getParams() {
        return params;
    }

    public void setParams(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return operation + " " + topic + " " + params;
    }
}
