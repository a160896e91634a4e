/*
 * Holds the inputs and outputs of a fingerprint capture in one mutable object with no logic of its
 * own: raw pixels and their size, a bitmap, WSQ and ISO image forms, several template slots, PID
 * block values, quality scores and device metadata. Each accessor reads or writes one field
 * directly, so callers may fill fields in any order and read them back later. The USB manager, the
 * USB device and the capture timeout are static and so are shared by every instance. All other
 * fields belong to one instance. Array getters hand back the stored reference, so the caller and
 * this object share the same bytes.
 */
package com.lannonex.logisticsdk.cbm;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class BiometricComponent {
	
	/**
	 * Package-private, so classes in the same package can read or replace it without going through
	 * the accessors.
	 */
	Context mContext;
	private byte[] byRawImageData = null;
	/**
	 * -1 marks a dimension not yet set. The size is stored apart from the raw bytes, and nothing
	 * here checks that width times height matches the array length.
	 */
	private int iImageHeight = -1;
	private int iImageWidth = -1;
	private String strISOTemplate = null;
	/**
	 * Read only through getActionUsbPermission; the value is fixed and is the same for all
	 * instances.
	 */
	private final static String ACTION_USB_PERMISSION = "com.Precision.Component.FP.BiomSDK.USB_PERMISSION";
	/**
	 * Static, so setting it through setmManager replaces it for every BiometricComponent in the
	 * process; mDevice below behaves the same way.
	 */
	public static UsbManager mManager;
	public static UsbDevice mDevice;
	//Variables used for pid block
	private String PIDData = null;
	/**
	 * Like PIDData, these PID block values start as null and stay null until their setter runs;
	 * none is derived from another.
	 */
	private String HMacData = null;
	private String SessionKey = null;
	private String TimeStamp= null;
	private String CertExpiryDate = null;
	private String SerialNumber = null;
	private byte[] uidaiCert = null;

	public  Context getmContext() {
		return mContext;
	}

	public  void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public  byte[] getByRawImageData() {
		return byRawImageData;
	}

	/**
	 * Stores the caller's array itself, not a copy, so later writes to that array show through
	 * getByRawImageData.
	 */
	public  void setByRawImageData(byte[] byRawImageData) {
		this.byRawImageData = byRawImageData;
	}
	
	
	public  int getiImageHeight() {
		return iImageHeight;
	}

	public  void setiImageHeight(int iImageHeight) {
		this.iImageHeight = iImageHeight;
	}

	public  int getiImageWidth() {
		return iImageWidth;
	}

	public  void setiImageWidth(int iImageWidth) {
		this.iImageWidth = iImageWidth;
	}

	

	/**
	 * This template is held as a String and is separate from the byte array isoTemplate; setting
	 * one leaves the other unchanged.
	 */
	public String getStrISOTemplate() {
		return strISOTemplate;
	}

	public void setStrISOTemplate(String strISOTemplate) {
		this.strISOTemplate = strISOTemplate;
	}

	public static String getActionUsbPermission() {
		return ACTION_USB_PERMISSION;
	}
	

	public static UsbManager getmManager() {
		return mManager;
	}

	public static void setmManager(UsbManager mManager) {
		BiometricComponent.mManager = mManager;
	}

	public static UsbDevice getmDevice() {
		return mDevice;
	}

	public static void setmDevice(UsbDevice mDevice) {
		BiometricComponent.mDevice = mDevice;
	}

	public String getPIDData() {
		return PIDData;
	}

	public void setPIDData(String pIDData) {
		PIDData = pIDData;
	}

	public String getHMacData() {
		return HMacData;
	}

	public void setHMacData(String hMacData) {
		HMacData = hMacData;
	}

	public String getSessionKey() {
		return SessionKey;
	}

	public void setSessionKey(String sessionKey) {
		SessionKey = sessionKey;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}

	public String getCertExpiryDate() {
		return CertExpiryDate;
	}

	public void setCertExpiryDate(String certExpiryDate) {
		CertExpiryDate = certExpiryDate;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public byte[] getUidaiCert() {
		return uidaiCert;
	}

	public void setUidaiCert(byte[] uidaiCert) {
		this.uidaiCert = uidaiCert;
	}

	//Variables used for Bitmap
	private Bitmap bitmapImage = null;
	
	public Bitmap getBitmapImage() {
		return bitmapImage;
	}

	public void setBitmapImage(Bitmap bitmapImage) {
		this.bitmapImage = bitmapImage;
	}

	//Variables for ISO Format
	private String ISOImage = null;

	public String getISOImage() {
		return ISOImage;
	}

	public void setISOImage(String iSOImage) {
		ISOImage = iSOImage;
	}
	
	//Variables for WSQ Image format
	private byte[] wsqImage = null;

	public byte[] getWsqImage() {
		return wsqImage;
	}

	public void setWsqImage(byte[] wsqImage) {
		this.wsqImage = wsqImage;
	}
	
	//variables for ISO template
	private byte[] isoTemplate ;
	/**
	 * The four attempt slots are independent of each other. Nothing in this class uses
	 * captureAttempt to pick among them.
	 */
	private byte[] isoTemplateAttempt1 = null;
	private byte[] isoTemplateAttempt2 = null;
	private byte[] isoTemplateAttempt3 = null;
	private byte[] isoTemplateAttempt4 = null;

	public byte[] getIsoTemplate() {
		return isoTemplate;
	}

	public void setIsoTemplate(byte[] isoTemplate) {
		this.isoTemplate = isoTemplate;
	}
	
	public byte[] getIsoTemplateAttempt1() {
		return isoTemplateAttempt1;
	}

	public void setIsoTemplateAttempt1(byte[] isoTemplateAttempt1) {
		this.isoTemplateAttempt1 = isoTemplateAttempt1;
	}

	public byte[] getIsoTemplateAttempt2() {
		return isoTemplateAttempt2;
	}

	public void setIsoTemplateAttempt2(byte[] isoTemplateAttempt2) {
		this.isoTemplateAttempt2 = isoTemplateAttempt2;
	}

	public byte[] getIsoTemplateAttempt3() {
		return isoTemplateAttempt3;
	}

	public void setIsoTemplateAttempt3(byte[] isoTemplateAttempt3) {
		this.isoTemplateAttempt3 = isoTemplateAttempt3;
	}

	public byte[] getIsoTemplateAttempt4() {
		return isoTemplateAttempt4;
	}

	public void setIsoTemplateAttempt4(byte[] isoTemplateAttempt4) {
		this.isoTemplateAttempt4 = isoTemplateAttempt4;
	}

	//Variables for regsitered devices
	private byte[]  raw;
	/**
	 * These ints have no initialiser and start at 0, unlike iImageHeight, iImageWidth and
	 * imagequality, which start at -1. ImageQuality and imagequality are separate fields with
	 * separate accessors.
	 */
	private int height, width, ImageQuality;
	/**
	 * Static like mManager, so one timeout is shared by all instances; it is 0 until
	 * setCaptureTimeOut is called.
	 */
	public static int  captureTimeOut;
	/**
	 * Instance-level device, distinct from the static mDevice; setting one does not touch the
	 * other.
	 */
	UsbDevice device = null;
	byte[] authCertificate = null;
	/**
	 * Defaults to false, so this flag reads false unless setUIDAIEncryptionRequired(true) is
	 * called.
	 */
	private boolean isUIDAIEncryptionRequired = false;
	byte[] LiveTemplate = null;
	int imagequality = -1;
	private boolean is2FArequired;
	private int captureAttempt;
	/**
	 * -1 until set, which lets a reader tell a capture that has no score from a scored one;
	 * logstatus and templateTrimingCount follow the same rule.
	 */
	private int NFIQ = -1;
	private int logstatus = -1;
	private int templateTrimingCount = -1;
	/**
	 * These metadata strings start empty rather than null; they become null only if a setter is
	 * passed null.
	 */
	String dpId = "";
	String rdsId = "";
	String rdsVer = "";
	String dc = "";
	String mi = "";
	String mc = "";
	
	public String getDpId() {
		return dpId;
	}

	public void setDpId(String dpId) {
		this.dpId = dpId;
	}

	public String getRdsId() {
		return rdsId;
	}

	public void setRdsId(String rdsId) {
		this.rdsId = rdsId;
	}

	public String getRdsVer() {
		return rdsVer;
	}

	public void setRdsVer(String rdsVer) {
		this.rdsVer = rdsVer;
	}

	public String getDc() {
		return dc;
	}

	public void setDc(String dc) {
		this.dc = dc;
	}

	public String getMi() {
		return mi;
	}

	public void setMi(String mi) {
		this.mi = mi;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public byte[] getRaw() {
		return raw;
	}

	public void setRaw(byte[] raw) {
		this.raw = raw;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getImageQuality() {
		return ImageQuality;
	}

	public void setImageQuality(int imageQuality) {
		ImageQuality = imageQuality;
	}

	public static int getCaptureTimeOut() {
		return captureTimeOut;
	}

	public static void setCaptureTimeOut(int captureTimeOut) {
		BiometricComponent.captureTimeOut = captureTimeOut;
	}

	public UsbDevice getDevice() {
		return device;
	}

	public void setDevice(UsbDevice device) {
		this.device = device;
	}

	public byte[] getAuthCertificate() {
		return authCertificate;
	}

	public void setAuthCertificate(byte[] authCertificate) {
		this.authCertificate = authCertificate;
	}
	
	
	public boolean isUIDAIEncryptionRequired() {
		return isUIDAIEncryptionRequired;
	}

	/**
	 * The parameter name differs from the field, so the assignment needs no this qualifier.
	 */
	public void setUIDAIEncryptionRequired(boolean iS) {
		isUIDAIEncryptionRequired = iS;
	}

	/**
	 * Returns the stored reference, so changing the returned array changes the template held here.
	 */
	public byte[]  getLiveTemplate() {
		return LiveTemplate;
	}

	public void setLiveTemplate(byte[]  liveTemplate) {
		LiveTemplate = liveTemplate;
	}

	public int getImagequality() {
		return imagequality;
	}

	public void setImagequality(int imagequality) {
		this.imagequality = imagequality;
	}

	public boolean is2FArequired() {
		return is2FArequired;
	}

	public void setIs2FArequired(boolean is2FArequired) {
		this.is2FArequired = is2FArequired;
	}

	public int getCaptureAttempt() {
		return captureAttempt;
	}

	/**
	 * Stored as given, with no range check, so zero or negative counts are accepted.
	 */
	public void setCaptureAttempt(int captureAttempt) {
		this.captureAttempt = captureAttempt;
	}

	public int getNFIQ() {
		return NFIQ;
	}

	public void setNFIQ(int nFIQ) {
		NFIQ = nFIQ;
	}

	public int getLogstatus() {
		return logstatus;
	}

	public void setLogstatus(int logstatus) {
		this.logstatus = logstatus;
	}

	public int getTemplateTrimingCount() {
		return templateTrimingCount;
	}

	public void setTemplateTrimingCount(int templateTrimingCount) {
		this.templateTrimingCount = templateTrimingCount;
	}
	
	
}
