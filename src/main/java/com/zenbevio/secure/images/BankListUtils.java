package com.zenbevio.secure.images;

import com.zenbevio.secure.model.BankItem;

import java.util.List;

/**
 * Lookups in a bank list answered for a card number's first digits.
 */
public final class BankListUtils {
    private BankListUtils() {
    }

    /** The bank whose card length fits the number, or null. */
    public static BankItem findByCardNo(List<BankItem> banks, String cardNo) {
        return cardNo == null ? null : findByCardLength(banks, cardNo.length());
    }

    public static BankItem findByCardLength(List<BankItem> banks, int length) {
        if (banks != null) {
            for (BankItem bank : banks) {
                if (ImageLoader.isEmpty(bank.cardLength) || bank.cardLength.equals(String.valueOf(length))) {
                    return bank;
                }
            }
        }
        return null;
    }

    public static boolean isSameBank(List<BankItem> banks) {
        for (BankItem bank : banks) {
            if (!bank.bankCode.equals(banks.get(0).bankCode)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSameCardType(List<BankItem> banks) {
        for (BankItem bank : banks) {
            if (!bank.cardType.equals(banks.get(0).cardType)) {
                return false;
            }
        }
        return true;
    }
}
