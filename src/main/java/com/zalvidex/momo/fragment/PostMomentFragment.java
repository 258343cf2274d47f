/*
 * Builds a photo post. The image path arrives in the arguments, and a live counter tracks the
 * caption length. The location is chosen in LocationFragment and read back from DataManager's
 * extra data on resume. The top-right icon checks the caption and uploads the post with the image
 * dimensions and the parsed coordinates, then finishes the activity. Opening the location picker
 * needs both coarse and fine location permissions; when they are missing it asks for them, and the
 * permission result opens the picker only if every permission was granted.
 */
package com.zalvidex.momo.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.utils.ImageUtils;
import com.zalvidex.momo.utils.MomoUtils;

import java.io.File;

public class PostMomentFragment extends BaseFragment {

    private File imageFile;
    //address, lat, lng
    private String[] location;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post_moment;
    }

    @Override
    protected void initView(View parentView) {
        Bundle arguments = getArguments();
        String filePath = arguments.getString("key_base_bean", "");
        imageFile = new File(filePath);
        // If the image file is missing, the page closes and the rest of setup is skipped, so no
        // post can be made without an image.
        if (!imageFile.exists()){
            finishPage();
            return;
        }
        ImageView imageView = parentView.findViewById(R.id.ivRight);
        imageView.setBackground(getResources().getDrawable(R.drawable.moment_post));
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        setClickListeners(R.id.llLocation);
        ImageView ivPic = parentView.findViewById(R.id.ivPic);
        MomoUtils.loadUriImage(0, Uri.fromFile(imageFile), ivPic);
        bindCaptionWatcher(parentView);
    }

    private void bindCaptionWatcher(View parentView) {
        EditText etCaption = parentView.findViewById(R.id.etCaption);
        etCaption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length over 100. For example, a 42-character
                // caption shows "42/100".
                setTextValue(R.id.tvLetterCount,s.toString().length()+"/100");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivRight){
            // The caption is trimmed before checking, so a caption of only spaces is rejected with
            // a toast.
            String caption = getTextValue(R.id.etCaption).trim();
            if (TextUtils.isEmpty(caption)){
                showToastRes(R.string.caption_cannot_empty);
                return;
            }
            submitPost(caption);
        }else if (id == R.id.llLocation){
            // The picker opens at once only if both permissions are held; otherwise the host
            // activity asks for both, and onRequestPermissionsResult continues from there.
            if (!MomoUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    ||!MomoUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)){
                ((BaseActivityMOMO)getActivity()).requestPermission(0,
                        Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION);
            }else{
                startPage(LocationFragment.class,null);
            }
        }
    }

    private void submitPost(String comment) {
        int[] sizeArray = ImageUtils.getImageSize(imageFile.getAbsolutePath());
        // With no location chosen, the post goes out with a null address and coordinates of 0, 0.
        String address=null;
        double lat=0,lng=0;
        if (location!=null){
            address = location[0];
            // Empty strings leave a coordinate at 0. If either value fails to parse, both are
            // reset. For example, "12.5" with "abc" gives 0, 0.
            try{
                if (!TextUtils.isEmpty(location[1])){
                    lat = Double.parseDouble(location[1]);
                }
                if (!TextUtils.isEmpty(location[2])){
                    lng = Double.parseDouble(location[2]);
                }
            }catch (Exception e){
                lat = 0;
                lng = 0;
            }
        }
        // The first two values from ImageUtils.getImageSize are sent with the image file, and the
        // host activity is passed as the error listener.
        ApiClient.getInstance().uploadPost(comment,imageFile,sizeArray[0],sizeArray[1],address,
                lat,lng, new ApiCallback<>(new ResultCallback() {
            @Override
            public void onResult(Object bean, String errMsg) {
                // 防止耗时操作后控件已经被回收了
                if (getActivity() == null || getView() == null) {
                    return;
                }
                getActivity().finish();
            }
        }, getActivity(), true, (BaseActivityMOMO) getActivity()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions array does nothing. A single denied result returns before the
        // picker opens, and requestCode is not checked.
        if (permissions!=null && permissions.length>0){
            for (int result : grantResults){
                if (result!= PackageManager.PERMISSION_GRANTED){
                    return;
                }
            }
            startPage(LocationFragment.class,null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof check also rules out null. Clearing the extra data afterwards means each
        // returned location is applied only once.
        if (DataManager.getInstance().getExtraData() instanceof String[]){
            location = (String[]) DataManager.getInstance().getExtraData(); // 位置信息
            if (location!=null){
                setTextValue(R.id.tvLocation,location[0]);
            }
            DataManager.getInstance().setExtraData(null);
        }
    }
}
