package com.zenbevio.secure.bankcard;

import android.os.Bundle;

import com.zenbevio.secure.layout.res.Strings;

/**
 * Adds a bank card without paying (an order in sign mode): the card page under its own title.
 */
public class SignCardPage extends BankCardPage {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(Strings.signCardTitle);
    }
}
