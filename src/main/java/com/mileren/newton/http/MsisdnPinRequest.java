/*
 * The keys are msisdn and then pin. forgotPin's test passes a null pin, which leaves a body
 * holding only msisdn.
 */
package com.mileren.newton.http;

/**
 * JSON body carrying an msisdn and a pin, sent through loginMsisdnPin and forgotPin.
 */
public class MsisdnPinRequest extends Request {

    public MsisdnPinRequest(String msisdn, String pin) {
        super("msisdn", msisdn, "pin", pin);
    }
}
