/*
 * Callbacks for four network-setup steps; the second passes an SSID string.
 */
package com.brinelor.robot.interfaces;

/**
 * @Description: 配网界面Listener
 *
 */
public interface YLIConnectNetworkListener {
    void stepOneEnd();

    void stepTwoEnd(String ssid);

    void stepThreeEnd();

    void stepFourEnd();
}
