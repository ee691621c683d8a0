/*
 * Wraps one Certificate as a table row whose cell values come from CertificateColumn constants.
 * createRows turns a certificate list into rows in the same order. The base row class asks
 * getValueAt for each column enum, and that call is forwarded to a switch over the certificate's
 * getters.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.columns.EnumColumnRow;
import com.install4j.signing.certificates.Certificate;

import java.util.List;
import java.util.stream.Collectors;

public class CertificateRow extends EnumColumnRow {

  private Certificate certificate;

  /**
   * Makes one row per certificate, in list order. An empty list gives an empty list.
   */
  public static List<CertificateRow> createRows(List<? extends Certificate> certificates) {
    return certificates.stream()
        .map(CertificateRow::new)
        .collect(Collectors.toList());
  }

  public CertificateRow(Certificate certificate) {
    this.certificate = certificate;
  }

  public Certificate getCertificate() {
    return certificate;
  }

  /**
   * The switch covers all six columns handled here, each read straight from the certificate at
   * call time.
   */
  protected Object getColumnValue(CertificateColumn column) {
    return switch (column) {
      case SUBJECT -> certificate.getSubject();
      case ISSUER -> certificate.getIssuer();
      case SERIAL -> certificate.getSerial();
      case LABEL -> certificate.getLabel();
      case NOT_BEFORE -> certificate.getNotBefore();
      case NOT_AFTER -> certificate.getNotAfter();
    };
  }

  @Override
  protected Class<CertificateColumn> getColumnClass() {
    return CertificateColumn.class;
  }

  @Override
  protected Object getValueAt(Enum element) {
    // The cast assumes the base class passes only constants of the class returned by
    // getColumnClass.
    return getColumnValue((CertificateColumn) element);
  }
}
