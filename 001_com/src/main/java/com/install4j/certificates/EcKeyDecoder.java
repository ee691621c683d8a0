/*
 * Converts a DER-encoded EC domain-parameter blob and an encoded EC point, named after the
 * CKA_EC_PARAMS and CKA_EC_POINT attributes, into a JCA public key. The parameters are parsed
 * twice: the JCA EC AlgorithmParameters produce the ECParameterSpec for the key, and Bouncy Castle
 * parses them again to find the curve it uses to decode the point bytes. The resulting point and
 * spec are then combined in an ECPublicKeySpec for the EC KeyFactory.
 */
package com.install4j.certificates;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.jetbrains.annotations.NotNull;

/**
 * Creates a Java key object from DER encoded ECPoint and ECParameters (domain parameters).
 */
public final class EcKeyDecoder {
    public static @NotNull PublicKey decodePublicKey(byte[] ecParams, byte[] ecPoint) throws GeneralSecurityException {
        // A DER parse failure in init arrives as IOException and is wrapped, so callers only
        // handle GeneralSecurityException from this step.
        AlgorithmParameters algoParams = AlgorithmParameters.getInstance("EC");
        try {
            algoParams.init(ecParams);
        } catch (IOException ioE) {
            throw new GeneralSecurityException(ioE);
        }

        // The JCA parameter spec is what the key ends up carrying; the Bouncy Castle parameters
        // are used only to decode the point.
        ECParameterSpec ecParameterSpec = algoParams.getParameterSpec(ECParameterSpec.class);

        // Failures here surface as unchecked IllegalArgumentException rather than
        // GeneralSecurityException.
        ECPoint deserializedECPoint = decodeEcPoint(ecParams, ecPoint);

        KeyFactory keyFactory = KeyFactory.getInstance("EC");
        return keyFactory.generatePublic(new ECPublicKeySpec(deserializedECPoint, ecParameterSpec));
    }

    private static ECPoint decodeEcPoint(byte[] ecParams, byte[] ecPoint) {
        // Rejects null input with IllegalArgumentException before any parsing.
        if (ecPoint == null || ecParams == null) {
            throw new IllegalArgumentException("CKA_EC_POINT and CKA_EC_PARAMS must be non-null");
        }

        // Parse CKA_EC_PARAMS:
        //
        // ECParameters ::= CHOICE {
        //   namedCurve      OBJECT IDENTIFIER
        //   implicitCurve   NULL
        //   specifiedCurve  SpecifiedECDomain
        // }
        X962Parameters x962Parameters;
        try {
            // Any parse error, including bytes of the wrong ASN.1 type, becomes
            // IllegalArgumentException.
            x962Parameters = X962Parameters.getInstance(ASN1Primitive.fromByteArray(ecParams));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid CKA_EC_PARAMS (not DER ECParameters)", e);
        }
        X9ECParameters x9;
        if (x962Parameters.isNamedCurve()) {
            // OID name of the curve.
            ASN1ObjectIdentifier curveOid = (ASN1ObjectIdentifier) x962Parameters.getParameters();
            // CustomNamedCurves is checked first and the broader ECNamedCurveTable second; an OID
            // that neither knows is rejected.
            x9 = CustomNamedCurves.getByOID(curveOid);
            if (x9 == null) {
                x9 = ECNamedCurveTable.getByOID(curveOid);
            }
            if (x9 == null) {
                throw new IllegalArgumentException("Unknown curve OID in CKA_EC_PARAMS: " + curveOid);
            }
        } else {
            // Specified Curve
            x9 = X9ECParameters.getInstance(x962Parameters.getParameters());
        }

        // The point may arrive either raw or wrapped in a DER OCTET STRING; both forms reduce to
        // the raw encoding here.
        byte[] octets = unwrapOctets(ecPoint);
        // decode the point on the curve obtained from Bouncy Castle
        org.bouncycastle.math.ec.ECPoint q = x9.getCurve().decodePoint(octets);

        // Generate the JCA representation of the Q point
        return new ECPoint(
                q.getAffineXCoord().toBigInteger(),
                q.getAffineYCoord().toBigInteger()
        );
    }

    /**
     * Removes ASN.1 DER OCTET STRING encoding if present.
     */
    private static byte[] unwrapOctets(byte[] ecPoint) {
        try {
            // If the bytes are not DER, or are DER of another type, the input is returned
            // unchanged as the raw point.
            ASN1Primitive prim = ASN1Primitive.fromByteArray(ecPoint);
            if (!(prim instanceof ASN1OctetString)) {
                return ecPoint;
            }
            ASN1OctetString oct = (ASN1OctetString) prim;
            return oct.getOctets();
        } catch (Exception e) {
            return ecPoint;
        }
    }
}
