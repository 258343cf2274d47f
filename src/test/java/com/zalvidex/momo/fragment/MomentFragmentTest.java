/*
 * Covers the moments pages against the test server. The first test follows a moment across two
 * users: Alice posts a picture with a caption, Bob claps it in the feed, and Alice sees the clap
 * count in her own list before deleting the moment. The second test checks that another user's
 * list hides the camera button. It then checks that on one's own list an album pick leads to the
 * preview page and then to the posting page, which receives a non-empty file. logIn switches the
 * app's user through DataManager, open builds a page from a fragment class and its argument, and
 * firstRow waits for a list and lays it out.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.MomentBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.server.MomoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

import com.chad.library.adapter.base.BaseQuickAdapter;

@RunWith(RobolectricTestRunner.class)
public class MomentFragmentTest {

    @Test
    public void postedMomentReachesTheFeedIsClappedThereAndDeletedFromTheOwnList() throws Exception {
        MomoServer server = TestServer.get();
        MomoServer.Account alice = server.registerUser("Alice");
        MomoServer.Account bob = server.registerUser("Bob");
        // aliceBean is kept so Alice's own list can be opened later, after Bob's login has
        // replaced the stored user.
        UserBean aliceBean = logIn(alice);

        // Alice posts a picture with a caption
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "moment.png");
        // A real 8×8 PNG in the cache directory gives the posting page a readable image path as
        // its argument.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final EmptyActivityMOMO post = open(PostMomentFragment.class, picture.getAbsolutePath());
        ((EditText) post.findViewById(R.id.etCaption)).setText("Sunset " + alice.uid);
        // ivRight submits the post; the page finishing marks the upload as done.
        post.findViewById(R.id.ivRight).performClick();
        TestServer.await(post::isFinishing);

        // Bob sees it in the feed tab and claps
        UserBean bobBean = logIn(bob);
        final EmptyActivityMOMO feed = open(OtherMomentFragment.class, bobBean);
        // The caption carries alice.uid, so the first row expected is this run's moment and not
        // one from another test on the same server.
        final RecyclerView feedList = firstRow(feed, "Sunset " + alice.uid);
        feedList.getChildAt(0).findViewById(R.id.bt_clap_iv).performClick();
        // The clap count text is read on each poll until it becomes "1".
        TestServer.await(() -> "1".equals(((TextView) feedList.getChildAt(0).findViewById(R.id.bt_clap_tv)).getText().toString()));

        // Alice's own list shows the clap; she deletes the moment
        logIn(alice);
        final EmptyActivityMOMO own = open(MomentFragment.class, aliceBean);
        final RecyclerView ownList = firstRow(own, "Sunset " + alice.uid);
        // The clap made by Bob must show in Alice's own list as well.
        assertEquals("1", ((TextView) ownList.getChildAt(0).findViewById(R.id.bt_clap_tv)).getText().toString());
        ownList.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // Deletion is checked by the adapter's data becoming empty, so this relies on Alice having
        // no other moment.
        TestServer.await(() -> ((BaseQuickAdapter<?, ?>) ownList.getAdapter()).getData().isEmpty());
    }

    @Test
    public void ownListPicksAnAlbumPictureAndOpensPostingWithItWhileOthersListsHaveNoCamera() throws Exception {
        MomoServer.Account me = TestServer.get().registerUser("Me");
        UserBean self = logIn(me);
        UserBean someoneElse = new UserBean();
        // uid + 1000 only needs to differ from me's uid, so that the list belongs to another user.
        someoneElse.setUid(me.uid + 1000);
        assertEquals(View.GONE, open(MomentFragment.class, someoneElse).findViewById(R.id.iv_camera).getVisibility());

        EmptyActivityMOMO own = open(MomentFragment.class, self);
        // PeerClient.tap asserts the camera view is shown before it clicks.
        PeerClient.tap(own.findViewById(R.id.iv_camera));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item position 1 of the chooser dialog, its second option, must start an ACTION_PICK
        // request for a result.
        ShadowActivity.IntentForResult pick = shadowOf(own).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers that pick request with a file Uri to a 40×30 PNG, as a gallery would.
        shadowOf(own).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent preview = shadowOf(own).getNextStartedActivity();
        assertEquals(PhotoPreviewFragment.class.getName(), preview.getStringExtra("FRAGMENT_NAME"));

        // The write storage permission is granted before the preview page is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EmptyActivityMOMO previewPage = Robolectric.buildActivity(EmptyActivityMOMO.class, preview).setup().get();
        PeerClient.tap(previewPage.findViewById(R.id.tvOk));
        Intent posting = shadowOf(previewPage).getNextStartedActivity();
        assertEquals(PostMomentFragment.class.getName(), posting.getStringExtra("FRAGMENT_NAME"));
        // The posting page's key_base_bean here is a file path string, and that file must be
        // non-empty.
        assertTrue(new File(posting.getStringExtra("key_base_bean")).length() > 0);
    }

    /**
     * Only uid is set on the profile; token and user info are held by the DataManager singleton,
     * so each call replaces the previous app user.
     */
    private static UserBean logIn(MomoServer.Account account) {
        UserBean user = new UserBean();
        user.setUid(account.uid);
        DataManager.getInstance().setToken(account.token);
        DataManager.getInstance().setUserInfo(user);
        return user;
    }

    private static EmptyActivityMOMO open(Class<?> page, Serializable argument) {
        // FRAGMENT_NAME names the fragment class that EmptyActivityMOMO shows, and key_base_bean
        // is its argument, a UserBean or a path String here.
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", page.getName()).putExtra("key_base_bean", argument);
        return Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup().get();
    }

    /** Waits until the page's list starts with the moment titled so, and lays the list out. */
    private static RecyclerView firstRow(EmptyActivityMOMO activity, String title) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestServer.await(() -> {
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
            return !adapter.getData().isEmpty() && title.equals(((MomentBean) adapter.getData().get(0)).getTitle());
        });
        // The same layout as layOut in MessageCenterFragmentTest, so that the rows exist as child
        // views.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildCount() > 0);
        return list;
    }
}
