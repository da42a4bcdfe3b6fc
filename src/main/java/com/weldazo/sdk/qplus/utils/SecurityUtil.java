package com.weldazo.sdk.qplus.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session cipher: AES in CFB mode without padding, so the output is as long as the input. The
 * key is the 32 bytes the login server hands out; the IV is its first 16 bytes.
 */
public class SecurityUtil {
	private static final String MODE = "AES/CFB/NoPadding";

	private static byte[] run(int op, byte[] key, byte[] src, int offset) throws Exception {
		Cipher cipher = Cipher.getInstance(MODE);
		// A new Cipher each call, so calls from several threads share no cipher state.
		cipher.init(op, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
		// Only src from offset on is processed; the bytes before it are not in the result.
		return cipher.doFinal(src, offset, src.length - offset);
	}

	/** Encrypts src after offset; the zero padding the caller appended is part of it. */
	public static byte[] encryptMode(byte[] key, byte[] src, int offset, int padding) throws Exception {
		return run(Cipher.ENCRYPT_MODE, key, src, offset);
	}

	public static byte[] decryptMode(byte[] key, byte[] body) throws Exception {
		// Any body length decrypts, and the output is as long as body.
		return run(Cipher.DECRYPT_MODE, key, body, 0);
	}
}
