/*
 * Checks ShuanQUtil against independent results computed with the JDK's Cipher, MessageDigest and
 * Base64. The helpers build the reference ciphertexts, digests and custom-alphabet Base64.
 * configure resets the static settings that most tests rely on, because ShuanQUtil keeps them
 * globally and test order is not fixed. The request tests read the sent parameters back as a
 * server would, decoding, decrypting and re-signing them. Other tests cover response decryption,
 * response signature checks, the codecs, random strings and the built-in demo.
 */
package com.lantalin.shuanq.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class ShuanQUtilTest {
    /**
     * Sixteen ASCII characters give 16 UTF-8 key bytes, which SecretKeySpec accepts as an AES-128
     * key.
     */
    private static final String AES_KEY = "0123456789abcdef";
    private static final String RC4_KEY = "rc4-pass";
    private static final String TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    //自定义base64字符集：默认字符集的倒序
    private static final String CUSTOM_TABLE = new StringBuilder(TABLE).reverse().toString();

    private static byte[] cipher(String algorithm, int mode, String key, byte[] input) throws Exception {
        // "AES" is expanded to ECB with PKCS5 padding, so encryption is deterministic with no IV
        // and can be compared byte for byte. Other names such as "ARCFOUR" are passed through
        // unchanged.
        Cipher cipher = Cipher.getInstance(algorithm.equals("AES") ? "AES/ECB/PKCS5Padding" : algorithm);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        return cipher.doFinal(input);
    }

    private static String aesDecrypt(String base64) throws Exception {
        return new String(cipher("AES", Cipher.DECRYPT_MODE, AES_KEY, Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String digest(String algorithm, String text) throws Exception {
        return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))).toLowerCase();
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // A Byte given to %02X is formatted unsigned, so -1 prints as "FF" rather than a
            // negative value.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    //按字符集逐字符替换('='不变)
    private static String translate(String text, String from, String to) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Padding '=' is kept as is. Any other character must occur in from, or indexOf
            // returns -1 and charAt throws; Base64 output always satisfies this.
            out.append(c == '=' ? c : to.charAt(from.indexOf(c)));
        }
        return out.toString();
    }

    private static String customBase64(byte[] bytes) {
        return translate(Base64.getEncoder().encodeToString(bytes), TABLE, CUSTOM_TABLE);
    }

    /**
     * Response encryption and response signature settings are not touched here; tests that need
     * them set them directly.
     */
    private static void configure(Integer encryption, Integer encoded, Integer signature) {
        ShuanQUtil.setAppId("app-1");
        ShuanQUtil.setAppKey("key-1");
        ShuanQUtil.setAesKey(AES_KEY);
        ShuanQUtil.setRc4Key(RC4_KEY);
        ShuanQUtil.setBase64Key(CUSTOM_TABLE);
        ShuanQUtil.setApiDataTransferEncryptionType(encryption);
        ShuanQUtil.setApiDataTransferEncryptionEncodedType(encoded);
        ShuanQUtil.setApiTransferSignatureType(signature);
        ShuanQUtil.setParamNameTransferEncryption(true);
        ShuanQUtil.setParamValueTransferEncryption(true);
    }

    @Test
    public void buildRequestParams() throws Exception {
        configure(ShuanQUtil.ApiDataTransferEncryptionTypeAes, ShuanQUtil.ApiDataTransferEncryptionEncodedTypeBase64, ShuanQUtil.ApiTransferSignatureTypeMd5);
        ShuanQUtil.ParamsUtil params = ShuanQUtil.getParamsUtil();
        params.putParam("card", "11");
        params.putParam("machine_code", "test");
        params.putParam("note", "");
        // The KV order is not fixed, so the pairs are compared as sets; the empty value still
        // appears as "note=".
        assertEquals(new HashSet<>(Arrays.asList("card=11", "machine_code=test", "note=")),
                new HashSet<>(Arrays.asList(params.getParamsKVStringOriginal().split("&"))));

        //按服务端方式读回：解码、解密参数名和值，空值与appid原样
        Map<String, String> received = new HashMap<>();
        for (Map.Entry<String, String> e : params.getParams().entrySet()) {
            // Under this configuration appid and any empty-valued parameter are sent unencrypted,
            // name included, so neither is decrypted here.
            boolean plain = e.getKey().equals("appid") || e.getValue().isEmpty();
            received.put(plain ? e.getKey() : aesDecrypt(e.getKey()), plain ? e.getValue() : aesDecrypt(e.getValue()));
        }
        assertEquals("app-1", received.get("appid"));
        assertEquals("11", received.get("card"));
        assertEquals("test", received.get("machine_code"));
        String timestamp = received.get("timestamp");
        // The timestamp is in seconds, and a 5-second window allows for a slow run.
        assertTrue(Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000) < 5);
        // The signature string is sorted by name and leaves out appid and the empty "note", with
        // the appKey appended directly. For example, "card=11&machine_code=test&timestamp=T" +
        // "key-1".
        assertEquals(digest("MD5", "card=11&machine_code=test&timestamp=" + timestamp + "key-1"), received.get("signature"));

        //kv字符串与StringArray：URL编码后的同一组参数
        HashSet<String> names = new HashSet<>();
        for (String kv : params.getParamsKVString().split("&")) {
            // Base64 ciphertext may contain '+', '/' and '=', so the KV string is URL-encoded and
            // each name is URL-decoded before decrypting.
            String name = URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8");
            names.add(name.equals("appid") || name.equals("note") ? name : aesDecrypt(name));
        }
        assertEquals(received.keySet(), names);
        // The string array holds one element per transmitted parameter, so its length equals the
        // number of names.
        assertEquals(names.size(), params.getParamsStringArray().length);

        //另取一个实例不影响本实例的参数
        ShuanQUtil.getParamsUtil().putParam("other", "x");
        assertEquals(new HashSet<>(Arrays.asList("card", "machine_code", "note")), params.getParamsOriginal().keySet());
    }

    @Test
    public void buildRequestParamsRc4HexUnsignedAndCustomBase64Sha1() throws Exception {
        configure(ShuanQUtil.ApiDataTransferEncryptionTypeRc4, ShuanQUtil.ApiDataTransferEncryptionEncodedTypeHex, ShuanQUtil.ApiTransferSignatureTypeNot);
        ShuanQUtil.setParamNameTransferEncryption(false);
        ShuanQUtil.ParamsUtil params = ShuanQUtil.getParamsUtil();
        params.putParam("card", "11");
        //不签名：不加时间戳与签名；hex编码时kv不做URL编码
        HashMap<String, String> sent = params.getParams();
        // With no signature type, no timestamp or signature is added, leaving only appid and card.
        assertEquals(new HashSet<>(Arrays.asList("appid", "card")), sent.keySet());
        // RC4 is a stream cipher, so "11" encrypts to 2 bytes, which hex-encode to 4 characters.
        assertEquals(hex(cipher("ARCFOUR", Cipher.ENCRYPT_MODE, RC4_KEY, "11".getBytes())), sent.get("card"));
        // Hex output uses only 0-9 and A-F, so the pair appears verbatim with no URL encoding.
        assertTrue(Arrays.asList(params.getParamsStringArray()).contains("card=" + sent.get("card")));

        // The same params object is reused after reconfiguring, so this shows that getParams
        // applies the settings in force when it is called, not those in force at putParam.
        configure(ShuanQUtil.ApiDataTransferEncryptionTypeBase64, ShuanQUtil.ApiDataTransferEncryptionEncodedTypeBase64, ShuanQUtil.ApiTransferSignatureTypeSha1);
        ShuanQUtil.setParamNameTransferEncryption(false);
        Map<String, String> received = new HashMap<>();
        for (Map.Entry<String, String> e : params.getParams().entrySet()) {
            // The Base64 "encryption" type is custom-alphabet Base64, wrapped in the standard
            // Base64 transfer encoding. Reading it back therefore decodes the outer layer, maps
            // the alphabet back to standard and decodes again.
            received.put(e.getKey(), e.getKey().equals("appid") ? e.getValue()
                    : new String(Base64.getDecoder().decode(translate(new String(Base64.getDecoder().decode(e.getValue())), CUSTOM_TABLE, TABLE))));
        }
        assertEquals("11", received.get("card"));
        assertEquals(digest("SHA-1", "card=11&timestamp=" + received.get("timestamp") + "key-1"), received.get("signature"));
    }

    @Test
    public void signParams() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("empty", "");
        params.put("signature", "x");
        params.put("appid", "y");
        // Names are sorted ("a" before "b"), and empty values, signature and appid are all
        // dropped.
        assertEquals("a=1&b=2", ShuanQUtil.SignUtil.getSignString(params));
        assertEquals(digest("MD5", "a=1&b=2k"), ShuanQUtil.SignUtil.getSignMd5(params, "k"));
        assertEquals(digest("SHA-1", "a=1&b=2k"), ShuanQUtil.SignUtil.getSignSha1(params, "k"));
    }

    @Test
    public void decryptResponseData() throws Exception {
        String text = "{\"code\":200,\"msg\":\"验证成功\"}";
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] aes = cipher("AES", Cipher.ENCRYPT_MODE, AES_KEY, plain);
        byte[] rc4 = cipher("ARCFOUR", Cipher.ENCRYPT_MODE, RC4_KEY, plain);
        // Custom Base64 text is itself the "encrypted" bytes, which then get the outer Base64 or
        // hex transfer encoding.
        byte[] custom = customBase64(plain).getBytes();
        Integer[] types = {ShuanQUtil.ApiDataTransferEncryptionTypeAes, ShuanQUtil.ApiDataTransferEncryptionTypeRc4, ShuanQUtil.ApiDataTransferEncryptionTypeBase64};
        byte[][] encrypted = {aes, rc4, custom};
        // Three encryption types under two transfer encodings give six round trips.
        for (int i = 0; i < types.length; i++) {
            configure(types[i], ShuanQUtil.ApiDataTransferEncryptionEncodedTypeBase64, ShuanQUtil.ApiTransferSignatureTypeMd5);
            assertEquals(text, ShuanQUtil.dataDecrypt(Base64.getEncoder().encodeToString(encrypted[i])));
            configure(types[i], ShuanQUtil.ApiDataTransferEncryptionEncodedTypeHex, ShuanQUtil.ApiTransferSignatureTypeMd5);
            assertEquals(text, ShuanQUtil.dataDecrypt(hex(encrypted[i])));
        }
        configure(ShuanQUtil.ApiDataTransferEncryptionTypeNot, ShuanQUtil.ApiDataTransferEncryptionEncodedTypeBase64, ShuanQUtil.ApiTransferSignatureTypeMd5);
        // With no encryption type the input comes back unchanged, with no decoding step.
        assertEquals(text, ShuanQUtil.dataDecrypt(text));

        //错误的aes密钥：返回null并记录异常信息
        configure(ShuanQUtil.ApiDataTransferEncryptionTypeAes, ShuanQUtil.ApiDataTransferEncryptionEncodedTypeHex, ShuanQUtil.ApiTransferSignatureTypeMd5);
        ShuanQUtil.setAesKey("fedcba9876543210");
        // The message is cleared first, so the non-null check proves that this failing call set
        // it.
        ShuanQUtil.setExceptionMessage(null);
        // A wrong AES key makes the padding check fail on decryption, and dataDecrypt reports this
        // by returning null instead of throwing.
        assertNull(ShuanQUtil.dataDecrypt(hex(aes)));
        assertNotNull(ShuanQUtil.getExceptionMessage());
    }

    @Test
    public void verifyResponseSignature() throws Exception {
        ShuanQUtil.setAppKey("key-1");
        ShuanQUtil.setApiResponseSignatureType(ShuanQUtil.ApiResponseSignatureTypeMd5);
        // The two-argument form signs data + appKey with no code, e.g. MD5("datakey-1").
        assertTrue(ShuanQUtil.responseDataSignatureVerification("data", digest("MD5", "datakey-1")));
        String md5 = digest("MD5", "data200key-1");
        assertTrue(ShuanQUtil.responseDataSignatureVerification("data", "200", md5));
        assertTrue(ShuanQUtil.responseDataSignatureVerification("data", 200L, md5));
        // A String "200", a long 200L and an int 200 all concatenate to the same text, so one
        // digest fits all three overloads.
        assertTrue(ShuanQUtil.responseDataSignatureVerification("data", 200, md5));
        assertFalse(ShuanQUtil.responseDataSignatureVerification("datb", 200, md5));
        assertFalse(ShuanQUtil.responseDataSignatureVerification("data", 200, digest("MD5", "data201key-1")));

        ShuanQUtil.setApiResponseSignatureType(ShuanQUtil.ApiResponseSignatureTypeSha1);
        assertTrue(ShuanQUtil.responseDataSignatureVerification("data", 200, digest("SHA-1", "data200key-1")));
        // In SHA-1 mode an MD5 digest of the same text is rejected.
        assertFalse(ShuanQUtil.responseDataSignatureVerification("data", 200, md5));
    }

    @Test
    public void codecs() throws Exception {
        // Mixed multi-byte and ASCII text checks that the codecs work on UTF-8 bytes.
        byte[] bytes = "中文 text".getBytes(StandardCharsets.UTF_8);
        assertEquals(Base64.getEncoder().encodeToString(bytes), ShuanQUtil.Base64Util.encode("中文 text"));
        assertEquals("中文 text", ShuanQUtil.Base64Util.decode(Base64.getEncoder().encodeToString(bytes)));
        assertEquals(customBase64(bytes), ShuanQUtil.Base64Util.encodeCustomKey("中文 text", CUSTOM_TABLE));
        assertEquals("中文 text", ShuanQUtil.Base64Util.decodeCustomKey(customBase64(bytes), CUSTOM_TABLE));
        //以0字节开头的数据与空数组
        for (byte[] zeros : new byte[][]{{0, 65}, {0, 0, 65}, {}}) {
            assertEquals(Base64.getEncoder().encodeToString(zeros), ShuanQUtil.Base64Util.encode(zeros));
            assertEquals(customBase64(zeros), ShuanQUtil.Base64Util.encode(zeros, CUSTOM_TABLE));
        }

        // toHexString is compared with the uppercase helper output, so its case must match.
        assertEquals(hex(bytes), ShuanQUtil.HexUtil.toHexString(bytes));
        assertArrayEquals(bytes, ShuanQUtil.HexUtil.hexStringToBytes(hex(bytes)));

        byte[] aes = ShuanQUtil.AesUtil.encrypt("中文 text", AES_KEY);
        // This only matches because AesUtil uses the same ECB/PKCS5 mode and UTF-8 key bytes as
        // the reference cipher.
        assertArrayEquals(cipher("AES", Cipher.ENCRYPT_MODE, AES_KEY, bytes), aes);
        assertEquals("中文 text", ShuanQUtil.AesUtil.decrypt(aes, AES_KEY));

        // The 9 plaintext bytes give 9 ciphertext bytes, which is 18 hex digits.
        assertEquals("BBF316E8D940AF0AD3", hex(ShuanQUtil.Rc4Util.encodeAsByte("Plaintext", "Key")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ShuanQUtil.Md5Util.getMD5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", ShuanQUtil.sha1Encode("abc"));

        ShuanQUtil.setApiDataTransferEncryptionEncodedType(ShuanQUtil.ApiDataTransferEncryptionEncodedTypeHex);
        // In hex transfer mode the UTF-8 bytes of the string are hex-encoded directly.
        assertEquals(hex(bytes), ShuanQUtil.getApiDataTransferEncryptionEncoded("中文 text"));
    }

    /**
     * The timeout turns a decoder that never finishes into a test failure instead of a hung build.
     */
    @Test(timeout = 5000)
    public void base64DecodeUsesDefaultTableAndSkipsLineBreaks() {
        assertEquals("ABC", ShuanQUtil.Base64Util.decodeByte("QUJD".getBytes()));
        // The CR LF is skipped, so "QUJD" decodes to "ABC" and "RA==" to "D".
        assertEquals("ABCD", ShuanQUtil.Base64Util.decode("QUJD\r\nRA=="));
    }

    @Test
    public void randomString() {
        String random = ShuanQUtil.getRandomString(32);
        assertTrue(random.matches("[a-zA-Z0-9]{32}"));
        // Two 32-character draws from 62 symbols colliding is vanishingly unlikely, so inequality
        // serves as a randomness check.
        assertNotEquals(random, ShuanQUtil.getRandomString(32));
    }

    @Test
    public void builtInDemoRunsToItsEnd() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Output goes into a buffer, and the finally block restores the real stream even if the
        // demo throws.
        System.setOut(new PrintStream(captured, true));
        try {
            ShuanQUtil.test();
        } finally {
            System.setOut(out);
        }
        String printed = new String(captured.toByteArray());
        // The demo's original parameters are printed with Map.toString, so the text checked
        // depends on that exact format.
        assertTrue(printed.contains("原生请求参数：{card=11, machine_code=test}"));
        assertTrue(printed.contains("实际请求参数StringArray："));
    }
}
