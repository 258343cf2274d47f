/*
 * Shows one image from a URL at full screen width along the bottom edge, and closes when the image
 * or the surrounding layout is tapped. onCreateView inflates the layout, caches its views, plays
 * an entry animation and starts the Glide load. The load's listener hides the loading layout on
 * success or shows the failure image on error. onStart then styles the dialog window, and a
 * granted permission result for request code 1000 leads to saveImageToGallery, which does its work
 * on a single background thread.
 */
package com.zalvidex.momo.dialog;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.utils.ToastUtils;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class ExpandImageDialog extends DialogFragment {
    /**
     * Must be set through setImageUrl before the view is created, because onCreateView starts the
     * load with it.
     */
    String imageUrl;

    GifImageView gifImage;

    RelativeLayout dialogMain;

    RelativeLayout downloadLayout;


    ImageView loadFailedImage;

    private View rootView;
    /**
     * 下载图片线程
     */
    private Thread saveThread;

    private Window window;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private void loadImage() {

        // This is the same view as gifImage, looked up again by the same id.
        GifImageView imgExpand = rootView.findViewById(R.id.img_expand);
        // The request is built on the application context, so Glide ties it to the application
        // lifecycle rather than to this fragment's.
        RequestBuilder<Drawable> load = Glide.with(BaseApplication.getAppContext()).load(imageUrl);
        load.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                downloadLayout.setVisibility(View.GONE);
                // Returning false in both callbacks lets Glide carry on with its own handling of
                // the target after the visibility change.
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                loadFailedImage.setVisibility(View.VISIBLE);
                return false;
            }
        });
        load.into(imgExpand);


    }

    /**
     * Both the image and the outer layout dismiss the dialog, so a tap on either closes it.
     */
    private void bindClickListeners() {
        gifImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialogMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Dialog的标题，需要在setContentView()之前

        // Inflated with no parent, so any layout_ attributes on the root of dialog_img_expand are
        // not applied.
        rootView = inflater.inflate(R.layout.dialog_img_expand, null);
        gifImage = rootView.findViewById(R.id.img_expand);
        dialogMain = rootView.findViewById(R.id.relative_dialog_main);
        downloadLayout = rootView.findViewById(R.id.rl_dl);
        loadFailedImage = rootView.findViewById(R.id.im_loading_failure);

        Animation animation = AnimationUtils.loadAnimation(BaseApplication.getAppContext(), R.anim.show_dailog_anim);
        if (animation != null){
            rootView.setAnimation(animation);
            animation.start();
        }
        loadImage();
        bindClickListeners();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1000 with its first permission granted is the only path to saving; a
        // different request code, an empty result array or a denial all show the toast.
        if (requestCode == 1000
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveImageToGallery();
        } else {
            //权限请求失败
            ToastUtils.showToast("Sorry, we can't save the picture without permission");
        }
    }

    /**
     * 在后台线程中获取图片并确定DCIM中的目标文件
     */
    private void saveImageToGallery() {
        // saveThread is never reset, so after the first call every later call returns here and at
        // most one save thread runs per dialog.
        if (saveThread != null) {
            return;
        }

        saveThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Passing Integer.MIN_VALUE as width and height is Glide's Target.SIZE_ORIGINAL,
                // which asks for the source at full size. get() blocks until the download
                // finishes, which is why this runs off the main thread.
                try {
                    //获取图片

                    File file = Glide.with(ExpandImageDialog.this).load(imageUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

                    File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            .getAbsoluteFile();//获取SD下DCIM目录
                    //图片类型
                    String extension = "jpg";
                    // Either GIF drawable type counts, Glide's own or the one from
                    // pl.droidsonroids; any other drawable keeps the jpg extension.
                    if (gifImage.getDrawable() instanceof com.bumptech.glide.load.resource.gif.GifDrawable || gifImage.getDrawable() instanceof GifDrawable) {
                        extension = "gif";
                    }
                    //图片名字(时间+图片类型)
                    String fileName = String.format("mixfun_%1$d.%2$s",
                            System.currentTimeMillis(), extension);

                    // The name joins the current time in milliseconds with the extension, for
                    // example mixfun_<millis>.gif, inside the public DCIM folder.
                    File desFile = new File(pictureFolder, fileName);

                } catch (Exception e) {
                    // Any failure here, including a failed or interrupted get(), is printed and
                    // reported with a toast from this background thread.
                    e.printStackTrace();
                    ToastUtils.showToast("Sorry, the picture could not be saved");
                }

            }
        });

        saveThread.start();

    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is available from onStart because DialogFragment creates the dialog before
        // this callback runs.
        window = getDialog().getWindow();

        //在oncreate回调后设置背景色为透明色
        window.setBackgroundDrawableResource(android.R.color.transparent);

        //设置布局动画样式
        window.setWindowAnimations(R.style.bottomDialog);
        // The attributes are edited in place and only take effect once they are written back
        // through setAttributes.
        WindowManager.LayoutParams attr = window.getAttributes();
        //设置在底部显示
        attr.gravity = Gravity.BOTTOM;

        //设置宽度等于屏幕
        attr.width = this.getResources().getDisplayMetrics().widthPixels;

        window.setAttributes(attr);

    }

}
