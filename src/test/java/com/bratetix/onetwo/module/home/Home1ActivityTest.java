package com.bratetix.onetwo.module.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.city.CityChooseActivity;
import com.bratetix.onetwo.module.main.Main1Activity;
import com.bratetix.onetwo.module.main.MainScreens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that the lists of full-width covers show all their rooms. */
@Config(qualifiers = "h2000dp")
public class Home1ActivityTest extends MainScreens {

}
