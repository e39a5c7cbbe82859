// Stand-in for the maker's client library (karlibrary): the report of what this phone is (appKey, udid, app version,
// MAC), sent as JSON over the push channel once it connects. Shape: {"MB":{"DS":{"UI":{"PT":{"DI":{...}}}}}}.
package com.unisound.unikar.karlibrary.iot;

public class DeviceCapacityReport {
    private MBBean MB = new MBBean();

    public MBBean getMB() {
        return MB;
    }

    public static class MBBean {
        private DSBean DS = new DSBean();

        public DSBean getDS() {
            return DS;
        }
    }

    public static class DSBean {
        private UIBean UI = new UIBean();

        public UIBean getUI() {
            return UI;
        }
    }

    public static class UIBean {
        private PTBean PT = new PTBean();

        public PTBean getPT() {
            return PT;
        }
    }

    public static class PTBean {
        private DIBean DI = new DIBean();

        public DIBean getDI() {
            return DI;
        }
    }

    public static class DIBean {
        private String appKey;
        private String appVersion;
        private String mac;
        private String udid;

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }
    }
}
