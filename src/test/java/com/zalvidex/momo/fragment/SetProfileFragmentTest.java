/*
 * Tests the first-profile page and carries helpers other tests can reuse. pickAndCropPhoto drives
 * the camera path: permission request, camera result through a registered content stream, then the
 * crop page. placeDeviceAt sets a GPS fix and the place that the PlaceGeocoder shadow returns.
 * serverProfile reads a user back from the server through ApiClient. The tests check that a full
 * profile is saved and main opens, and that a missing photo or an age of 0 stops the save before
 * anything is sent.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Installs the geocoder shadow, so address lookups return what placeDeviceAt set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetProfileFragmentTest.PlaceGeocoder.class)
public class SetProfileFragmentTest {


    /**
     * Takes a photo with the camera (CAMERA granted when the app asks, the camera answering with the
     * picture) and crops it in the preview page.
     */
    static void pickAndCropPhoto(ActivityController<EmptyActivityMOMO> page, int avatarView) throws Exception {
        final ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A real 400x300 PNG, so the app can decode what the camera "wrote".
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        PeerClient.tap(page.get().findViewById(avatarView));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first choice is the camera, which leads to the CAMERA permission request.
        choice.getListView().performItemClick(null, 0, 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(page.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Drains any starts queued before the grant, so the next read below yields the camera
        // intent.
        shadowOf(page.get()).getNextStartedActivityForResult();
        shadowOf(page.get()).getNextStartedActivity();
        // The grant is set on the application before the result is delivered, so a recheck inside
        // the callback sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The intent is taken from the for-result queue. The plain queue is drained too, so the
        // preview is the next start found there.
        Intent camera = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        shadowOf(page.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the Uri in EXTRA_OUTPUT, so the photo bytes are served at that Uri.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(page.get().getContentResolver()).registerInputStreamSupplier(output,
                () -> new ByteArrayInputStream(photo.toByteArray()));
        // The result carries no data intent, so the app must read the photo from the output Uri.
        shadowOf(page.get()).receiveResult(camera, Activity.RESULT_OK, null);

        Intent preview = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(PhotoPreviewFragment.class.getName(), preview.getStringExtra("FRAGMENT_NAME"));
        // The form is paused while the crop page is in front, matching a real hand-off between
        // pages.
        page.pause();
        EmptyActivityMOMO crop = Robolectric.buildActivity(EmptyActivityMOMO.class, preview).setup().get();
        // Confirming the crop finishes the preview page at once.
        PeerClient.tap(crop.findViewById(R.id.tvOk));
        assertTrue(crop.isFinishing());
        page.resume();
    }

    static void placeDeviceAt(String city) {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates are what the profile test later reads back as latitude 48.85.
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.US);
        // The city becomes the address's locality, which the page shows and saves.
        address.setLocality(city);
        PlaceGeocoder.places = Collections.singletonList(address);
    }

    /** The device's geocoder, answering with the place the test put the device at. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * A static field, so a place set by one placeDeviceAt call stays until the next call.
         */
        static List<Address> places = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return places;
        }
    }

    static UserBean serverProfile(long uid) throws Exception {
        // A one-element array lets the callback lambda hand the result back out.
        final UserBean[] got = new UserBean[1];
        ApiClient.getInstance().getUserInfo(uid, new ApiCallback<UserBean>((result, msg) -> got[0] = result,
                RuntimeEnvironment.getApplication()));
        // Polls until the callback has stored a non-null profile.
        TestServer.await(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void photoGenderNameAgeAndPlaceAreSavedThenMainOpens() throws Exception {
        long uid = TestServer.signIn("Fresh").uid;
        // Storage and location permissions are granted up front, so only the camera request comes
        // up during the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        placeDeviceAt("Paris");
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", SetProfileFragment.class.getName());
        ActivityController<EmptyActivityMOMO> controller = Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup();
        final EmptyActivityMOMO page = controller.get();

        pickAndCropPhoto(controller, R.id.ivAvater);
        // Choosing female is saved as gender 2.
        page.findViewById(R.id.ll_female).performClick();
        ((EditText) page.findViewById(R.id.etNickname)).setText("Amelie");
        ((EditText) page.findViewById(R.id.etAge)).setText("25");
        page.findViewById(R.id.llLocation).performClick();
        final TextView place = page.findViewById(R.id.tvLocation);
        // The location lookup runs asynchronously and fills in the geocoder's city.
        TestServer.await(() -> place.getText().toString().equals("Paris"));
        page.findViewById(R.id.tvNext).performClick();
        // Next saves the profile and then starts main, so a queued start marks the end of the
        // save.
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);

        assertEquals(MainActivityMOMO.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        UserBean saved = serverProfile(uid);
        assertEquals("Amelie", saved.getNickname());
        assertEquals(2, saved.getGender());
        assertEquals(25, saved.getAge());
        assertEquals("Paris", saved.getAddress());
        // Compared within 0.001 of the fix set by placeDeviceAt.
        assertEquals(48.85, saved.getLatitude(), 0.001);
        // The avatar was uploaded, so its URL points at the test server.
        assertTrue(saved.getAvatar().startsWith(TestServer.get().baseUrl()));
        // The local profile holds the same avatar as the server.
        assertEquals(saved.getAvatar(), DataManager.getInstance().getUserInfo().getAvatar());
    }

    @Test
    public void noPhotoOrAnInvalidAgeSendsNothing() throws Exception {
        long uid = TestServer.signIn("Unset").uid;
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", SetProfileFragment.class.getName());
        EmptyActivityMOMO page = Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.etNickname)).setText("Changed");
        page.findViewById(R.id.tvNext).performClick();
        // Without a photo, Next only shows the upload prompt.
        assertEquals(page.getString(R.string.please_upload_profile), ShadowToast.getTextOfLatestToast());

        UserBean user = DataManager.getInstance().getUserInfo();
        // Giving the local user an avatar gets past the photo check, so the age check is reached.
        user.setAvatar("http://img.example/old.png");
        DataManager.getInstance().setUserInfo(user);
        ((EditText) page.findViewById(R.id.etAge)).setText("0");
        page.findViewById(R.id.tvNext).performClick();
        assertEquals(page.getString(R.string.invalid_age), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).peekNextStartedActivity());
        // The server still has the original nickname, so neither tap sent the changed one.
        assertEquals("Unset", serverProfile(uid).getNickname());
    }
}
