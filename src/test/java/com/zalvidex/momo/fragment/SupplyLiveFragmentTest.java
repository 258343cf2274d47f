/*
 * Drives the supplier live page through adding a photo from the album, with Robolectric standing
 * in for the device. A tap on the first slot opens a choice dialog, and picking its second entry
 * starts an ACTION_PICK request. A PNG written to the cache directory is returned as the result,
 * which opens the photo preview page. Confirming the crop there leaves the picture in
 * DataManager's extra data. The first page then loads that picture into the slot on resume and
 * clears the extra data.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SupplyLiveFragmentTest {

    @Test
    public void albumPhotoCroppedInThePreviewFillsTheTappedSlot() throws Exception {
        PayPages.login("Supplier");
        // DataManager is a shared singleton, so the extra data is cleared first; the non-null
        // check after the crop then proves that this run stored it.
        DataManager.getInstance().setExtraData(null);
        Intent page = new Intent().putExtra("FRAGMENT_NAME", SupplyLiveFragment.class.getName());
        ActivityController<EmptyActivityMOMO> controller = Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup();
        EmptyActivityMOMO activity = controller.get();

        PeerClient.tap(activity.findViewById(R.id.iv_right_first));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 1 is the dialog's second entry; the next line checks that this entry is the one
        // that opens the album picker.
        shadowOf(choice.getListView()).performItemClick(1);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());

        // A 300×300 ARGB bitmap saved as PNG gives the page a real, decodable image for the
        // returned file URI.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The page is paused before the result arrives and resumed only after the crop, so the
        // slot is filled on resume and not when the album result is handled.
        controller.pause();
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The album result starts the preview page rather than filling the slot, so its intent is
        // taken here and built as a second activity.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPreviewFragment.class.getName(), preview.getStringExtra("FRAGMENT_NAME"));
        // Write-storage permission is granted before the preview page is created, so the page
        // starts and the confirm tap runs with the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EmptyActivityMOMO cropper = Robolectric.buildActivity(EmptyActivityMOMO.class, preview).setup().get();
        PayPages.layout(cropper.getWindow().getDecorView());
        PeerClient.tap(cropper.findViewById(R.id.tvOk));
        // After the crop is confirmed, the extra data is the only link between the preview page
        // and the still-paused supplier page.
        assertNotNull(DataManager.getInstance().getExtraData());

        controller.resume();
        final ImageView slot = activity.findViewById(R.id.iv_right_first);
        // The slot may load its image after resume, so the test polls until the ImageView has a
        // drawable.
        TestServer.await(() -> slot.getDrawable() != null);
        // Null extra data after the slot fills shows that the page consumed the hand-off, so a
        // later resume would not apply the same picture again.
        assertNull(DataManager.getInstance().getExtraData());
    }
}
