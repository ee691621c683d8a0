package com.install4j.codesign.apple.blob;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.welneria.internal.io.ExcludeMatcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a requirements set with one requirement in slot 3. Without both an identifier and a team
 * ID, that requirement is simply true.
 */
public class RequirementsBlob2 extends RequirementsBlob {

    private static final int REQUIREMENT_SLOT = 3;
    private static final int REQUIREMENTS_VERSION = 1;

    private static final byte[] INTERMEDIATE_CERT_OID = new byte[] {42, -122, 72, -122, -9, 99, 100, 6, 2, 6};
    private static final byte[] LEAF_CERT_OID = new byte[] {42, -122, 72, -122, -9, 99, 100, 6, 1, 13};
    private static final int ALIGNMENT = 4;

    public RequirementsBlob2() {
        this(null, null);
    }

    public RequirementsBlob2(@Nullable String identifier, @Nullable String teamId) {
        try {
            ResourceTable<RequirementsBlob> resourceTable = new ResourceTable<>(-86111231);
            resourceTable.addEntry(REQUIREMENT_SLOT, buildBlob(identifier, teamId));

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            resourceTable.write(new DataOutputStream(baos));
            this.data = baos.toByteArray();
        } catch (IOException e) {
            // ByteArrayOutputStream does not fail on writes, so any IOException here is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    @NotNull
    private RequirementsBlob buildBlob(String bundleId, String teamId) throws IOException {
        byte[] expression = buildExpression(bundleId, teamId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput dataOutput = new DataOutputStream(baos);
        dataOutput.writeInt(-86111232);
        // The length counts the 8-byte header plus the expression.
        dataOutput.writeInt(expression.length + 8);
        dataOutput.write(expression);
        return new RequirementsBlob(baos.toByteArray());
    }

    private byte[] buildExpression(String bundleId, String teamId) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput dataOutput = new DataOutputStream(baos);
        // The expression starts with the version word, followed by opcodes.
        dataOutput.writeInt(REQUIREMENTS_VERSION);
        // A null or empty identifier or team ID yields the always-satisfied requirement.
        if (bundleId == null || bundleId.isEmpty() || teamId == null || teamId.isEmpty()) {
            RequirementOpcode.opTrue.writeTo(dataOutput);
        } else {
            writeExpression(dataOutput, bundleId, teamId);
        }
        return baos.toByteArray();
    }

    /**
     * Prefix notation: each opAnd takes the two expressions after it. All five must hold. The
     * identifier matches, the Apple generic anchor is present, certificate 1 has the intermediate
     * OID, and certificate 0 has the leaf OID. Finally, certificate 0's subject.OU equals the team
     * ID.
     */
    private void writeExpression(DataOutput dataOutput, String bundleId, String teamId) throws IOException {
        RequirementOpcode.opAnd.writeTo(dataOutput);
        RequirementOpcode.opIdent.writeTo(dataOutput);
        writeString(dataOutput, bundleId);
        RequirementOpcode.opAnd.writeTo(dataOutput);
        RequirementOpcode.opAppleGenericAnchor.writeTo(dataOutput);
        RequirementOpcode.opAnd.writeTo(dataOutput);
        writeCertGeneric(dataOutput, 1, INTERMEDIATE_CERT_OID);
        RequirementOpcode.opAnd.writeTo(dataOutput);
        writeCertGeneric(dataOutput, 0, LEAF_CERT_OID);
        RequirementOpcode.opCertField.writeTo(dataOutput);
        // Certificate index 0 for the subject.OU field.
        dataOutput.writeInt(0);
        writeString(dataOutput, "subject.OU");
        RequirementMatchType.matchEqual.writeTo(dataOutput);
        writeString(dataOutput, teamId);
    }

    /**
     * Writes the certificate index, then the OID as a padded byte string, then an exists match.
     */
    private void writeCertGeneric(DataOutput dataOutput, int index, byte[] oid) throws IOException {
        RequirementOpcode.opCertGeneric.writeTo(dataOutput);
        dataOutput.writeInt(index);
        writePaddedBytes(dataOutput, oid);
        RequirementMatchType.matchExists.writeTo(dataOutput);
    }

    private void writeString(DataOutput dataOutput, String s) throws IOException {
        writePaddedBytes(dataOutput, s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The length prefix holds the unpadded length, and the data is zero-padded to 4 bytes. For
     * "subject.OU" that gives 4 + 10 + 2 = 16 bytes.
     */
    private void writePaddedBytes(DataOutput dataOutput, byte[] bytes) throws IOException {
        dataOutput.writeInt(bytes.length);
        dataOutput.write(bytes);
        int padding = ExcludeMatcher.roundUp(bytes.length, ALIGNMENT) - bytes.length;
        for (int i = 0; i < padding; i++) {
            dataOutput.write(0);
        }
    }

    /**
     * Written as ordinals, so declaration order is the encoded value. Entries must not be
     * reordered, inserted or removed.
     */
    enum RequirementOpcode {
        opFalse,                // unsatisfiable
        opTrue,                 // always satisfied
        opIdent,                // match canonical code [string]
        opAppleAnchor,          // signed by Apple as Apple's product
        opAnchorHash,           // match anchor [cert hash]
        opInfoKeyValue,         // *legacy* - use opInfoKeyField [key; value]
        opAnd,                  // binary prefix expr AND expr [expr; expr]
        opOr,                   // binary prefix expr OR expr [expr; expr]
        opCDHash,               // match hash of CodeDirectory directly [cd hash]
        opNot,                  // logical inverse [expr]
        opInfoKeyField,         // Info.plist key field [string; match suffix]
        opCertField,            // Certificate field [cert index; field name; match suffix]
        opTrustedCert,          // require trust settings to approve one particular cert [cert index]
        opTrustedCerts,         // require trust settings to approve the cert chain
        opCertGeneric,          // Certificate component by OID [cert index; oid; match suffix]
        opAppleGenericAnchor,   // signed by Apple in any capacity
        opEntitlementField,     // entitlement dictionary field [string; match suffix]
        opCertPolicy,           // Certificate policy by OID [cert index; oid; match suffix]
        opNamedAnchor,          // named anchor type
        opNamedCode,            // named subroutine
        opPlatform,             // platform constraint [integer]
        opNotarized,            // Apple-style notarization completed
        opCertFieldDate,        // Certificate field date [cert index; field name; match suffix]
        opLegacyDevID,          // signed with specific Developer ID
        /**
         * Count marker, not an opcode. Its ordinal equals the number of opcodes before it.
         */
        exprOpCount;            // total opcode count

        public void writeTo(DataOutput dataOutput) throws IOException {
            dataOutput.writeInt(this.ordinal());
        }
    }
    /**
     * Also written by ordinal, so the declaration order must stay fixed.
     */
    enum RequirementMatchType {
        matchExists,        // anything but explicit null value
        matchEqual,         // equal (CFEqual)
        matchContains,      // partial match for strings
        matchBeginsWith,    // partial match for strings
        matchEndsWith,      // partial match for strings
        matchLessThan,      // string or numeric less-than
        matchGreaterThan,   // string or numeric greater-than (exclusive)
        matchLessEqual,     // string or numeric less-or-equal
        matchGreaterEqual,  // string or numeric greater-or-equal
        matchOn,            // ISO 8601 timestamp (UTC): match time is day (24 hours) from this one
        matchBefore,        // ISO 8601 timestamp (UTC): match time is before this one
        matchAfter,         // ISO 8601 timestamp (UTC): match time is at or after this one
        matchOnOrBefore,    // ISO 8601 timestamp (UTC): match time is no later than this one
        matchOnOrAfter,     // ISO 8601 timestamp (UTC): match time is no earlier than this one
        matchAbsent,        // certificate value slot is empty or no such certificate (trinary)
        ;

        public void writeTo(DataOutput dataOutput) throws IOException {
            dataOutput.writeInt(this.ordinal());
        }
    }
}
