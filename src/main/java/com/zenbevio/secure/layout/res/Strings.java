package com.zenbevio.secure.layout.res;

/**
 * The plug-in's UI text (it brings no resources of its own).
 */
public final class Strings {
    public static final String ok = "OK";
    public static final String cancel = "Cancel";
    public static final String submit = "Pay now";
    public static final String progressMessage = "Processing…";
    public static final String dialogTitle = "Notice";
    public static final String codeEmpty = "Please enter the SMS code";
    public static final String phoneHintFormat = "The SMS code was sent to %s";
    public static final String payTitle = "Pay by bank card";
    public static final String prepayTitle = "Pre-authorise by bank card";
    public static final String ll_title = "Bank card payment";
    public static final String ll_googds_info = "Pay %1$s for %2$s";
    public static final String ll_googds_info_prepay = "Pre-authorise %1$s for %2$s";
    public static final String cardSummaryFormat = "%1$s %2$s (ending %3$s)";
    public static final String creditCard = "credit card";
    public static final String debitCard = "debit card";
    public static final String cardTypeOneLabel = "Credit card";
    public static final String cardTypeOtherLabel = "Debit card";
    public static final String expiryDateFormat = "%s/%s›";
    public static final String expiryTitle = "Card expiry date";
    public static final String monthFormat = "%02d";
    public static final String resendCountdown = "Resend (%ds)";
    public static final String resendCode = "Get code";
    public static final String payButton = "Pay";
    public static final String agreementTitle = "User agreement";
    public static final String supportedBanksTitle = "Supported banks";
    public static final String bankCardListTitle = "My bank cards";
    public static final String bankCardListHint = "Tap a card to remove it";
    public static final String deleteButton = "Delete";
    public static final String deleteCardConfirm = "Remove this bank card?";
    public static final String deletingCard = "Removing the card…";
    public static final String patternButton = "Set pattern";
    public static final String patternPrompt = "Set an unlock pattern to protect your quick payments.";
    public static final String patternDraw = "Draw your unlock pattern";
    public static final String patternAgain = "Draw the pattern again to confirm";
    public static final String patternTooShort = "Connect at least 4 dots";
    public static final String patternMismatch = "The patterns differ, please try again";
    public static final String patternWrong = "Wrong pattern, please try again";
    public static final String selectBankHint = "Choose your bank";
    public static final String bankQuerying = "Looking up the card's bank…";
    public static final String bankNotFound = "The bank of this card is not recognised";
    public static final String cardQueryUnsupported = "Card lookup is not available for this payment";
    public static final String bankPickText = "View the supported banks";
    public static final String bankPickTextTypeOne = "View the banks for verified pay";
    public static final String bankSupportFormat = "%s banks supported";
    public static final String amountSuffix = " yuan";
    public static final String authCodeRequestText = "Paying…";
    public static final String codeSent = "The SMS code has been sent";
    public static final String cardNoLabel = "Card no.";
    public static final String nameLabel = "Name";
    public static final String idNoLabel = "ID no.";
    public static final String expiryLabel = "Expiry";
    public static final String mobileLabel = "Mobile";
    public static final String codeLabel = "SMS code";
    public static final String helpLink = "Help";
    public static final String invalidCardNo = "Please enter a valid card number";
    public static final String invalidCvv2 = "The CVV2 has three digits";
    public static final String invalidIdNo = "Please enter a valid ID card number";
    public static final String invalidMobile = "Please enter a valid mobile number";
    public static final String invalidName = "Please enter the cardholder's name";
    public static final String nameIdHelpTitle = "Cardholder";
    public static final String nameIdHelpFormat = "Enter the name and ID number the card was opened with. Questions? Call %s.";
    public static final String creditTimeHelpTitle = "Expiry date";
    public static final String creditTimeHelpFormat = "The expiry date is printed on the front of the card as month/year. Questions? Call %s.";
    public static final String cvv2HelpTitle = "CVV2";
    public static final String cvv2HelpFormat = "The CVV2 is the last three digits on the back of the card. Questions? Call %s.";
    public static final String limitHintText = "Limits apply per payment";
    public static final String payTypeDefaultLabel = "Bank card";
    public static final String payTypeOneLabel = "Verified pay";
    public static final String payTypeTwoLabel = "Pre-authorisation";
    public static final String payTypeThreeLabel = "Card type";
    public static final String exitPayTip = "Leave the payment? The order will not be paid.";
    public static final String exitSignPayTip = "Stop adding the card?";
    public static final String payFailureTitle = "Payment failed";
    public static final String payFailureTitleAlt = "The wallet payment failed";
    public static final String payProcessingTitle = "The payment is being processed";
    public static final String retry = "Try again";
    public static final String close = "Close";
    public static final String callService = "Call customer service";
    public static final String loading = "Loading…";
    public static final String addPayFormat = "Card ending %1$s: %2$s. A code will be sent to %3$s.";
    public static final String signCardTitle = "Add a bank card";
    public static final String authIdTitle = "Confirm your identity";
    public static final String authSmsTitle = "Confirm by SMS";
    public static final String networkError = "The payment service cannot be reached";

    private Strings() {
    }
}
