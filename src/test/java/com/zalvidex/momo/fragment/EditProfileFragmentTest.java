/*
 * Exercises the profile editor hosted in EmptyActivityMOMO, with the geocoder replaced by
 * SetProfileFragmentTest.PlaceGeocoder so a device position resolves to a chosen place name. Each
 * row opens a MyDialogFragment whose btn2 confirms, the location goes through a separate
 * LocationFragment page, and tvNext saves. The saved result is read back from the server with
 * SetProfileFragmentTest.serverProfile. The tests cover a full edit, confirming a dialog without a
 * change, rejected input (denied location, empty place, bad email) and opening the editor from the
 * Me tab of MainActivityMOMO.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.server.MomoServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetProfileFragmentTest.PlaceGeocoder.class)
public class EditProfileFragmentTest {

    /** The content of the dialog that the page shows now. */
    private static View dialog(EmptyActivityMOMO page) {
        // Idling the main looper first lets a just-committed dialog transaction run. The dialog is
        // found in the child fragment manager of the fragment in empty_container, so each call
        // returns the view of the current dialog, even after a click has replaced the previous
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment edit = page.getSupportFragmentManager().findFragmentById(R.id.empty_container);
        return ((DialogFragment) edit.getChildFragmentManager().findFragmentByTag("MyDialogFragment")).getView();
    }

    @Test
    public void editedFieldsAndPickedPlaceAreSavedThenMainOpens() throws Exception {
        long uid = TestServer.signIn("Before").uid;
        // Storage and both location permissions are granted up front, so neither the photo pick
        // nor the location button stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadowed device position is set to resolve to "Lyon" when the location page asks for
        // it.
        SetProfileFragmentTest.placeDeviceAt("Lyon");
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", EditProfileFragment.class.getName());
        ActivityController<EmptyActivityMOMO> controller = Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup();
        final EmptyActivityMOMO page = controller.get();

        // The photo is picked and cropped first. After that, each dialog row follows the same
        // steps: open the row, change the field, confirm with btn2.
        SetProfileFragmentTest.pickAndCropPhoto(controller, R.id.ivEditAvater);
        page.findViewById(R.id.ll_nickname).performClick();
        ((EditText) dialog(page).findViewById(R.id.ed)).setText("After");
        dialog(page).findViewById(R.id.btn2).performClick();
        page.findViewById(R.id.ll_gender).performClick();
        ((RadioButton) dialog(page).findViewById(R.id.rbGener2)).setChecked(true);
        dialog(page).findViewById(R.id.btn2).performClick();
        page.findViewById(R.id.ll_look_for).performClick();
        ((View) dialog(page).findViewById(R.id.tv_rg_2).getParent()).performClick();
        dialog(page).findViewById(R.id.btn2).performClick();
        // tv_food is toggled directly, with no dialog, and is later saved as the hobby "Food".
        page.findViewById(R.id.tv_food).performClick();

        // The location row starts LocationFragment in its own page. The editor is paused while
        // that page runs and resumed after tvRight confirms, and the chosen place must then show
        // in tv_location.
        page.findViewById(R.id.ll_location).performClick();
        Intent where = shadowOf(page).getNextStartedActivity();
        assertEquals(LocationFragment.class.getName(), where.getStringExtra("FRAGMENT_NAME"));
        controller.pause();
        final EmptyActivityMOMO locationPage = Robolectric.buildActivity(EmptyActivityMOMO.class, where).setup().get();
        // The place name arrives asynchronously from the shadowed geocoder, so the field is
        // awaited.
        locationPage.findViewById(R.id.ivLocation).performClick();
        final TextView place = locationPage.findViewById(R.id.etLocation);
        TestServer.await(() -> place.getText().toString().equals("Lyon"));
        locationPage.findViewById(R.id.tvRight).performClick();
        controller.resume();
        assertEquals("Lyon", ((TextView) page.findViewById(R.id.tv_location)).getText().toString());

        // Saving starts MainActivityMOMO. The server copy must then hold every edited field, and
        // an avatar URL on the test server shows the cropped photo was uploaded.
        page.findViewById(R.id.tvNext).performClick();
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(MainActivityMOMO.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        UserBean saved = SetProfileFragmentTest.serverProfile(uid);
        assertEquals("After", saved.getNickname());
        assertEquals(2, saved.getGender());
        assertEquals(page.getString(R.string.profile_hookup), saved.getLookFor());
        assertEquals("Food", saved.getHobby());
        assertEquals("Lyon", saved.getAddress());
        assertEquals(48.85, saved.getLatitude(), 0.001);
        assertTrue(saved.getAvatar().startsWith(TestServer.get().baseUrl()));
    }

    @Test
    public void okWithNoGenderCheckedKeepsItAndSavedChoicesShowOnTheNextEdit() throws Exception {
        MomoServer.Account me = TestServer.signIn("Chooser");
        // Gender 2 is stored both on the server and in the local copy, and the local copy also
        // gets an avatar URL.
        PayPages.post(me.token, "api2/user/setProfile", "{\"gender\":\"2\"}");
        UserBean user = DataManager.getInstance().getUserInfo();
        user.setAvatar("http://img.example/chooser.png");
        user.setGender(2);
        DataManager.getInstance().setUserInfo(user);
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", EditProfileFragment.class.getName());
        final EmptyActivityMOMO page = Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup().get();

        page.findViewById(R.id.ll_gender).performClick();
        // Confirming the gender dialog with nothing checked must leave gender 2 on the server.
        dialog(page).findViewById(R.id.btn2).performClick();
        page.findViewById(R.id.ll_look_for).performClick();
        ((View) dialog(page).findViewById(R.id.tv_rg_2).getParent()).performClick();
        dialog(page).findViewById(R.id.btn2).performClick();
        page.findViewById(R.id.tvNext).performClick();
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(2, SetProfileFragmentTest.serverProfile(me.uid).getGender());

        // A new editor page must read back the saved choices: gender 2 as the female label and
        // look-for as profile_hookup.
        EmptyActivityMOMO again = Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup().get();
        assertEquals(page.getString(R.string.female), ((TextView) again.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals(page.getString(R.string.profile_hookup), ((TextView) again.findViewById(R.id.tv_look_for)).getText().toString());
    }

    @Test
    public void deniedLocationEmptyPlaceOrBadEmailChangeNothing() throws Exception {
        long uid = TestServer.signIn("Kept").uid;
        // The local copy gets an avatar URL, as in the other tests that save without picking a
        // photo.
        UserBean user = DataManager.getInstance().getUserInfo();
        user.setAvatar("http://img.example/kept.png");
        DataManager.getInstance().setUserInfo(user);
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", EditProfileFragment.class.getName());
        EmptyActivityMOMO page = Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup().get();

        // The location click starts a page, which is discarded here, and requests permissions.
        // Every requested permission must be declared in the manifest.
        page.findViewById(R.id.ll_location).performClick();
        shadowOf(page).getNextStartedActivity();
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        // a device grants only what the manifest declares
        assertTrue(Arrays.asList(page.getPackageManager().getPackageInfo(page.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(Arrays.asList(asked)));
        // Granting the first permission and denying the second must not start the location page.
        page.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(page).peekNextStartedActivity());

        // A standalone LocationFragment confirmed with an empty place shows input_position and
        // stays open.
        Intent where = new Intent().putExtra("FRAGMENT_NAME", LocationFragment.class.getName());
        EmptyActivityMOMO locationPage = Robolectric.buildActivity(EmptyActivityMOMO.class, where).setup().get();
        locationPage.findViewById(R.id.tvRight).performClick();
        assertEquals(page.getString(R.string.input_position), ShadowToast.getTextOfLatestToast());
        assertFalse(locationPage.isFinishing());

        // The dialog accepts a malformed email, but saving is blocked: tvNext shows email_empty,
        // no page starts and the server nickname stays "Kept".
        page.findViewById(R.id.ll_email).performClick();
        ((EditText) dialog(page).findViewById(R.id.ed)).setText("not-an-email");
        dialog(page).findViewById(R.id.btn2).performClick();
        page.findViewById(R.id.tvNext).performClick();
        assertEquals(page.getString(R.string.email_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).peekNextStartedActivity());
        assertEquals("Kept", SetProfileFragmentTest.serverProfile(uid).getNickname());
    }

    @Test
    public void openedFromTheMeTabItShowsAndKeepsWhatTheServerHolds() throws Exception {
        MomoServer.Account me = TestServer.signIn("Held");
        // profile setup leaves photo and name on the device; the server holds the rest
        UserBean local = DataManager.getInstance().getUserInfo();
        local.setAvatar("http://img.example/held.png");
        DataManager.getInstance().setUserInfo(local);
        // The server holds address, coordinates, hobby and gender interest that the local copy
        // lacks. Opening the Me tab must pull them into DataManager, which the wait for "Lyon"
        // confirms.
        PayPages.post(me.token, "api2/user/setProfile", "{\"avatar\":\"http://img.example/held.png\",\"address\":\"Lyon\","
                + "\"latitude\":\"45.76\",\"longitude\":\"4.83\",\"hobby\":\"Food\",\"genderInterest\":\"Female\"}");

        MainActivityMOMO main = Robolectric.buildActivity(MainActivityMOMO.class).setup().get();
        // The Me tab is the fourth child of llBottom.
        View meTab = ((LinearLayout) main.findViewById(R.id.llBottom)).getChildAt(3);
        assertTrue(meTab.isShown());
        meTab.performClick();
        TestServer.await(() -> "Lyon".equals(DataManager.getInstance().getUserInfo().getAddress()));
        View entry = main.findViewById(R.id.me_edit_profile);
        assertTrue(entry.isShown());
        entry.performClick();
        // The editor is opened from the intent that the edit entry started. It must show the
        // server's place and interest, and saving without changes must keep the latitude and hobby
        // on the server.
        final EmptyActivityMOMO page = Robolectric.buildActivity(EmptyActivityMOMO.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Lyon", ((TextView) page.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("Female", ((TextView) page.findViewById(R.id.tv_gender_interest)).getText().toString());

        View save = page.findViewById(R.id.tvNext);
        assertTrue(save.isShown());
        save.performClick();
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        UserBean saved = SetProfileFragmentTest.serverProfile(me.uid);
        assertEquals(45.76, saved.getLatitude(), 0.001);
        assertEquals("Food", saved.getHobby());
    }
}
