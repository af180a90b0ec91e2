/*
 * Sets ShuanQUtil's static configuration, turns each key=value command-line argument into a
 * request parameter, and prints those parameters both as given and in their transmitted form. It
 * then builds a response as a server would: it encrypts a JSON body and signs the encoded data
 * with the code and appKey. Finally it decrypts and verifies that response the way a caller would.
 * All settings are global static state, so they are set before any parameters are read.
 */
import com.lantalin.shuanq.library.ShuanQUtil;

import java.util.Arrays;

/*
    示例：作为调用方使用ShuanQUtil
    用法: java -cp target/classes examples/Example.java card=11 machine_code=test
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // An argument without '=' would make indexOf return -1 and substring throw below, so such
        // input exits with status 2 before any work.
        if (args.length == 0 || !Arrays.stream(args).allMatch(arg -> arg.contains("="))) {
            System.err.println("usage: java -cp target/classes examples/Example.java key=value [key=value ...]");
            System.exit(2);
        }
        //初始化
        ShuanQUtil.setAppId("YOUR_APP_ID");
        ShuanQUtil.setAppKey("YOUR_APP_KEY");
        ShuanQUtil.setAesKey("0123456789abcdef");
        ShuanQUtil.setApiDataTransferEncryptionType(ShuanQUtil.ApiDataTransferEncryptionTypeAes);
        ShuanQUtil.setApiDataTransferEncryptionEncodedType(ShuanQUtil.ApiDataTransferEncryptionEncodedTypeBase64);
        ShuanQUtil.setApiTransferSignatureType(ShuanQUtil.ApiTransferSignatureTypeMd5);
        ShuanQUtil.setApiResponseSignatureType(ShuanQUtil.ApiResponseSignatureTypeMd5);
        ShuanQUtil.setParamValueTransferEncryption(true);
        ShuanQUtil.setParamNameTransferEncryption(true);
        ShuanQUtil.setApiResponseEncryption(true);
        ShuanQUtil.setResponseSignature(true);

        //添加传参信息
        ShuanQUtil.ParamsUtil params = ShuanQUtil.getParamsUtil();
        for (String arg : args) {
            // The split happens at the first '=' only, so "a=b=c" gives the name "a" and the value
            // "b=c", and "note=" gives an empty value.
            int index = arg.indexOf('=');
            params.putParam(arg.substring(0, index), arg.substring(index + 1));
        }
        System.out.println("原生请求参数：" + params.getParamsOriginal());
        // getParams is the transmitted form, with the encryption and signing chosen above applied
        // to the original map printed on the previous line.
        System.out.println("实际请求参数：" + params.getParams());
        System.out.println("实际请求参数kv：" + params.getParamsKVString());
        System.out.println("实际请求参数StringArray：" + Arrays.toString(params.getParamsStringArray()));

        //模拟接口返回：加密data，并按 data＋code＋appkey 签名
        int code = 200;
        // The JSON is AES-encrypted with the configured key, then encoded with the configured
        // encoding (Base64 here), which is the form dataDecrypt expects back.
        String data = ShuanQUtil.getApiDataTransferEncryptionEncoded(
                ShuanQUtil.AesUtil.encrypt("{\"code\":200,\"params\":\"" + params.getParamsOriginal() + "\"}", ShuanQUtil.getAesKey()));
        // The signature covers the encoded data, not the plaintext; for code 200 it is the MD5 of
        // data + "200" + appKey, the same concatenation responseDataSignatureVerification
        // recomputes.
        String signature = ShuanQUtil.Md5Util.getMD5(data + code + ShuanQUtil.getAppKey());

        //调用方处理接口返回
        if (ShuanQUtil.isApiResponseEncryption()) {
            System.out.println("解密data：" + ShuanQUtil.dataDecrypt(data));
        }
        if (ShuanQUtil.isResponseSignature()) {
            System.out.println("响应数据验签：" + ShuanQUtil.responseDataSignatureVerification(data, code, signature));
        }
    }
}
