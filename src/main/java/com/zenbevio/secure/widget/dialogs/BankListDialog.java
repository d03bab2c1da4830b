package com.zenbevio.secure.widget.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbevio.secure.adapter.ItemAdapter;
import com.zenbevio.secure.layout.ListDialogView;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.model.PaymentSession;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of banks: the ones the order can be paid with (open), or a choice of bank for the card
 * (show, which tells the listener).
 */
public class BankListDialog {

    public interface SelectListener {
        void onSelected(BankItem bank);
    }

    private final Context context;
    private final List<BankItem> banks;

    public BankListDialog(Context context, List banks, PaymentSession session) {
        this.context = context;
        this.banks = banks == null ? new ArrayList<BankItem>() : banks;
    }

    public void open() {
        show(context, banks, null, null, null);
    }

    public static void show(Context context, List primary, List secondary, BankItem selected, final SelectListener listener) {
        final List<BankItem> banks = new ArrayList<>();
        for (List list : new List[]{primary, secondary}) {
            if (list != null) {
                banks.addAll(list);
            }
        }
        String[][] items = new String[banks.size()][];
        for (int i = 0; i < items.length; i++) {
            BankItem bank = banks.get(i);
            String kind = "1".equals(bank.cardType) ? Strings.cardTypeOneLabel : Strings.cardTypeOtherLabel;
            items[i] = new String[]{bank.bankCode, bank.bankName + "  " + kind + (bank == selected ? "  ✓" : "")};
        }
        final SecureDialog dialog = new SecureDialog(context);
        ListDialogView view = new ListDialogView(context);
        ListView list = (ListView) view.findViewById(ResIds.itemList);
        ItemAdapter adapter = new ItemAdapter(context);
        adapter.setItems(items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(banks.get(position));
                }
            }
        });
        dialog.setTitleText(listener == null ? Strings.supportedBanksTitle : Strings.selectBankHint);
        dialog.setBody(view);
        dialog.show();
    }
}
