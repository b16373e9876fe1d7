package com.obnoria;

import android.os.Bundle;
import android.text.InputType;

import com.norvalia.BasePage;
import com.norvalia.model.ResponseHandler;

/**
 * Changes the registered mobile no. (ChangeMobileNo: SMS PIN, new 10-digit mobile no.). The new
 * number is sent as MOBILENO by the following requests of this session.
 */
public class ChangeMobNo extends ChangePwd {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newInput.setInputType(InputType.TYPE_CLASS_PHONE);
        confirmInput.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    String check(String pin, String newMobile) {
        if (!validateSmsPin(this, pin)) {
            return BasePage.pinErrorMessage;
        } else if (newMobile.length() != 10) {
            return "Please enter a 10-digit mobile no.";
        }
        return newMobile.equals(confirmInput.getText().toString()) ? null : "The mobile numbers do not match";
    }

    @Override
    void keep(String newMobile) {
        ResponseHandler.setMobileNo(newMobile);
    }

    @Override
    String action() {
        return "ChangeMobileNo";
    }

    @Override
    int titleRes() {
        return R.string.changemobileno;
    }

    @Override
    String[] hints() {
        return new String[]{"SMS PIN", "New mobile no.", "Confirm new mobile no."};
    }
}
