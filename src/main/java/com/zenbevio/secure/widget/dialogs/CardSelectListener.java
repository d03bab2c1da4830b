package com.zenbevio.secure.widget.dialogs;

/**
 * Shows the saved-card dialog's card again once the card list was reloaded.
 */
class CardSelectListener implements TaskHandle.Listener {
    private final CardSelectDialog dialog;

    CardSelectListener(CardSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTaskDone() {
        dialog.refreshCard();
    }
}
