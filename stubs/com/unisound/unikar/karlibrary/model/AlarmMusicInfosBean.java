// Stand-in bean of the maker's client library: the cloud's answer with the ringtones an alarm can use.
package com.unisound.unikar.karlibrary.model;

import java.util.List;

public class AlarmMusicInfosBean {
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
        private List<RingListBean> ringList;

        public List<RingListBean> getRingList() {
            return ringList;
        }

        public static class RingListBean {
            private int id;
            private String name;
            private String audioUrl;
            private String length;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getAudioUrl() {
                return audioUrl;
            }

            public String getLength() {
                return length;
            }
        }
    }
}
