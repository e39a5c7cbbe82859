/*
 * Describes one section of the recommendation page: name, type, header text, columns per row, sort
 * position, and the tags it shows. Each Tag is an album or a category, told apart by depth, and
 * has its own position within the section, separate from the section's position.
 */
package com.brinelor.robot.model;

import java.util.List;

/**
 * @Description: 推荐页的一个栏目
 */
public class YLSectionModel {
    private String name; // 栏目名
    private String type; // 栏目类型
    private String headerText; // 栏目标题
    /**
     * Sets how many tags share a row; for example 7 tags with 3 columns need 3 rows, the last
     * holding one tag.
     */
    private int columns; // 每行列数
    /**
     * Orders sections among themselves; tags are ordered within a section by their own position.
     */
    private int position; // 排序位置
    /**
     * Null until set; each element becomes one entry of the section.
     */
    private List<Tag> list; // 栏目内容

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<Tag> getList() {
        return list;
    }

    public void setList(List<Tag> list) {
        this.list = list;
    }

    /**
     * One entry of a section: an album (depth 0) or a category with one or two levels below it.
     */
    public static class Tag {
        private String name;
        private String displayName;
        private String uri;
        private String squareUri;
        /**
         * Nothing here requires it to be set for a category entry, so there it may read 0.
         */
        private long albumId;
        /**
         * The class note gives 0 to 2, but nothing here checks it, so any other value passes
         * through unchanged.
         */
        private int depth;
        /**
         * Orders the tag within its section, independent of YLSectionModel.position.
         */
        private int position;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public String getSquareUri() {
            return squareUri;
        }

        public void setSquareUri(String squareUri) {
            this.squareUri = squareUri;
        }

        public long getAlbumId() {
            return albumId;
        }

        public void setAlbumId(long albumId) {
            this.albumId = albumId;
        }

        public int getDepth() {
            return depth;
        }

        public void setDepth(int depth) {
            this.depth = depth;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
