/*
 * Static helpers shared across the app: dp and screen measurements, date formatting, paths in the
 * app's external download folder, Glide image loading, VIP and diamond checks against the user
 * cached in DataManager, permission checks, and device-id and version lookups.
 * payProductWithCallback reads RemoteConfig's pay-way value and does one of three things: it shows
 * a dialog with one row per pay way built by addPaywayViews, shows a two-choice dialog, or pays at
 * once. On every path PayManager.init runs before Pay, and a success shows a toast and then fires
 * the optional PaySuccessCallback. The charge and VIP helpers likewise show dialog fragments and
 * pass their results to caller callbacks. The payment and dialog helpers need the Context to be a
 * BaseActivityMOMO, because they cast it to reach the support fragment manager.
 */
package com.zalvidex.momo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.bean.DiamondProductDto;
import com.zalvidex.momo.bean.PaywayBean;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.bean.UserVipInfoDto;
import com.zalvidex.momo.analytics.RemoteConfig;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.BaseDialogFragment;
import com.zalvidex.momo.pay.PayCallBack;
import com.zalvidex.momo.pay.PayManager;
import com.zalvidex.momo.pay.dialog.ChargeDialogFragmentM;
import com.zalvidex.momo.pay.dialog.InsufficientChargeDialogFragment;
import com.zalvidex.momo.pay.dialog.VIPPackageDialogFragment;
import com.zalvidex.momo.web.WebActivityMOMO;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

public class MomoUtils {

    /**
     * Called with no arguments after the success toast, once a payment started through
     * payProductWithCallback or a pay-way row reports success.
     */
    public interface PaySuccessCallback {
        void back();
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, so positive values round
     * to the nearest pixel; for example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static String formatDefaultDate(long timeMill) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("");
        return dateFormat.format(new Date(timeMill));
    }

    /**
     * Returns a new .jpg path under <external storage>/Android/data/<package>/download, with a
     * random UUID name so each call gives a different path; only the folder is created here, not
     * the file.
     */
    public static String createImagePath(Context context) {
        String fileName = UUID.randomUUID().toString() + ".jpg";
        String imagePath = Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getPackageName() + "/download";
        File file = new File(imagePath);

        // mkdirs also runs when something that is not a directory sits at this path; its result is
        // not checked, so any failure only shows up when the file is opened.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return imagePath + "/" + fileName;
    }

    /**
     * Same folder as createImagePath, but with the caller's file name, so repeated calls with one
     * name return the same path and a writer would replace the earlier file.
     */
    public static String getDownloadPath(Context context, String fileName) {
        String imagePath = Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getPackageName() + "/download";
        File file = new File(imagePath);

        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return imagePath + "/" + fileName;
    }

    /** Saves the bitmap as a JPEG file and returns its path, or null when it could not be written. */
    public static String saveBitmapToFile(Bitmap bitmap, Context context) {
        // Each save goes to a fresh UUID-named file in the download folder.
        String path = createImagePath(context);
        FileOutputStream outStream = null;
        BufferedOutputStream bos = null;
        try {
            outStream = new FileOutputStream(path);
            bos = new BufferedOutputStream(outStream);
            // JPEG quality 70 on the 0–100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
        } catch (IOException e) {
            e.printStackTrace();
            // A null path tells the caller the file could not be opened or written.
            path = null;
        } finally {
            try {
                // flush the buffer before the underlying file stream is closed; close also when
                // the flush fails
                if (bos != null) {
                    try {
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }
                // This covers the case where the buffer was never wrapped around the file stream;
                // after bos.close it is already closed, and a second close has no effect.
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                // A failure while flushing or closing also drops the path, since the file may be
                // incomplete.
                path = null;
            }
        }

        return path;
    }

    /**
     * Uses String.split, so trailing empty pieces are dropped: "a,,b," gives [a, "", b], an empty
     * string gives one empty element, and null throws.
     */
    public static ArrayList<String> splitToList(String str) {
        String[] split = str.split(",");
        ArrayList<String> strings = new ArrayList<>();
        Collections.addAll(strings, split);
        return strings;
    }

    /**
     * Loads a drawable resource, sized to the view's current measured width and height, with
     * defResId as both the placeholder and the error image, center-cropped, without a fade, with
     * all disk caching and with software bitmaps.
     */
    public static void loadResourceImage(int defResId, int resourceId, ImageView imageView) {
        com.bumptech.glide.Glide.with(BaseApplication.getAppContext()).load(resourceId).apply(
                new com.bumptech.glide.request.RequestOptions()
                        .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight())
                        .placeholder(defResId).error(defResId).centerCrop().dontAnimate()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).disallowHardwareConfig()
        ).into(imageView);
    }

    /**
     * Same request options as loadResourceImage, for an in-memory Bitmap.
     */
    public static void loadBitmapImage(int defResId, Bitmap bitmap, ImageView imageView) {
        com.bumptech.glide.Glide.with(BaseApplication.getAppContext()).load(bitmap).apply(
                new com.bumptech.glide.request.RequestOptions()
                        .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight())
                        .placeholder(defResId).error(defResId).centerCrop().dontAnimate()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).disallowHardwareConfig()
        ).into(imageView);
    }


    /**
     * Same request options as loadResourceImage, for a Uri.
     */
    public static void loadUriImage(int defResId, Uri resourceId, ImageView imageView) {
        com.bumptech.glide.Glide.with(BaseApplication.getAppContext()).load(resourceId).apply(
                new com.bumptech.glide.request.RequestOptions()
                        .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight())
                        .placeholder(defResId).error(defResId).centerCrop().dontAnimate()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).disallowHardwareConfig()
        ).into(imageView);
    }

    /**
     * Unlike the other loaders, it sets no override, so Glide takes the target size from the view
     * itself.
     */
    public static void loadUrlImage(int defResId, String url, ImageView imageView) {
        com.bumptech.glide.Glide.with(BaseApplication.getAppContext()).load(url).apply(
                new com.bumptech.glide.request.RequestOptions()
                        .placeholder(defResId).error(defResId).centerCrop().dontAnimate()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).disallowHardwareConfig()
        ).into(imageView);
    }

    /**
     * Level 1 logs at error; any other value logs at info.
     */
    public static void logMessage(int level, String tag, String message) {
        if (level == 1) {
            Log.e(tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    /**
     * Pays with no success callback.
     */
    public static void payProduct(Context context, ProductBean bean) {
        payProductWithCallback(context, bean, null);

    }

    /**
     * Does nothing unless context is a BaseActivityMOMO; a null context fails the instanceof test.
     */
    public static void payProductWithCallback(Context context, ProductBean bean, PaySuccessCallback callback) {
        if (context != null && context instanceof BaseActivityMOMO) {
            int payStyle = RemoteConfig.getInstance().getPayWay();

            // For pay-way value 1099, a dialog lists one row per RemoteConfig pay way; tapping a
            // row starts a payment without closing the dialog.
            if (payStyle == 1099) {
                androidx.fragment.app.FragmentActivity act = (BaseActivityMOMO) context;
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.setLayout(R.layout.layout_multiple_payway_dialog);
                dialog.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onDialogViewCreated(View view) {
                        // Only the close icon and the background are routed to onDialogClick, and
                        // both dismiss the dialog.
                        dialog.setDialogViewsOnClickListener(view, R.id.iv_close,R.id.bg);
                        LinearLayout linearLayout = view.findViewById(R.id.container);
                        addPaywayViews(linearLayout, RemoteConfig.getInstance().getPayWays(), context, bean,callback);
                    }

                    @Override
                    public void onDialogClick(int viewId) {
                        dialog.dismiss();
                        if (viewId == R.id.bg){
                            dialog.dismiss();
                        }

                    }
                });
                dialog.show(act.getSupportFragmentManager(), "MyDialogFragment");
                // Logs the cached user's diamond count after the dialog is shown.
                Log.e("MyUtils", DataManager.getInstance().getUserInfo().getDiamond() + "");
            } else if (payStyle == 1002) {
                androidx.fragment.app.FragmentActivity act = (BaseActivityMOMO) context;
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.setLayout(R.layout.layout_choose_payway_dialog);
                dialog.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onDialogViewCreated(View view) {
                        dialog.setDialogViewsOnClickListener(view, R.id.ll_left, R.id.ll_right,R.id.iv_close,R.id.bg);

                    }

                    @Override
                    public void onDialogClick(int viewId) {
                        dialog.dismiss();
                        if (viewId == R.id.ll_left) {
                            // init runs before each Pay, so PayManager uses the way chosen for
                            // this payment: 0 for the left option and 2 for the right.
                            PayManager.getInstance().init((BaseActivityMOMO) context, 0);
                            PayManager.getInstance().Pay(bean, new PayCallBack.out() {
                                @Override
                                public void paySuccess() {
                                    ToastUtils.show("Successful");
                                    if (callback!=null){
                                        callback.back();
                                    }
                                }
                            });
                        } else if (viewId == R.id.ll_right) {
                            PayManager.getInstance().init((BaseActivityMOMO) context, 2);
                            PayManager.getInstance().Pay(bean, new PayCallBack.out() {
                                @Override
                                public void paySuccess() {
                                    ToastUtils.show("Successful");
                                    if (callback!=null){
                                        callback.back();
                                    }
                                }
                            });
                        } else if (viewId == R.id.iv_close) {
                        } else if (viewId == R.id.bg) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show(act.getSupportFragmentManager(), "MyDialogFragment");
                Log.e("UserInfoFragment", DataManager.getInstance().getUserInfo().getDiamond() + "");
            } else {
                PayManager.getInstance().init((BaseActivityMOMO) context);
                PayManager.getInstance().Pay(bean, new PayCallBack.out() {
                    @Override
                    public void paySuccess() {
                        ToastUtils.show("Successful");
                        if (callback!=null){
                            callback.back();
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the string that ChargeDialogFragmentM passes to its click callback.
     */
    public interface ChargeCallback {
        void onCharged(String from);
    }


    /**
     * Shows the charge dialog with an empty tip.
     */
    public static void showChargeDialog(Context context, ChargeCallback callback) {
        showChargeDialogFor(context, "", callback);
    }

    /**
     * Charge-dialog style 0 shows InsufficientChargeDialogFragment, and neither tip nor callback
     * is passed to it; any other style passes tip to ChargeDialogFragmentM and forwards its string
     * to callback. Either way the context is cast to BaseActivityMOMO without a check, so any
     * other context throws ClassCastException.
     */
    public static void showChargeDialogFor(Context context, String tip, ChargeCallback callback) {
        if (RemoteConfig.getInstance().getChargeDialogStyle() == 0) {
            new InsufficientChargeDialogFragment((Activity) context, new InsufficientChargeDialogFragment.CallBack() {
                @Override
                public void callBack(DiamondProductDto bean) {
                }

                @Override
                public void reset() {
                }
            }).show(((BaseActivityMOMO) context).getSupportFragmentManager(), "MyDialogFragment");
        } else {
            new ChargeDialogFragmentM((BaseActivityMOMO) context, new ChargeDialogFragmentM.ClickCallBack() {
                @Override
                public void CallBack(String from) {
                    if (callback != null) {
                        callback.onCharged(from);
                    }
                }
            }, tip).show(((BaseActivityMOMO) context).getSupportFragmentManager(), "MyDialogFragment");
        }
    }


    /**
     * text is the image URL to show, and webUrl is the page opened on click. A click opens
     * WebActivityMOMO only when webUrl is non-empty and the context is a BaseActivityMOMO. The
     * token is appended straight after webUrl with no separator, so webUrl must end where the
     * token belongs.
     */
    public static void bindClickableImage(Context activityContext, String text, String webUrl, ImageView imageView) {
        // Logs the image URL at info level, since level 0 is not 1.
        logMessage(0, "MyUtils", text);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(webUrl)) {
                    if (activityContext != null && activityContext instanceof BaseActivityMOMO) {
                        Intent intent = new Intent(activityContext, WebActivityMOMO.class);
                        intent.putExtra("URL", webUrl + DataManager.getInstance().getToken());
                        activityContext.startActivity(intent);
                    }
                }
            }
        });

        // The listener is set either way, but an empty text hides the view, so it cannot be
        // tapped.
        if (!TextUtils.isEmpty(text)) {
            imageView.setVisibility(View.VISIBLE);
            MomoUtils.loadUrlImage(0, text, imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * onVipAllowed fires when the user type alone grants VIP; onPurchased fires when an active
     * package exists or a purchase succeeds in the VIP dialog.
     */
    public interface VipCallback {
        public void onVipAllowed();

        public void onPurchased();
    }

    /**
     * Returns false when no user is cached; otherwise the answer depends only on the user type.
     */
    public static boolean isVip() {
        if (DataManager.getInstance().getUserInfo() == null) {
            return false;
        }
        if (isVipUserType(DataManager.getInstance().getUserInfo().getUserType())) {
            return true;
        }

        return false;
    }

    /**
     * Only user types 3 and 6 count as VIP.
     */
    public static boolean isVipUserType(int userType) {
        return userType == 3 || userType == 6;
    }

    /**
     * Checks the user type first and then active packages, returning true when access is allowed
     * now. Otherwise it shows VIPPackageDialogFragment and returns false at once, and onPurchased
     * may follow later from the dialog. callback is used without a null check, so it must not be
     * null.
     */
    public static boolean checkVipOrShowDialog(BaseActivityMOMO baseActivity, androidx.fragment.app.FragmentManager supportFragmentManager, VipCallback callback) {
        if (isVip()) {
            callback.onVipAllowed();
            return true;
        } else if (hasValidVip()) {
            callback.onPurchased();
            return true;
        } else {
            new VIPPackageDialogFragment(baseActivity, new VIPPackageDialogFragment.ClickCallBack() {
                @Override
                public void CallBack(String payurl) {

                }

                @Override
                public void paySuccess() {
                    callback.onPurchased();
                }
            }).show(supportFragmentManager, "");
            return false;
        }
    }

    /**
     * Height in pixels of the default display, as reported by Display.getMetrics.
     */
    public static int getScreenHeight(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }


    /**
     * Uses the device's default time zone and locale, so 0 gives "1970-01-01 00:00:00" only in
     * UTC; a new formatter is built per call because SimpleDateFormat is not thread-safe.
     */
    public static String formatDateTime(long timeMill) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date(timeMill));
    }

    /**
     * Loads the URL with center crop and software bitmaps, and applies a BlurTransformation
     * created with the application context.
     */
    public static void loadBlurImage(int defaultResId, String url, ImageView imageView) {
        com.bumptech.glide.Glide.with(BaseApplication.getAppContext())
                .load(url)
                .centerCrop()
                .disallowHardwareConfig()
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new BlurTransformation(BaseApplication.getAppContext(), 25.0F)))// 模糊，半径25
                .into(imageView);
    }

    /**
     * Adds one inflated row per pay way to linearLayout: each row shows the name and shows the
     * icon only when its URL is non-empty. A tap sets up PayManager with that row's pay way and
     * pays bean. Rows are inflated with a null parent, so the root layout parameters in the XML
     * are not applied, and addView gives them default ones.
     */
    private static void addPaywayViews(LinearLayout linearLayout, ArrayList<PaywayBean> payWays, Context context, ProductBean bean, PaySuccessCallback callback) {

        for (int i = 0; i < payWays.size(); i++) {
            PaywayBean paywayBean = payWays.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.item_mul_payway, null, false);
            TextView tv_name = view.findViewById(R.id.tv_name);
            ImageView iv_icon = view.findViewById(R.id.iv_icon);
            tv_name.setText(paywayBean.getName());
            if (!TextUtils.isEmpty(paywayBean.getIcon())) {
                iv_icon.setVisibility(View.VISIBLE);
                MomoUtils.loadUrlImage(0, paywayBean.getIcon(), iv_icon);
            } else {
                iv_icon.setVisibility(View.GONE);
            }
            // The tag holds the row's index, which the click handler reads back to look up the
            // entry in payWays.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is used against the same list when the row is clicked, so the list
                    // must not be reordered or shortened while the dialog is open.
                    int pos = (int) v.getTag();
                    PaywayBean paywayBean = payWays.get(pos);
                    PayManager.getInstance().init((BaseActivityMOMO) context, paywayBean.getPayway());
                    PayManager.getInstance().Pay(bean, new PayCallBack.out() {
                        @Override
                        public void paySuccess() {
                            ToastUtils.show("Successful");
                            if (callback!=null){
                                callback.back();
                            }
                        }
                    });
                }
            });
            linearLayout.addView(view);
        }
    }

    /**
     * Looks at each package whose window contains the current time, with both ends excluded. Such
     * a package is valid when it has no call limit (callNums 0 or less) or calls remain. For
     * example, start 1000, end 2000, now 1500 and callNums 10 give true only if surplusNums > 0.
     * Each in-window package overwrites the result, so the last one decides, and packages outside
     * their window leave it unchanged.
     */
    public static boolean hasValidVip() {
        UserBean bean = DataManager.getInstance().getUserInfo();
        boolean vip = false;
        if (bean != null && bean.getVipInfos() != null && bean.getVipInfos().size() > 0) {
            for (int i = 0; i < bean.getVipInfos().size(); i++) {
                UserVipInfoDto userVipInfoDto = bean.getVipInfos().get(i);
                long curMs = System.currentTimeMillis();
                long endTime = userVipInfoDto.getEndTimestamp();
                long startTime = userVipInfoDto.getStartTimestamp();
                int surplusNums = userVipInfoDto.getSurplusNums();
                int callNums = userVipInfoDto.getCallNums();
                if (curMs > startTime && curMs < endTime) {
                    // unlimited packages (no call count) are always valid
                    vip = callNums <= 0 || surplusNums > 0;
                }
            }
        }
        return vip;
    }

    /**
     * Below API 23, permissions are granted at install time, so the answer is always true.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        int permissionResult = androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false for an empty amount or no cached user, and true when the balance is at or
     * above the amount: "50" with 50 or 60 diamonds gives true. A non-numeric amount makes
     * parseInt throw NumberFormatException.
     */
    public static boolean hasEnoughDiamond(String diamond) {
        UserBean bean = DataManager.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(diamond) && bean != null && bean.getDiamond() >= Integer.parseInt(diamond)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Width in pixels of the default display, as reported by Display.getMetrics.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static String formatDefaultDateTime(long timeMill) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("");
        return dateFormat.format(new Date(timeMill));
    }

    /**
     * Hex-encodes the digest of the string's default-charset bytes. Masking with 0xff maps
     * negative bytes to 80–ff, and single digits are zero-padded, so byte 0x0a becomes "0a" and -1
     * becomes "ff". It returns an empty string for null or empty input, or when getInstance throws
     * NoSuchAlgorithmException.
     */
    public static String digestHex(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("");
            byte[] bytes = digest.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as formatDateTime without seconds, in the device's default time zone.
     */
    public static String formatDateMinutes(long timeMill) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(new Date(timeMill));
    }

    /**
     * Joins every non-empty identifier below, each followed by "_". If the joined string is longer
     * than 15 characters, only characters 3 to 14 are kept, which is 12 characters; otherwise all
     * of it is kept. The digestHex of the whole joined string is then appended, so a 40-character
     * join gives 12 characters plus the hex digest.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(androidId)) {
            sb.append(androidId).append("_");
        }

        try {
            // Reflection method to attempt calling for serial number
            Field field = Build.class.getField("SERIAL");
            String serial = "";
            serial = field.get(null).toString();

            if (!TextUtils.isEmpty(serial)) {
                sb.append(serial).append("_");
            }

        } catch (Exception e) {
            // serial number is optional
        }

        if (!TextUtils.isEmpty(Build.FINGERPRINT)) {
            sb.append(Build.FINGERPRINT).append("_");
        }
        if (!TextUtils.isEmpty(Build.HARDWARE)) {
            sb.append(Build.HARDWARE).append("_");
        }
        if (!TextUtils.isEmpty(Build.BOARD)) {
            sb.append(Build.BOARD).append("_");
        }
        if (!TextUtils.isEmpty(Build.BRAND)) {
            sb.append(Build.BRAND).append("_");
        }
        if (!TextUtils.isEmpty(Build.CPU_ABI)) {
            sb.append(Build.CPU_ABI).append("_");
        }
        if (!TextUtils.isEmpty(Build.DEVICE)) {
            sb.append(Build.DEVICE).append("_");
        }
        if (!TextUtils.isEmpty(Build.HOST)) {
            sb.append(Build.HOST).append("_");
        }
        if (!TextUtils.isEmpty(Build.ID)) {
            sb.append(Build.ID).append("_");
        }
        if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
            sb.append(Build.MANUFACTURER).append("_");
        }
        if (!TextUtils.isEmpty(Build.MODEL)) {
            sb.append(Build.MODEL).append("_");
        }
        if (!TextUtils.isEmpty(Build.PRODUCT)) {
            sb.append(Build.PRODUCT).append("_");
        }
        if (!TextUtils.isEmpty(Build.DISPLAY)) {
            sb.append(Build.DISPLAY).append("_");
        }

        String deviceId = sb.toString();
        if (deviceId.length() > 15) {
            deviceId = deviceId.substring(3, 15);
        }
        // The digest is taken over the full joined string, not the shortened prefix.
        deviceId = deviceId + digestHex(sb.toString());
        return deviceId;
    }


    /**
     * Returns null when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
