/*
 * Unwraps a search hot-word reply in two levels, result then data, ending in a plain list of
 * words; either level stays null until set.
 */
package com.brinelor.robot.model;

import java.util.List;

/**
 * @Description: 搜索热词
 */
public class YLHotWordBean {
    private HotWord result;

    public HotWord getResult() {
        return result;
    }

    public void setResult(HotWord result) {
        this.result = result;
    }

    public static class HotWord {
        private List<String> data;

        public List<String> getData() {
            return data;
        }

        public void setData(List<String> data) {
            this.data = data;
        }
    }
}
