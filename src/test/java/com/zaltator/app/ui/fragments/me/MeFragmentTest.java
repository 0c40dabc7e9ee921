package com.zaltator.app.ui.fragments.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltator.app.start.AppHost;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.models.BHUserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The Me tab: its rows, the gender choice and the units its height and weight are shown in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class MeFragmentTest {

    @After
    public void quit() throws Exception {
        AppHost.quit();
    }

    @Test
    public void theGenderRowOpensTheChoiceAndShowsTheOptionTapped() throws Exception {
        AppHost host = AppHost.launch(true);
        host.tapText("Me");
        assertEquals(Arrays.asList("Gender", "Male"), host.rowTexts("Gender"));

        // leaving the choice untouched keeps the option it opened on
        host.tapText("Gender");
        assertTrue(host.rowOf("Male").isSelected());
        host.pressBack();
        assertEquals(Arrays.asList("Gender", "Male"), host.rowTexts("Gender"));

        host.tapText("Gender");
        host.tapText("Female");
        assertTrue(host.rowOf("Female").isSelected());
        assertFalse(host.rowOf("Male").isSelected());
        host.pressBack();
        assertEquals(Arrays.asList("Gender", "Female"), host.rowTexts("Gender"));
    }

    @Test
    public void heightAndWeightFollowTheUserInfosUnits() throws Exception {
        BHUserInfo stored = new BHUserInfo();
        stored.setImperialEnabled(true);
        stored.height = 170;
        stored.weight = 68;
        stored.saveToPreference(RuntimeEnvironment.getApplication());
        AppHost host = AppHost.launch(true);
        host.tapText("Me");
        assertEquals(Arrays.asList("Height", "5ft7in"), host.rowTexts("Height"));
        assertEquals(Arrays.asList("Weight", "150lb"), host.rowTexts("Weight"));

        // the band reports a new height and weight, still in imperial units
        BHDataManager dataManager = BHDataManager.getInstance(host.app);
        dataManager.userInfo.height = 183;
        dataManager.userInfo.weight = 80;
        dataManager.didSetKVO(BHDataManager.VAR_USERINFO, dataManager.userInfo);
        host.idle(100);
        assertEquals(Arrays.asList("Height", "6ft0in"), host.rowTexts("Height"));
        assertEquals(Arrays.asList("Weight", "176lb"), host.rowTexts("Weight"));

        // then in metric units
        dataManager.userInfo.setImperialEnabled(false);
        dataManager.userInfo.height = 171;
        dataManager.didSetKVO(BHDataManager.VAR_USERINFO, dataManager.userInfo);
        host.idle(100);
        assertEquals(Arrays.asList("Height", "171cm"), host.rowTexts("Height"));
        assertEquals(Arrays.asList("Weight", "80kg"), host.rowTexts("Weight"));
    }
}
