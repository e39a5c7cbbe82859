package com.brinelor.robot.model;

import java.util.List;

/**
 * @Description: 设备的播放列表（一页）
 */
public class YLPlayerList {
    private List<PlayingItemVO> playingList;
    private boolean finished; // 是否已到最后一页

    public List<PlayingItemVO> getPlayingList() {
        return playingList;
    }

    public void setPlayingList(List<PlayingItemVO> playingList) {
        this.playingList = playingList;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * One entry of the robot's play queue. index is its place in the queue; two entries with the
     * same index are equal, so indexOf finds the playing entry from a probe that holds only the
     * index.
     */
    public static class PlayingItemVO {
        private long id; // 节目ID
        private String name; // 节目名
        private String artist; // 作者
        private boolean fa; // 是否已收藏
        private int index; // 在播放列表中的位置

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public boolean isFa() {
            return fa;
        }

        public void setFa(boolean fa) {
            this.fa = fa;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof PlayingItemVO)) {
                return false;
            }
            return index == ((PlayingItemVO) o).index;
        }

        @Override
        public int hashCode() {
            return index;
        }
    }
}
