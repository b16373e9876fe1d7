package com.obnoria;

import com.norvalia.HelperLib.SessionManage;
import com.norvalia.model.ResponseHandler;

/**
 * Changes the SMS PIN (ChangeSmsPin: old, new PIN of 4 digits). The new one is used by the
 * following PIN checks and SMS-PIN requests of this session, and by SMS mode after a restart.
 */
public class ChangeSmspin extends ChangePwd {

    @Override
    String check(String oldValue, String newValue) {
        if (oldValue.isEmpty() || newValue.isEmpty()) {
            return "Please enter the current and the new SMS PIN";
        } else if (newValue.length() != 4) {
            return getResources().getString(R.string.plsdigitsmspin);
        }
        return newValue.equals(confirmInput.getText().toString()) ? null : "The new SMS PINs do not match";
    }

    @Override
    void keep(String newValue) {
        ResponseHandler.setSmsPassword(newValue);
        new SessionManage(this).setSmsPin(newValue);
    }

    @Override
    String action() {
        return "ChangeSmsPin";
    }

    @Override
    int titleRes() {
        return R.string.txt_changesmspin;
    }

    @Override
    String[] hints() {
        return new String[]{"Current SMS PIN", "New SMS PIN (4 digits)", "Confirm new SMS PIN"};
    }
}
