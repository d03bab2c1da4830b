package com.zenbevio.secure.layout.res;

/**
 * Ids of the views of the plug-in's layouts, which are built in code.
 */
public final class ResIds {
    public static final int titleText = 0x00a10001;
    public static final int leftButton = 0x00a10002;
    public static final int rightButton = 0x00a10003;
    public static final int webViewId = 0x00a10004;
    public static final int bankListId = 0x00a10005;
    public static final int itemList = 0x00a10006;
    public static final int monthUp = 0x00a10007;
    public static final int monthText = 0x00a10008;
    public static final int monthDown = 0x00a10009;
    public static final int yearUp = 0x00a1000a;
    public static final int yearText = 0x00a1000b;
    public static final int yearDown = 0x00a1000c;
    public static final int codeInput = 0x00a1000d;
    public static final int phoneText = 0x00a1000e;
    public static final int sendButton = 0x00a1000f;
    public static final int cardInfo = 0x00a10010;
    public static final int cardSelector = 0x00a10011;
    public static final int goodsInfo = 0x00a10012;
    public static final int failureTitle = 0x00a10013;
    public static final int failureMessage = 0x00a10014;
    public static final int retryButton = 0x00a10015;
    public static final int closeButton = 0x00a10016;
    public static final int servicePhone = 0x00a10017;
    public static final int queryLogButton = 0x00a10018;
    public static final int keyboardView = 0x00a10020;
    public static final int headerTitle = 0x00a10021;
    public static final int headerSubtitle = 0x00a10022;
    public static final int cardNoInput = 0x00a10023;
    public static final int cardHelpIcon = 0x00a10024;
    public static final int bankHintLayout = 0x00a10025;
    public static final int bankInfoLayout = 0x00a10026;
    public static final int bankNameView = 0x00a10027;
    public static final int bankSelectView = 0x00a10028;
    public static final int bankPickLink = 0x00a10029;
    public static final int cardTypeLabel = 0x00a1002a;
    public static final int bankSupportLink = 0x00a1002b;
    public static final int supportLayout = 0x00a1002c;
    public static final int feeHint = 0x00a1002d;
    public static final int limitHint = 0x00a1002e;
    public static final int inputContainer = 0x00a1002f;
    public static final int nameRowLayout = 0x00a10030;
    public static final int holderNameInput = 0x00a10031;
    public static final int nameHelpIcon = 0x00a10032;
    public static final int cvv2RowLayout = 0x00a10033;
    public static final int cvv2Input = 0x00a10034;
    public static final int cvv2Icon = 0x00a10035;
    public static final int idRowLayout = 0x00a10036;
    public static final int idNoInput = 0x00a10037;
    public static final int idHelpIcon = 0x00a10038;
    public static final int expiryRowLayout = 0x00a10039;
    public static final int expiryInput = 0x00a1003a;
    public static final int expiryHelpIcon = 0x00a1003b;
    public static final int creditTimeIcon = 0x00a1003c;
    public static final int mobileRowLayout = 0x00a1003d;
    public static final int mobileInput = 0x00a1003e;
    public static final int mobileHelpIcon = 0x00a1003f;
    public static final int extraHintView = 0x00a10040;
    public static final int buttonContainer = 0x00a10041;
    public static final int authCodeInput = 0x00a10042;
    public static final int payButton = 0x00a10043;
    public static final int sendAuthCodeButton = 0x00a10044;
    public static final int helpHintLink = 0x00a10045;
    public static final int patternView = 0x00a10046;
    public static final int patternIndicator = 0x00a10047;
    public static final int patternHint = 0x00a10048;

    private ResIds() {
    }
}
