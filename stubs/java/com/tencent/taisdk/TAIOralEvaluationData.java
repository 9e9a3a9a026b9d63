// Stand-in for the Tencent TAI oral evaluation SDK (cloud scoring service): one piece of recorded audio.
package com.tencent.taisdk;

public class TAIOralEvaluationData {
    public int seqId;
    public boolean bEnd;
    public byte[] audio;
}
