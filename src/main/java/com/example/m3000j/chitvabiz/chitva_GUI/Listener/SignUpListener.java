package com.example.m3000j.chitvabiz.chitva_GUI.Listener;

/**
 * Lets the sign-up steps move the sign-up screen to another step and turn its back button on or
 * off.
 */
public interface SignUpListener {
    /**
     * tag picks the step to show; phone is handed on to that step.
     */
    void onChange(String tag, String phone);

    void enableBack(boolean isEnable);
}
