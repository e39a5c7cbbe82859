// Stand-in for the maker's update service: one package download (address, target folder and name, size, md5).
package com.unisound.uniotaserver.client;

public class DownLoadTaskInfo {
    private String fileDownloadUrl;
    private String saveFilePath;
    private String savefileName;
    private String md5;
    private long fileSize;

    public String getFileDownloadUrl() {
        return fileDownloadUrl;
    }

    public void setFileDownloadUrl(String fileDownloadUrl) {
        this.fileDownloadUrl = fileDownloadUrl;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public String getSavefileName() {
        return savefileName;
    }

    public void setSavefileName(String savefileName) {
        this.savefileName = savefileName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
