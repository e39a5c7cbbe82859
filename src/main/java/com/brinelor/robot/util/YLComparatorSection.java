package com.brinelor.robot.util;

import com.brinelor.robot.model.YLSectionModel;

import java.util.Comparator;

public class YLComparatorSection implements Comparator {
    public int compare(Object arg0, Object arg1) {
        YLSectionModel tag0 = (YLSectionModel) arg0;
        YLSectionModel tag1 = (YLSectionModel) arg1;
        return tag0.getPosition() - tag1.getPosition();
    }
}
