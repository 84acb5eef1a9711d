/*
 * Builds RSA public keys from hex modulus and exponent strings and encrypts byte arrays with them,
 * splitting input longer than one cipher block into chunks.
 */
package cn.ralledor.phone.app.tool;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * RSA公钥加密工具类
 * 
 *
 */
public class RsaUtil2 {
	/**
	 * RSA加密，不保存Cipher对象
	 * 
	 * @param key
	 *            RSA公钥
	 * @param plainText
	 *            待加密的明文
	 * @return 密文字节序列
	 */
	public static byte[] encrypt(PublicKey key, byte[] plainText) throws Exception {
		try {
			// 获得Cipher实例
			Cipher cipher = Cipher.getInstance("RSA", new BouncyCastleProvider());
			// 设置模式和公钥
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// 如果待加密明文长度超过一个Block，就要分块加密
			int blockLen = cipher.getBlockSize();
			// Each chunk's ciphertext goes at offset i * x, so the buffer holds x bytes per chunk.
			int x = cipher.getOutputSize(plainText.length);
			// Ceiling division: 250 bytes with a block length of 100 gives 3 chunks of 100, 100
			// and 50.
			int blockNum = (plainText.length % blockLen != 0) ? (plainText.length / blockLen + 1)
					: (plainText.length / blockLen);
			byte[] cipherText = new byte[x * blockNum];
			for (int i = 0; ((plainText.length) - i * blockLen) > 0; i++) {
				if (((plainText.length) - i * blockLen) > blockLen) {
					cipher.doFinal(plainText, i * blockLen, blockLen, cipherText, i * x);
				} else {
					cipher.doFinal(plainText, i * blockLen, plainText.length - i * blockLen, cipherText, i * x);
				}
			}
			return cipherText;
		} catch (Exception e) {
			// Rethrown as a plain Exception that carries only the message, so the original type
			// and stack trace are lost.
			throw new Exception(e.getMessage());
		}

	}
	/**
	 * 生成公钥
	 * @param modulus
	 * @param pubExponent
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static PublicKey buildPublicKey(String modulus,String pubExponent) throws NoSuchAlgorithmException, InvalidKeySpecException{
		// Both strings are read as hexadecimal, e.g. exponent "10001" gives 65537; a non-hex
		// string throws NumberFormatException.
		BigInteger bNum = new BigInteger(modulus,16);
		BigInteger bExp = new BigInteger(pubExponent,16);
		RSAPublicKeySpec rsaPks = new RSAPublicKeySpec(bNum, bExp);
		KeyFactory rsaKf = KeyFactory.getInstance("RSA");
		return rsaKf.generatePublic(rsaPks);
	}
}
