/*
 * Drives the app through AppHost to Settings, then About, and checks the version row and its
 * hidden tap count: six taps on the version leave no web page, and the seventh opens one whose
 * address is checked.
 */
package com.zaltator.app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zaltator.app.start.AppHost;
import com.zaltator.wristbandhrpro.BuildConfig;
import com.zaltator.wristbandhrpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings → About: the app's version, and seven quick taps on it open the release page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AboutFragmentTest {

    @Test
    public void aboutShowsTheVersionAndSevenTapsOpenTheReleasePage() throws Exception {
        AppHost host = AppHost.launch(true);
        host.tapText("Settings");
        host.tapText("About");
        String version = "Version " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";

        // Six taps is one short of the count, so the web fragment's view must not exist yet. The
        // tall screen keeps the About rows inside the window, since tapText only finds views that
        // have a visible rect.
        for (int i = 0; i < 6; i++) host.tapText(version);
        assertNull(host.current.findViewById(R.id.web_fragment_webView));
        host.tapText(version);
        WebView page = host.current.findViewById(R.id.web_fragment_webView);
        assertEquals("http://app.vendor.example/about/hr_pro_android.html", shadowOf(page).getLastLoadedUrl());
    }
}
