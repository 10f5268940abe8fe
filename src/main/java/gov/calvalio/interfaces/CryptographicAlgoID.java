/*
 * Groups algorithm identifiers as short constants, split into asymmetric and symmetric sets.
 */
package gov.calvalio.interfaces;

public interface CryptographicAlgoID
{
        //---Asymmetric Algorithm Members---
		public static final short   RSA_NO_PAD = 0xA3;

		public static final short   ECDSA_256_NO_PAD = 0xA4;
		public static final short   ECDSA_384_NO_PAD = 0xA5;
        //---Symmetric Algorithm Members---
        public static final short   BSI_DES3_ECB = 0x81;
        public static final short   BSI_DES3_CBC = 0x82;
}
