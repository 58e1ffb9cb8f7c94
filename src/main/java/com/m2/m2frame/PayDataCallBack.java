/*
 * A single callback through which a pay-data request reports its outcome.
 */
package com.m2.m2frame;

/**
 * Gets PayData's answer on the GL thread: PayData.PAYDATA_SUCCESS or PAYDATA_FAIL, with the body or the error.
 */
public interface PayDataCallBack {
	void getPayDataResult(int code, String result);
}
