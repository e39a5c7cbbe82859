/*
 * Compares two alarm items by parsing their full date-time strings and keeping only hour and
 * minute, so the date part never affects the order.
 */
package com.brinelor.robot.util;

import com.brinelor.robot.model.YLAlarmEditMgItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders alarms by their time of day (HHmm).
 */
public class YLComparatorAlarm implements Comparator {
    public int compare(Object arg0, Object arg1) {
        YLAlarmEditMgItem alarm0 = (YLAlarmEditMgItem) arg0;
        YLAlarmEditMgItem alarm1 = (YLAlarmEditMgItem) arg1;
        // Each alarm's time string must match this pattern; if either fails to parse, the
        // ParseException is printed and the pair counts as equal.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date0 = formatter.parse(alarm0.getAlarmClockTime());
            Date date1 = formatter.parse(alarm1.getAlarmClockTime());
            String time0 = "";
            String time1 = "";
            // Zero padding keeps hours and minutes at two digits, so string order matches time
            // order: 09:05 gives "0905", which sorts before "1430", while unpadded "95" would sort
            // after it.
            if(date0.getHours()<10){
                time0=time0+"0"+date0.getHours();
            }else{
                time0=time0+date0.getHours();
            }
            if(date0.getMinutes()<10){
                time0=time0+"0"+date0.getMinutes();
            }else{
                time0=time0+date0.getMinutes();
            }

            if(date1.getHours()<10){
                time1=time1+"0"+date1.getHours();
            }else{
                time1=time1+date1.getHours();
            }

            if(date1.getMinutes()<10){
                time1=time1+"0"+date1.getMinutes();
            }else{
                time1=time1+date1.getMinutes();
            }

            // Only the sign of the String.compareTo result is meaningful.
            return time0.compareTo(time1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
