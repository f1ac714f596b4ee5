/*
 * Checks APP and PluginRely entry points under Robolectric. The licence wrappers go through the
 * native library and must answer with refusal values: false, -1 or an empty string. twoOne must
 * RSA-decrypt bytes with an encoded private key (mode 0) or public key (mode 1), and answer "Null"
 * when decryption fails. Each test generates fresh key pairs, so no fixed key material is
 * involved.
 */
package com.selmero.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selmero.reader.global.rely.PluginRely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/** Licence wrappers over the native stand-in, and RSA decrypt. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's RSA, on every machine
public class LicenceJobsTest {

    @Test
    public void licenceWrappersRefuseThroughNativeLibrary() {
        // Each APP wrapper is paired with its PluginRely counterpart, so both routes are checked
        // for the same refusal value.
        assertFalse(APP.isReadable("b1001"));
        assertEquals(-1, APP.runOneThere(1, "/cert/b1001", "src", "dst"));
        assertEquals(-1, PluginRely.oneThere(1, "/cert/b1001", "src", "dst"));
        assertEquals("", APP.runOneTwo("/cover.png", "md5", 100));
        assertEquals("", PluginRely.oneTwo("/cover.png", "md5", 100));
        assertEquals(-1, APP.runOneTwoThere100(1, "data", "md5"));
        assertEquals(-1, PluginRely.oneTwoThere(1, "data", "md5"));
        assertEquals("", APP.fetchDeviceId());
        // resetNative runs before the last check, so oneMsg reads a refusal code produced after
        // the reset; the test expects that code still maps to the package message.
        APP.resetNative();
        // the refusal reads as a package error
        assertEquals("包名异常", PluginRely.oneMsg(APP.runOneThere(1, "a", "b", "c")));
    }

    @Test
    public void twoOneDecryptsWithPrivateOrPublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // PKCS#1 v1.5 padding takes 11 bytes, so a 1024-bit (128-byte) key fits at most 117
        // plaintext bytes; the four CJK characters are 12 UTF-8 bytes, well inside that.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String transformation = "RSA/ECB/PKCS1Padding";

        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        byte[] data = cipher.doFinal("章节密钥".getBytes(StandardCharsets.UTF_8));
        // Mode 0 takes the PKCS#8 bytes from the private key's getEncoded to undo a public-key
        // encryption.
        assertEquals("章节密钥", APP.twoOne(0, "RSA", transformation, pair.getPrivate().getEncoded(), data));

        // Encrypting with the private key is the signing direction; mode 1 takes the X.509-encoded
        // public key to recover the text.
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        byte[] signed = cipher.doFinal("abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("abc", APP.twoOne(1, "RSA", transformation, pair.getPublic().getEncoded(), signed));
    }

    @Test
    public void twoOneAnswersNullOnWrongKeyOrData() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // A second pair gives a private key that is well-formed but does not match the data.
        KeyPair other = generator.generateKeyPair();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        byte[] data = cipher.doFinal("x".getBytes(StandardCharsets.UTF_8));
        // another private key, a public key read as private, and a broken key all fail
        assertEquals("Null", APP.twoOne(0, "RSA", "RSA/ECB/PKCS1Padding", other.getPrivate().getEncoded(), data));
        assertEquals("Null", APP.twoOne(0, "RSA", "RSA/ECB/PKCS1Padding", pair.getPublic().getEncoded(), data));
        // Three bytes parse as no key encoding, so this fails while the key is built, before any
        // decryption.
        assertEquals("Null", APP.twoOne(1, "RSA", "RSA/ECB/PKCS1Padding", new byte[]{1, 2, 3}, data));
    }
}
