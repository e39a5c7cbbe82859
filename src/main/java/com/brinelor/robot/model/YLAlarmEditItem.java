/*
 * Holds one weekday choice for an alarm's repeat picker: its label, whether it is ticked, and its
 * weekday number.
 */
package com.brinelor.robot.model;

/**
 * @Description: 闹钟重复日期选择项（周一...周日）
 */
public class YLAlarmEditItem implements Cloneable {
    private String name; // 名称："周一"...
    private boolean checked; // 是否选中
    private int dayIndex; // 星期：0 为周日，1 为周一...

    public YLAlarmEditItem(String name, boolean checked, int dayIndex) {
        this.name = name;
        this.checked = checked;
        this.dayIndex = dayIndex;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The copy is shallow, but the fields are a String and primitives, so ticking the copy leaves
     * the original unchanged.
     */
    @Override
    public YLAlarmEditItem clone() {
        try {
            return (YLAlarmEditItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this cannot occur; it is rethrown unchecked
            // rather than declared.
            throw new AssertionError(e);
        }
    }
}
