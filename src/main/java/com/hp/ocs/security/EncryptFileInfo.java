/*
 * Reads license files in Java properties format, keeps their entries for lookup, and signs or
 * checks them. encryptFile has RSAUtil encrypt a plain file's whole text and appends Signature and
 * SignatureV2 entries. isValidFile rereads a signed file, lets FileCryptor verify and decrypt
 * those entries, and accepts the file when its text begins with the decrypted content. readFile
 * replaces the entry map on each call, so getLicenseItem and isEmpty reflect the last file read.
 */
package com.hp.ocs.security;

import com.hp.ocs.security.encrypt.RSAUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class EncryptFileInfo {

	private static final String	SIGNATURE	= "Signature";
	private static final String	SIGNATUREV2	= "SignatureV2";

	private HashMap<String, String>	infoItems	= new HashMap<String, String>();

	@Override
	public String toString() {
		String[] keys = infoItems.keySet().toArray(new String[0]);
		StringBuffer buffer = new StringBuffer();
		buffer.append("-------------------- License Information Begin --------------------\n");
		for (String key : keys) {
			buffer.append(key + "=" + infoItems.get(key) + "\n");
		}
		buffer.append("-------------------- License Information End --------------------\n");
		return buffer.toString();
	}

	/**
	 * get an item of the license
	 * 
	 * @param name
	 * @return license content
	 */
	public String getLicenseItem(String name) {
		return infoItems.get(name);
	}

	/**
	 * read a file content, assign its properties to the global member and return the raw content
	 * 
	 * @param f
	 *            the file name
	 */
	public String readFile(String f) {
		Properties prop = new Properties();
		HashMap<String, String> items = new HashMap<String, String>();

		FileInputStream fin = null;
		BufferedInputStream bin = null;
		String[] keys;
		String key;
		String columns = "";
		byte[] origData = null;
		try {
			fin = new FileInputStream(f);
			bin = new BufferedInputStream(fin);
			// The same bytes are used twice: copied raw for the returned text, then parsed as
			// properties after reset to the mark; the raw copy holds as many bytes as available()
			// reported.
			bin.mark(0);
			origData = new byte[bin.available()];
			bin.read(origData);
			bin.reset();
			prop.load(bin);
			keys = prop.keySet().toArray(new String[] {});
			for (int j = 0; j < keys.length; j++) {
				key = keys[j];
				items.put(key, prop.getProperty(key));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bin.close();
				fin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The map is replaced even after a failed open, leaving it empty, and the returned text is
		// then empty too.
		infoItems = items;
		if (origData != null) {
			// Bytes are decoded with the platform default charset.
			columns = new String(origData);
		}
		return columns;
	}

	private void writeFile(String file, byte[] persist) {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			fout.write(persist);
			fout.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * encrypt License file
	 * 
	 * @param origFile
	 * @param newFile
	 */
	public void encryptFile(String origFile, String newFile) {
		RSAUtil rsaUtil = new RSAUtil();
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(readFile(origFile));// 附加源內容
			rsaUtil.doEncrypt(sb.toString());
			// The encrypted text is the file exactly as read; SignatureV2 is the signature hex
			// followed directly by the modulus hex, which FileCryptor splits after the first 256
			// characters.
			sb.append("\n" + SIGNATURE + "=" + rsaUtil.getHexEncryptText());// 附加 Signatrue
			sb.append("\n" + SIGNATUREV2 + "=" + rsaUtil.getHexSignature() + rsaUtil.getPublicKeyModulues());
			writeFile(newFile, sb.toString().getBytes());
			System.out.println("License file generated successfully");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解密 specified file and check its content against the signature.
	 * 
	 * @param n
	 *            the file name
	 * @return true if the content starts with the decrypted signature
	 */
	public boolean isValidFile(String n) {
		FileCryptor cryptor = new FileCryptor();
		String priKey = "";
		String pubKey = "";
		String checkValue = "-BLANK-";

		// Reading also loads Signature and SignatureV2 from the file into infoItems for the
		// decryption below.
		String license = readFile(n);// collect license data

		// An empty or unreadable file keeps the placeholder, which empty text cannot start with,
		// so the result is false.
		if (license.length() > 0) {
			checkValue = cryptor.doDecrypt(infoItems.get(SIGNATURE), infoItems.get(SIGNATUREV2));
		}

		// startsWith rather than equals, because the signed file has the signature lines appended
		// after the content that was encrypted.
		return license.startsWith(checkValue);
	}

	/**
	 * Also true before any readFile call, since the map starts empty.
	 */
	public boolean isEmpty() {
		if (infoItems.size() == 0)
			return true;
		else
			return false;
	}

	public static void main(String args[]) {
		String license = "C:\\SourceCode\\omc\\OMCLicense.config";
		EncryptFileInfo fi = new EncryptFileInfo();
		try {
			System.out.println(fi.isValidFile(license));
			System.out.println(fi.isEmpty());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
