/*
 * Orders section tags by ascending position, found by subtracting one position from the other;
 * equal positions return 0.
 */
package com.brinelor.robot.util;

import com.brinelor.robot.model.YLSectionModel;

import java.util.Comparator;

public class YLComparatorTag implements Comparator {
    public int compare(Object arg0, Object arg1) {
        YLSectionModel.Tag tag0 = (YLSectionModel.Tag) arg0;
        YLSectionModel.Tag tag1 = (YLSectionModel.Tag) arg1;
        return tag0.getPosition() - tag1.getPosition();
    }
}
