/*
 * Device and app environment queries and actions: identifiers, locale, network, memory, CPU, power
 * and screen details, plus clipboard, permissions, photo saving, relaunch and exit. Some answers
 * are synchronous. Others come through Action1 callbacks (advertising ids, OAID) or through ITask
 * (mute state, image save). SafeRectArea and DcMemory are plain holders for the screen safe area
 * and memory figures.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.ano.Hide;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.task.ITask;

import java.util.List;

public interface IDeviceService {

    String getAndroidId();

    /**
     * 获取IMEI
     */
    String getIMEI();

    /**
     * 用于唯一确认用户
     */
    String getIMSI();

    /**
     * AdvertisementId
     * 每台设备的唯一标志码，重置后会变更
     */
    void getAaid(Action1<String> action);

    /**
     * Appsflyer预装GAID
     */
    void getAfPreInstalled(Action1<String> action);

    /**
     * OAID
     */
    void getOaid(Action1<String> action);

    boolean isSupportGoogleServices();

    /**
     * 获取设备音量
     */
    float getDeviceVolume();

    /**
     * 获取安装包路径
     */
    String getPackageResourcePath();

    /**
     * 获取包名
     */
    String getPackageName();

    boolean isNotchScreen();

    /**
     * 获取储存空间是否够用
     */
    boolean isStorageEnough(long mLenBytes);

    boolean isGDPRPermissionRequired();

    /**
     * Returns an int rather than a boolean, as isAndroidOnPC does; the implementation decides what
     * each value means.
     */
    int isEmulator();

    /**
     * 获取虚运营商ID
     */
    String getVirtualRetailId();

    /**
     * 是否运行在PC上
     */
    int isAndroidOnPC();

    /**
     * 获取网络code
     */
    String getNetworkCode();

    /**
     * 获取MAC地址
     */
    String getMacAddress();

    /**
     * 获取IP地址
     */
    String getIpAddress();


    /**
     * 获取设备操作系统
     */
    String getDeviceOs();

    /**
     * 获取国家代号
     */
    String getDeviceCountryCode();

    /**
     * 获取操作系统版本
     */
    String getOsVersion();

    /**
     * 获取时区字符串
     */
    String getTimeZone();

    /**
     * 获取DCSDK内部设备ID
     */
    String getDcDeviceId();

    /**
     * 获取引擎侧设置的设备ID
     */
    @Hide
    @Deprecated
    String getEngineDeviceId();

    /**
     * 设置引擎侧的设备码
     */
    @Hide
    @Deprecated
    void setEngineDeviceId(String deviceId);

    /**
     * 获取渠道的VersionCode
     */
    String getClientVersionCode();

    /**
     * 获取渠道的VersionName
     */
    String getClientVersion();

    /**
     * 获取设备名称
     */
    String getDeviceType();

    /**
     * 判断用户是否mute
     */
    ITask<Boolean> isMuted();

    boolean isRoot();

    float getPower();

    DcMemory getCurrentMemory();

    long getTotalMemory();

    long getCPUMinFrequency();

    long getCPUMaxFrequency();

    boolean isChineseMainland();

    String getDeviceLanguageCode();

    String getDeviceLanguage();

    String getNetworkType();

    void hideBar();

    void exit();

    /**
     * Takes the whole list in one call and returns one boolean for all of it.
     */
    boolean isPermissionGranted(List<String> permissionList);

    /**
     * The Action0 is called with no arguments, so the callback gets no memory figures.
     */
    void setMemoryWarningMonitor(Action0 notifyCall);

    SafeRectArea getSafeRectArea();

    /**
     * The constructor order is left, right, top, bottom, not the left, top, right, bottom order
     * common elsewhere. For example, new SafeRectArea(0, 1080, 80, 0) gives left=0, right=1080,
     * top=80 and bottom=0.
     */
    class SafeRectArea {
        public int left;
        public int right;
        public int top;
        public int bottom;

        public SafeRectArea(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * Both fields are float and stay 0 until an implementation fills them.
     */
    class DcMemory {
        public float totalMemory; // 总内存
        public float uniqueMemory; // 当前进程所使用的内存量
    }

    void copyClipboard(String copy);

    String pasteClipboard();

    /**
     * Takes the image as a base64 string; the ITask<Void> signals only completion or failure.
     */
    ITask<Void> saveImageToPhoto(String base64);

    /**
     * The Boolean callback gives one answer for the whole permission list.
     */
    void requestPermission(List<String> permissionList, Action1<Boolean> callback);

    void relaunchApplication();

    void mockDeviceId(String deviceId);
}
