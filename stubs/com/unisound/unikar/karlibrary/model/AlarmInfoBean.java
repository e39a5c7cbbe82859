// Stand-in bean of the maker's client library: the cloud's answer with a robot's alarms, and one alarm as sent.
package com.unisound.unikar.karlibrary.model;

import java.util.List;

public class AlarmInfoBean {
    private int errorCode = -1;
    private String message;
    private ResultBean result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<AlarmClockListBean> alarmClockList;

        public List<AlarmClockListBean> getAlarmClockList() {
            return alarmClockList;
        }

        public static class AlarmClockListBean {
            private Integer alarmClockId;
            private String label;
            private int ringAudioId;
            private String ringAudioName;
            private int repeatTimes;
            private String expireTime;
            private List<Integer> weekList;
            private int isOpen;

            public Integer getAlarmClockId() {
                return alarmClockId;
            }

            public void setAlarmClockId(Integer alarmClockId) {
                this.alarmClockId = alarmClockId;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public int getRingAudioId() {
                return ringAudioId;
            }

            public void setRingAudioId(int ringAudioId) {
                this.ringAudioId = ringAudioId;
            }

            public String getRingAudioName() {
                return ringAudioName;
            }

            public void setRingAudioName(String ringAudioName) {
                this.ringAudioName = ringAudioName;
            }

            public int getRepeatTimes() {
                return repeatTimes;
            }

            public void setRepeatTimes(int repeatTimes) {
                this.repeatTimes = repeatTimes;
            }

            public String getExpireTime() {
                return expireTime;
            }

            public void setExpireTime(String expireTime) {
                this.expireTime = expireTime;
            }

            public List<Integer> getWeekList() {
                return weekList;
            }

            public void setWeekList(List<Integer> weekList) {
                this.weekList = weekList;
            }

            public int getIsOpen() {
                return isOpen;
            }

            public void setIsOpen(int isOpen) {
                this.isOpen = isOpen;
            }
        }
    }
}
