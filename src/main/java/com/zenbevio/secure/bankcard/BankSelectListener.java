/*
 * Stores a chosen list-dialog item on the CardPayPage: element 0 becomes selectedId and element 1
 * becomes the shown label.
 */
package com.zenbevio.secure.bankcard;

class BankSelectListener
    implements com.zenbevio.secure.widget.dialogs.ListDialog.ItemSelectListener
{

    @Override
    public void onItemSelected(String items[])
    {
        page.selectedId = items[0];
        page.selectionText.setText(items[1]);
    }

    BankSelectListener(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
