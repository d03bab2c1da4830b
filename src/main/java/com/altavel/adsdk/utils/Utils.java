package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.altavel.adsdk.AppInfo;
import com.altavel.adsdk.DownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static ThreadPoolExecutor mThreadPool ;
    private static final String KEY_ALGORITHM = "RSA";

    static{
        mThreadPool =(ThreadPoolExecutor) Executors.newFixedThreadPool(2);
    }


    public static void DeleteDownLoadContentFileByTimeInterval(Context context) {
        try {
            // 首次调用时记录清理时间
            if (PreferencesHelper.getInstance(context).getDelDirTime() == 0) {
                PreferencesHelper.getInstance(context).saveDelDirTime();
            }
            long ft = PreferencesHelper.getInstance(context).getDelDirTime();
            long t = 24 * 60 * 60 * 1000;
            long s = System.currentTimeMillis() - ft;
            SDKLog.e("info", "s-->" + s + "   t-->" + t);
            s = (s / t);
            SDKLog.e("info", "s--->" + s);
            if (s >= 1) {
                deleteDirWihtFile(new File(DownloadService.DL_PATH), false);
                // 清理完成后重置清理时间，防止下次重复调用
                PreferencesHelper.getInstance(context).saveDelDirTime();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设备是否可以处理结果
     *
     * @param context 上下文
     * @param intent  要判断的结果
     * @return 设备是否可以处理结果
     */
    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        boolean canHandle = true;
        try {
            PackageManager pm = context.getPackageManager();
            canHandle = !pm.queryIntentActivities(intent, 0).isEmpty();
        } catch (Exception e) {
            return false;
        }
        return canHandle;
    }


    /**
     * apk文件存在
     * @param path
     * @return
     */
    public static boolean apkExists(String path) {
        File file=new File(path);
        SDKLog.e("info","exists:"+file.exists());
        if (!file.exists()) {
            return false;
        }
        // 不含.apk/.ap 的.tmp文件视为不存在
        else if (!path.contains(".apk") && !path.contains(".ap") && path.contains(".tmp"))
        {
            return false;
        }
        else
        {
           return true;
        }
    }


    /**
     * 修正下载文件的路径
     *
     * @param filepath
     * @return
     */
    public static String changeFilePath(String filepath) {
        String path = "";
        if (TextUtils.isEmpty(filepath)) {
            return path;
        }

        if (filepath.contains(".apk")) {
            int endIndex = filepath.indexOf(".apk");
            if (endIndex > 0) {
                path = filepath.substring(0, endIndex + 3);
            } else {
                path = filepath;
            }
        } else {
            path = filepath;
        }

        SDKLog.e("info", "apkfile_path-changeFilePath:" + path);
        return path;
    }



    /**
     * 判断这个下载链接是否已经下载过，判断APK存在
     *
     * @param url
     * @return
     */
    public static boolean isDownloaded(String url, Record rl) {

        SDKLog.e("info", "isDownloaded-filepath:" + rl.getFilePath());
        if (TextUtils.isEmpty(rl.getFilePath())) {
            return false;
        }
        SDKLog.e("info", "isDownloaded-filepath:" + rl.getFilePath());
        if (!Utils.apkExists(rl.getFilePath())) {
            return false;
        }
        SDKLog.e("info", "isDownloaded-filepath:" + !Utils.apkExists(rl.getFilePath()));
        return true;


    }

    /**
     * 是否是链接地址
     *
     * @param url
     * @return
     */
    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return true;
        }
        return false;
    }

    /**
     * 是否是深度链接,true表示打开深度链接，false反之
     *
     * @param url
     * @return
     */
    public static boolean isDeepLink(String url) {
        if (isHttpUrl(url)) {
            return false;
        }
        return true;
    }

    /**
     * 跟进返回的链接，判断是否是APK下载地址
     */
    public static boolean isAPK(String url) {

        try {
            // Uri路径带后缀不能通过getPath准确找到，进行二次方式判断地址

            int position;
            String realUrl;
            Uri respond = Uri.parse(url);
            String path = respond.getPath().toLowerCase();

            if (path.endsWith(".apk")) {
                return true;
            } else if (url.endsWith(".apk")) {
                return true;
            }

            // 带点击坐标参数的下载地址
            else if (url.contains("&s={\"down_x\":") && url.contains("down_y") && url.contains("up_x") && url.contains("up_y")) {
                path = respond.getPath().toLowerCase();
                if (path.endsWith(".apk")) {
                    return true;
                }

                position = url.indexOf("&s={\"down_x\":");
                realUrl = url.substring(0, position);
                SDKLog.e("info", realUrl);
                if (realUrl.endsWith(".apk")) {
                    return true;
                }
                respond = Uri.parse(realUrl);
                path = respond.getPath().toLowerCase();
                if (path.endsWith(".apk")) {
                    return true;
                }
            }
        }
        catch (Throwable t) {

        }
        return false;
    }


    /**
     * 从deeplink 获取url,
     * 取params参数中JSON的url字段
     *
     * @param url
     * @return
     */
    public static String getUrlFromDepLink(String url) {
        Uri uri = Uri.parse(url);
        Set<String> set = Uri.parse(url).getQueryParameterNames();

        for (String key : set) {
            if (key.equals("params")) {
                List<String> list = uri.getQueryParameters("params");
                SDKLog.e("info", list.toString());
                for (String str : list) {
                    try {
                        if (str.contains("url")) {
                            JSONObject obj = new JSONObject(str);
                            url = obj.getString("url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        SDKLog.e("info", "getUrlFromDepLink:" + url);
        return url;
    }

    public static byte[] getImage(String path) {

        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            //设置超时时间为6秒
            conn.setReadTimeout(6000);
            int code = conn.getResponseCode();
            //这里为了简单起见，返回成功的请求码，其他的都默认失败
            if (code == 200) {
                //获取数据流数据
                InputStream inputStream = conn.getInputStream();
                //把数据流数据转化为字符数组的相关方法
                byte[] data = readStream(inputStream);
                inputStream.close();
                return data;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        inputStream.close();

        return bos.toByteArray();
    }

    public static Intent getIntent(Context context, String filepath, Intent intent) {

        String path = filepath.toString();
        if (context.getApplicationInfo().targetSdkVersion >= 24) {
            if (!TextUtils.isEmpty(path)) {
                int endIndex = path.toString().indexOf(".apk");
                if (endIndex > 0) {
                    path = path.substring(0, endIndex + 4);
                }
            }
            SDKLog.e("info", "apkfile_path-getIntent:" + path);

            try {
                Uri contentUri = FileProvider.getUriForFile(context, AppInfo.packageName + ".altavel.fileprovider", new File(path));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } catch (NoClassDefFoundError e) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + filepath.toString()), "application/vnd.android.package-archive");
            }

        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + filepath.toString()), "application/vnd.android.package-archive");
        }

        return intent;
    }

    public static String getApkPackageName(String apkPath, Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            if (packageInfo != null) {
                return packageInfo.packageName;
            }
        } catch (Throwable e) {
            return "";
        }
        return "";
    }


    /**
     * 删除目录下的所有文件
     *
     * @param dir        :目录路径
     * @param deleteSelf :是否要删除目录
     */
    public static void deleteDirWihtFile(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        SDKLog.e("info:", "deleteDirWihtFile--->");
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteDirWihtFile(file, false); // 递规的方式删除文件夹
            }
        }
        if (deleteSelf) {
            dir.delete();// 删除目录本身
        }
    }

    /*
     * 显示提示
     */

    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 将文本列表转成带有特殊符号分割的字符串
     *
     * @param idcList
     * @return
     */
    public static String list2String(List<String> idcList) {
        StringBuffer sbf = new StringBuffer();
        try {
            for (String localIdc : idcList) {
                sbf.append(localIdc).append("@@");
            }
        } catch (Exception e) {

        }
        return sbf.toString();
    }

    public static ArrayList<String> string2List(String idc_string) {
        ArrayList<String> idcList = new ArrayList<String>();
        try {
            StringTokenizer stringTokenizer = new StringTokenizer(idc_string, "@@");

            SDKLog.e("info", "下载上报:" + stringTokenizer.toString());
            while (stringTokenizer.hasMoreTokens()) {
                String localIdc = stringTokenizer.nextToken();
                idcList.add(localIdc);
            }
        } catch (Exception e) {

        }
        return idcList;
    }

    /**
     * 合并列表
     *
     * @param preList
     * @param sufList
     * @return
     */
    public static ArrayList<String> mergeList(ArrayList<String> preList, ArrayList<String> sufList) {
        ArrayList<String> result = new ArrayList<String>();
        if (preList != null) {
            result.addAll(preList);
        }
        if (sufList != null) {
            result.addAll(sufList);
        }
        HashSet hs = new HashSet(result);
        ArrayList<String> newList = new ArrayList<String>(hs);
        return newList;
    }

    public static ArrayList<String> filterImpData(ArrayList<String> aimList, ArrayList<String> sourceList) {
        ArrayList<String> result = new ArrayList<String>();
        if (sourceList != null && !sourceList.isEmpty()) {
            result = sourceList;
        }
        if (aimList != null) {
            result.addAll(aimList);
        }
        ArrayList<String> newList = new ArrayList<String>(new HashSet<String>(result));
        for (int i = 0; i < newList.size(); ++i) {
            if (sourceList.toString().contains(newList.get(i))) {
                newList.remove(i);
                --i;
            }
        }
        return newList;
    }


    public static ArrayList<String> filterClickData(ArrayList<String> aimList, ArrayList<String> sourceList) {
        ArrayList<String> result = new ArrayList<String>();
        if (sourceList != null && !sourceList.isEmpty()) {
            result = sourceList;
        }
        if (aimList != null) {
            result.addAll(aimList);
        }
        for (int i = 0; i < result.size(); ++i) {
            if (sourceList.toString().contains(result.get(i))) {
                result.remove(i);
            }
        }
        HashSet hs = new HashSet(result);
        ArrayList<String> newList = new ArrayList<String>(hs);
        return newList;
    }

    public static boolean isTYSilentInstallServiceExists(Context ctx) {
        boolean result = false;
        try {
            String serviceName = "cn.ktouch.silentinstall";
            ApplicationInfo result1 = ctx.getPackageManager().getApplicationInfo(serviceName, 4);
            if (result1 != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void silentInstall(Context mContext, String pkgInfo, File dlMgrFile) {
        try {
            Intent ii = new Intent();
            ii.setClassName("com.ktouch.tycushotapps", "com.yingyonghui.market.service.SilentInstallService");
            if (pkgInfo != null) {
                ii.putExtra("installing_apk_title", pkgInfo);
            }
            ii.putExtra("com.yingyonghui.market", "com.ktouch.tycushotapps");
            ii.putExtra("installing_apk_path", dlMgrFile.getAbsolutePath());
            mContext.startService(ii);
        } catch (Exception e) {
        }
    }

    private static final int MAX_ENCRYPT_BLOCK = 240;

    private static String encryptByPublic(byte[] orignal, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = Base64.decode(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(1, publicK);
        int inputLen = orignal.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        int i = 0;
        StringBuffer buffer = new StringBuffer();
        int count;
        String tmp;
        for (count = 0; inputLen - offSet > 0; offSet = MAX_ENCRYPT_BLOCK * i) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                buffer.append("str" + i);
                tmp = "=" + URLEncoder.encode(Base64.encode(cipher.doFinal(orignal, offSet, MAX_ENCRYPT_BLOCK)));
                buffer.append(tmp);
                buffer.append("&");
            } else {
                buffer.append("str" + i);
                tmp = "=" + URLEncoder.encode(Base64.encode(cipher.doFinal(orignal, offSet, inputLen - offSet)));
                buffer.append(tmp);
                buffer.append("&");
            }

            ++count;
            ++i;
        }
        buffer.append("num=" + count).append("&").append("encode=1");
        return buffer.toString();
    }

    public static String getDate(String format)
    {
        SimpleDateFormat SDF = new SimpleDateFormat(format);
        return SDF.format(new Date());
    }


    public static String getDate()
    {
        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
        return SDF.format(new Date());
    }


    public static boolean isOneHours(String o_date,String now_date, int hour) throws ParseException
    {

        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        SDKLog.e("info","格式化成小时-o_date:"+o_date);
        SDKLog.e("info","格式化成小时-now_date:"+now_date);
        Date o_d = sdf.parse(o_date);

        Date now_d=sdf.parse(now_date);
        long diff = now_d.getTime()-o_d.getTime();
        double dish= (double) diff * 1.0 / (double) (60 * 60 * 1000);
        SDKLog.e("info","格式化成小时:"+dish);
        if(dish <=hour)
        {
            return true;
        }
        else
        {
            return false;
        }

    }



    public static ArrayList<String> replaceClickId(ArrayList<String> click, String c)
    {
        // 上报链接替换CLICKID
        if(click!=null&& !TextUtils.isEmpty(c)){
            for (int i=0;i<click.size();i++)
            {
                click.set(i,click.get(i).replaceAll("__CLICK_ID__", c));
            }
            SDKLog.e("info","replaceClickId-上报事件替换 ----:"+ click.toString());
        }
        return click;
    }



    /**
     * 将bitmap保存成文件 文件名称为传入的编号
     * @param number
     * @param bmObj
     * @return 返回文件的路径
     */
    public static String saveBitmap(String number,Bitmap bmObj) {
        // 判断下载目录是否存在
        if (!new File(DownloadService.DL_PATH).exists()) {
            new File(DownloadService.DL_PATH).mkdirs();
        }
        File sDir = new File(DownloadService.DL_PATH+number+".png");

        File myCaptureFile = new File(sDir.toString());

        try {
            myCaptureFile.createNewFile();
        } catch (IOException e) {
            System.out.println("在保存图片时出错：" + e.toString());
        }
        FileOutputStream bos = null;
        try {
            bos = new FileOutputStream(myCaptureFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        try {
            bmObj.compress(Bitmap.CompressFormat.PNG, 100, bos);
        }catch (Exception e){
            return "create_bitmap_error";
        }

        try {
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return myCaptureFile.getAbsolutePath();
    }


    /**
     * 对图片进行旋转的
     *
     * @param bit
     * @param rotate
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap bit, float rotate) {
        if(bit==null){
            return null;
        }
        Bitmap resizedBitmap = null;
        int bWidth = bit.getWidth();
        int bHeight = bit.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate);
        resizedBitmap = Bitmap.createBitmap(bit, 0, 0, bWidth, bHeight, matrix, false);
        if(resizedBitmap.equals(bit)){
            return resizedBitmap;
        }
        bit.recycle();
        return resizedBitmap;
    }

    /**
     * 按钮尺寸判定
     * @param res_btnsz
     * @param btnsz
     * @param ratio
     * @return
     */
    public static int getBtnsz(int res_btnsz,int btnsz,float ratio){
        if(btnsz>25&&btnsz<=36){
            return (int)(btnsz*ratio);
        }else{
            return res_btnsz;
        }

    }

}
