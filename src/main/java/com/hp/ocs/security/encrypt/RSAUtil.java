/*
 * Produces, for a given text, a hex-encoded RSA encryption of it, a SHA1WithRSA signature over
 * that ciphertext, and the hex modulus of the matching public key. doEncrypt does all the work
 * with a new 1024-bit key pair on each call, mostly through the Bouncy Castle provider, and stores
 * the three hex strings in fields that the getters return. Before the first doEncrypt the getters
 * return empty strings.
 */
package com.hp.ocs.security.encrypt;

import com.hp.ocs.security.EncryptException;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RSAUtil {
	private static final int KEY_SIZE = 1024;
	private static final String SHA1_WITH_RSA = "SHA1WithRSA";
	private String pubKeyModulue = "";
	private String hexSignature = "";
	private String hexEncryptText = "";

	public RSAUtil() {
	}

	/**
	 * Uses a fresh SecureRandom and returns a new pair on each call, so each doEncrypt call uses a
	 * different key.
	 */
	private KeyPair generateKeyPair() throws EncryptException {
		KeyPairGenerator gen;
		try {
			gen = KeyPairGenerator.getInstance("RSA", new BouncyCastleProvider());
			gen.initialize(KEY_SIZE, new SecureRandom());
			return gen.genKeyPair();
		} catch (Exception e) {
			throw new EncryptException(e.getMessage());
		}
	}

	/**
	 * Rebuilds a private key from big-endian two's-complement bytes, the form
	 * BigInteger.toByteArray gives, so the round trip in doEncrypt keeps the values.
	 */
	private RSAPrivateKey generateRSAPrivateKey(byte[] modulus, byte[] privateExponent) throws EncryptException {

		KeyFactory keyFactory = null;
		try {
			keyFactory = KeyFactory.getInstance("RSA", new BouncyCastleProvider());
		} catch (NoSuchAlgorithmException e) {
			throw new EncryptException(e.getMessage());
		}
		RSAPrivateKeySpec privateSpec = new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(privateExponent));
		try {
			return (RSAPrivateKey) keyFactory.generatePrivate(privateSpec);
		} catch (InvalidKeySpecException e) {
			throw new EncryptException(e.getMessage());
		}
	}

	/**
	 * Encrypts in chunks of the cipher's block size and writes each chunk to its own
	 * outputSize-byte slot of the result. Example with a block size of 100 and 250 input bytes:
	 * leavedSize is 50, blocksSize is 3, and chunks start at offsets 0, 100 and 200, the last one
	 * 50 bytes long. Empty input gives an empty array.
	 */
	private byte[] encrypt(Key key, byte[] plainText) throws EncryptException {
		try {
			Cipher cipher = Cipher.getInstance("RSA", new BouncyCastleProvider());
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int blockSize = cipher.getBlockSize();
			int outputSize = cipher.getOutputSize(plainText.length);
			int leavedSize = plainText.length % blockSize;
			int blocksSize = leavedSize != 0 ? plainText.length / blockSize + 1 : plainText.length / blockSize;
			byte[] rawLicense = new byte[outputSize * blocksSize];

			for (int i = 0; (plainText.length - i * blockSize) > 0; i++) {
				if (plainText.length - i * blockSize > blockSize) {
					cipher.doFinal(plainText, i * blockSize, blockSize, rawLicense, i * outputSize);
				} else {
					cipher.doFinal(plainText, i * blockSize, plainText.length - i * blockSize, rawLicense, i * outputSize);
				}
			}
			return rawLicense;
		} catch (Exception e) {
			throw new EncryptException(e.getMessage());
		}
	}

	/**
	 * Two upper-case hex digits per byte: masking with 0xFF turns a byte of -1 into "FF", and a
	 * one-digit result is padded, so 10 becomes "0A".
	 */
	private String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = (Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
		}
		return hs.toUpperCase();
	}

	/**
	 * Uses the default provider, unlike the other steps, which pass Bouncy Castle explicitly.
	 */
	private byte[] signature(RSAPrivateKey privateKey, byte[] rawLicense) throws Exception {
		Signature signature = Signature.getInstance(SHA1_WITH_RSA);
		signature.initSign(privateKey);
		signature.update(rawLicense);
		return signature.sign();
	}

	public void doEncrypt(String originalText) {
		try {
			KeyPair keyPair = generateKeyPair();
			RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
			RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
			// toByteArray can start with a zero sign byte, so the hex string may begin with "00".
			pubKeyModulue = byte2hex(publicKey.getModulus().toByteArray());

			byte[] modulus = privateKey.getModulus().toByteArray();
			byte[] privateExponent = privateKey.getPrivateExponent().toByteArray();
			RSAPrivateKey privateBackKey;
			privateBackKey = generateRSAPrivateKey(modulus, privateExponent);
			// The ciphertext is made with the private key, and the signature below covers the
			// ciphertext, not the original text.
			byte[] rawLicense = encrypt(privateKey, originalText.getBytes());
			byte[] signature = signature(privateBackKey, rawLicense);
			hexSignature = byte2hex(signature);
			hexEncryptText = byte2hex(rawLicense);
		} catch (Exception e) {
			// Errors are only printed; fields reached before the failure hold new values and the
			// rest keep their old ones.
			e.printStackTrace();
		}
	}

	public String getPublicKeyModulues() {
		return pubKeyModulue;
	}

	public String getHexSignature() {
		return hexSignature;
	}

	public String getHexEncryptText() {
		return hexEncryptText;
	}

	/**
	 * Runs doEncrypt on a fixed sample string and prints the results.
	 */
	public static void main(String[] args) throws Exception {
		RSAUtil rsa = new RSAUtil();
		rsa.doEncrypt("sdfjejhjjhajfg00000012004234");
		System.out.println("DoEncrypt: " + rsa.getHexEncryptText());
		System.out.println("Signature: " + rsa.getHexSignature());
		System.out.println(rsa.getPublicKeyModulues());
		System.out.println(rsa.getHexSignature());

	}
}
