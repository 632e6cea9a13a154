/*
 * Verifies and decrypts the signature entries of a license file with an RSA public key rebuilt
 * from the file itself. doDecrypt splits SignatureV2 into a signature and a modulus and builds the
 * key with a fixed exponent. It then checks that signature over the Signature bytes with
 * SHA1withRSA and, only when it holds, decrypts those bytes block by block. Any failure yields the
 * _BLANK marker instead of an exception.
 */
package com.hp.ocs.security;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class FileCryptor {

	/***************************************************************************
	 * 解密時所需
	 **************************************************************************/
	private static final int	SIGN_LENGTH			= 256;
	/**
	 * Fixed public exponent in hex; only the modulus comes from the file.
	 */
	private static final String	PUBLIC_EXPONENT		= "010001";
	// 利用 java.security.Signature 的數位簽章演算法
	private static final String	SHA1_WITH_RSA		= "SHA1WithRSA";
	private static final String	BLANK_TEXT			= "_BLANK";

	public String doDecrypt(String Signature, String SignatureV2) {

		String fileResult = BLANK_TEXT;
		String fileContent = "";
		StringBuffer sb = null;
		try {
			// SignatureV2 = 簽章 + 公鑰模數
			String modulues = SignatureV2.substring(SIGN_LENGTH);
			String signture = SignatureV2.substring(0, SIGN_LENGTH);
			RSAPublicKey pubKey = generateRSAPublicKey(hex2byte(modulues), hex2byte(PUBLIC_EXPONENT));
			byte[] hexBytes = hex2byte(Signature);
			// Decryption runs only when the signature over the Signature bytes verifies; otherwise
			// fileResult stays _BLANK.
			if (valiade(hex2byte(signture), hexBytes, pubKey)) {
				byte[] enrtptBytes = decrypt(pubKey, hex2byte(Signature));
				// Decrypted bytes are decoded with the platform default charset.
				fileResult = new String(enrtptBytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileResult;
	}

	/** ********************用公要解密 解密步骤： 1. 初始化密钥 2. 执行解密操作 *********************** */
	private byte[] decrypt(Key k, byte[] decryptData) throws EncryptException {
		try {
			Cipher c;
			c = Cipher.getInstance("RSA", new BouncyCastleProvider());
			c.init(Cipher.DECRYPT_MODE, k);
			// Input is cut into whole cipher blocks: with 256 bytes and a block size of 128,
			// doFinal runs at offsets 0 and 128; a length that is not a multiple of the block size
			// makes the last call fail, which is reported as EncryptException.
			int blockSize = c.getBlockSize();
			int temp = 0;

			ByteArrayOutputStream byout = new ByteArrayOutputStream(64);

			while (true) {
				if ((decryptData.length - temp * blockSize) > 0) {
					byout.write(c.doFinal(decryptData, temp * blockSize, blockSize));
					temp++;
				} else {
					break;
				}
			}

			byte[] b = byout.toByteArray();
			return b;
		} catch (Exception e) {
			throw new EncryptException(e.getMessage());
		}
	}

	/**
	 * Each pair of hex digits becomes one byte, so "1f" gives 31 and "ff" gives -1; odd length
	 * throws IllegalArgumentException and a non-hex digit throws NumberFormatException.
	 */
	private byte[] hex2byte(String s) throws IllegalArgumentException {
		if (s.length() % 2 != 0)
			throw new IllegalArgumentException();

		char[] chars = s.toCharArray();
		byte[] bytes = new byte[s.length() / 2];
		int byteCount = 0;

		for (int i = 0; i < chars.length; i += 2, byteCount++)
		{
			int newInt = Integer.parseInt("" + chars[i] + chars[i + 1], 16) & 0xff;
			bytes[byteCount] = new Integer(newInt).byteValue();
		}

		return bytes;
	}

	/**
	 * Returns false both for a signature that does not match and for any setup failure, which is
	 * printed rather than thrown.
	 */
	private boolean valiade(byte[] sign, byte[] data, RSAPublicKey publicKey) {

		Signature sig = null;
		boolean flag = false;

		try {
			sig = Signature.getInstance(SHA1_WITH_RSA);
			sig.initVerify(publicKey);
			sig.update(data);// 簽章的部分

			try {
				flag = sig.verify(sign);// 比對簽章，回覆 boolean true 或 false
				if (flag) {
					flag = true;
				}
			} catch (SignatureException e) {
				e.printStackTrace();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}
		return flag;
	}

	private RSAPublicKey generateRSAPublicKey(byte[] modulus, byte[] publicExponent) throws EncryptException {

		KeyFactory keyFac = null;
		try {
			// 利用 BC 的Provider，產生公鑰
			keyFac = KeyFactory.getInstance("RSA", new BouncyCastleProvider());
		} catch (NoSuchAlgorithmException e) {
			throw new EncryptException(e.getMessage());
		}

		// BigInteger(byte[]) reads the bytes as a big-endian two's-complement number.
		RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(publicExponent));
		RSAPublicKey pubKey;

		try {
			pubKey = (RSAPublicKey) keyFac.generatePublic(pubKeySpec);
		} catch (InvalidKeySpecException e) {
			throw new EncryptException(e.getMessage());
		}
		return pubKey;
	}
}
