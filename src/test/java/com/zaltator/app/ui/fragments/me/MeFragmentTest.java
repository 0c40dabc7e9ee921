/*
 * Drives the Me tab through AppHost as a user would, and checks what it shows and stores. Each
 * test launches the app afresh, and launch first drops the singletons of an earlier run, so user
 * info saved to preferences before launch is what the tab reads. One test edits the user info in
 * BHDataManager and reports the change to the tab. Another binds a test band and saves the name,
 * height and weight to the band and to preferences. A third answers the album pick and the crop by
 * hand to check the saved portrait.
 */
package com.zaltator.app.ui.fragments.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltator.app.start.AppHost;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.models.BHUserInfo;
import com.zaltator.protocol.models.UserDefaults;
import com.zaltator.wristbandhrpro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * The Me tab: its rows, the gender choice, the units its height and weight are shown in, saving them with the
 * band bound, and the portrait.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = ShadowWristbandGatt.class)
public class MeFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theGenderRowOpensTheChoiceAndShowsTheOptionTapped() throws Exception {
        AppHost host = AppHost.launch(true);
        host.tapText("Me");
        // Before any choice, the row shows Male, the option that the gender screen opens on.
        assertEquals(Arrays.asList("Gender", "Male"), host.rowTexts("Gender"));

        // leaving the choice untouched keeps the option it opened on
        host.tapText("Gender");
        assertTrue(host.rowOf("Male").isSelected());
        host.pressBack();
        assertEquals(Arrays.asList("Gender", "Male"), host.rowTexts("Gender"));

        // Tapping Female must move the selection rather than add a second one, so the Male row
        // loses it.
        host.tapText("Gender");
        host.tapText("Female");
        assertTrue(host.rowOf("Female").isSelected());
        assertFalse(host.rowOf("Male").isSelected());
        host.pressBack();
        assertEquals(Arrays.asList("Gender", "Female"), host.rowTexts("Gender"));
    }

    @Test
    public void heightAndWeightFollowTheUserInfosUnits() throws Exception {
        // This is stored before launch so that the tab reads imperial units. 170 cm is about 66.9
        // in, shown as 5ft7in. 68 kg is about 149.9 lb, shown as 150lb.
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
        // 183 cm is about 72.05 in, so 6ft0in, and 80 kg is about 176.4 lb, so 176lb. The fields
        // change in place; didSetKVO then reports them under VAR_USERINFO, and idle lets the tab
        // redraw.
        dataManager.userInfo.height = 183;
        dataManager.userInfo.weight = 80;
        dataManager.didSetKVO(BHDataManager.VAR_USERINFO, dataManager.userInfo);
        host.idle(100);
        assertEquals(Arrays.asList("Height", "6ft0in"), host.rowTexts("Height"));
        assertEquals(Arrays.asList("Weight", "176lb"), host.rowTexts("Weight"));

        // then in metric units
        dataManager.userInfo.setImperialEnabled(false);
        // Only the height changes here. The weight stays 80, so in metric it reads 80kg.
        dataManager.userInfo.height = 171;
        dataManager.didSetKVO(BHDataManager.VAR_USERINFO, dataManager.userInfo);
        host.idle(100);
        assertEquals(Arrays.asList("Height", "171cm"), host.rowTexts("Height"));
        assertEquals(Arrays.asList("Weight", "80kg"), host.rowTexts("Weight"));
    }

    @Test
    public void nameHeightAndWeightAreSavedToTheBandAndTheApp() throws Exception {
        // try-with-resources closes the band after the test. bindBand waits until the scan lists
        // the band by this name.
        try (Wristband band = Wristband.fromArgs("name=Z7 C0DE", "address=C4:7C:8D:00:C0:DE", "firmware=21", "battery=52")) {
            AppHost host = AppHost.launch(true);
            assertTrue(host.bindBand(band));
            host.tapText("Me");

            // 25 bytes typed: the name keeps 24
            ((EditText) host.shownText("abc123")).setText("Åsa Lindqvist-Øvergård");
            // Five rows up from 170cm give 175cm, and three from 65kg give 68kg, as the row texts
            // below confirm. Column 1 is the second NumberPicker found in the row.
            host.tapText("Height");
            host.turnPicker("170cm", 1, 5);
            host.pressBack();
            host.tapText("Weight");
            host.turnPicker("65kg", 1, 3);
            host.pressBack();
            assertEquals(Arrays.asList("Height", "175cm"), host.rowTexts("Height"));
            assertEquals(Arrays.asList("Weight", "68kg"), host.rowTexts("Weight"));

            // The band's user info is read only after the Save toast has shown. Its byte 1 holds
            // the weight, 68.
            host.tapText("Save");
            assertTrue(host.await(15000, () -> "Settings saved".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(68, band.getUserInfo()[1]);
            // name and height are not in the band's user info: the app keeps them
            BHUserInfo stored = BHUserInfo.readFromPreference(host.app);
            // The typed name has 22 letters, three of which take two bytes each, so it is 25 bytes
            // long. Keeping 24 bytes drops the final letter.
            assertEquals("Åsa Lindqvist-Øvergår", stored.userName);
            assertEquals(175, stored.height);
            assertEquals(68, stored.weight);
        }
    }
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureFromTheAlbumIsCroppedSavedAndShownAsThePortrait() throws Exception {
        // The method's native graphics mode lets the PNG and JPEG bitmaps be encoded and decoded
        // for real.
        AppHost host = AppHost.launch(true);
        host.tapText("Me");
        host.current.findViewById(R.id.personalFragment_imageView_portrait).performClick();
        host.idle(500);
        host.tapText("Choose from album");
        // An 8 by 8 red PNG in the temporary folder is the picture that the album hands back.
        File picture = folder.newFile("picture.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering the pick makes the app start the crop. peekNextStartedActivityForResult leaves
        // that request in place for the next answerStartedActivity.
        Intent pick = host.answerStartedActivity(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the crop reads the picked picture and writes its output where the app asked
        Intent crop = shadowOf(host.current).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the picked picture to the crop's output URI, as a crop activity would, before
        // answering it with RESULT_OK.
        Files.copy(Paths.get(crop.getData().getPath()), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
        host.answerStartedActivity(Activity.RESULT_OK, null);

        File saved = new File(UserDefaults.getExternalRootPath(host.app), "portrait.jpg");
        try (FileInputStream in = new FileInputStream(saved)) {
            // Pixel (4, 4) lies inside the 8 by 8 picture. JPEG loss lets the colour drift a
            // little, hence the ranges instead of exact red.
            int kept = BitmapFactory.decodeStream(in).getPixel(4, 4); // a JPEG: red within its loss
            assertTrue(Color.red(kept) > 240 && Color.green(kept) < 16 && Color.blue(kept) < 16);
        }
        ImageView portrait = host.current.findViewById(R.id.personalFragment_imageView_portrait);
        assertEquals(Color.RED, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getPixel(4, 4));
    }
}
