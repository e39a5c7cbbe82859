/*
 * Orders playing items by ascending index, found by subtracting one index from the other; equal
 * indexes return 0.
 */
package com.brinelor.robot.util;

import com.brinelor.robot.model.YLPlayerList;

import java.util.Comparator;

public class YLComparatorMusic implements Comparator {
    public int compare(Object arg0, Object arg1) {
        YLPlayerList.PlayingItemVO item0 = (YLPlayerList.PlayingItemVO) arg0;
        YLPlayerList.PlayingItemVO item1 = (YLPlayerList.PlayingItemVO) arg1;
        return item0.getIndex() - item1.getIndex();
    }
}
