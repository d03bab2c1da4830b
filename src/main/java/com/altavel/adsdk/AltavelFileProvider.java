package com.altavel.adsdk;

import android.support.v4.content.FileProvider;

/** The SDK's own FileProvider component (authority "<package>.altavel.fileprovider"), apart from the app's. */
public class AltavelFileProvider extends FileProvider {
}
