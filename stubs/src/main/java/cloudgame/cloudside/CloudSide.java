/*
 * The cloud side of the three cloud-game message stand-ins (RemoteData, MessageSDK, LPMessageSDK):
 * the platforms themselves are outside code and not rebuilt. It holds the public half of the
 * project's key pair, with which the cloud hands the game its rsa_key, and the setting that says
 * whether the game runs in a cloud (system property cloudgame.incloud).
 */
package cloudgame.cloudside;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class CloudSide {
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAubvk/poZzJVB+7Yug79P5tAoDr6KbLD3fbEc7jdV3DQchzzqA2JsD/FzVvzpMtfPNtC1EBPTMz0/DsTOFkecdZi3PsnTYWnbyERT29juVWxDJkCN4uVZpW6afxBozrHgSk0F92qd/KfBInfvOE8QGksTnAzU7tdiDLcZvWkrXVkX5usSB+XGbD62IeRJw2VQWN9M1t/cCGhAmyiPaRXUAzIfYzPjEre0uC+yXv1Qj4WJiGMgIUHfvffAM8MFzH8R4yAAe6t3cLaYm7jpdsmO1WvrrcfVG6nDGR7lSr2B+eyIpzzmI/BCklIP7LsrvFLqxxYUK4B01dI81sSLEuh8gwIDAQAB";

    public static boolean isInCloud() {
        return Boolean.getBoolean("cloudgame.incloud");
    }

    /**
     * The rsa_key message: key encrypted with the project's public key, Base64.
     */
    public static String rsaKeyMessage(String key) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        String data = Base64.getEncoder().encodeToString(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)));
        return new JSONObject().put("type", "rsa_key").put("data", data).toString();
    }
}
