/*
 * Orders section models by ascending position, found by subtracting one position from the other;
 * equal positions return 0.
 */
package com.brinelor.robot.util;

import com.brinelor.robot.model.YLSectionModel;

import java.util.Comparator;

public class YLComparatorSection implements Comparator {
    public int compare(Object arg0, Object arg1) {
        YLSectionModel section0 = (YLSectionModel) arg0;
        YLSectionModel section1 = (YLSectionModel) arg1;
        return section0.getPosition() - section1.getPosition();
    }
}
