package com.zenbevio.secure.widget.dialogs;

/**
 * Shows the card pay dialog's card again once the card list was reloaded.
 */
class CardListListener implements TaskHandle.Listener {
    private final CardPayDialog dialog;

    CardListListener(CardPayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTaskDone() {
        dialog.refreshCard();
    }
}
