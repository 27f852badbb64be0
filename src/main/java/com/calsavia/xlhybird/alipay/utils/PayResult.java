/*
 * Holds the three strings of an Alipay payment result and carries them between components as a
 * Parcelable, as AliPayHelper does when it puts one into an intent extra.
 */
package com.calsavia.xlhybird.alipay.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Alipay's answer to a payment: resultStatus ("9000" paid), result and memo.
 */
public class PayResult implements Parcelable {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null; a missing key also gives null for its field.
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
        memo = rawResult == null ? null : rawResult.get("memo");
    }

    /**
     * Reads the strings in the order writeToParcel writes them: status, result, memo; changing one
     * order without the other would mix up the fields.
     */
    private PayResult(Parcel in) {
        resultStatus = in.readString();
        result = in.readString();
        memo = in.readString();
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultStatus);
        dest.writeString(result);
        dest.writeString(memo);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
            return new PayResult(in);
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };
}
