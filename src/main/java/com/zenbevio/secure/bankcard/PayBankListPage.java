package com.zenbevio.secure.bankcard;

import android.os.Bundle;
import android.widget.ListView;

import com.zenbevio.secure.adapter.ItemAdapter;
import com.zenbevio.secure.images.PaySessionRegistry;
import com.zenbevio.secure.layout.BankListLayout;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankConfig;
import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.model.PaymentSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The banks the order can be paid with (debit, then credit), as the pay server listed them.
 */
public class PayBankListPage extends SimplePage {

    @Override
    public void onCreate(Bundle bundle) {
        setContent(new BankListLayout(activity));
        setTitle(Strings.supportedBanksTitle);
        PaymentSession session = PaySessionRegistry.get(activity.callingPid);
        BankConfig config = session == null ? null : session.getBankSupport();
        List<BankItem> banks = new ArrayList<>();
        if (config != null) {
            banks.addAll(config.debitList);
            banks.addAll(config.creditList);
        }
        String[][] items = new String[banks.size()][];
        for (int i = 0; i < items.length; i++) {
            BankItem bank = banks.get(i);
            items[i] = new String[]{bank.bankCode, bank.bankName + "  "
                    + ("1".equals(bank.creditFlag) ? Strings.cardTypeOneLabel : Strings.cardTypeOtherLabel)};
        }
        ItemAdapter adapter = new ItemAdapter(activity);
        adapter.setItems(items);
        ((ListView) findView(ResIds.bankListId)).setAdapter(adapter);
    }
}
