/*
 * Builds signed and optionally encrypted request parameters for a remote API, and decodes,
 * decrypts and checks the signature of its responses. All settings live in static fields set
 * through the setters, so every ParamsUtil instance and every helper reads the same global
 * configuration, and the setters must run before any parameters are built. On the request side,
 * putParam stores raw pairs and the getParams family copies them into paramHandle, which adds
 * appid, timestamp and signature and then encrypts names and values, encoding ciphertext through
 * getApiDataTransferEncryptionEncoded. On the response side, dataDecrypt runs dataDecode and then
 * the same cipher, and responseDataSignatureVerification hashes data, optional code and appKey.
 * Most helpers catch failures, store the message in the shared exceptionMessage and return null.
 */
package com.lantalin.shuanq.library;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/*
    双宇API接口对接工具类
    java版本
 */
public class ShuanQUtil{
    private static String appId;//双宇用户APPID
    private static String appKey;//双宇用户APPKey
    /**
     * Last error message recorded by the helpers that catch exceptions; each failure overwrites
     * it, and being static it is shared by all threads and callers.
     */
    private static String exceptionMessage;
    /**
     * Read by paramHandle and dataDecrypt and compared with the Type constants through equals, so
     * a value matching none of 1, 2 or 3 behaves like no encryption.
     */
    private static Integer apiDataTransferEncryptionType=0; //data数据传输加密方式，默认不加密
    /**
     * A value other than 0 or 1 makes encoding fall back to a platform-charset string and decoding
     * fall back to the raw string bytes.
     */
    private static Integer apiDataTransferEncryptionEncodedType=0; //data数据加密后编码方式，默认base64
    /**
     * The default of 1 (MD5) means paramHandle adds a timestamp and a signature unless this is set
     * to 0.
     */
    private static Integer apiTransferSignatureType=1; //传参签名类型
    /**
     * Only 0 (MD5) and 1 (SHA-1) are recognised; any other value makes response verification
     * return false.
     */
    private static Integer apiResponseSignatureType=0; //接口返回数据签名类型
    private static Integer apiResponseSignatureParamStringCalculationRule=0; //接口返回结果签名时参数字符串计算规则
    /**
     * Read only by paramHandle, and only takes effect when a cipher type of 1, 2 or 3 is selected.
     */
    private static boolean paramValueTransferEncryption=false; //传参值是否加密
    private static boolean paramNameTransferEncryption=false; //传参名是否加密
    private static boolean apiResponseEncryption=false; //接口返回data数据是否加密
    private static boolean responseSignature=false; //是否开启验证接口返回数据签名
    /**
     * Both AES methods use only the first 16 characters, so the key needs at least 16 characters.
     */
    private static String aesKey; //api加密通信aes密钥
    private static String rc4Key; //api加密通信rc4密钥
    /**
     * Used as the 64-character alphabet for the custom Base64 mapping; each character's position
     * is its 6-bit value.
     */
    private static String base64Key; //api加密通信base64密钥(需配合base64自定义字符集使用)
    /**
     * These constants are boxed Integers compared with equals against the Integer settings, so
     * their numeric values are what matter.
     */
    public static final Integer ApiDataTransferEncryptionTypeNot = 0; //不使用加密
    public static final Integer ApiDataTransferEncryptionTypeAes = 1; //使用aes数据加密
    public static final Integer ApiDataTransferEncryptionTypeRc4 = 2; //使用rc4数据加密
    public static final Integer ApiDataTransferEncryptionTypeBase64 = 3; //使用base64数据加密
    public static final Integer ApiDataTransferEncryptionEncodedTypeBase64 = 0; //对加密内容进行base64编码
    public static final Integer ApiDataTransferEncryptionEncodedTypeHex = 1; //对加密内容进行Hex编码
    public static final Integer ApiTransferSignatureTypeMd5 = 1; //使用md5签名
    public static final Integer ApiTransferSignatureTypeNot = 0; //不使用签名
    public static final Integer ApiTransferSignatureTypeSha1 = 2; //使用sha1签名
    public static final Integer ApiResponseSignatureTypeMd5 = 0; //接口返回数据使用md5签名
    public static final Integer ApiResponseSignatureTypeSha1 = 1; //接口返回数据使用sha1签名
    /**
     * Rule constants 0 and 2 describe the concatenation orders implemented by the two-argument and
     * three-argument verification overloads.
     */
    public static final Integer ApiResponseSignatureParamStringCalculationRule1 = 0;//接口返回结果签名时参数字符串计算规则1(参数名字母排序 data＋appkey)
    public static final Integer ApiResponseSignatureParamStringCalculationRule3 = 2;//接口返回结果签名时参数字符串计算规则3(参数名字母排序 data＋code＋appkey)
    /**
     * 获取传参工具类
     */
    public static ParamsUtil getParamsUtil(){
        // Each call returns a separate, empty parameter map, while the encryption and signing
        // settings stay global and shared.
        ParamsUtil params = new ParamsUtil();
        params.clearParam();
        return params;
    }
    /**
     * 获取传参签名工具类
     */
    public static SignUtil getSignUtil(){
        return new SignUtil();
    }
    /**
     * 获取随机字符串
     */
    public static String getRandomString(Integer length){
        // Draws each character uniformly from the 62 letters and digits with java.util.Random; a
        // length of 0 gives "", and a null length throws on unboxing.
        Random random  = new Random();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            int number = random.nextInt(str.length());
            char charAt = str.charAt(number);//获得字符
            stringBuffer.append(charAt);
        }
        return String.valueOf(stringBuffer);
    }
    /**
     * 数据传输加密后进行编码
     */
    public static String getApiDataTransferEncryptionEncoded(String str){
        // Turns the text into UTF-8 bytes first, so a non-ASCII value has the same encoding on
        // every platform.
        return getApiDataTransferEncryptionEncoded(str.getBytes(StandardCharsets.UTF_8));
    }
    /**
     * Chooses the output form from the encoding setting: type 0 gives standard Base64 and type 1
     * gives uppercase hex. For bytes {0x0F, 0xA0}, type 1 gives "0FA0" and type 0 gives "D6A=".
     */
    public static String getApiDataTransferEncryptionEncoded(byte[] bytes){
        // This fallback stands only when the encoding type is neither 0 nor 1, and it uses the
        // platform default charset.
        String code=new String(bytes);
        if(getApiDataTransferEncryptionEncodedType().equals(ApiDataTransferEncryptionEncodedTypeBase64)){
            code= Base64Util.encode(bytes);
        }else if(getApiDataTransferEncryptionEncodedType().equals(ApiDataTransferEncryptionEncodedTypeHex)){
            code= HexUtil.toHexString(bytes);
        }
        return code;
    }
    /**
     * 解码响应内容
     */
    public static byte[] dataDecode(String str) {
        // Mirrors getApiDataTransferEncryptionEncoded, so the same encoding setting has to be
        // active for both directions.
        byte[] bytes = str.getBytes();
        if(getApiDataTransferEncryptionEncodedType().equals(ApiDataTransferEncryptionEncodedTypeBase64)){
            // The standard-alphabet decoder skips '=' and any character outside the alphabet, such
            // as line breaks.
            bytes= Base64Util.decodeByte(str);
        }else if(getApiDataTransferEncryptionEncodedType().equals(ApiDataTransferEncryptionEncodedTypeHex)){
            bytes= HexUtil.hexStringToBytes(str);
        }
        return bytes;
    }
    /**
     * 解密api接口返回结果
     */
    public static String dataDecrypt(String data) {
        // Every cipher branch first reverses the outer Base64 or hex encoding with dataDecode;
        // type 0 or an unknown type returns the input untouched and does no decoding at all.
        if (getApiDataTransferEncryptionType().equals(ApiDataTransferEncryptionTypeAes)) {
            // AesUtil.decrypt returns null on any failure, so a wrong key or corrupted data gives
            // null here, with the reason left in exceptionMessage.
            return AesUtil.decrypt(dataDecode(data),getAesKey());
        } else if (getApiDataTransferEncryptionType().equals(ApiDataTransferEncryptionTypeRc4)) {
            // RC4 is its own inverse, so decoding uses the same keystream that produced the data
            // and reads the result as UTF-8.
            return Rc4Util.decode(dataDecode(data),getRc4Key());
        }else if (getApiDataTransferEncryptionType().equals(ApiDataTransferEncryptionTypeBase64)) {
            // Two layers come off here: dataDecode removes the outer encoding, and the resulting
            // text is then decoded with the custom alphabet in base64Key.
            return Base64Util.decodeCustomKey(dataDecode(data),getBase64Key());
        }
        return data;
    }
    /**
     * 验证api返回的签名(data＋code＋appkey)
     */
    public static boolean responseDataSignatureVerification(String data, String code, String signature){
        // Data, code and appKey are joined with no separator, so data "abc", code "200" and key
        // "k" are hashed as "abc200k".
        String signatureStr=data+code+getAppKey();
        return  responseDataSignatureVerificationCompare(signatureStr,signature);
    }
    /**
     * The numeric code goes through toString, so 200 and "200" give the same string; a null code
     * throws NullPointerException.
     */
    public static boolean responseDataSignatureVerification(String data, Long code, String signature){
        return responseDataSignatureVerification(data,code.toString(),signature);
    }
    public static boolean responseDataSignatureVerification(String data, Integer code, String signature){
        return responseDataSignatureVerification(data,code.toString(),signature);
    }
    /**
     * This form leaves the code out and hashes only data followed by appKey.
     */
    public static boolean responseDataSignatureVerification(String data, String signature){
        String signatureStr=data+getAppKey();
        return  responseDataSignatureVerificationCompare(signatureStr,signature);
    }
    /**
     * 验证api返回的签名处理内部
     */
    private static boolean responseDataSignatureVerificationCompare(String signatureStr, String signature){
        // Both digests are lowercase hex, and equals is case-sensitive, so an uppercase signature
        // never matches; a null signature throws NullPointerException.
        if (getApiResponseSignatureType().equals(ApiResponseSignatureTypeMd5)) {
            return signature.equals(Md5Util.getMD5(signatureStr));
        } else if (getApiResponseSignatureType().equals(ApiResponseSignatureTypeSha1)) {
            return signature.equals(sha1Encode(signatureStr));
        }
        // A response signature type other than 0 or 1 makes every verification fail.
        return false;
    }
    public static class SignUtil{
        /**
         * Builds the canonical string that gets signed. Entries are sorted by key in
         * case-sensitive String order, so uppercase keys come before lowercase ones. Entries with
         * null or empty values, and the keys "signature" and "appid", are skipped, and the rest
         * are joined as "k=v&". For example, {b=2, a=1, appid=x, c=""} gives "a=1&b=2". Any
         * exception, such as a null key in compareTo, is recorded and null is returned.
         */
        public static String getSignString(Map<String, String> params){
            try {
                List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(params.entrySet());
                //排序
                Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
                    public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                        return o1.getKey().compareTo(o2.getKey());
                    }
                });
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> item : entries) {
                    if (item.getKey() != null || item.getKey() != "") {
                        String key = item.getKey();
                        String val = item.getValue();
                        // Values are used as they are, without URL encoding or encryption, so the
                        // signature always covers the plaintext values.
                        if (val != null && !val.equals("") && !key.equals("signature") && !key.equals("appid")) {
                            sb.append(key + "=" + val + "&");
                        }
                    }
                }
                // Removes the trailing '&' left by the loop.
                return trimFirstAndLastChar(sb.toString(),'&');
            }catch (Exception e){
                setExceptionMessage(e.getMessage());
                return null;
            }
        }
        /**
         * The app key is appended directly with no separator, so "a=1&b=2" with key "K" is hashed
         * as "a=1&b=2K".
         */
        public static String getSignMd5(Map<String, String> params,String appkey){
            return Md5Util.getMD5(getSignString(params)+appkey);
        }
        public static String getSignSha1(Map<String, String> params,String appkey){
            return sha1Encode(getSignString(params)+appkey);
        }
        /**
         * Strips any number of leading and trailing copies of element, repeating until neither end
         * starts or ends with it. Trace for "&&a=1&": the first pass gives "&a=1", and the second
         * pass gives "a=1". The source must be non-empty, because for "" endIndex becomes -1 and
         * substring throws.
         */
        public static String trimFirstAndLastChar(String source, char element){
            boolean beginIndexFlag = true;
            boolean endIndexFlag = true;
            do{
                int beginIndex = source.indexOf(element) == 0 ? 1 : 0;
                int endIndex = source.lastIndexOf(element) + 1 == source.length() ? source.lastIndexOf(element) : source.length();
                source = source.substring(beginIndex, endIndex);
                beginIndexFlag = (source.indexOf(element) == 0);
                endIndexFlag = (source.lastIndexOf(element) + 1 == source.length());
            } while (beginIndexFlag || endIndexFlag);
            return source;
        }
    }

    /**
     * 传参工具类
     */
    public static class ParamsUtil {
        /**
         * Duplicate keys overwrite earlier values, and because this is a HashMap the order of
         * pairs in the built strings and arrays is not defined.
         */
        private final HashMap<String,String> params=new HashMap<String,String>();
        public String getParam(String key){
            return params.get(key);
        }
        /**
         * Returns the current global cipher type rather than anything stored in this instance.
         */
        public Integer get(){
            return getApiDataTransferEncryptionType();
        }
        /**
         * Returns the same global cipher type as a decimal string, for example "2" for RC4.
         */
        public String get2(){
            return getApiDataTransferEncryptionType().toString();
        }
        public void putParam(String key,String value){
            params.put(key, value);
        }
        public void clearParam(){
            params.clear();
        }
        //获取默认传参信息(原生)
        public HashMap<String,String> getParamsOriginal(){
            // Returns the live internal map, so any change the caller makes to it shows up in
            // every later call.
            return params;
        }
        //获取最终传参信息
        public HashMap<String,String> getParams(){
            // Passes a copy to paramHandle, so the appid, timestamp and signature it adds never
            // reach the stored raw parameters; each call computes a new timestamp and signature.
            return paramHandle(new HashMap<String,String>(params));
        }
        //获取默认传参信息(原生)key/value字符串类型
        public String getParamsKVStringOriginal(){
            // Joins the raw, unsigned pairs as "k=v&k2=v2". Form URL encoding is applied only when
            // there is no cipher or the output encoding is Base64; the condition depends on the
            // global settings, not on whether these values are actually encrypted. An empty map
            // gives "".
            StringBuilder paramKVStringBuilder =null;
            for (String key : params.keySet()) {
                String value=params.get(key);
                if(getApiDataTransferEncryptionType().equals(ApiDataTransferEncryptionTypeNot)||getApiDataTransferEncryptionEncodedType().equals(ApiDataTransferEncryptionEncodedTypeBase64)){
                    try{
                        key=URLEncoder.encode(key,"UTF-8");
                        // For UTF-8 the charset name always resolves; a null value makes encode
                        // throw, and the catch leaves it null, so it prints as "key=null".
                        value=URLEncoder.encode(value,"UTF-8");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                //如果字符串构造器paramKVStringBuilder为空，初始化，拼接字符串
                if (paramKVStringBuilder == null){
                    paramKVStringBuilder = new StringBuilder(key + "=" + value);
                }else{
                    //如果存在追加字符串
                    paramKVStringBuilder.append("&").append(key+"="+value);
                }
            }
            return paramKVStringBuilder == null ? "" : paramKVStringBuilder.toString();
        }
        //获取最终传参信息key/value字符串类型
        public String getParamsKVString(){
            // Same joining as getParamsKVStringOriginal, but over the signed and encrypted map
            // that paramHandle returns.
            StringBuilder paramKVStringBuilder =null;
            HashMap<String,String> paramsArray=paramHandle(new HashMap<String,String>(params));
            for (String key : paramsArray.keySet()) {
                String value=paramsArray.get(key);
                if(getApiDataTransferEncryptionType().equals(ApiDataTransferEncryptionTypeNot)||getApiDataTransferEncryptionEncodedType().equals(ApiDataTransferEncryptionEncodedTypeBase64)){
                    try{
                        key=URLEncoder.encode(key,"UTF-8");
                        value=URLEncoder.encode(value,"UTF-8");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                //如果字符串构造器paramKVStringBuilder为空，初始化，拼接字符串
                if (paramKVStringBuilder == null){
                    paramKVStringBuilder = new StringBuilder(key + "=" + value);
                }else{
                    //如果存在追加字符串
                    paramKVStringBuilder.append("&").append(key+"="+value);
                }
            }
            // paramHandle always puts appid, so the map has at least one entry and the builder has
            // been created by this point.
            assert paramKVStringBuilder != null;
            return paramKVStringBuilder.toString();
        }

        //获取最终传参信息StringArray类型
        public String[] getParamsStringArray(){
            // Produces one "k=v" element per handled entry, with URL encoding under the same
            // condition as the string forms; the element order follows HashMap iteration.
            HashMap<String,String> paramsArray=paramHandle(new HashMap<String,String>(params));
            String[] paramStringArray=new String[paramsArray.keySet().size()];
            int index=0;
            for (String key : paramsArray.keySet()) {
                String value=paramsArray.get(key);
                if(getApiDataTransferEncryptionType().equals(ApiDataTransferEncryptionTypeNot)||getApiDataTransferEncryptionEncodedType().equals(ApiDataTransferEncryptionEncodedTypeBase64)){
                    try{
                        key=URLEncoder.encode(key,"UTF-8");
                        value=URLEncoder.encode(value,"UTF-8");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                paramStringArray[index]=key+"="+value;
                index++;
            }
            return paramStringArray;
        }
        /**
         * Adds the protocol fields to the map it is given and returns a new map with names and
         * values encrypted. The order matters: the timestamp is added before the signature so that
         * it is signed, and the signature is computed on plaintext before encryption. When value
         * encryption is on, the signature value itself is then encrypted like every other value.
         */
        public HashMap<String,String> paramHandle(HashMap<String,String> paramsPrev){
            //添加appid参数
            if (paramsPrev.get("appid") == null || Objects.equals(paramsPrev.get("appid"), "")) {
                paramsPrev.put("appid",getAppId());
            }
            //添加时间戳参数
            if (!getApiTransferSignatureType().equals(ApiTransferSignatureTypeNot)) {
                // Seconds since the epoch: 1700000000123 ms becomes "1700000000". This overwrites
                // any caller-supplied timestamp whenever signing is enabled.
                paramsPrev.put("timestamp",String.valueOf(new Date().getTime()/1000));
            }
            //根据签名规则，添加签名参数
            if (getApiTransferSignatureType().equals(ApiTransferSignatureTypeMd5)) {
                paramsPrev.put("signature", SignUtil.getSignMd5(paramsPrev, getAppKey()));
            } else if (getApiTransferSignatureType().equals(ApiTransferSignatureTypeSha1)) {
                paramsPrev.put("signature", SignUtil.getSignSha1(paramsPrev, getAppKey()));
            }
            //参数加密
            HashMap<String,String> paramsRearward = new HashMap<String,String>();
            for (String key : paramsPrev.keySet()) {
                String value = paramsPrev.get(key);
                // appid is never encrypted, and null or empty values are copied unchanged, so only
                // non-empty values and their names can be transformed.
                if (key.equals("appid") || value == null || value.equals("")) {
                    paramsRearward.put(key,value);
                }else {
                    try{
                        if (getApiDataTransferEncryptionType().equals(ApiDataTransferEncryptionTypeAes)) {
                            if (paramNameTransferEncryption) {
                                // With a null aesKey, encrypt returns null, encoding that null
                                // throws, and the catch below turns it into a RuntimeException.
                                key = getApiDataTransferEncryptionEncoded(AesUtil.encrypt(key, getAesKey()));
                            }
                            if (paramValueTransferEncryption) {
                                value = getApiDataTransferEncryptionEncoded(AesUtil.encrypt(value, getAesKey()));
                            }
                        } else if (getApiDataTransferEncryptionType().equals(ApiDataTransferEncryptionTypeRc4)) {
                            if (paramNameTransferEncryption) {
                                // Each RC4 call restarts the keystream from the key, so equal
                                // strings always encrypt to equal ciphertext.
                                key = getApiDataTransferEncryptionEncoded(Rc4Util.encodeAsByte(key, getRc4Key()));
                            }
                            if (paramValueTransferEncryption) {
                                value = getApiDataTransferEncryptionEncoded(Rc4Util.encodeAsByte(value, getRc4Key()));
                            }
                        } else if (getApiDataTransferEncryptionType().equals(ApiDataTransferEncryptionTypeBase64)) {
                            if (paramNameTransferEncryption) {
                                // Produces text in the custom alphabet, which is then encoded a
                                // second time by the outer setting, for example as hex of the
                                // Base64 text.
                                key = getApiDataTransferEncryptionEncoded(Base64Util.encodeCustomKey(key, getBase64Key()));
                            }
                            if (paramValueTransferEncryption) {
                                value = getApiDataTransferEncryptionEncoded(Base64Util.encodeCustomKey(value, getBase64Key()));
                            }
                        }
                    }catch (Exception e){
                        setExceptionMessage(e.getMessage());
                        // Records the message and rethrows it unchecked, so one failing entry
                        // aborts the whole map.
                        throw new RuntimeException(e.getMessage());
                    }
                    paramsRearward.put(key,value);
                }
            }
            return paramsRearward;
        }
    }
    /**
     * Used by paramHandle to fill in a missing or empty appid.
     */
    public static String getAppId() {
        return appId;
    }
    public static void setAppId(String appId) {
        ShuanQUtil.appId = appId;
    }
    /**
     * Appended to the signing string for both outgoing requests and incoming responses, so both
     * sides must use the same key.
     */
    public static String getAppKey() {
        return appKey;
    }
    public static void setAppKey(String appKey) {
        ShuanQUtil.appKey = appKey;
    }
    public static Integer getApiDataTransferEncryptionType() {
        return apiDataTransferEncryptionType;
    }
    /**
     * No validation is done; an unknown value behaves as no encryption in both paramHandle and
     * dataDecrypt.
     */
    public static void setApiDataTransferEncryptionType(Integer apiDataTransferEncryptionType) {
        ShuanQUtil.apiDataTransferEncryptionType = apiDataTransferEncryptionType;
    }
    public static Integer getApiDataTransferEncryptionEncodedType() {
        return apiDataTransferEncryptionEncodedType;
    }
    public static void setApiDataTransferEncryptionEncodedType(Integer apiDataTransferEncryptionEncodedType) {
        ShuanQUtil.apiDataTransferEncryptionEncodedType = apiDataTransferEncryptionEncodedType;
    }
    public static Integer getApiTransferSignatureType() {
        return apiTransferSignatureType;
    }
    /**
     * Setting 0 stops paramHandle from adding both the timestamp and the signature.
     */
    public static void setApiTransferSignatureType(Integer apiTransferSignatureType) {
        ShuanQUtil.apiTransferSignatureType = apiTransferSignatureType;
    }
    public static Integer getApiResponseSignatureType() {
        return apiResponseSignatureType;
    }
    public static void setApiResponseSignatureType(Integer apiResponseSignatureType) {
        ShuanQUtil.apiResponseSignatureType = apiResponseSignatureType;
    }
    public static boolean isParamValueTransferEncryption() {
        return paramValueTransferEncryption;
    }
    /**
     * Has an effect only while the cipher type is 1, 2 or 3.
     */
    public static void setParamValueTransferEncryption(boolean paramValueTransferEncryption) {
        ShuanQUtil.paramValueTransferEncryption = paramValueTransferEncryption;
    }
    public static boolean isParamNameTransferEncryption() {
        return paramNameTransferEncryption;
    }
    public static void setParamNameTransferEncryption(boolean paramNameTransferEncryption) {
        ShuanQUtil.paramNameTransferEncryption = paramNameTransferEncryption;
    }
    public static boolean isApiResponseEncryption() {
        return apiResponseEncryption;
    }
    public static void setApiResponseEncryption(boolean apiResponseEncryption) {
        ShuanQUtil.apiResponseEncryption = apiResponseEncryption;
    }
    public static boolean isResponseSignature() {
        return responseSignature;
    }
    public static void setResponseSignature(boolean responseSignature) {
        ShuanQUtil.responseSignature = responseSignature;
    }
    public static String getExceptionMessage() {
        return exceptionMessage;
    }
    /**
     * Shared by all helpers, so a later failure replaces the message of an earlier one.
     */
    public static void setExceptionMessage(String exceptionMessage) {
        ShuanQUtil.exceptionMessage = exceptionMessage;
    }
    public static String getAesKey() {
        return aesKey;
    }
    /**
     * Keys longer than 16 characters are cut to 16 by AesUtil; shorter keys make its substring
     * call throw.
     */
    public static void setAesKey(String aesKey) {
        ShuanQUtil.aesKey = aesKey;
    }
    public static String getRc4Key() {
        return rc4Key;
    }
    public static void setRc4Key(String rc4Key) {
        ShuanQUtil.rc4Key = rc4Key;
    }
    public static String getBase64Key() {
        return base64Key;
    }
    /**
     * Expected to be a 64-character alphabet, because encoding indexes it with every 6-bit value
     * from 0 to 63.
     */
    public static void setBase64Key(String base64Key) {
        ShuanQUtil.base64Key = base64Key;
    }
    public static Integer getApiResponseSignatureParamStringCalculationRule() {
        return apiResponseSignatureParamStringCalculationRule;
    }
    public static void setApiResponseSignatureParamStringCalculationRule(Integer apiResponseSignatureParamStringCalculationRule) {
        ShuanQUtil.apiResponseSignatureParamStringCalculationRule = apiResponseSignatureParamStringCalculationRule;
    }

    /**
     * Sets RC4 with hex output, MD5 request signing and name and value encryption, then prints the
     * raw and final forms of two parameter sets. It also decrypts and checks a sample hex payload
     * with the configured RC4 key and app key. The two ParamsUtil instances keep separate maps but
     * share every setting.
     */
    public static void test(){
        //初始化
        setAppId("YOUR_APP_ID");
        setAppKey("YOUR_APP_KEY");
        setApiDataTransferEncryptionType(ShuanQUtil.ApiDataTransferEncryptionTypeRc4);
        setApiDataTransferEncryptionEncodedType(ShuanQUtil.ApiDataTransferEncryptionEncodedTypeHex);
        setAesKey("YOUR_AES_KEY");
        setRc4Key("YOUR_RC4_KEY");
        setApiTransferSignatureType(ShuanQUtil.ApiTransferSignatureTypeMd5);
        setApiResponseSignatureType(ShuanQUtil.ApiResponseSignatureTypeMd5);
        setParamValueTransferEncryption(true);
        setParamNameTransferEncryption(true);
        setApiResponseEncryption(true);
        setResponseSignature(true);

        //获取默认传参工具类
        ShuanQUtil.ParamsUtil params = ShuanQUtil.getParamsUtil();
        //添加最终传参信息
        params.putParam("card","11");
        params.putParam("machine_code","test");

        //展示传参信息(原生)
        System.out.println("原生请求参数："+params.getParamsOriginal().toString());
        //展示最终传参信息
        System.out.println("实际请求参数："+params.getParams().toString());
        //展示传参信息(原生)key/value字符串类型
        System.out.println("原生请求参数kv："+params.getParamsKVStringOriginal());
        //展示最终传参信息key/value字符串类型
        System.out.println("实际请求参数kv："+params.getParamsKVString());
        //解密data测试
        System.out.println("解密data测试："+dataDecrypt("8b63162f857b0518d652c03da7f3e3a39b0be97c68048acfa6a7f22ff6f477726f5eb848b0bb3460b00f34c6f7f84fbe8681fdb58582ebfb2159e32cdc0d6ef010719d581547d26b462352f48a15b2cffe2a713f41ad20ef5b6f2fdfc35bc2d467ed2dddf1604a1b1b62232de6ca09f8045cde513deb3fa5ecdc55d95420ea88c9e614d91501a467ea410abd03babce7b51a2ac0eed163d7add87b61be77ddbc5339fd193bef7515207f7a03b993fe72ae590322d0160b0cde9881731744cf25fd0ae62512b58d8887bf0f28f83b26e4e3015b0512c1587f41b1f6834d3cdd845ad1df8911ddaa625704ca70e301193cc7169a51e0deef5b4c9ef196bd1fceb2aa36ecc6cde989b36d197b0c02eee2f8a3fa5ab23e8352d3b20ecf2d96a6af9a545ffd35ba61eb4615def872f06bacad97755ca4f3013185a19767b200894c82ef7665ef625a1ec4bb2db801b7d878a901e21743f4f5b760806cc4e7dc1a9f3e7396f664277b1cdf30f3a638d05aafc08275eddd4ea03f36c048fb84afa916ab84c5e6bb952a77fd6d7f601b54f1dbab85ea5b414b6bcb5a81a8177f3b43a8162ce82ddda40a4c7011c9603d181a175359aefedcdcdb405e9f8da8f8b05492bd0aa042d9757b9f2e86459c0d5daf7cb7e4d578201461ba64c462de112e3fa6f3dc73248d69222dc740bb2cb0fee82f260e42b2599369ba52f020d61df1b98d8a94842f881f11342dd119cad8fb8940790a5227d93da53a544ee74c234f3702648fa4983f51ba33e3deb833a307808cb95a658a90d91ca40942b555e2446a9f47367e477ecfc827930e010b1136729b899964d281b4e5462cdfd40aea3bda2e49a13921540d22f0b9ae70481a02cf99726b92c263b736d76b0fef01cb2f1a400ff24da4b59d62463972e306999d7b7eb9eaa14b44f3819f933b83181b4674e7eb975b612a0928e70c682f83af07bd6419facbb15690ba53d0c52c744a2150"));
        //响应数据验签测试
        System.out.println("响应数据验签测试："+responseDataSignatureVerification("8b63162f857b0518d652c03da7f3e3a39b0be97c68048acfa6a7f22ff6f477726f5eb848b0bb3460b00f34c6f7f84fbe8681fdb58582ebfb2159e32cdc0d6ef010719d581547d26b462352f48a15b2cffe2a713f41ad20ef5b6f2fdfc35bc2d467ed2dddf1604a1b1b62232de6ca09f8045cde513deb3fa5ecdc55d95420ea88c9e614d91501a467ea410abd03babce7b51a2ac0eed163d7add87b61be77ddbc5339fd193bef7515207f7a03b993fe72ae590322d0160b0cde9881731744cf25fd0ae62512b58d8887bf0f28f83b26e4e3015b0512c1587f41b1f6834d3cdd845ad1df8911ddaa625704ca70e301193cc7169a51e0deef5b4c9ef196bd1fceb2aa36ecc6cde989b36d197b0c02eee2f8a3fa5ab23e8352d3b20ecf2d96a6af9a545ffd35ba61eb4615def872f06bacad97755ca4f3013185a19767b200894c82ef7665ef625a1ec4bb2db801b7d878a901e21743f4f5b760806cc4e7dc1a9f3e7396f664277b1cdf30f3a638d05aafc08275eddd4ea03f36c048fb84afa916ab84c5e6bb952a77fd6d7f601b54f1dbab85ea5b414b6bcb5a81a8177f3b43a8162ce82ddda40a4c7011c9603d181a175359aefedcdcdb405e9f8da8f8b05492bd0aa042d9757b9f2e86459c0d5daf7cb7e4d578201461ba64c462de112e3fa6f3dc73248d69222dc740bb2cb0fee82f260e42b2599369ba52f020d61df1b98d8a94842f881f11342dd119cad8fb8940790a5227d93da53a544ee74c234f3702648fa4983f51ba33e3deb833a307808cb95a658a90d91ca40942b555e2446a9f47367e477ecfc827930e010b1136729b899964d281b4e5462cdfd40aea3bda2e49a13921540d22f0b9ae70481a02cf99726b92c263b736d76b0fef01cb2f1a400ff24da4b59d62463972e306999d7b7eb9eaa14b44f3819f933b83181b4674e7eb975b612a0928e70c682f83af07bd6419facbb15690ba53d0c52c744a2150","f34aa4e29813823a5eeea83567b3559c"));
        //获取默认传参工具类
        ShuanQUtil.ParamsUtil params2 = ShuanQUtil.getParamsUtil();
        //添加最终传参信息
        params2.putParam("card111","11");
        params2.putParam("machine_code222","test");

        //展示传参信息(原生)
        System.out.println("原生请求参数："+params2.getParamsOriginal().toString());
        //展示最终传参信息
        System.out.println("实际请求参数："+params2.getParams().toString());
        //展示传参信息(原生)key/value字符串类型
        System.out.println("原生请求参数kv："+params2.getParamsKVStringOriginal());
        //展示最终传参信息key/value字符串类型
        System.out.println("实际请求参数kv："+params2.getParamsKVString());
        //展示最终传参信息StringArray类型
        System.out.println("实际请求参数StringArray："+Arrays.toString(params2.getParamsStringArray()));
    }

    /**
     * The JCA name "SHA" resolves to SHA-1, so the 20-byte digest becomes 40 lowercase hex
     * characters. A null input fails inside the try block and returns null.
     */
    public static String sha1Encode(String str){
        MessageDigest md;
        try {
            // 计算SHA-1摘要
            md = MessageDigest.getInstance("SHA");
            md.update(str.getBytes("UTF-8"));
            // 每个字节转换为两位十六进制字符
            byte []b = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // The byte is signed, so -1 becomes 255 here and prints as "ff".
                i = b[offset];
                if(i<0)
                    i+= 256;
                // Single-digit values get a leading zero, so 10 prints as "0a" and every byte
                // takes exactly two characters.
                if(i<16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (Exception e) {
            setExceptionMessage(e.getMessage());
            return null;
        }
    }
    public static class HexUtil {
        /**
         * Writes two uppercase digits per byte. The & 0xF0 step masks off the sign bits before the
         * shift, so byte -85 (0xAB) gives 160 >> 4 = 10, that is 'A', followed by 'B'.
         */
        public static String toHexString(byte[] b) {
            char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'A', 'B', 'C', 'D', 'E', 'F' };
            StringBuilder buf = new StringBuilder("");
            for (int i = 0; i < b.length; i++) {
                buf.append(Digit[(b[i] & 0xF0) >> 4]);// 取字节中高 4 位的数字转换
                buf.append(Digit[b[i] & 0x0F]);// 取字节中低 4 位的数字转换
            }
            return buf.toString().trim();
        }
        public static String toHexString(String data) {
            // Uses the platform default charset, unlike the UTF-8 paths elsewhere.
            return toHexString(data.getBytes());
        }
        /**
         * Any parse error, including an illegal hex character, is recorded and gives null.
         */
        public static String hexToString(byte[] bytes) {
            String str = null;
            try {
                str = hexToString(new String(bytes));
            }catch (Exception e){
                setExceptionMessage(e.getMessage());
            }
            return str;
        }
        public static String hexToString(String hex) {
            return new String(hexStringToBytes(hex.toLowerCase()));
        }
        /**
         * Accepts upper or lowercase digits because of toLowerCase. An odd trailing character is
         * ignored because length / 2 rounds down. "1aF0" gives {0x1A, 0xF0}, where 0xF0 is stored
         * as the byte -16.
         */
        public static byte[] hexStringToBytes(String hexString) {
            hexString = hexString.toLowerCase();
            String hexDigits="0123456789abcdef";
            final byte[] byteArray = new byte[hexString.length() / 2];
            int k = 0;
            for (int i = 0; i < byteArray.length; i++) {
                // 8 位,字节,所以是两个十六进制
                byte high = (byte) (hexDigits.indexOf(hexString.charAt(k)));
                byte low = (byte) (hexDigits.indexOf(hexString.charAt(k + 1)));
                if (high < 0 || low < 0) {
                    // The illegal pair is recorded before the exception is thrown, so callers can
                    // read it from getExceptionMessage.
                    setExceptionMessage("非法十六进制字符：" + hexString.substring(k, k + 2));
                    throw new IllegalArgumentException(getExceptionMessage());
                }
                // Multiplication and addition bind tighter than &, so high * 16 + low is computed
                // first and then masked.
                byteArray[i] = (byte) (high * 16 + low & 0xFF);// 高位乘 16,与低位相加
                k += 2;
            }
            return byteArray;
        }
        /**
         * Fills the caller's array in place; chars must hold at least 2 * bytes.length lowercase
         * hex digits.
         */
        public static byte[] hexStringToBytes(char[] chars,byte[] bytes) {
            String hexString= "0123456789abcdef";
            for (int i = 0; i<bytes.length;i ++)
            {
                bytes[i]  = (byte) (0xff & (hexString.indexOf((chars[i*2]))*16+hexString.indexOf(chars[i*2+1])));
            }
           return bytes;
        }

        /**
         *描述：十六进制字符串转换成字节数组
         */
        public static byte[] toStringHex2(String s) {
            // Integer.parseInt with radix 16 accepts both letter cases; an odd trailing character
            // is dropped, and a bad pair is recorded and rethrown as a RuntimeException.
            byte[] byteArray = new byte[s.length() / 2];
            for (int i = 0; i < byteArray.length; i++) {
                try {
                    byteArray[i] = (byte) (0xff & Integer.parseInt(
                            s.substring(i * 2, i * 2 + 2), 16));
                } catch (Exception e) {
                    setExceptionMessage(e.getMessage());
                    throw new RuntimeException(e);
                }
            }
            return byteArray;
        }

    }
    public static class  Base64Util {
        /**
         * The standard alphabet, used whenever no custom alphabet is given.
         */
        private static final String defaultBase64Table="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";//默认base64字符集
        /**
         * The padding character stays '=' whatever alphabet is used.
         */
        private static String padding="=";
        public static String encode(String str){
            return encode(str, defaultBase64Table,"UTF-8");
        }
        public static String encode(byte[] byteArr){
            return encode(byteArr, defaultBase64Table);
        }
        public static String encodeCustomKey(String str,String base64Table){
            return encode(str,base64Table,"UTF-8");
        }
        public static String encode(String str,String base64Table,String charset){
            byte[] byteArr;
            try {
                byteArr = str.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                setExceptionMessage(e.getMessage());
                throw new RuntimeException(e);
            }
            return encode(byteArr,base64Table);
        }
        /**
         * Works on a bit string. The bytes become 0s and 1s, zeros are appended up to a multiple
         * of 24 and counted in s, and each 6-bit group indexes the alphabet. A zero group that
         * starts inside the appended tail becomes '='. For "M" (0x4D) the bits are 01001101 plus
         * 16 zeros, giving "TQ==". An empty array gives "".
         */
        public static String encode(byte[] byteArr,String base64Table) {
            StringBuilder stringBuilder = new StringBuilder();
            String inStr = binary(byteArr, 2);
            int s = 0;
            while (inStr.length() % 24 != 0) {
                inStr = inStr + "0";
                s += 1;
            }
            for (int i = 0; i <= inStr.length() - 6; i += 6) {
                int index = Integer.parseInt(inStr.substring(i, i + 6), 2);
                // A group that begins before the tail keeps its real character even if some of its
                // bits are padding, as the 'Q' in "TQ==" shows.
                if (index == 0 && i >= inStr.length() - s) {
                    stringBuilder.append(padding);
                } else {
                    stringBuilder.append(base64Table.charAt(index));
                }
            }
            return stringBuilder.toString();
        }
        public static String decode(String str){
            return decode(str, defaultBase64Table,"UTF-8");
        }
        public static byte[] decodeByte(String str){
            // Overloads of the same name differ in return type: decodeByte(String) returns bytes,
            // while decodeByte(byte[]) returns a String.
            return decodeByBate(str, defaultBase64Table);
        }
        public static String decodeByte(byte[] byteArr){
            return decode(byteArr, defaultBase64Table);
        }
        public static byte[] decodeByte(String str,String base64Table){
            return decodeByBate(str,base64Table);
        }
        public static String decodeCustomKey(String str,String base64Table){
            return decode(str,base64Table,"UTF-8");
        }
        public static String decodeCustomKey(byte[] byteArr,String base64Table){
            return decode(byteArr,base64Table);
        }
        /**
         * An unsupported charset name is recorded and returns null.
         */
        public static String decode(String str,String base64Table,String charset){
            byte[] byteArr = decodeByBate(str,base64Table);
            try {
                return new String(byteArr, charset);
            } catch (UnsupportedEncodingException e) {
                setExceptionMessage(e.getMessage());
                return null;
            }
        }
        /**
         * Reads the input bytes and builds the result with the platform default charset; any
         * failure is printed, recorded and gives null.
         */
        public static String decode(byte[] byteArr,String base64Table){
            String resultStr;
            try {
                byte[] newByteArr = decodeByBate(new String(byteArr),base64Table);
                resultStr=new String(newByteArr);
            }catch (Exception e){
                e.printStackTrace();
                setExceptionMessage(e.getMessage());
                return null;
            }
            return resultStr;
        }
        /**
         * Converts each alphabet character to its 6-bit binary form and skips '=' and characters
         * outside the alphabet. Leftover bits that do not fill a byte are dropped. "TQ==" gives 19
         * → 010011 and 16 → 010000, keeps the first 8 of the 12 bits, 01001101, and returns
         * {0x4D}.
         */
        public static byte[] decodeByBate(String str,String base64Table) {
            String inStr = "";
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                int index = base64Table.indexOf(c);
                // 跳过填充字符及字符集以外的字符(如换行、空格)
                if (c != '=' && index >= 0) {
                    String indexBin = Integer.toBinaryString(index);
                    while (indexBin.length() != 6) {
                        indexBin = "0" + indexBin;
                    }
                    inStr += indexBin;
                }
            }
            String cstr = inStr.substring(0, inStr.length() - (inStr.length() % 8));
            byte[] byteArr = new byte[cstr.length() / 8];
            for (int i = 0; i < cstr.length() / 8; i++) {
                // parseInt of 8 bits yields 0 to 255, and the cast wraps values above 127, so 255
                // becomes -1.
                byteArr[i] = (byte) Integer.parseInt(cstr.substring(i * 8, (i * 8) + 8), 2);
            }
            return byteArr;
        }
        public static String binary(byte[] bytes, int radix) {
            // BigInteger with signum 1 reads the bytes as an unsigned magnitude; toString drops
            // leading zeros, which the loop restores. {0x00, 0x01} gives "1", padded to
            // "0000000000000001". It is called here only with radix 2.
            String str = bytes.length == 0 ? "" : new BigInteger(1, bytes).toString(radix);
            while (str.length() % 8 != 0 || str.length() < bytes.length * 8) {
                str = "0" + str;
            }
            return str;
        }
    }
    public static class AesUtil {
        public static byte[] encrypt(String content, String key) throws Exception {
            // A null key returns null rather than throwing, and callers that encode the result
            // then fail on it.
            if (key == null) {
                return null;
            }
            String enKey=key;
            if (enKey.length() != 16) {
                //截取为128位秘钥
                enKey=enKey.substring(0, 16);
            }
            // A 16-character key gives 16 bytes only if every character is ASCII; other byte
            // counts outside the AES sizes make init throw.
            byte[] raw = enKey.getBytes("utf-8");
            SecretKeySpec skey = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            // PKCS5 padding rounds the output up to the next multiple of 16 bytes: 5 input bytes
            // give 16, and exactly 16 give 32.
            return cipher.doFinal(content.getBytes("utf-8"));
        }
        public static String decrypt(byte[] encrypted, String key) {
            try {
                // A null from decryptByByte fails in the String constructor and is caught, so
                // every failure returns null.
                return new String(decryptByByte(encrypted,key), "utf-8");
            }catch (Exception e){
                setExceptionMessage(e.getMessage());
                return null;
            }
        }
        /**
         * The key is truncated in the same way as encrypt. Cipher.getInstance("AES") uses the
         * provider default mode and padding, which in the standard JDK provider is the same
         * ECB/PKCS5 pair that encrypt names explicitly.
         */
        public static byte[] decryptByByte(final byte[] encrypted, String key) {
            try {
                String deKey=key;
                if(deKey.length()!=16){
                    //截取为128位秘钥
                    deKey = deKey.substring(0, 16);
                }
                byte[] raw = deKey.getBytes("utf-8");
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                try {
                    // The inner catch covers padding or length errors in the data, and the outer
                    // one covers key problems such as a short or null key.
                    return cipher.doFinal(encrypted);
                } catch (Exception e) {
                    setExceptionMessage(e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception ex) {
                setExceptionMessage(ex.getMessage());
                return null;
            }
        }
    }
    public static class Md5Util {
        /**
         * A null input gives null; otherwise the result is 32 lowercase hex characters of the
         * UTF-8 bytes.
         */
        public static String getMD5(String str) {
            if (str == null) {
                return null;
            }
            try {
                // JCA algorithm lookup ignores case, so "md5" finds MD5.
                MessageDigest messageDigest = MessageDigest.getInstance("md5");
                messageDigest.update(str.getBytes("utf-8"));
                return getFormattedText(messageDigest.digest());
            } catch (Exception e) {
                setExceptionMessage(e.getMessage());
                return null;
            }
        }
        private static String getFormattedText(byte[] bytes) {
            StringBuffer buf = new StringBuffer();
            for (byte aByte:bytes) {
                // Masking with 0xff turns signed bytes into 0 to 255, so -1 becomes 255 and prints
                // as "ff", and 10 gets a leading zero as "0a".
                int val = aByte & 0xff;
                if (val < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(val));
            }
            return buf.toString();
        }
    }
    public static class Rc4Util {
        public static byte[] decodeAsByte(byte[] data, String pwd) {
            return RC4Base(data,pwd);
        }
        /**
         * Treats the string as UTF-8 bytes and returns raw XORed bytes; it is the same operation
         * as encodeAsByte.
         */
        public static byte[] decode(String data, String pwd) {
            return decodeAsByte(data.getBytes(StandardCharsets.UTF_8),pwd);
        }
        public static String decode(byte[] data, String pwd) {
            return new String(decodeAsByte(data,pwd), StandardCharsets.UTF_8);
        }
        public static byte[] encodeAsByte(String data, String pwd) {
            return RC4Base(data.getBytes(StandardCharsets.UTF_8),pwd);
        }
        public static String encode(String data, String pwd) {
            return asString(encodeAsByte(data,pwd));
        }
        private static String asString (byte[] bytes){
            StringBuilder stringBuilder=new StringBuilder(bytes.length);
            for(int i=0; i<bytes.length; i++){
                stringBuilder.append((char)bytes[i]);
            }
            return stringBuilder.toString();
        }
        /**
         * Key scheduling starts from the identity permutation 0 to 255 and swaps box[i] with
         * box[j], where j adds the next key byte (cycling through the key) and box[i], modulo 256.
         * The key bytes use the platform default charset, and an empty key gives a null box.
         */
        private static byte[] initKey(String aKey) {
            byte[] pwd_bytes = aKey.getBytes();
            byte[] box = new byte[256];
            for (int i = 0; i < 256; i++) {
                box[i] = (byte) i;
            }
            int j = 0;
            if (pwd_bytes == null || pwd_bytes.length == 0) {
                box = null;
            } else {
                for (int i = 0; i < 256; i++) {
                    j = (j + (pwd_bytes[i % pwd_bytes.length] & 0xFF) + (box[i] & 0xFF)) & 0xFF;
                    byte temp = box[i];
                    box[i] = box[j];
                    box[j] = temp;
                }
            }
            return box;
        }
        /**
         * Every call builds a fresh state from the key, so encryption and decryption are the same
         * function, and equal inputs with the same key always give equal outputs. An empty input
         * returns an empty array.
         */
        private static byte[] RC4Base(byte[] input, String aKey) {
            int i = 0;
            int j = 0;
            int t;
            byte[] s = initKey(aKey);
            byte[] output = new byte[input.length];
            for (int n = 0; n < input.length; n++) {
                // The & 0xFF masks keep i, j and t in 0 to 255 and read the signed bytes as
                // unsigned indexes.
                i = (i + 1) & 0xFF;
                assert s != null;
                j = (j + (s[i] & 0xFF)) & 0xFF;
                byte temp = s[i];
                s[i] = s[j];
                s[j] = temp;
                t = ((s[i] & 0xFF) + (s[j] & 0xFF)) & 0xFF;
                // Each output byte is the input byte XOR the keystream byte s[t], so applying this
                // again with the same key restores the input.
                output[n] = (byte) (input[n] ^ s[t]);
            }
            return output;
        }
    }
}
