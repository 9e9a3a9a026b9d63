// Stand-in for the Tencent TAI oral evaluation SDK (cloud scoring service): the evaluation callbacks.
package com.tencent.taisdk;

public interface TAIOralEvaluationListener {
    void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet ret);

    void onEndOfSpeech(boolean bTimeout);

    void onEvaluationError(TAIOralEvaluationData data, TAIError error);

    void onFinalEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet ret);

    void onVolumeChanged(int volume);
}
