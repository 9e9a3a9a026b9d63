// Stand-in for the Tencent TAI oral evaluation SDK (cloud scoring service): the scores of one evaluation.
package com.tencent.taisdk;

public class TAIOralEvaluationRet {
    /** 0..100 */
    public double pronAccuracy;
    /** 0..1 */
    public double pronFluency;
    /** 0..1 */
    public double pronCompletion;
}
