/*
 * Passes a yes/no dialog's answer, EYes or ENo, back together with the object it concerned.
 */
package com.lanleria.torch.ui.listener;

/**
 * Receives the answer to a confirmation dialog, with the object the dialog was about.
 */
public interface DialogResultCallback {

    enum Result {
        EYes,
        ENo
    }

    void dialogResultCallback(Object object, Result result);
}
