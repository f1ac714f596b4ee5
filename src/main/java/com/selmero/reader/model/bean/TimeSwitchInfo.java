/*
 * One time slot of a scheduled power on/off setting, carried through fastjson: its type, its name,
 * and its start (power-on) and end (power-off) times as strings. The row view that shows the slot
 * travels with the object but is kept out of JSON in both directions and out of Java
 * serialization. It must therefore be set again after a slot is parsed.
 */
package com.selmero.reader.model.bean;

import android.widget.LinearLayout;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 定时开关机的一个时段
 * type: 0 按天(时段1-5)，1 按周(星期一至星期天)
 * start/end 为 "HH:MM"，未设置时为 null
 */
public class TimeSwitchInfo {

    private int type;
    private String name;
    private String start; //开机时间
    private String end; //关机时间
    //显示该时段的一行控件，不保存
    @JSONField(serialize = false, deserialize = false)
    private transient LinearLayout tagView;

    public TimeSwitchInfo() {
    }

    public TimeSwitchInfo(int type, String name, String start, String end) {
        this.type = type;
        this.name = name;
        this.start = start;
        this.end = end;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * The same annotations sit on the getter and setter as on the field, so fastjson cannot reach
     * the view through these accessors either.
     */
    @JSONField(serialize = false, deserialize = false)
    public LinearLayout getTagView() {
        return tagView;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setTagView(LinearLayout tagView) {
        this.tagView = tagView;
    }
}
