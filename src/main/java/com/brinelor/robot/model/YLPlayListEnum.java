/*
 * Lists the kinds of play list, each with a numeric type from 1 to 7 and a display name.
 */
package com.brinelor.robot.model;

/**
 * @Description: 播放列表枚举类
 */

public enum YLPlayListEnum {
    DEFAULT(1, "默认列表"), // 默认播放列表
    CATALOG(2, "目录列表"), // 有声书专辑目录列表
    COLLECTION(3, "收藏列表"), // 收藏列表
    HISTORY(4, "历史记录列表"), // 历史播放记录列表
    ALBUM(5, "专辑列表"), // 专辑列表
    SDCARD(6, "SD卡列表"), // SD卡列表
    SEARCH(7, "播放搜索列表");// 搜索列表

    private int type; // 列表类型
    private String name; // 列表名字

    YLPlayListEnum(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    /**
     * Each enum constant exists once per process, so calling setType or setName changes that
     * constant for every user of it.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
