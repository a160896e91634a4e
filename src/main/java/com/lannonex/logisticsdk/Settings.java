/*
 * Holds the SDK's server settings in one shared instance, reached through getSettings; the
 * constructor is private, and setSettings can swap the instance. Most endpoint getters do not
 * return a stored field. Instead they append a fixed path to baseAddress on each call, so one
 * setBaseAddress call moves them all. Sale and payment-status URLs are built the same way from
 * saleBaseUrl. ip, port, host, baseUrl, returnUrl and the merchant ID are plain stored values.
 */
package com.lannonex.logisticsdk;

public class Settings {

    /**
     * Created eagerly when the class loads, so getSettings returns non-null unless setSettings is
     * given null.
     */
    private static Settings settings = new Settings();
    /**
     * Recomputed from baseAddress at each call: with baseAddress X it returns
     * X/merapp/secure/getTxnHistory. The other endpoint getters follow the same pattern.
     */
    public String getTransactionHistoryIp() {
        return baseAddress+"/merapp/secure/getTxnHistory";
    }

    public void setTransactionHistoryIp(String transactionHistoryIp) {
        this.transactionHistoryIp = transactionHistoryIp;
    }

    /**
     * Defaults kept as plain strings. Their getters return them as stored, with no joining to
     * baseAddress.
     */
    private String ip= "http://demo.gateway.example/wallet/#/welcome";
    private String port ="9000";
    private String host = "http://demo.gateway.example/";
    /**
     * Each endpoint path below begins with its own slash, so this value should be set without a
     * trailing one, and set before any endpoint getter is used.
     */
    private String baseAddress="";
    /**
     * Field initializers run in declaration order when the instance is built. These strings
     * therefore capture baseAddress as it was then and do not follow later setBaseAddress calls.
     */
    private String transactionHistoryIp=baseAddress+"/merapp/secure/getTxnHistory";
    private String logInIp=baseAddress+"/merapp/login";
    private String awbObjectIp=baseAddress+"/merapp/secure/getOrder";
    private String sendLinkIp=baseAddress+"/merapp/secure/sendOrderAlert";
    private String bharatQrIp=baseAddress+"/merapp/secure/generateQR";
    private String changePinIp=baseAddress+"/merapp/secure/changeMerAppUserPIN";
    private String setPinIp=baseAddress+"/merapp/setMerAppUserPIN";
    private String forgetPinIP=baseAddress+"/merapp/forgotMerAppPassword";
    private String bankDetailsIP=baseAddress+"/merapp/secure/getBanks";
    private String aadhaarCertificateIP=baseAddress+"/merapp/secure/getAadhaarCertificate";
    private String aadhaarPaymentIp=baseAddress+"/merapp/secure/aadhaarPayment";
    private String paymentOptUrl=baseAddress+"/merapp/secure/getPaymentOpts/";
    private String merchantID;


    /**
     * saleBaseUrl is read at call time by getFormActionUrl and getCheckPaymentStatus.
     */
    private String saleBaseUrl;
    private String baseUrl;
    private String formActionUrl=saleBaseUrl+"/pg/api/sale";
    private String returnUrl=baseUrl+"/pg/api/responseToApp";
    private String checkPaymentStatus=saleBaseUrl+"pg/api/command";



    public String getGetBijliPayCredentials() {
        return baseAddress+"/merapp/secure/cardPresentTxn";
    }

    public void setGetBijliPayCredentials(String getBijliPayCredentials) {
        this.getBijliPayCredentials = getBijliPayCredentials;
    }

    private String getBijliPayCredentials=baseAddress+"/merapp/secure/cardPresentTxn";
    public String getUpdateBijlipayResponse() {
        return baseAddress+"/merapp/secure/cardPresentTxnResp";
    }

    public void setUpdateBijlipayResponse(String updateBijlipayResponse) {
        this.updateBijlipayResponse = updateBijlipayResponse;
    }

    private String updateBijlipayResponse=baseAddress+"/merapp/secure/cardPresentTxnResp";
    public String getCloseApi() {
        return baseAddress+"/merapp/secure/closeCOD";
    }

    public void setCloseApi(String closeApi) {
        this.closeApi = closeApi;
    }

    private String closeApi=baseAddress+"/merapp/secure/closeCOD";

    public String getGooglePayinitiateUrl() {
        return baseAddress+"/api/merapp/secure/googlepayment";
    }

    public void setGooglePayinitiateUrl(String googlePayinitiateUrl) {
        this.googlePayinitiateUrl = googlePayinitiateUrl;
    }

    private String googlePayinitiateUrl=baseAddress+"/api/merapp/secure/googlepayment";
    public String getGetLogReverceTxn() {
        return baseAddress+"/merapp/secure/voidTransaction";
    }

    public void setGetLogReverceTxn(String getLogReverceTxn) {
        this.getLogReverceTxn = getLogReverceTxn;
    }

    private String  getLogReverceTxn=baseAddress+"/merapp/secure/voidTransaction";

    public String getSercharge() {
        return baseAddress+"/api/merapp/secure/getSerCharges";
    }

    public void setSercharge(String sercharge) {
        this.sercharge = sercharge;
    }

    private String  sercharge=baseAddress+"/api/merapp/secure/getSerCharges";
    public String getGooglePayCheckStatus() {
        return baseAddress+"/api/merapp/secure/statuscheck";
    }

    public void setGooglePayCheckStatus(String googlePayCheckStatus) {
        this.googlePayCheckStatus = googlePayCheckStatus;
    }

    private String googlePayCheckStatus=baseAddress+"/api/merapp/secure/statuscheck";
    /**
     * Replaces the shared instance. Code that already holds the old instance keeps using it.
     */
    public static void setSettings(Settings settings) {
        Settings.settings = settings;
    }

    public String getPaymentOptUrl() {
        return baseAddress+"/merapp/secure/getPaymentOpts/";
    }

    public void setPaymentOptUrl(String paymentOptUrl) {
        this.paymentOptUrl = paymentOptUrl;
    }

    public String getAadhaarPaymentIp() {
        return baseAddress+"/merapp/secure/aadhaarPayment";
    }

    public void setAadhaarPaymentIp(String aadhaarPaymentIp) {
        this.aadhaarPaymentIp = baseAddress+"/merapp/secure/aadhaarPayment";
    }

    public String getAadhaarCertificateIP() {
        return baseAddress+"/merapp/secure/getAadhaarCertificate";
    }

    public void setAadhaarCertificateIP(String aadhaarCertificateIP) {
        this.aadhaarCertificateIP = aadhaarCertificateIP;
    }

    public String getBankDetailsIP() {
        return baseAddress+"/merapp/secure/getBanks";
    }

    public void setBankDetailsIP(String bankDetailsIP) {
        this.bankDetailsIP = bankDetailsIP;
    }
    public String getForgetPinIP() {
        return baseAddress+"/merapp/forgotMerAppPassword";
    }

    public void setForgetPinIP(String forgetPinIP) {
        this.forgetPinIP = forgetPinIP;
    }

    public String getSetPinIp() {
        return baseAddress+"/merapp/setMerAppUserPIN";
    }

    public void setSetPinIp(String setPinIp) {
        this.setPinIp = setPinIp;
    }
    public String getChangePinIp() {
        return baseAddress+"/merapp/secure/changeMerAppUserPIN";
    }

    public void setChangePinIp(String changePinIp) {
        this.changePinIp = changePinIp;
    }

    /**
     * Returned as stored; the endpoint getters add their paths on top of it.
     */
    public String getBaseAddress() {
        return baseAddress;
    }

    public void setBaseAddress(String baseAddress) {
        this.baseAddress = baseAddress;
    }

    public String getBharatQrIp() {
        return baseAddress+"/merapp/secure/generateQR";
    }
    public void setBharatQrIp(String bharatQrIp) {
        this.bharatQrIp = bharatQrIp;
    }
    public String getSendLinkIp() {
        return baseAddress+"/merapp/secure/sendOrderAlert";
    }

    public void setSendLinkIp(String sendLinkIp) {
        this.sendLinkIp = sendLinkIp;
    }
    public String getAwbObjectIp() {
        return baseAddress+"/merapp/secure/getOrder";
    }
    public void setAwbObjectIp(String awbObjectIp) {
        this.awbObjectIp = awbObjectIp;
    }
    public String getHost() {
        return host;
    }


    public String getLogInIp() {
        return baseAddress+"/merapp/login";
    }

    public void setLogInIp(String logInIp) {
        this.logInIp = logInIp;
    }
    /**
     * Single access point: every caller gets the same object until setSettings replaces it.
     */
    public static Settings getSettings() {
        return settings;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSaleBaseUrl() {
        return saleBaseUrl;
    }

    /**
     * Unlike baseAddress, saleBaseUrl is joined without a slash, so it must end with one: "X/"
     * gives "X/pg/api/sale".
     */
    public String getFormActionUrl() {
        return saleBaseUrl+"pg/api/sale";
    }

    public void setFormActionUrl(String formActionUrl) {
        this.formActionUrl = formActionUrl;
    }

    public void setSaleBaseUrl(String saleBaseUrl) {
        this.saleBaseUrl = saleBaseUrl;
    }

    /**
     * getMerchant/setMerchant and getMerchantID/setMerchantID read and write the same merchantID
     * field, so each pair sees the other's value.
     */
    public String getMerchant() {
        return merchantID;
    }

    public void setMerchant(String merchantID) {
        this.merchantID = merchantID;
    }


    public void setHost(String host) {
        this.host = host;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Computed once at construction, so setBaseUrl does not alter it; the value changes only
     * through setReturnUrl.
     */
    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    /**
     * Private, so only code inside Settings can create an instance, and setSettings can only
     * receive one of those.
     */
    private Settings() {

    }



    /**
     * Same joining rule as getFormActionUrl: saleBaseUrl "X/" gives "X/pg/api/command".
     */
    public String getCheckPaymentStatus() {
        return saleBaseUrl+"pg/api/command";
    }

    public void setCheckPaymentStatus(String checkPaymentStatus) {
        this.checkPaymentStatus = checkPaymentStatus;
    }


}
