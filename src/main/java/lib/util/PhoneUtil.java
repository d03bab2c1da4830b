package lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone calls through the system dialer.
 */
public class PhoneUtil {

    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
