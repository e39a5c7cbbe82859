// Stand-in for the maker's update service: the answer of a version check, or the record of a finished download.
// The version answer reads {"returncode":1|0,"version","downloadurl","filesize","md5","releasenote"}.
package com.unisound.uniotaserver.client;

import com.google.gson.JsonObject;

public class UniOTAResult {
    private final Info versionInfoResult;
    private final Info taskInfoResult;

    UniOTAResult(JsonObject versionInfoResult, JsonObject taskInfoResult) {
        this.versionInfoResult = versionInfoResult == null ? null : new Info(versionInfoResult);
        this.taskInfoResult = taskInfoResult == null ? null : new Info(taskInfoResult);
    }

    /** The version check's answer, null for a download result. */
    public Info getVersionInfoResult() {
        return versionInfoResult;
    }

    /** The finished download, null for a version check. */
    public Info getTaskInfoResult() {
        return taskInfoResult;
    }

    public static class Info {
        private final JsonObject json;

        Info(JsonObject json) {
            this.json = json;
        }

        public String toJsonString() {
            return json.toString();
        }
    }
}
