package com.bratetix.onetwo.llpay;

public class PayResultCodes {
    public static final String CODE_SUCCESS = "0000";
    public static final String CODE_PROCESSING = "2008";

    public static final String STATUS_PROCESSING = "PROCESSING";

}
