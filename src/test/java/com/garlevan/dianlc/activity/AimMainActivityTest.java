package com.garlevan.dianlc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.garlevan.dianlc.AppTestBase;
import com.garlevan.dianlc.R;
import com.garlevan.dianlc.util.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AimMainActivityTest extends AppTestBase {

    @Test
    public void startsAndShowsTheHomeWithNoServer() throws Exception {
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        AppConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        AimMainActivity main = Robolectric.setupActivity(AimMainActivity.class);
        TextView desc = main.findViewById(R.id.tv_main_desc);
        assertEquals(main.getString(R.string.aim_main_register), desc.getText().toString());
        waitFor(() -> lastToast() != null);
        assertNotNull(main.findViewById(R.id.myviewPager));
    }
}
