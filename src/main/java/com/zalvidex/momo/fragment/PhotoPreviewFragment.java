/*
 * Previews a bitmap passed through DataManager's extra-data slot and saves it to a file on OK. The
 * int argument "key_base_bean" sets the mode. Mode 0 saves a square crop of the drawn preview area
 * and puts its path back in the extra-data slot. Mode 1 hides cutPhotoView, saves the whole bitmap
 * and opens PostMomentFragment with the path. Cancel and both OK paths finish the host activity,
 * unless storage permission is still being requested.
 */
package com.zalvidex.momo.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.widget.ShowPicView;

public class PhotoPreviewFragment extends BaseFragment {

    /**
     * Read from arguments with a default of 0. A value other than 0 or 1 displays like mode 0, but
     * OK then saves nothing.
     */
    private int previewMode;
    private Bitmap photoBitmap;
    private Bitmap cachedBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_preview;
    }

    @Override
    protected void initView(View view) {
        setClickListeners(R.id.tvCancel, R.id.tvOk);

        previewMode = getArguments().getInt("key_base_bean", 0);
        // The slot is emptied straight away. In mode 0, OK reuses it to carry the saved file path.
        photoBitmap = (Bitmap) DataManager.getInstance().getExtraData();
        DataManager.getInstance().setExtraData(null);

        final ShowPicView showPicView = view.findViewById(R.id.ivShowPic);
        if (previewMode == 1) {
            hideViews(R.id.cutPhotoView);
            showPicView.setImageBitmap(photoBitmap, false);
        } else {
            showPicView.setImageBitmap(photoBitmap, true);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                // Cancel clears the slot, so no path is left in it when the activity finishes.
                DataManager.getInstance().setExtraData(null);
                break;
            case R.id.tvOk:
                // Without storage permission, this asks for it and returns without finishing, so
                // OK must be tapped again once it is granted.
                if (!MomoUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ((BaseActivityMOMO) getActivity()).requestPermission(0, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return;
                }
                if (previewMode == 0) {

                    View rl = getView().findViewById(R.id.rl);
                    // Draws the rl container as it is laid out into an ARGB_8888 bitmap of the
                    // same size, so the crop matches what is on screen.
                    Bitmap bitmap = Bitmap.createBitmap(
                            rl.getWidth(), rl.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    rl.draw(canvas);
                    final ShowPicView showPicView = getView().findViewById(R.id.ivShowPic);
                    // The snapshot replaces the original in the view before the original is
                    // recycled.
                    showPicView.setImageBitmap(bitmap, false);
                    if (photoBitmap != null) {
                        photoBitmap.recycle();
                        photoBitmap = null;
                    }

                    //截取预览区域中的正方形部分
                    Bitmap squareBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() / 10), bitmap.getWidth(), bitmap.getWidth());
                    // The square crop starts one tenth down and is width by width. For example, a
                    // 1080×1600 snapshot gives 1080×1080 from y=160. createBitmap throws unless
                    // the height is at least the width plus a tenth of the height.
                    String url = MomoUtils.saveBitmapToFile(squareBitmap, getActivity());
                    DataManager.getInstance().setExtraData(url);
                    squareBitmap.recycle();

                } else if (previewMode == 1 && photoBitmap != null) {
                    Bundle bundle = new Bundle();
                    String url = MomoUtils.saveBitmapToFile(photoBitmap, getActivity());
                    // The saved path travels to PostMomentFragment under "key_base_bean", and the
                    // source bitmap is recycled before that page starts.
                    bundle.putString("key_base_bean", url);
                    photoBitmap.recycle();
                    photoBitmap = null;
                    startPage(PostMomentFragment.class, bundle);
                }
                break;
            default:
                return;
        }
        // Reached by Cancel and by OK in any mode. Other ids have already returned.
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the photo if it is still held, for example after leaving without OK.
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
        }
        photoBitmap = null;

        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;

    }

    /**
     * Each start switches the host activity to full screen, and the cast requires a
     * BaseActivityMOMO host.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((BaseActivityMOMO) getActivity()).setScreenFull(true);
    }
}
