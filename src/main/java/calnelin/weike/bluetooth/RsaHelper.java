/*
 * Combines block-wise RSA encryption, RSA decryption and SHA1withRSA signing with a set of device
 * status fields. The static cipher methods take their keys from RsaKeys and split the input into
 * chunks of at most 245 bytes for encryption or 256 bytes for decryption. Each chunk goes through
 * an RSA/ECB/PKCS1Padding cipher, and the method returns the joined output, or null when the key
 * is missing or a caught cipher error occurs. All static methods are synchronized on the class, so
 * they run one at a time. Among the instance fields, only the model code is persisted: it is saved
 * to shared preferences and read back by the Context constructor.
 */
package calnelin.weike.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import calnelin.weike.crypto.RsaKeys;

public class RsaHelper
{
  /**
   * Decryption consumes 256-byte chunks, one RSA block for a 2048-bit key; the i << 8 capacities
   * below equal i * 256.
   */
  private static int DECRYPT_BLOCK_SIZE = 256;
  /**
   * 245 is 256 minus the 11 bytes of PKCS#1 v1.5 padding, the most plaintext that fits into one
   * 256-byte block.
   */
  private static int ENCRYPT_BLOCK_SIZE = 245;
  private static String SIGNATURE_ALGORITHM = "SHA1withRSA";
  private static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
  public Context context;
  /**
   * These status fields are package-private. Apart from setModelCode and setEnabled, package code
   * reads and writes them directly.
   */
  int hardwareVersion;
  int mcu1Version;
  int mcu2Version;

  int modelCode;
  boolean enabled = false;
  private String lastName;

  private int mode = 0;
  int hardwareLevel = 0;
  int stationDirection;
  int lastStationDirection;

  byte audioMode = 0;
  byte volume = 0;

  public RsaHelper()
  {
  }

  /**
   * Both direction fields start at 2. modelCode is restored from the lastModelCode preference and
   * defaults to 0 when nothing was saved.
   */
  public RsaHelper(Context context)
  {
    this.stationDirection = 2;
    this.lastStationDirection = 2;
    this.context = context;
    this.modelCode = context.getSharedPreferences("PNFHardwareData", 0).getInt("lastModelCode", 0);
  }

  private void loadModelCode()
  {
    this.modelCode = this.context.getSharedPreferences("PNFHardwareData", 0).getInt("lastModelCode", 0);
  }

  /**
   * Returns false both for a signature that does not match and for any exception during setup or
   * verification; an exception only prints a message.
   */
  private static synchronized boolean verifySignature(byte[] data, byte[] signature, PublicKey publicKey)
  {
    boolean result = false;
    try
    {
      Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
      verifier.initVerify(publicKey);
      verifier.update(data);
      result = verifier.verify(signature);
    }
    catch (Exception e)
    {
      System.out.println("（RSA签名验证）未知异常");
    }
    return result;
  }

  /**
   * commit writes synchronously, and its boolean result is ignored.
   */
  private void saveModelCode()
  {
    SharedPreferences.Editor editor = this.context.getSharedPreferences("PNFHardwareData", 0).edit();
    editor.putInt("lastModelCode", this.modelCode);
    editor.commit();
  }

  /**
   * Returns null when no public key is loaded or when a caught cipher error occurs. For example,
   * 500 bytes give 500 / 245 = 2 with remainder 10, so 3 blocks: the cipher runs on 245, 245 and
   * 10 bytes, and the buffer starts at 3 * 245 bytes. Empty input returns an empty array, because
   * the loop exits at once.
   */
  public static synchronized byte[] encryptPublic(byte[] data)
  {
    if (RsaKeys.getPublicKey() != null)
    {
      int i = data.length / ENCRYPT_BLOCK_SIZE;
      if (data.length % ENCRYPT_BLOCK_SIZE != 0)
        ++i;
      ByteArrayOutputStream output = new ByteArrayOutputStream(i * ENCRYPT_BLOCK_SIZE);
      try
      {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Mode 1 is Cipher.ENCRYPT_MODE; the 2 used by the decrypt methods is Cipher.DECRYPT_MODE.
        cipher.init(1, RsaKeys.getPublicKey());
        // Encrypts block by block, each block at most ENCRYPT_BLOCK_SIZE bytes
        for (int j = 0; ; j += ENCRYPT_BLOCK_SIZE)
        {
          if (j >= data.length)
          {
            // The finally block still closes the stream after this return;
            // ByteArrayOutputStream.close has no effect.
            byte[] result = output.toByteArray();
            return result;
          }
          int k = data.length - j;
          if (k > ENCRYPT_BLOCK_SIZE)
            k = ENCRYPT_BLOCK_SIZE;
          output.write(cipher.doFinal(data, j, k));
        }
      }
      catch (IOException e)
      {
        // Each checked failure closes the stream and returns null, and a failing close also yields
        // null.
        try
        {
          output.close();
          byte[] result = null;
          return result;
        }
        catch (IOException closeError)
        {
          return null;
        }
      }
      catch (NoSuchAlgorithmException e)
      {
        try
        {
          output.close();
          byte[] result = null;
          return result;
        }
        catch (IOException closeError)
        {
          return null;
        }
      }
      catch (InvalidKeyException e)
      {
        try
        {
          output.close();
          byte[] result = null;
          return result;
        }
        catch (IOException closeError)
        {
          return null;
        }
      }
      catch (NoSuchPaddingException e)
      {
        try
        {
          output.close();
          byte[] result = null;
          return result;
        }
        catch (IOException closeError)
        {
          return null;
        }
      }
      catch (BadPaddingException e)
      {
        try
        {
          output.close();
          byte[] result = null;
          return result;
        }
        catch (IOException closeError)
        {
          return null;
        }
      }
      catch (IllegalBlockSizeException e)
      {
        try
        {
          output.close();
          byte[] result = null;
          return result;
        }
        catch (IOException closeError)
        {

        }
      }
      finally
      {
        try
        {
          output.close();
        }
        catch (IOException closeError)
        {
        }
      }
    }
    return null;
  }

  /**
   * Decrypts with the public key, the counterpart of encryptPrivate. For example, 512 bytes give
   * two 256-byte chunks. A shorter trailing chunk is passed to doFinal as it is, and if doFinal
   * throws one of the caught exceptions the method returns null.
   */
  public static synchronized byte[] decryptPublic(byte[] data) {
    if (RsaKeys.getPublicKey() != null) {
      int i = data.length / DECRYPT_BLOCK_SIZE;
      if (data.length % DECRYPT_BLOCK_SIZE != 0) {
        i++;
      }
      ByteArrayOutputStream output = new ByteArrayOutputStream(i << 8);
      try {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(2, RsaKeys.getPublicKey());
        for (int j = 0; j < data.length; j += DECRYPT_BLOCK_SIZE) {
          int k = data.length - j;
          if (k > DECRYPT_BLOCK_SIZE)
            k = DECRYPT_BLOCK_SIZE;
          output.write(cipher.doFinal(data, j, k));
        }
        byte[] decrypted = output.toByteArray();
        return decrypted;
      } catch (IOException e) {
        try {
          output.close();
          byte[] result = null;
          return result;
        }
        catch (IOException closeError)
        {
          return null;
        }
      }
      catch (NoSuchAlgorithmException e)
      {
        try
        {
          output.close();
          byte[] result = null;
          return result;
        }
        catch (IOException closeError)
        {
          return null;
        }
      }
      catch (InvalidKeyException e)
      {
        try {
          output.close();
          byte[] result = null;
          return result;
        }
        catch (IOException closeError) {
          return null;
        }
      }
      catch (NoSuchPaddingException e) {
        try {
          output.close();
          byte[] result = null;
          return result;
        }
        catch (IOException closeError)
        {
          return null;
        }
      }
      catch (BadPaddingException e)
      {
        try {
          output.close();
          byte[] result = null;
          return result;
        }
        catch (IOException closeError) {
          return null;
        }
      }
      catch (IllegalBlockSizeException e)
      {
        try
        {
          output.close();
          byte[] result = null;
          return result;
        }
        catch (IOException closeError)
        {
        }
      } finally {
        try {
          output.close();
        } catch (IOException closeError) {
        }
      }
    }
    return null;
  }

  /**
   * Same chunking as encryptPublic but with the private key. Every outcome, including a missing
   * key, is stored in result and returned once after the finally block.
   */
  private static synchronized byte[] encryptPrivate(byte[] data) {
    byte[] result;
    if (RsaKeys.getPrivateKey() != null) {
      int i = data.length / ENCRYPT_BLOCK_SIZE;
      if (data.length % ENCRYPT_BLOCK_SIZE != 0)
        ++i;
      ByteArrayOutputStream output = new ByteArrayOutputStream(i * ENCRYPT_BLOCK_SIZE);
      try {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(1, RsaKeys.getPrivateKey());
        for (int j = 0; j < data.length; j += ENCRYPT_BLOCK_SIZE) {
          int k = data.length - j;
          if (k > ENCRYPT_BLOCK_SIZE)
            k = ENCRYPT_BLOCK_SIZE;
          output.write(cipher.doFinal(data, j, k));
        }
        byte[] encrypted = output.toByteArray();
        result = encrypted;
      } catch (IOException e) {
        try {
          output.close();
          result = null;
        } catch (IOException closeError) {
          result = null;
        }
      }
      catch (NoSuchAlgorithmException e) {
        try {
          output.close();
          result = null;
        } catch (IOException closeError) {
          result = null;
        }
      }
      catch (InvalidKeyException e) {
        try {
          output.close();
          result = null;
        } catch (IOException closeError) {
          result = null;
        }
      }
      catch (NoSuchPaddingException e) {
        try {
          output.close();
          result = null;
        } catch (IOException closeError) {
          result = null;
        }
      }
      catch (BadPaddingException e) {
        try {
          output.close();
          result = null;
        } catch (IOException closeError) {
          result = null;
        }
      }
      catch (IllegalBlockSizeException e) {
        try {
          output.close();
          result = null;
        } catch (IOException closeError) {
          result = null;
        }
      } finally {
        try {
          output.close();
        } catch (IOException closeError) {
        }
      }
    } else {
      result = null;
    }
    return result;
  }

  /**
   * Private-key counterpart of decryptPublic, with the same 256-byte chunking and null on any
   * caught failure.
   */
  private static synchronized byte[] decryptPrivate(byte[] data) {
    if (RsaKeys.getPrivateKey() != null) {
      int i = data.length / DECRYPT_BLOCK_SIZE;
      if (data.length % DECRYPT_BLOCK_SIZE != 0)
        ++i;
      ByteArrayOutputStream output = new ByteArrayOutputStream(i << 8);
      try {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(2, RsaKeys.getPrivateKey());
        for (int j = 0; j < data.length; j += DECRYPT_BLOCK_SIZE) {
          int k = data.length - j;
          if (k > DECRYPT_BLOCK_SIZE)
            k = DECRYPT_BLOCK_SIZE;
          output.write(cipher.doFinal(data, j, k));
        }
        byte[] decrypted = output.toByteArray();
        return decrypted;
      } catch (IOException e) {
        try {
          output.close();
          byte[] result = null;
          return result;
        } catch (IOException closeError) {
          return null;
        }
      }
      catch (NoSuchAlgorithmException e) {
        try {
          output.close();
          byte[] result = null;
          return result;
        } catch (IOException closeError) {
          return null;
        }
      }
      catch (InvalidKeyException e) {
        try {
          output.close();
          byte[] result = null;
          return result;
        } catch (IOException closeError) {
          return null;
        }
      }
      catch (NoSuchPaddingException e) {
        try {
          output.close();
          byte[] result = null;
          return result;
        } catch (IOException closeError) {
          return null;
        }
      }
      catch (BadPaddingException e) {
        try {
          output.close();
          byte[] result = null;
          return result;
        } catch (IOException closeError) {
          return null;
        }
      }
      catch (IllegalBlockSizeException e) {
        try {
          output.close();
          byte[] result = null;
          return result;
        } catch (IOException closeError) {
          return null;
        }
      } finally {
        try {
          output.close();
        } catch (IOException closeError) {
        }
      }
    }
    return null;
  }

  /**
   * Returns null when signing fails, and each kind of failure only prints a message. The last
   * handler catches Exception, so unchecked errors also end in null.
   */
  private static synchronized byte[] signData(byte[] data, PrivateKey privateKey)
  {
    byte[] result = null;
    try
    {
      Signature signer = Signature.getInstance(SIGNATURE_ALGORITHM);
      signer.initSign(privateKey);
      signer.update(data);
      result = signer.sign();
    }
    catch (NoSuchAlgorithmException e)
    {
      System.out.println("（RSA签名）NoSuchAlgorithmException");
    }
    catch (SignatureException e)
    {
      System.out.println("（RSA签名）SignatureException");
    }
    catch (InvalidKeyException e)
    {
      System.out.println("（RSA签名）InvalidKeyException");
    }
    catch (Exception e)
    {
      System.out.println("（RSA签名）未知异常");
    }
    return result;
  }

  /**
   * Unlike the constructor's plain field write, this also saves the value under lastModelCode, so
   * a later RsaHelper(Context) or loadModelCode reads it back.
   */
  final void setModelCode(int modelCode)
  {
    this.modelCode = modelCode;
    SharedPreferences.Editor editor = this.context.getSharedPreferences("PNFHardwareData", 0).edit();
    editor.putInt("lastModelCode", this.modelCode);
    editor.commit();
  }

  final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
}
