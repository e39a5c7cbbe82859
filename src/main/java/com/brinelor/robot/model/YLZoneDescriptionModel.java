/*
 * Plain pair of a phone zone code and its region name, both kept as unchecked strings.
 */
package com.brinelor.robot.model;

/**
 * @Description: 手机号区号（如 "86" 中国大陆）
 */
public class YLZoneDescriptionModel {
    private String code; // 区号
    private String name; // 地区名

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
