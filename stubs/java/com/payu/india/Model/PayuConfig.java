/*
 * Stand-in for com.payu.india.Model.PayuConfig of the PayU India SDK (payment gateway, not served):
 * the gateway environment the app picks (0 production, 2 staging).
 */
package com.payu.india.Model;

import java.io.Serializable;

public class PayuConfig implements Serializable {

    private int environment;

    public void setEnvironment(int environment) {
        this.environment = environment;
    }
}
