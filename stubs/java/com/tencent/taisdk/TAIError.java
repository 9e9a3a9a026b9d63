// Stand-in for the Tencent TAI oral evaluation SDK (cloud scoring service): an error answer.
package com.tencent.taisdk;

public class TAIError {
    public int code;
    public String desc;

    public TAIError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
